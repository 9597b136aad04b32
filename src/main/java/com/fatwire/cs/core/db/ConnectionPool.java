package com.fatwire.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out database connections. Inside a TransactionBlock every acquire on one thread returns
 * the transaction's connection; outside one each acquire gets a connection of its own.
 */
public interface ConnectionPool
{
	/**
	 * @return a connection, to be handed back with release
	 */
	Connection acquire() throws SQLException;

	/**
	 * Hands back a connection got from acquire or replaceConn.
	 */
	void release( Connection c ) throws SQLException;

	/**
	 * Drops the connection this thread acquired last, which failed, and returns a fresh one in its
	 * place. The caller releases the replacement, not the dropped connection.
	 */
	Connection replaceConn() throws SQLException;
}
