package com.fatwire.cs.core.db;

/**
 * Work registered with a TransactionBlock to run after its transaction has ended.
 */
public interface TransactionCallback
{
	void execute() throws Exception;
}
