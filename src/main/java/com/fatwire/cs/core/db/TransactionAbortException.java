package com.fatwire.cs.core.db;

/**
 * Thrown by a TransactionUnit to roll back its transaction, and by TransactionBlock.execute when
 * the transaction did not commit.
 */
public class TransactionAbortException extends Exception
{
	public TransactionAbortException( String sMessage )
	{
		super( sMessage );
	}

	public TransactionAbortException( Throwable cause )
	{
		super( cause );
	}
}
