package com.fatwire.cs.core.properties;

import java.util.Iterator;

/**
 * The descriptions of properties of one properties file.
 */
public interface DescriptionList
{
	/**
	 * @return the name of the properties file described
	 */
	String name();

	/**
	 * @return the Description of each property
	 */
	Iterator iterator();
}
