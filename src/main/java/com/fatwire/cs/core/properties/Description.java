package com.fatwire.cs.core.properties;

/**
 * The help text, default value and group of one property, as the property editor shows them.
 */
public class Description
{
	private final String m_sName;
	private final String m_sDescription;
	private final String m_sDefault;
	private final String m_sCategory;

	public Description( String sName, String sDescription, String sDefault, String sCategory )
	{
		m_sName = sName;
		m_sDescription = sDescription;
		m_sDefault = sDefault;
		m_sCategory = sCategory;
	}

	public String name()
	{
		return m_sName;
	}

	public String description()
	{
		return m_sDescription;
	}

	public String defaultValue()
	{
		return m_sDefault;
	}

	public String category()
	{
		return m_sCategory;
	}
}
