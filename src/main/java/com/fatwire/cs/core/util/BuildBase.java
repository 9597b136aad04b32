package com.fatwire.cs.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The version of a component of the server. Each component built registers its version, and
 * getVersions reports them all.
 */
public class BuildBase
{
	/** The product name. */
	public static final String PRODUCT = "AldeNo Content Server";

	/** True in beta builds, which keep track of open database objects. This is a release build. */
	private static final boolean BETA = false;

	/** Version text of each component built, by component name, in the order first built. */
	private static final Map m_mVersions = new LinkedHashMap();

	private final String m_sVersion;

	/**
	 * @param iYear the first copyright year
	 * @param sComponent the component name
	 * @param sBuild the build identifier
	 */
	protected BuildBase( int iYear, String sComponent, String sBuild )
	{
		this( iYear, sComponent, "", "", sBuild );
	}

	/**
	 * @param iYear the first copyright year
	 * @param sName the component name
	 * @param sVersion the version number, e.g. "7.0"
	 * @param sStatus the status letter, e.g. "" for a release or "B" for a beta
	 * @param sBuild the build identifier
	 */
	protected BuildBase( int iYear, String sName, String sVersion, String sStatus, String sBuild )
	{
		m_sVersion = version( iYear, sName, sVersion, sStatus, sBuild );
		synchronized( m_mVersions )
		{
			m_mVersions.put( sName, m_sVersion );
		}
	}

	/**
	 * @return this component's version text
	 */
	public String version()
	{
		return m_sVersion;
	}

	/**
	 * The version text: the name with the version and status, the build and the copyright, on
	 * three lines.
	 */
	public static String version( int iYear, String sName, String sVersion, String sStatus, String sBuild )
	{
		final StringBuilder sb = new StringBuilder( sName );
		if( null != sVersion && sVersion.length() > 0 )
			sb.append( ' ' ).append( sVersion );
		if( null != sStatus )
			sb.append( sStatus );
		return sb.append( '\n' ).append( sBuild ).append( '\n' ).append( Copyright.getString( iYear ) ).toString();
	}

	/**
	 * @return the version text of every component built so far
	 */
	public static Collection getVersions()
	{
		synchronized( m_mVersions )
		{
			return new ArrayList( m_mVersions.values() );
		}
	}

	public static boolean isBeta()
	{
		return BETA;
	}

	/**
	 * Copyright notices.
	 */
	public static final class Copyright
	{
		private Copyright()
		{
		}

		/**
		 * @return the notice for a work first published in iYear
		 */
		public static String getString( int iYear )
		{
			return "Copyright (c) " + iYear + " AldeNo. All rights reserved.";
		}
	}
}
