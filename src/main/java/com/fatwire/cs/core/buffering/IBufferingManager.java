package com.fatwire.cs.core.buffering;

/**
 * A buffering engine: messages are held back and handed on later by its message collector.
 */
public interface IBufferingManager
{
	/**
	 * The part of the engine that collects and hands on the buffered messages.
	 */
	interface MessageCollector
	{
		/**
		 * Starts collecting; calling it again once started does nothing.
		 */
		void start();
	}

	MessageCollector getMessageCollector();
}
