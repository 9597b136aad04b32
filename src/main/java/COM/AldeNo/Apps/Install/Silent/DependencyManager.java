/*
 * Keeps the install record of products in a properties file in the log directory, and manages the
 * queues of products and subcomponents chosen for install or uninstall. load reads numbered
 * Product/Version/DateInstalled/Dependencies/SubComponents keys into m_vInstalled, and
 * markProductInstalled, remove and save write that list back under the same key scheme. Queue
 * methods accept a product only when each of its dependencies is installed at a high enough
 * version, or is already queued as a product or subcomponent. The queue is then sorted by the XML
 * file order from the action manager's configuration. Name and version mappings and name
 * conversions must be registered before load, because load applies them as it reads.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

public class DependencyManager extends COM.AldeNo.Apps.Install.DependencyManager
{
	protected final static String m_sRawProductDB = "omproduct.ini";
	/**
	 * ProductID entries read from the file or added by markProductInstalled; the names in it are
	 * matched without regard to case.
	 */
	protected Vector m_vInstalled;
	/**
	 * Holds InstallDlgParser objects, not ProductIDs, for both install and uninstall queues.
	 */
	protected Vector m_vQueuedForInstall;
	/**
	 * Created on the first typical install in manageQueuedProduct; holds parsers taken out of the
	 * queue so a later call can put them back.
	 */
	private Vector<InstallDlgParser> m_vExtraQueuedForInstall;
	/**
	 * ProductID entries for chosen subcomponents; queueComponent uses Vector.contains, so
	 * duplicates are judged by ProductID equality.
	 */
	protected Vector m_vQueuedSubcomponents;
	/**
	 * Stays null until load gets a directory that passes ftUtil.goodString; save refuses to write
	 * while it is unset.
	 */
	protected String m_sPropFilePath;
	protected boolean m_bNormalInstall;
	/**
	 * Set once prepareForUninstall has reversed the queue, so repeated calls do not reverse it
	 * back.
	 */
	protected boolean m_bOrderUninstall = false;

	private Map m_htProductMappings;
	private Map m_htVersionMappings;
	private Map m_htProductNameChanges;
	protected final static String m_sProductKey = "Product";
	protected final static String m_sVersionKey = "Version";
	protected final static String m_sDateInstalledKey = "DateInstalled";
	protected final static String m_sDependency = "Dependencies";
	protected final static String m_sSubComponent = "SubComponents";
	private InstallActionManager m_actionManager;
	private static String classID = "DependencyManager.";

	//***********************************************************************
	public DependencyManager(InstallActionManager iam)
	{
		// The superclass gets null; this class sets up all of its own collections below.
		super(null);
		m_htProductMappings = new HashMap();
		m_htVersionMappings = new HashMap();
		m_htProductNameChanges = new HashMap();
		m_vInstalled = new Vector();
		m_vQueuedForInstall = new Vector();
		m_vQueuedSubcomponents = new Vector();
		m_sPropFilePath = null;
		m_bNormalInstall = true;
		m_actionManager = iam;
	}

	//***********************************************************************
	public boolean load(String sLogDir)
	{
		// Stays false when the directory is rejected or the file does not exist; it becomes true
		// before parsing, so a read error after that point still returns true.
		boolean bRC = false;

		LogFactory.getLog("com.fatwire.logging.cs.install").trace(classID+"load: Inside Dependency Manager");

		if (ftUtil.goodString(sLogDir))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(sLogDir);
			sb.append ( "/" );
			sb.append(m_sRawProductDB);
			m_sPropFilePath = sb.toString();

			// Cleared before the file check, so a missing file leaves an empty installed list
			// rather than stale entries.
			m_vInstalled.clear();

			try
			{
				Properties htProducts = new Properties();

				if (ftUtil.fileExists(m_sPropFilePath))
				{
					FileInputStream fis = new FileInputStream(m_sPropFilePath);
					try
					{
						htProducts.load(fis);
					}
					finally
					{
						fis.close();
					}
					fis = null;
					int nCount = 0;
					bRC = true;

					// Entries are read by index from 0 upward; the first index missing any of
					// product, version or date ends the list, so a gap such as Product0, Product2
					// loads only entry 0.
					while (bRC)
					{
						String sProductKey = m_sProductKey + Integer.toString(nCount);
						String sVersionKey = m_sVersionKey + Integer.toString(nCount);
						String sDateInstalledKey = m_sDateInstalledKey + Integer.toString(nCount);
						String sDependency = m_sDependency + Integer.toString(nCount);
						String sSubComponent = m_sSubComponent + Integer.toString(nCount);

						String sProduct = (String)htProducts.get(sProductKey);
						String sVersion = (String)htProducts.get(sVersionKey);
						String sDateInstalled = (String)htProducts.get(sDateInstalledKey);

						if ( (! ftUtil.goodString(sProduct)) ||
								(! ftUtil.goodString(sVersion)) ||
								(! ftUtil.goodString(sDateInstalled))
								)
						{
							break;
						}

						//allows for mapping on this install
						String sExternalName = (String)m_htProductMappings.get(sProduct);
						if ( ! ftUtil.goodString(sExternalName) )
						{
							sExternalName = sProduct;
						}

						String sExternalVersion = (String)m_htVersionMappings.get(sProduct);
						if ( ! ftUtil.goodString(sExternalVersion) )
						{
							sExternalVersion = sVersion;
						}

						ProductID pid = new ProductID(sExternalName, sProduct,sExternalVersion,sVersion,sDateInstalled);

						// check to see if we need to set the dependencies
						Vector sdependents = null;
						// The file keeps only dependency names, so each dependency is rebuilt with
						// the owning product's version; a product at 2.0 listing "A,B" gets A 2.0
						// and B 2.0 as requirements.
						String sDependencies = (String)htProducts.get(sDependency);
						if (ftUtil.goodString(sDependencies))
							sdependents = ftUtil.arguments(sDependencies,",");
						if (sdependents != null)
						{
							Vector pdependents = new Vector(sdependents.size());
							for (int i=0;i<sdependents.size();i++)
							{
								String sName = (String)sdependents.elementAt(i);
								ProductID dproduct = new ProductID(sName,sVersion);
								pdependents.addElement(dproduct);
							}
							pid.setDependencies(pdependents);
						}

						// check if we need to set the subcomponents
						Vector subcomponents = null;
						// Subcomponents are rebuilt the same way, with the owning product's
						// version, and kept as an array rather than a Vector.
						String sComponents = (String)htProducts.get(sSubComponent);
						if (ftUtil.goodString(sComponents))
							subcomponents = ftUtil.arguments(sComponents,",");
						if (subcomponents != null)
						{
							ProductID [] p = new ProductID[subcomponents.size()];
							for (int i=0;i<subcomponents.size();i++)
							{
								String sName = (String)subcomponents.elementAt(i);
								p[i]= new ProductID(sName,sVersion);
							}
							pid.setSubComponents(p);
						}

						m_vInstalled.addElement(pid);
						nCount++;
					} // while
				} // if
			} // try
			catch (Exception exception)
			{
				(LogFactory.getLog("com.fatwire.logging.cs.install")).error(classID+"load: Exception caught: ",exception);
			}
		} // if

		// change the names of certain products
		changeProductNames();

		return bRC;
	} // load

	//***********************************************************************
	public void addProductMapping(String sName, String sExternalName)
	{
		m_htProductMappings.put(sName,sExternalName);
	}

	//***********************************************************************
	public String getExternalProductName(String sName)
	{
		return (String)m_htProductMappings.get(sName);
	}

	//***********************************************************************
	public void addVersionMapping(String sName, String sExternalVersion)
	{
		m_htVersionMappings.put(sName,sExternalVersion);
	}

	//***********************************************************************
	public String getExternalVersionName(String sName)
	{
		return (String)m_htVersionMappings.get(sName);
	}

	//***********************************************************************
	public void setPrdNameConversions(String sProductNames, String sNewName)
	{
		// Splits a comma list of old names so each one maps to the same new name; a later call for
		// the same old name replaces the earlier target.
		String sOldProductName = "";
		ArrayList oProductNames = new ArrayList();
		ftUtil.arguments(oProductNames, sProductNames, ",");
		Iterator it = oProductNames.iterator();

		while ( it.hasNext() )
		{
			sOldProductName = (String)it.next();
			m_htProductNameChanges.put( sOldProductName, sNewName);
		}
	}

	//***********************************************************************
	private void changeProductNames()
	{
		// Renames the shared ProductID in place; setElementAt puts the same object back, and the
		// change reaches disk only on the next save.
		int nSize = m_vInstalled.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid = (ProductID)m_vInstalled.elementAt(ni);
			String sOldName = pid.getProduct();
			String sNewName = (String)m_htProductNameChanges.get( sOldName );
			if ( ftUtil.goodString( sNewName ) )
			{
				pid.setProduct ( sNewName );
				m_vInstalled.setElementAt ( pid, ni );
			}
		}
	}

	//***********************************************************************
	public String getProductVersion(String sProductName)
	{
		// Starts from a version-less placeholder and keeps whichever same-named entry compares
		// greater, so with no match the placeholder's version string is returned.
		ProductID pidLatest = new ProductID(sProductName,"");
		Iterator it = m_vInstalled.iterator();

		while (it.hasNext())
		{
			ProductID pidCurrent = (ProductID)it.next();
			if (pidCurrent.getProduct().equalsIgnoreCase(sProductName))
			{
				if (pidCurrent.compareTo(pidLatest) > 0)
					pidLatest = pidCurrent;
			}
		}

		return pidLatest.getVersionString();
	}

	//***********************************************************************
	protected void remove(ProductID removePID)
	{
		// Only the first entry whose name matches is removed, whatever its version, and the file
		// is rewritten only when something was removed.
		if (removePID != null)
		{
			int nSize = m_vInstalled.size();
			for (int ni=0; ni < nSize; ni++)
			{
				ProductID pid = (ProductID)m_vInstalled.elementAt(ni);
				if (pid.getProduct().equalsIgnoreCase(removePID.getProduct()))
				{
					m_vInstalled.removeElementAt(ni);
					save();
					return;
				}
			}
		}
		else
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+"remove: Remove for product list was called without a successful load!");
		}
	}

	//***********************************************************************
	protected void removeAllQueuedProducts()
	{
		m_vQueuedForInstall.removeAllElements();
	}

	//***********************************************************************
	protected void save()
	{
		// save in-memory properties file
		if (ftUtil.goodString(m_sPropFilePath))
		{
			try
			{
				// Keys are renumbered from 0 in list order, so after a removal the file stays
				// gapless and load can read it back fully.
				Properties p = new Properties();
				int nSize = m_vInstalled.size();
				for (int ni=0; ni < nSize; ni++)
				{
					String sProductKey = m_sProductKey + Integer.toString(ni);
					String sVersionKey = m_sVersionKey + Integer.toString(ni);
					String sDateInstalledKey = m_sDateInstalledKey + Integer.toString(ni);
					String sDependency = m_sDependency + Integer.toString(ni);
					String sSubComponent = m_sSubComponent + Integer.toString(ni);

					ProductID pid = (ProductID)m_vInstalled.elementAt(ni);

					p.put(sProductKey,pid.getProduct());
					p.put(sVersionKey,pid.getVersionString());
					p.put(sDateInstalledKey,pid.getDateInstalled());

					// dependencies
					StringBuffer sbf = new StringBuffer();
					Vector vDependencies = pid.getDependencies();
					if (vDependencies != null)
					{
						int dSize = vDependencies.size();
						for (int i=0;i<dSize;i++)
						{
							if (i != 0)
								sbf.append(",");
							ProductID dependency = (ProductID)vDependencies.elementAt(i);
							sbf.append(dependency.getProduct());
						}
					}
					p.put(sDependency,sbf.toString());

					// subcomponents
					sbf = new StringBuffer();
					ProductID [] subcomponents = pid.getSubComponents();
					if (subcomponents != null)
					{
						for (int i=0; i < subcomponents.length;i++)
						{
							if (i != 0)
								sbf.append(",");
							sbf.append(subcomponents[i].getProduct());
						}
					}
					p.put(sSubComponent,sbf.toString());
				}

				// write to disk
				FileOutputStream fos = new FileOutputStream(m_sPropFilePath);
				try
				{
					// Properties.store replaces the whole file; a failure here or earlier is
					// logged and the in-memory list is left as it is.
					p.store(fos,"Installed Products");
				}
				finally
				{
					fos.close();
				}
				fos = null;
			}
			catch (Exception e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+"save:  Exception caught: ",e);
			}
		}
		else
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+"save: Save of product list without successful load!");
		}
	}

	//***********************************************************************
	public void setInstallTypeNormal(boolean bNormalInstall)
	{
		m_bNormalInstall = bNormalInstall;
	}

	//***********************************************************************
	public boolean isNormalInstall()
	{
		return m_bNormalInstall;
	}

	//***********************************************************************
	public boolean markProductInstalled(ProductID pid)
	{
		boolean bRC = true;

		// With a non-normal install type or a null product nothing is recorded, but the result is
		// still true; every path returns true.
		if (m_bNormalInstall && (pid != null))
		{
			boolean bUpdate = true;
			boolean bAddedToVector = false; // true if adding to existing product with set

			int nSize = m_vInstalled.size();
			// Only the first entry with the same name, ignoring case, is compared: an older
			// installed version is replaced in the same slot, while an equal or newer one leaves
			// the list and file untouched.
			for (int ni=0; ni < nSize; ni++)
			{
				ProductID pidInstalled = (ProductID)m_vInstalled.elementAt(ni);
				if (pid.getProduct().equalsIgnoreCase(pidInstalled.getProduct()))
				{
					int nRC = pidInstalled.compareTo(pid);
					if (nRC < 0 ) // installed version old
					{
						m_vInstalled.setElementAt(pid,ni);
						bAddedToVector = true;
						break;
					}
					else if (nRC > 0) // installed version new
					{
						LogFactory
						.getLog(
								"com.fatwire.logging.cs.install")
								.info(
										classID
										+"markProductInstalled:  Installed older version of "
										+ pidInstalled.getProduct());
						bUpdate = false;
						break;
					}
					else // same version, no need to update.
					{
						bUpdate = false;
						break;
					}
				}
			}

			if (bUpdate)
			{
				if (! bAddedToVector)
				{
					m_vInstalled.addElement(pid);
				}

				// update install date
				Date newDate = new Date();
				String sDate = newDate.toString();
				pid.setDateInstalled(sDate);
				save();
			}
		}

		return bRC;
	}

	//***********************************************************************
	public boolean markProductUnInstalled(ProductID pid)
	{
		boolean bRC = true;
		remove(pid);
		return bRC;
	} // markProductUnInstalled()

	//***********************************************************************
	public void markSubcomponentsInstalled()
	{
		// Each queued subcomponent goes through markProductInstalled, so the normal-install flag
		// and version checks apply to each one.
		int nSize = m_vQueuedSubcomponents.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			markProductInstalled(pid);
		}
	}

	//***********************************************************************
	// When uninstalling, we really don't care which subcomponents were
	// installed and removed through this uninstall instance.
	// Remove all subcomponents installed.
	public void markSubcomponentsUnInstalled()
	{
		int nSize = m_vQueuedSubcomponents.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			markProductUnInstalled(pid);
		}
	}

	//***********************************************************************
	public boolean productInInstalledList(String sProductName, String sVersion)
	{
		// ftUtil.safeString turns the version argument into a usable string before the ProductID
		// is built.
		return productInInstalledList(new ProductID(sProductName,ftUtil.safeString(sVersion)));
	}

	//***********************************************************************
	protected boolean productInInstalledList(ProductID pid)
	{
		boolean bRC = false;

		int nSize = m_vInstalled.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pidCurrent = (ProductID)m_vInstalled.elementAt(ni);
			if (pid.getProduct().equalsIgnoreCase(pidCurrent.getProduct()))
			{
				// A match needs the same name and an installed version not lower than the
				// requested one by ProductID.compareTo; requesting 2.0 when 2.1 is installed
				// counts as found.
				int nCompare = pid.compareTo(pidCurrent);
				if (nCompare <= 0) // requested <= installed
				{
					bRC = true;
					break;
				}
			}
		}

		return bRC;
	}

	//***********************************************************************
	protected boolean productInQueuedList(ProductID pid)
	{
		boolean bRC = false;

		int nSize = m_vQueuedForInstall.size();
		for (int ni=0; ni < nSize; ni++)
		{
			// Queue entries are parsers, so the comparison uses each parser's ProductID with the
			// same version rule as the installed list.
			InstallDlgParser p2 = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			ProductID pid2 = p2.getProductID();

			if (pid.getProduct().equalsIgnoreCase(pid2.getProduct()))
			{
				int nCompare = pid.compareTo(pid2);
				if (nCompare <= 0) // requested <= queued - found in list
				{
					bRC = true;
					break;
				}
			}
		}

		return bRC;
	}

	//***********************************************************************
	public boolean productInQueuedList(String sProductName, String sVersion)
	{
		return productInQueuedList(new ProductID(sProductName,ftUtil.safeString(sVersion)));
	}

	//***********************************************************************
	public boolean subcomponentInQueuedList(ProductID pid)
	{
		boolean bRC = false;

		int nSize = m_vQueuedSubcomponents.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid2 = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			if (pid.getProduct().equalsIgnoreCase(pid2.getProduct()))
			{
				int nCompare = pid.compareTo(pid2);
				if (nCompare <= 0) // requested <= queued - found in list
				{
					bRC = true;
					break;
				}
			}
		}

		return bRC;
	}

	//***********************************************************************
	public boolean subcomponentInQueuedList(String sSubcomponent, String sVersion)
	{
		return subcomponentInQueuedList(new ProductID(sSubcomponent,ftUtil.safeString(sVersion)));
	}

	// Overload to include a version of the ProductInQueuedList function
	//	that takes an InstallDlgParser reference as a parameter as well.
	//***********************************************************************
	public boolean productInQueuedList(InstallDlgParser p)
	{
		return productInQueuedList(p.getProductID());
	}

	//***********************************************************************
	public int getQueuedCount()
	{
		return (m_vQueuedForInstall.size());
	}

	//***********************************************************************
	public int getQueuedSubcomponentCount()
	{
		return (m_vQueuedSubcomponents.size());
	}

	//***********************************************************************
	public Vector getQueuedList()
	{
		return m_vQueuedForInstall;
	}

	//***********************************************************************
	// Determine if all dependencies that the product requires are installed
	// or are in the list of queued products ready to be installed.
	// This takes into account the list of subcomponents currently ready to
	// be installed.
	protected boolean haveDependencies(Vector vDependencies, StringBuffer sbMissingProducts)
	{
		// A null vDependencies is not handled here, so callers either check for null first or pass
		// a parser's dependency list.
		boolean bRC = true;
		boolean bAdded = false;

		int nSize = vDependencies.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid = (ProductID)vDependencies.elementAt(ni);
			// A dependency counts as met if it is installed at a sufficient version or is queued
			// as a product or as a subcomponent.
			boolean bQueued = productInQueuedList(pid) || subcomponentInQueuedList(pid);

			if ( (! productInInstalledList(pid)) && (! bQueued  ))
			{
				bRC = false;
				// With no buffer the scan stops at the first missing product; with one it goes on
				// and lists each missing full spec, for example "A spec,\nB spec" for two.
				if (sbMissingProducts == null)
				{
					break;
				}
				else
				{
					if (bAdded)
					{
						sbMissingProducts.append(",\n");
					}
					bAdded = true;
					sbMissingProducts.append(pid.fullSpec());
				}
			}
		}

		return bRC;
	}

	//***********************************************************************
	public boolean queueForUninstall(InstallDlgParser p, StringBuffer sbMissingProducts)
	{
		// add the subcomponents contained in this product
		ProductID [] pids = p.getProductSubComponents();
		// Installed subcomponents are queued before the dependency check, so they stay queued even
		// when the product itself is refused.
		for (int i=0; i < pids.length;i++)
		{
			if (productInInstalledList(pids[i]))
			{
				m_vQueuedSubcomponents.addElement(pids[i]);
			}
		}

		boolean bRC = haveDependencies(p.getDependencies(),sbMissingProducts);
		if (bRC)
		{
			m_vQueuedForInstall.addElement(p);
		}
		return bRC;

	} // queueForUninstall()

	//***********************************************************************
	public boolean verifyUnInstallQueue(ProductID pid)
	{
		boolean bRC=true;

		// For each dependency, every queued parser with exactly that product name, case-sensitive
		// here, is dropped; j and qSize step back after a removal so the element shifted into slot
		// j is not skipped. The result is always true.
		Vector dependencies = pid.getDependencies();
		if (dependencies != null)
		{
			int dSize = dependencies.size();
			for (int i=0;i<dSize;i++)
			{
					ProductID productDependency = (ProductID)dependencies.elementAt(i);
					int qSize = this.m_vQueuedForInstall.size();
					for (int j=0; j < qSize ;j++)
					{
						InstallDlgParser p = (InstallDlgParser)this.m_vQueuedForInstall.elementAt(j);
						if (p.getProductID().getProduct().equals(productDependency.getProduct()))
						{
							this.m_vQueuedForInstall.remove(j);
							qSize--;
							j--;
						}
					}
			}
		}
		return bRC;
	}

	//***********************************************************************
	public boolean canUnInstall(ProductID pid, StringBuffer sbMissingProducts)
	{
		boolean bRC = true;

		int nSize = m_vInstalled.size();
		// The result is true if no installed product depends on pid, or if every dependent is
		// itself queued. A queued dependent is skipped; one that is not queued leaves false.
		for (int i=0;i<nSize;i++)
		{
			ProductID p = (ProductID)m_vInstalled.elementAt(i);
			if (p.isDependency(pid))
			{
				if (productInQueuedList(p))
				{
					continue;
				}
				bRC = false;
			}

		}

		// sbMissingProducts is only used on a false result, and must then be non-null.
		if (bRC == false)
			sbMissingProducts.append("UnInstall found dependent products installed on the system\n");

		return bRC;
	}

	//***********************************************************************
	// method that allows components to be removed in the proper order
	// CAUTION: if you manually edit and assign elements of the
	// m_vQueuedForInstall member class, then (perhaps) this function should
	// be called.
	public void prepareForUninstall()
	{
		if (!m_bOrderUninstall)
		{
			// Pushing each queued parser and popping them back reverses the queue, so [A, B, C]
			// becomes [C, B, A].
			Stack pStack = new Stack();
			int pSize = this.m_vQueuedForInstall.size();
			for (int i=0; i<pSize;i++)
			{
				pStack.push(this.m_vQueuedForInstall.elementAt(i));
			}
			this.m_vQueuedForInstall.removeAllElements();
			for (int i=0; i<pSize;i++)
			{
				this.m_vQueuedForInstall.addElement(pStack.pop());
			}
			(LogFactory.getLog("com.fatwire.logging.cs.install")).info(classID+".prepareForUninstall() : reordered products for uninstallation");
			m_bOrderUninstall = true;
		}
	}

	//***********************************************************************
	// If the product depends on the first queued product, append it to the
	// queue; otherwise put it at the front. The queue is then reordered
	// according to the configured XML file order.
	//
	public boolean queueForInstall(InstallDlgParser p, StringBuffer sbMissingProducts)
	{
		// The dependency check comes first; when it fails the parser is not queued and the missing
		// products are left in the buffer.
		boolean bRC = haveDependencies(p.getDependencies(),sbMissingProducts);
		if (bRC)
		{
			ProductID currentProduct = p.getProductID();

			if (m_vQueuedForInstall.isEmpty())
			{
				m_vQueuedForInstall.addElement(p);
			}
			else
			{
				int iSize = m_vQueuedForInstall.size();

				// Both branches leave the loop, so only the first queued entry is examined: the
				// new parser goes to the end if it depends on that entry, otherwise to the front.
				for (int i=0; i<iSize; i++)
				{
					InstallDlgParser queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(i);
					ProductID queuedProduct = queuedParser.getProductID();
					if ( currentProduct.isDependency(queuedProduct) == true)
					{
						m_vQueuedForInstall.addElement(p);
						break;
					}
					else
					{
						m_vQueuedForInstall.insertElementAt(p, i);
						break;
					}

				}
			}
			// The result of a successful queueing is whatever the reordering returns.
			return this.OrderProductInQueue();
		}
		return bRC;
	}
	// **********************************************************************
	private boolean OrderProductInQueue()
	{
		boolean bRC = true;

		// A queue of zero or one entries, or a configuration with no file order, is left as it is
		// and counts as success.
		if (m_vQueuedForInstall.size() <=1)
		{
			return bRC;
		}
		String installOrder = m_actionManager.getConfig().getXmlFilesOrder();
		if (installOrder == null)
			return bRC;
		String [] arrayfileOrderXml = null;
		if (installOrder!=null)
		{
			// For each name in the configured comma list, the first queued parser whose XML file
			// name matches, ignoring case, is moved to the slot with that name's index;
			// orderStatusArray keeps each name from moving more than one parser.
			arrayfileOrderXml = installOrder.split(",");
			boolean [] orderStatusArray = new boolean[arrayfileOrderXml.length];
			for (int j=0; j<arrayfileOrderXml.length; j++)
			{
				orderStatusArray[j] = false;
				int iSize = m_vQueuedForInstall.size();
				for (int i=0; i<iSize; i++)
				{
					InstallDlgParser queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(i);
					String productXMLName = Utilities.fileFromSpec(queuedParser.getProductXMLFile());
					// Do case-insensitive compare
					if ( productXMLName.equalsIgnoreCase(arrayfileOrderXml[j]) && ( orderStatusArray[j] == false) )
					{
						m_vQueuedForInstall.remove(queuedParser);
						// When the name's index is past the queue's end the parser goes to the
						// last slot. Example: queue [b.xml, a.xml] with order "a.xml,b.xml" moves
						// a.xml to slot 0, giving [a.xml, b.xml], and b.xml then stays in slot 1.
						if (j >= iSize)
						{
							m_vQueuedForInstall.insertElementAt(queuedParser, iSize -1);
						}
						else
							m_vQueuedForInstall.insertElementAt(queuedParser, j);
						orderStatusArray[j] = true;
					}
				}
			}
		}
		return bRC;
	}

	//***********************************************************************
	public void removeQueuedProduct(InstallDlgParser p)
	{
		ProductID pid = p.getProductID();

		// The following loop finds the coherent InstallParser from the
		//  queue then removes it from the queue.
		int nSize = m_vQueuedForInstall.size();
		for (int ni=0; ni < nSize; ni++)
		{
			InstallDlgParser p2 = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			ProductID pid2 = p2.getProductID();

			// Only the first parser with the same name and an equal version is removed.
			if (pid.getProduct().equalsIgnoreCase(pid2.getProduct()) &&
					pid.compareTo(pid2) == 0)
			{
				m_vQueuedForInstall.removeElementAt(ni);
				// removed, so we now escape from loop.
				break;
			}
		}

		// When a parser is removed from the queue, the remaining parsers
		// need to be tested for their version requirements specified by
		// the Dependencies tag.
		// If a product installed or in the queue doesn't have its
		// requirements met, it cannot be installed and removed from the queue.
		nSize = m_vQueuedForInstall.size();
		// The index only advances when a parser is kept, since removing one shifts the next parser
		// into the current slot; the pass runs forward once.
		for (int ni=0; ni < nSize;)
		{
			InstallDlgParser p2test = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			if (! haveDependencies(p2test.getDependencies(),null) )
			{
				m_vQueuedForInstall.removeElementAt(ni);
				nSize--;
			}
			else
			{
				ni++;
			}
		}
	}

	//***********************************************************************
	public boolean queueComponent(ProductID pid, StringBuffer sbMissingProducts)
	{
		boolean bRC = false;

		Vector vDependencies = pid.getDependencies();
		// A subcomponent without dependencies is always accepted; true is returned even when it
		// was already queued.
		if ( ( vDependencies == null ) || haveDependencies(vDependencies,sbMissingProducts))
		{
			if (! m_vQueuedSubcomponents.contains(pid))
			{
				m_vQueuedSubcomponents.addElement(pid);
				// The product name becomes an action manager variable set to "true", which
				// removedQueuedComponent sets back to "false".
				m_actionManager.addVariable( pid.getProduct(), "true" );
			}

			bRC = true;
		}

		return bRC;
	}

	//***********************************************************************
	public void queueMultipleSubcomponents(Vector vPIDsToAdd)
	{
		int nSize = vPIDsToAdd.size();
		boolean bOneAdded = true;

		// Passes repeat while the last pass queued something, so entries that depend on others in
		// the same list are taken in a later pass. With [Y, X needing Y], the first pass queues Y
		// and the second queues X; entries that never qualify stay in the caller's vector.
		while ((nSize > 0) && bOneAdded)
		{
			bOneAdded = false;
			// Walking backward lets removeElementAt run without shifting entries that have not yet
			// been visited.
			for (int ni = (nSize-1); ni >= 0; ni--)
			{
				ProductID pid = (ProductID)vPIDsToAdd.elementAt(ni);
				if ( queueComponent(pid, null))
				{
					vPIDsToAdd.removeElementAt(ni);
					bOneAdded = true;
				}
			}

			nSize = vPIDsToAdd.size();
		}
	}

	//***********************************************************************
	public void removedQueuedComponent(ProductID pid)
	{
		int nSize = m_vQueuedSubcomponents.size();
		for (int ni=0; ni < nSize; ni++)
		{
			ProductID pid2 = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			if (pid.getProduct().equalsIgnoreCase(pid2.getProduct()) &&
					pid.compareTo(pid2) == 0)
			{
				m_vQueuedSubcomponents.removeElementAt(ni);
				m_actionManager.addVariable( pid.getProduct(), "false" );

				// removed, so we now escape from loop.
				break;
			}
		}

		// When a parser is removed from the queue, the remaining parsers
		// need to be tested for their version requirements specified by
		// the Dependencies tag.
		// If a product installed or in the queue doesn't have its
		// requirements met, it cannot be installed and removed from the queue.
		nSize = m_vQueuedSubcomponents.size();
		// Subcomponents left without their dependencies are dropped and their variables set to
		// "false"; the index advances only when one is kept.
		for (int ni=0; ni < nSize;)
		{
			ProductID p2 = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			Vector vDependencies = p2.getDependencies();
			if ( ( vDependencies != null ) && (! haveDependencies(vDependencies,null)) )
			{
				m_vQueuedSubcomponents.removeElementAt(ni);
				nSize--;
				m_actionManager.addVariable( p2.getProduct(), "false" );
			}
			else
			{
				ni++;
			}
		}
	}

	//***********************************************************************
	public boolean manageQueuedProduct(boolean isTypicalInstall,
			boolean development)
	{
		// Parsers set aside by an earlier typical-install call are put back into the queue first,
		// so a later non-typical call restores them.
		if (m_vExtraQueuedForInstall != null)
		{
			for (InstallDlgParser p : m_vExtraQueuedForInstall)
			{
				if (!m_vQueuedForInstall.contains(p))
				{
					m_vQueuedForInstall.add(p);
				}
			}
		}
		if (isTypicalInstall)
		{
			if (m_vExtraQueuedForInstall == null)
			{
				m_vExtraQueuedForInstall = new Vector<InstallDlgParser>();
			}
			// Only the map keys matter: parsers whose XML file name, compared by exact case here,
			// is one of two names, or three in development mode, are set aside.
			Map<String, String> map = new HashMap<String, String>();
			map.put("spark.xml", "spark.xml");
			map.put("samplesites.xml", "samplesites.xml");
			if (development)
			{
				map.put("fs2.xml", "fs2.xml");
			}

			int iSize = m_vQueuedForInstall.size();
			for (int i = 0; i < iSize; i++)
			{
				InstallDlgParser queuedParser = (InstallDlgParser) m_vQueuedForInstall
						.elementAt(i);
				String productXMLName = Utilities.fileFromSpec(queuedParser
						.getProductXMLFile());
				if (map.get(productXMLName) != null
						&& !m_vExtraQueuedForInstall.contains(queuedParser))
				{
					m_vExtraQueuedForInstall.addElement(queuedParser);
				}
			}

			// Set-aside parsers are taken out of the queue, except that outside development mode
			// the development-only file is left queued if an earlier call had set it aside.
			if (m_vExtraQueuedForInstall != null)
			{
				for (InstallDlgParser p : m_vExtraQueuedForInstall)
				{
					String xmlName = Utilities.fileFromSpec(p.getProductXMLFile());
					if (!development && xmlName.equalsIgnoreCase("fs2.xml"))
					{
						continue;
					}
					m_vQueuedForInstall.remove(p);
				}
			}
			// Both branches finish by reordering the queue and returning that result.
			return OrderProductInQueue();
		}
		else
		{
			return OrderProductInQueue();
		}

	}
}
