package COM.AldeNo.Util;

import com.fatwire.cs.core.util.BuildBase;

/**
* Build Identifier for this Content Server component.
*/

public class Build extends BuildBase
{
	/** The major component version number (major software upgrade). */
	public final static int     m_iMajorVersion = 11;
	/** The minor component version number (minor software upgrade). */
	public final static int     m_iMinorVersion = 1;
	/** The component maintenance version number (patches, etc...). */
	public final static int     m_iMaintenanceVersion = 1;
	/** The component version number. */
	public final static String  m_sVersionNumber = "11.1.1.8.0";

	/** Optional status version component letter or number. Examples are "" for a standard release,
	  * "B" for Beta and "C" for Candidate. Following are some examples of versions using the
	  * status version component:
	  * <ul>
	  * <li>7.0 = standard version 7.0 release.</li>
	  * <li>7.0B = version 7.0 Beta release.</li>
	  * <li>7.0C = version 7.0 Candidate release.</li>
	  * <li>7.0.1 = first patch for version 7.0 standard release.</li>
	  * <li>7.0.1B = first patch for version 7.0 Beta release.</li>
	  * <li>7.0.1Rev3 = third patch for version 7.0 standard release.</li>
	  * </ul>
	**/
	public final static String  m_sStatusVersion = "";
	/** The Beta property, as reported by the build base. **/
	public static final boolean m_bBeta = isBeta();

	/**
	 * Build: constructs a Build object with the given date stamp, major category
	 * and minor category.
	 *
	 * @param iYear An integer representing the year of the production of the
	 * software build.
	 * @param sComponent The major component of the buildId.
	 * @param sBuild The minor component of the buildId.
	 */
	protected Build(int iYear, String sComponent, String sBuild)
	{
		// Arguments pass unchanged to BuildBase. The int and String version constants above are
		// compile-time constants copied into classes that read them, so changing them needs those
		// classes rebuilt.
		super(iYear,sComponent,sBuild);
	}

	/**
	 * Build: constructs a Build object with the given version, status and date stamp.
	 *
	 * @param iYear An integer representing the year of the production of the
	 * software build.
	 * @param sName The name of the system component.
	 * @param sVersion The major version number of the component.
	 * @param sStatus The status of the component.
	 * @param sBuild The minor component of the buildId.
	 */
	protected Build(int iYear, String sName, String sVersion, String sStatus, String sBuild)
	{
		// Arguments pass unchanged to BuildBase. m_bBeta, by contrast, is computed when this class
		// loads, not inlined.
		super(iYear,sName,sVersion,sStatus,sBuild);
	}
}
