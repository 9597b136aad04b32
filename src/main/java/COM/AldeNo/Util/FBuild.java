package COM.AldeNo.Util;

public class FBuild extends Build
{
/**
 * The build information as a String
 */
	private static final String m_sBuild = "Build Date: Jan 20 2015 at 23:00:23 Build Number: 73 Revision:169143";

/**
 * Set the Product information
 */
public FBuild()
{
	super( 1998, "Oracle WebCenter Sites", "11.1.1.8.0", "", m_sBuild );
}

/**
 * Return product information, static version
 */
public static final String getVersion (String sComponent)
{
	String result;
	if (sComponent != null)
		{
		// With a component name, reports that component through Build.version. Null gives the full
		// product string.
		result = Build.version(2005,sComponent,"11.1.1.8.0", "", m_sBuild);
		}
	else
		{
		result = (new FBuild()).version();
		}
	return result;
}

/**
 * Prints the product information
 */
public static void main(String[] args)
{
	System.out.println((new FBuild()).version());
}

/**
 * Return the date, for backwards compatibility
 */
public static final String printBuildDate()
{
	// Returns the whole version string, not only the date.
	return getVersion(null);
}



} // end class FBuild
