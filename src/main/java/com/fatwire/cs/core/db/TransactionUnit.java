package com.fatwire.cs.core.db;

/**
 * One piece of work run by a TransactionBlock. Throwing aborts the block, and the whole
 * transaction rolls back.
 */
public interface TransactionUnit
{
	void execute() throws TransactionAbortException;
}
