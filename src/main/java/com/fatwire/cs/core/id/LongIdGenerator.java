package com.fatwire.cs.core.id;

/**
 * Hands out unique long ids, e.g. for new rows.
 */
public interface LongIdGenerator
{
	/**
	 * @return an id not handed out before
	 */
	long next();
}
