package com.fatwire.cs.core.db;

/**
 * Creates transaction blocks and tells which one runs on the calling thread.
 */
public final class TransactionBlockFct
{
	private TransactionBlockFct()
	{
	}

	public static TransactionBlock newTransactionBlock()
	{
		return new TransactionBlock();
	}

	/**
	 * @return the innermost block executing on the calling thread, or null outside any
	 */
	public static TransactionBlock getCurrentBlock()
	{
		return TransactionBlock.current();
	}
}
