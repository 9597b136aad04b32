package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.Version;
import COM.AldeNo.Util.ftUtil;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * Identifies a product by name and version, with an optional display name, external version,
 * install date, dependency list and sub-components. Only the five-argument constructor sets the
 * external version.
 */
public class ProductID
{

	// ==============================================================================
	// INSTANCE VARIABLES
	// ==============================================================================
	/** ZERO_VERSION */
	public final static String ZERO_VERSION = "0.0.0.0.0";

	/**
	 * m_sProduct (protected)
	 */
	protected String				m_sProduct;

	/**
	 * m_sExternalName (protected)
	 */
	protected String				m_sExternalName;

	/**
	 * _oProductVersion (protected) This is the internal product version
	 */
	protected Version				_oProductVersion;

	/**
	 * m_sDateInstalled (protected)
	 */
	protected String				m_sDateInstalled;

	/**
	 * m_vDependencies (protected) this is a vector of other products (name/version)
	 */
	protected Vector				 m_vDependencies;
	
	/**
	 * this is the external or marketing selling version of the product
	 */
	protected Version _eProductVersion;
	
	
	/**
	 * Null until setSubComponents is called; no constructor sets it.
	 */
	protected ProductID[] m_SubComponents;
	
	
	// DEBUG
	private static String classID = "ProductID.";
	// END-DEBUG

	// ==============================================================================
	// CONSTRUCTORS
	// ==============================================================================
	/**
	 * ProductID Constructor
	 */
	public ProductID(String sExternalName, String sProduct, String sExternalVersion, String sVersion, String sDate)
	{
		m_sProduct 			= sProduct;
		m_sExternalName	= sExternalName;
		m_sDateInstalled 	= sDate;
		m_vDependencies 	= null;
		this._oProductVersion = Version.newInstance(sVersion);
		this._eProductVersion = Version.newInstance(sExternalVersion);
	}
	
	/**
	 * ProductID Constructor
	 */
	public ProductID(String sProduct, String sVersion, String sDate)
	{
		// The display name falls back to the product name, and the external version stays null, so
		// getExternalVersionString returns null and fullSpec uses the internal version.
		m_sProduct 			= sProduct;
		m_sExternalName	= sProduct;
		m_sDateInstalled 	= sDate;
		m_vDependencies 	= null;
		this._oProductVersion = Version.newInstance(sVersion);
	}
	
	/**
	 * ProductID Constructor
	 */
	public ProductID(String sProduct, String sVersion)
	{
		m_sProduct 			= sProduct;
		m_sExternalName	= sProduct;
		// The install date defaults to an empty string rather than null.
		m_sDateInstalled 	= "";
		m_vDependencies 	= null;
		this._oProductVersion = Version.newInstance(sVersion);
	}

	/**
	 * Accessors for member variables
	 * 
	 * @return Version - the internal version
	 */
	public Version getVersion()
	{
		return this._oProductVersion;
	}
	
	/**
	 * Accessors for member variables
	 * 
	 * @return Version - the external version
	 */
	public Version getExternalVersion()
	{
		return this._eProductVersion;
	}

	/**
	 * Accessors for member variables
	 * 
	 * @return java.lang.String - the product name
	 */
	public String getProduct()
	{
		return m_sProduct;
	}

	/**
	 * Accessors for member variables
	 * 
	 * @return java.lang.String - the date installed
	 */
	public String getDateInstalled()
	{
		return m_sDateInstalled;
	}

	/**
	 * Accessors for member variables
	 * 
	 * @param java.lang.String sProduct - the new value of the product name
	 */
	public void setProduct(String sProduct)
	{
		// Unlike the constructors, this setter passes the name through ftUtil.safeString.
		this.m_sProduct = ftUtil.safeString(sProduct);
	}
	
	/**
	 * Accessors for member variables
	 * 
	 * @param java.lang.String sInputDate - the new value of the install date
	 */
	public void setDateInstalled(String sInputDate)
	{
		this.m_sDateInstalled = sInputDate;
	}

	/**
	 * Accessors for member variables
	 * 
	 * @param java.lang.String sVersion - the new value of the version
	 */
	public void setVersion(String sVersion)
	{
		this._oProductVersion = Version.newInstance(sVersion);
	}
	
	/**
	 * Accessors for member variables
	 * 
	 * @param Version vVersion - the new value of the version
	 */
	public void setVersion(Version vVersion)
	{
		this._oProductVersion = vVersion;
	}
	/**
	 * Accessors for member variables
	 * 
	 * @param java.util.Vector vDependencies - the new value of the dependencies
	 */
	public void setDependencies(Vector vDependencies)
	{
		this.m_vDependencies = vDependencies;
	}

	/**
	 * Accessors for member variables
	 * 
	 * @return java.util.Vector - the vector of dependencies (if any)
	 */
	public Vector getDependencies()
	{
		return this.m_vDependencies;
	}

	/**
	 * This will return the external format of the version (the selling version)
	 * @return java.lang.String - the external version string
	 */
	public String getExternalVersionString()
	{
		return (this._eProductVersion == null) ? null : this._eProductVersion.toString();
	}
	
	/**
	 * 
	 * @return java.lang.String - a String representation of the version
	 */
	public String getVersionString()
	{
		return this._oProductVersion.toString();
	}

	/**
	 * Builds the display label from the external name and version. When ftUtil.goodString rejects
	 * the external version, the internal one is used. A version equal to ZERO_VERSION is left out:
	 * name "Sites" with "0.0.0.0.0" gives "Sites", with "11.1.1.8.0" gives "Sites v11.1.1.8.0".
	 */
	public String fullSpec()
	{
		
		String externalVersion = this.getExternalVersionString();
		if (!ftUtil.goodString(externalVersion)) externalVersion = this.getVersionString();
		
		return (ZERO_VERSION.equals(externalVersion)) ? m_sExternalName: m_sExternalName + " v" + externalVersion;
	}
	
	/**
	 * Compare the currently stored product id with the one passed in. If the product names
	 * match, the result of comparing the versions is returned. Otherwise, returns 0. Returns 0
	 * on error
	 * 
	 * @param ProductID pid - other product id
	 * @return int - a return code indicating if this object is less then, equal to, or greater than
	 *         the passed-in product id
	 */
	public int compareTo(ProductID pid)
	{
		// Zero means equal versions, different names, or an exception such as a null argument;
		// callers cannot tell these apart.
		int nRC = 0;

		try
		{

			// compare the product names
			if (this.m_sProduct.trim().equalsIgnoreCase(pid.getProduct().trim()))
			{
				// Versions are compared only when the names match after trimming and ignoring
				// case.
				nRC = _oProductVersion.compareTo(pid.getVersion());
			}
		}
		catch (Exception e)
		{
			// DEBUG
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "compareTo():  Exception caught:  ", e);
			// END-DEBUG
		}

		return (nRC);
	}
	
	public ProductID[] getSubComponents()
	{
		return this.m_SubComponents;
	}
	
	public void setSubComponents(ProductID[] pid)
	{
		this.m_SubComponents = pid;
	}
	
	/**
	 * Check to see if the specified product ID (dependency) is found in the currently stored vector
	 * of dependencies. A dependency is found if the product names match and the dependency version
	 * is less than or equal to the version of the currently stored dependency with the matching
	 * name
	 * 
	 * @param pid
	 *            product id (dependency) being checked.
	 * @return java.lang.boolean - returns TRUE is the specified dependency exists AND has a version
	 *         that is =< the version of the currently stored dependency
	 */
	public boolean checkDependency(ProductID pid)
	{
		// True on the first stored dependency with the same name, ignoring case, whose version is
		// at least the requested one. A same-named entry with a lower version does not end the
		// search. Every element must be a ProductID or the cast fails.
		boolean bRC = false;
		ProductID pidCurrent = null;
		int nCompare = 0;
		int i = 0;
		int nDependencies = -1;

		// process if we have any dependencies
		if (m_vDependencies != null)
		{
			nDependencies = m_vDependencies.size();

			// process all dependencies
			for (i = 0; i < nDependencies; i++)
			{
				
				// examine a single dependency
				pidCurrent = (ProductID) m_vDependencies.elementAt(i);

				// if the product names match then check the version number
				if (pid.getProduct().equalsIgnoreCase(pidCurrent.getProduct()))
				{

					// if the version is the same or newer
					nCompare = pid.compareTo(pidCurrent);
					// compareTo gives <= 0 when the requested version is not newer than the stored
					// one, e.g. 1.0 against a stored 2.0.
					if (nCompare <= 0)
					{

						// dependency found and is valid!
						bRC = true;
						break;
					}
				}
			}
		}
		else
		{
			bRC = false;
		}

		return (bRC);
	}

	/**
	 * Check to see if the passed in product is a dependency
	 * 
	 * @param ProductID
	 *            p - the passed-in products
	 * @return boolean - return true if the passed in product is found in the dependency list
	 */
	public boolean isDependency(ProductID p)
	{

		// return code
		boolean bRC = false;

		// process only if we have any dependencies
		if (m_vDependencies != null)
		{

			// get the vector size
			int nSize = m_vDependencies.size();

			// process each element of the vector
			for (int i = 0; i < nSize; i++)
			{

				// get the dependency
				ProductID pdependency = (ProductID) m_vDependencies.elementAt(i);

				// is the incoming value a dependency
				if (pdependency.getProduct().equals(p.getProduct()))
				{
					// stop processing
					bRC = true;
					// Names must match exactly, case-sensitive and untrimmed, unlike
					// checkDependency and compareTo; versions are ignored.
					break;
				}

			}						// process each dependency
		}								// has any dependencies

		// done
		return bRC;

	}
}														// class
