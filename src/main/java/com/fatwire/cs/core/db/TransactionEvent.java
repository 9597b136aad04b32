package com.fatwire.cs.core.db;

/**
 * The ends of a transaction that callbacks can be registered for.
 */
public enum TransactionEvent
{
	POST_COMMIT,
	POST_ROLLBACK
}
