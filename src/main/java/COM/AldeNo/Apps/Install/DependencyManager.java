/*
 * Keeps a list of installed products that is saved in a properties file, plus queues of products
 * and subcomponents selected for install or uninstall. load reads numbered keys such as Product0,
 * Version0 and DateInstalled0 from omproduct.ini in a given directory into m_vInstalled, using the
 * name and version mapping tables and then the rename table. markProductInstalled and remove
 * change that list and rewrite the whole file through save, so load must run first to set the file
 * path. The queueing methods check each product's dependencies against the installed list, the
 * product queue and the subcomponent queue before they accept it. queueForInstall and
 * manageQueuedProduct then reorder the product queue by the xml file order taken from the action
 * manager's config.
 */
package COM.AldeNo.Apps.Install;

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

/**
*  Super class for implementing algorithms to determine what software has been installed on a system
*  based upon what software is required, what software is to be installed
*  and what software is already installed.
*/

public class DependencyManager{
    /**
     * File name that load appends to the log directory to build m_sPropFilePath.
     */
    protected final static String m_sRawProductDB = "omproduct.ini";
    /**
     * ProductID entries. save writes them under indices 0..n-1 in vector order, so a removal
     * renumbers every later entry in the file.
     */
    protected Vector m_vInstalled;
    /**
     * InstallDlgParser entries, cast as such by every reader. The same vector serves as the
     * uninstall queue once prepareForUninstall has reversed it.
     */
    protected Vector m_vQueuedForInstall;
	//products queued explicitly for typical installs
	private Vector <InstallDlgParser>m_vExtraQueuedForInstall;
	
    /**
     * ProductID entries for selected subcomponents. queueComponent skips entries the vector
     * already contains.
     */
    protected Vector m_vQueuedSubcomponents;
    protected String m_sPropFilePath;
    /**
     * When false, markProductInstalled records nothing and save is not reached from it.
     */
    protected boolean m_bNormalInstall;	
    /**
     * Set by prepareForUninstall so that the queue is reversed at most once.
     */
    protected boolean m_bOrderUninstall = false;
    /*
		Key : Product Name from xml, Product Value: Product Name to display
    */
    private Map m_htProductMappings = new HashMap();
    /*
		Key : Product Name from xml, Product Value: Product Version to display
    */
    private Map m_htVersionMappings = new HashMap();

	
	/*
		map for changing the product names
		Key : Old Product Name From Xml, Value: New Product Name
	*/
	private Map m_htProductNameChanges = new HashMap();
    
    /**
     * Key prefixes. The entry index is appended, so entry 0 uses Product0, Version0,
     * DateInstalled0, Dependencies0 and SubComponents0.
     */
    protected static final String m_sProductKey = "Product";
    protected static final String m_sVersionKey = "Version";
    protected static final String m_sDateInstalledKey = "DateInstalled";
    protected static final String m_sDependency = "Dependencies";
    protected static final String m_sSubComponent = "SubComponents";
	/**
	 * Supplies the config that holds the xml file order, and receives a true/false variable named
	 * after each subcomponent queued or dropped.
	 */
	private InstallActionManager m_actionManager;
	private static String classID = "DependencyManager.";

	/**
	 * The path stays null until load succeeds in building it, and save refuses to write without
	 * it.
	 */
	public DependencyManager(InstallActionManager iam){
		m_vInstalled = new Vector();
		m_vQueuedForInstall = new Vector();
		m_vQueuedSubcomponents = new Vector();
		m_sPropFilePath = null;
		m_bNormalInstall = true;		
		m_actionManager = iam;
	}

	/**
	 * Returns false when sLogDir fails goodString, when the file does not exist, or when reading
	 * the file throws. A missing file leaves an empty installed list.
	 */
	public boolean load(String sLogDir){
		boolean bRC = false;
		LogFactory.getLog("com.fatwire.logging.cs.install").trace(classID + "load: Inside Dependency Manager");
		if(ftUtil.goodString(sLogDir)){
			StringBuffer sb = new StringBuffer();
			sb.append(sLogDir);
			sb.append("/");
			sb.append(m_sRawProductDB);
			// For example, "/opt/logs" becomes "/opt/logs/omproduct.ini".
			m_sPropFilePath = sb.toString();
			// Clearing first means a second load replaces the list rather than appending
			// duplicates.
			m_vInstalled.clear();
			try
			{
				Properties htProducts = new Properties();
				if(ftUtil.fileExists(m_sPropFilePath)){
					FileInputStream fis = new FileInputStream(m_sPropFilePath);
					try{ htProducts.load(fis); } finally { fis.close(); }
					fis=null;
					int nCount = 0;
					bRC = true;
					// Reads indices 0,1,2,... and stops at the first index missing its product,
					// version or date. If Product2 is absent, entries 3 and later are ignored even
					// when present.
					while(bRC){
						String sProductKey = m_sProductKey + Integer.toString(nCount);
						String sVersionKey = m_sVersionKey + Integer.toString(nCount);
						String sDateInstalledKey = m_sDateInstalledKey + Integer.toString(nCount);
						String sDependency = m_sDependency + Integer.toString(nCount);
						String sSubComponent = m_sSubComponent + Integer.toString(nCount);
						String sProduct = (String)htProducts.get(sProductKey);
						String sVersion = (String)htProducts.get(sVersionKey);
						String sDateInstalled = (String)htProducts.get(sDateInstalledKey);
						if(!ftUtil.goodString(sProduct) || !ftUtil.goodString(sVersion) || !ftUtil.goodString(sDateInstalled)){
							break;
						}
                        // Display name comes from addProductMapping keyed by the raw product name,
                        // and falls back to that name.
                        String sExternalName = (String)m_htProductMappings.get(sProduct);
                        if(!ftUtil.goodString(sExternalName)){
                            sExternalName = sProduct;
                        }
                        // The version mapping is also looked up by the product name, not by the
                        // version, and falls back to the stored version.
                        String sExternalVersion = (String)m_htVersionMappings.get(sProduct);
                        if(!ftUtil.goodString(sExternalVersion)){
                            sExternalVersion = sVersion;
                        }
                        ProductID pid = new ProductID(sExternalName, sProduct, sExternalVersion, sVersion, sDateInstalled);
						Vector sdependents = null;
						String sDependencies = (String)htProducts.get(sDependency);
						if(ftUtil.goodString(sDependencies)){
							sdependents = ftUtil.arguments(sDependencies, ",");
						}
						if(sdependents != null){
							Vector pdependents = new Vector(sdependents.size());
							for(int i = 0; i < sdependents.size(); i++){
								String sName = (String)sdependents.elementAt(i);
								// The file stores only dependency names, so each dependency gets
								// the owning product's version.
								ProductID dproduct = new ProductID(sName, sVersion);
								pdependents.addElement(dproduct);
							}
							pid.setDependencies(pdependents);
						}
						Vector subcomponents = null;
						String sComponents = (String)htProducts.get(sSubComponent);
						if(ftUtil.goodString(sComponents)){
							subcomponents = ftUtil.arguments(sComponents, ",");
						}
						if(subcomponents != null){
							ProductID[] p = new ProductID[subcomponents.size()];
							for(int i = 0; i < subcomponents.size(); i++){
								String sName = (String)subcomponents.elementAt(i);
								// Subcomponents likewise get the owning product's version.
								p[i] = new ProductID(sName, sVersion);
							}
							pid.setSubComponents(p);
						}
						m_vInstalled.addElement(pid);
						nCount++;
					}
				}
			}
			catch(Exception exception)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "load: Exception caught: ", exception);
			}
		}
		// The rename table is applied to whatever the list holds, even when loading failed.
		changeProductNames();
		return bRC;
	}
    
    /**
    * Adds a mapping from FW name to an external name to the dependency manager
    * @param   sName    the FW name
    * @param   sExternalName    the external name
    */
    public void addProductMapping(String sName, String sExternalName){
        m_htProductMappings.put(sName, sExternalName);
    }
    
    /**
    * Gets the external name based upon the internal FW name
    * @param    sName   the internal name
    * @return           the external name
    */
    public String getExternalProductName(String sName){
        // Returns null when no mapping was added for sName.
        return (String)m_htProductMappings.get(sName);
    }
    
    /**
    * Adds a mapping from FW version to an external version to the dependency manager
    * @param   sName    the FW version
    * @param   sExternalVersion    the external version
    */
    public void addVersionMapping(String sName, String sExternalVersion){
        m_htVersionMappings.put(sName, sExternalVersion);
    }
    
    /**
    * Gets the external version based upon the internal FW version
    * @param    sName   the internal version
    * @return           the external version
    */
    public String getExternalVersionName(String sName){
        return (String)m_htVersionMappings.get(sName);
    }
	
	/**	
		Populates the product name conversions from the xml values
		@param   sProductNames  comma separated old product names
		@param	 sNewName		the new product name
	*/
	public void setPrdNameConversions(String sProductNames, String sNewName){

		String sOldProductName="";
		
		ArrayList oProductNames = new ArrayList();

		// Splits the comma list so that every old name maps to the same new name: "A,B" with "C"
		// stores A->C and B->C. The renames take effect only at the next load.
		ftUtil.arguments(oProductNames, sProductNames, ",");

		Iterator it = oProductNames.iterator();

		while (it.hasNext()){
			
			sOldProductName = ((String)it.next());

			m_htProductNameChanges.put(sOldProductName,sNewName);			

		}
	}
	
	private void changeProductNames(){

		int nSize = m_vInstalled.size();

		for(int ni = 0; ni < nSize; ni++){
			ProductID pid = (ProductID)m_vInstalled.elementAt(ni);
			String sOldName = pid.getProduct();

			// Exact-case HashMap lookup, unlike the case-insensitive name matches used elsewhere.
			String sNewName = (String)m_htProductNameChanges.get(sOldName);
			
			if(ftUtil.goodString(sNewName))
			{
				pid.setProduct(sNewName);
				m_vInstalled.setElementAt(pid, ni);
			}
		}

	}
	
	
	/**
	*  getProductVersion - return the latest installed version of the supplied product name
	*  @param sProductName - the product we are looking for
	*  @return the version string
	*/
	public String getProductVersion(String sProductName){
		// The seed has an empty version. An installed entry replaces it only if it compares
		// higher, and a product with no installed entry returns the seed's version string.
		ProductID pidLatest = new ProductID(sProductName,"");
		
		Iterator it = m_vInstalled.iterator();
		while(it.hasNext()){
			ProductID pidCurrent = (ProductID)it.next();
			if(pidCurrent.getProduct().equalsIgnoreCase(sProductName)){
				if(pidCurrent.compareTo(pidLatest) > 0)
					pidLatest = pidCurrent;
			}
		}
		
		return pidLatest.getVersionString();
	}

	/**
	 * Removes only the first entry whose name matches case-insensitively, whatever its version,
	 * and saves at once. A null argument only logs.
	 */
	protected void remove(ProductID removePID){
		if(removePID != null){
			int nSize = m_vInstalled.size();
			for(int ni = 0; ni < nSize; ni++){
				ProductID pid = (ProductID)m_vInstalled.elementAt(ni);
				if(pid.getProduct().equalsIgnoreCase(removePID.getProduct())){
					m_vInstalled.removeElementAt(ni);
					save();
					return;
				}
			}
		}
		else
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "remove: Remove for product list was called without a successful load!");
		}
	}

	/**
	 * Clears only the product queue; the subcomponent queue is left as is.
	 */
	protected void removeAllQueuedProducts(){
		m_vQueuedForInstall.removeAllElements();
	}

	/**
	 * Rewrites the whole file from m_vInstalled. Dependencies and subcomponents are written as
	 * comma-joined names without versions, which is why load gives them the parent's version.
	 */
	protected void save(){
		if(ftUtil.goodString(m_sPropFilePath)){
			try{
				Properties p = new Properties();
				int nSize = m_vInstalled.size();
				for(int ni = 0; ni < nSize; ni++){
					String sProductKey = m_sProductKey + Integer.toString(ni);
					String sVersionKey = m_sVersionKey + Integer.toString(ni);
					String sDateInstalledKey = m_sDateInstalledKey + Integer.toString(ni);
					String sDependency = m_sDependency + Integer.toString(ni);
					String sSubComponent = m_sSubComponent + Integer.toString(ni);
					ProductID pid = (ProductID)m_vInstalled.elementAt(ni);
					p.put(sProductKey, pid.getProduct());
					p.put(sVersionKey, pid.getVersionString());
					p.put(sDateInstalledKey, pid.getDateInstalled());
					StringBuffer sbf = new StringBuffer();
					Vector vDependencies = pid.getDependencies();
					if(vDependencies != null){
						int dSize = vDependencies.size();
						for(int i = 0; i < dSize; i++){
							if(i != 0)
								sbf.append(",");
							ProductID dependency = (ProductID)vDependencies.elementAt(i);
							sbf.append(dependency.getProduct());
						}
					}
					// An entry with no dependencies is written with an empty string value.
					p.put(sDependency,sbf.toString());
					sbf = new StringBuffer();
					ProductID[] subcomponents = pid.getSubComponents();
					if(subcomponents != null){
						for(int i=0; i < subcomponents.length; i++){
							if(i != 0)
								sbf.append(",");
							sbf.append(subcomponents[i].getProduct());
						}
					}
					p.put(sSubComponent,sbf.toString());
				}
				FileOutputStream fos = new FileOutputStream(m_sPropFilePath);
				try{ p.store(fos,"Installed Products"); } finally { fos.close(); }
				fos=null;
			}
			catch(Exception e){
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "save:  Exception caught: ",e);
			}
		}
		else
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "save: Save of product list without successful load!");
		}
	}

	public void setInstallTypeNormal(boolean bNormalInstall){
		m_bNormalInstall = bNormalInstall;
	}

	public boolean isNormalInstall(){
		return m_bNormalInstall;
	}

	/**
	 * Always returns true. When a same-named entry compares lower, pid replaces it in place; when
	 * it compares higher or equal, nothing changes. With no match, pid is appended. For example,
	 * installed 1.0 and pid 2.0 gives a replacement.
	 */
	public boolean markProductInstalled(ProductID pid){
		boolean bRC = true;
		if(m_bNormalInstall && pid != null){
			boolean bUpdate = true;
			boolean bAddedToVector = false;
			int nSize = m_vInstalled.size();
			for(int ni = 0; ni < nSize; ni++){
				ProductID pidInstalled = (ProductID)m_vInstalled.elementAt(ni);
				if(pid.getProduct().equalsIgnoreCase(pidInstalled.getProduct())){
					int nRC = pidInstalled.compareTo(pid);
					if(nRC < 0){
						m_vInstalled.setElementAt(pid, ni);
						bAddedToVector = true;
						break;
					}
					else if(nRC > 0){
						LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "markProductInstalled:  Installed older version of "+pidInstalled.getProduct());
						bUpdate = false;
						break;
					}
					else if(nRC == 0){
						bUpdate = false;
						break;
					}
				}
			}
			if(bUpdate){
				if(!bAddedToVector)
					m_vInstalled.addElement(pid);
				// The date is set after pid is placed in the vector. It is the same object, so
				// save writes the new date.
				Date newDate = new Date();
				String sDate = newDate.toString();
				pid.setDateInstalled(sDate);
				save();
			}
		}
		return bRC;
	}
	
	/**
	 * Always returns true; remove does the work and saves.
	 */
	public boolean markProductUnInstalled(ProductID pid){
		boolean bRC = true;
		remove(pid);
		return bRC;
	}

	public void markSubcomponentsInstalled(){
		int nSize = m_vQueuedSubcomponents.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID pid = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			markProductInstalled(pid);
		}
	}

	public void markSubcomponentsUnInstalled(){
		int nSize = m_vQueuedSubcomponents.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID pid = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			markProductUnInstalled(pid);
		}
	}	

	/**
	 * safeString guards against a null version before ProductID is built.
	 */
	public boolean productInInstalledList(String sProductName, String sVersion){
		return productInInstalledList(new ProductID(sProductName, ftUtil.safeString(sVersion)));
	}

	/**
	 * True when some same-named installed entry is at least the requested version, that is, when
	 * pid compares lower or equal. Requesting 1.0 with 2.0 installed gives true; requesting 3.0
	 * gives false.
	 */
	protected boolean productInInstalledList(ProductID pid){
		boolean bRC = false;
		int nSize = m_vInstalled.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID pidCurrent = (ProductID)m_vInstalled.elementAt(ni);
			if(pid.getProduct().equalsIgnoreCase(pidCurrent.getProduct())){
				int nCompare = pid.compareTo(pidCurrent);
				if(nCompare <= 0){
					bRC = true;
					break;
				}
			}
		}
		return bRC;
	}	

	/**
	 * Same version rule as productInInstalledList, applied to the ProductID of each queued parser.
	 */
	protected boolean productInQueuedList(ProductID pid){
		boolean bRC = false;
		InstallDlgParser queuedParser;
		ProductID pid2;
		int nSize = m_vQueuedForInstall.size();
		for(int ni = 0; ni < nSize; ni++){
			queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			pid2 = queuedParser.getProductID();
			if(pid.getProduct().equalsIgnoreCase(pid2.getProduct())){
				int nCompare = pid.compareTo(pid2);
				if(nCompare <= 0){
					bRC = true;
					break;
				}
			}
		}
		return bRC;
	}

	public boolean productInQueuedList(String sProductName, String sVersion){
		return productInQueuedList(new ProductID(sProductName, ftUtil.safeString(sVersion)));
	}

	/**
	 * Same version rule, applied to the queued subcomponents.
	 */
	protected boolean subcomponentInQueuedList(ProductID pid){
		boolean bRC = false;
		int nSize = m_vQueuedSubcomponents.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID pid2 = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			if(pid.getProduct().equalsIgnoreCase(pid2.getProduct())){
				int nCompare = pid.compareTo(pid2);
				if(nCompare <= 0){
					bRC = true;
					break;
				}			
			}
		}
		return bRC;
	}

	public boolean subcomponentInQueuedList(String sSubcomponent, String sVersion){
		return subcomponentInQueuedList(new ProductID(sSubcomponent,ftUtil.safeString(sVersion)));
	}

	public boolean productInQueuedList(InstallDlgParser p){
		return productInQueuedList(p.getProductID());
	}

	public int getQueuedCount(){
		return m_vQueuedForInstall.size();
	}

	public int getQueuedSubcomponentCount(){
		return m_vQueuedSubcomponents.size();
	}

	/**
	 * Returns the live vector, so a caller's changes alter the queue itself.
	 */
	public Vector getQueuedList(){
		return m_vQueuedForInstall;
	}

	/**
	 * vDependencies must be non-null, and an empty one yields true. Each dependency must be
	 * installed at a sufficient version or queued as a product or subcomponent. With a null buffer
	 * the scan stops at the first miss; otherwise every miss's fullSpec is appended, separated by
	 * ",\n".
	 */
	protected boolean haveDependencies(Vector vDependencies, StringBuffer sbMissingProducts){
		boolean bRC = true;
		boolean bAdded = false;
		int nSize = vDependencies.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID pid = (ProductID)vDependencies.elementAt(ni);
			boolean bQueued = productInQueuedList(pid) || subcomponentInQueuedList(pid);
			if(!productInInstalledList(pid) && !bQueued){
				bRC = false;
				if(sbMissingProducts == null)
					break;
				if(bAdded)
					sbMissingProducts.append(",\n");
				bAdded = true;
				sbMissingProducts.append(pid.fullSpec());
			}
		}
		return bRC;
	}

	public boolean queueForUninstall(InstallDlgParser p, StringBuffer sbMissingProducts){
		// Installed subcomponents are queued before the dependency check, so they stay queued even
		// when p is rejected.
		ProductID[] pids = p.getProductSubComponents();
		for(int i=0; i < pids.length; i++){
			if(productInInstalledList(pids[i]))
				m_vQueuedSubcomponents.addElement(pids[i]);
		}
		boolean bRC = haveDependencies(p.getDependencies(), sbMissingProducts);
		if(bRC)
			m_vQueuedForInstall.addElement(p);
		return bRC;
	}

	/**
	 * Always returns true. Drops from the product queue every parser whose name exactly equals,
	 * case-sensitively, one of pid's dependency names.
	 */
	public boolean verifyUnInstallQueue(ProductID pid){
		boolean bRC = true;
		Vector dependencies = pid.getDependencies();
		if(dependencies != null){
			int dSize = dependencies.size();
			for(int i = 0; i < dSize; i++){
				ProductID productDependency = (ProductID)dependencies.elementAt(i);
				int qSize = m_vQueuedForInstall.size();
				for(int j = 0; j < qSize; j++){
					InstallDlgParser p = (InstallDlgParser)m_vQueuedForInstall.elementAt(j);
					if(p.getProductID().getProduct().equals(productDependency.getProduct())){
						m_vQueuedForInstall.remove(j);
						// Decrementing both j and qSize after a removal makes the next pass look
						// at the element that shifted into slot j.
						qSize--;
						j--;
					}
				}
			}
		}
		return bRC;
	}

	//This is used when we first select a product to be uninstalled.
	public boolean canUnInstall(ProductID pid, StringBuffer sbMissingProducts){
		boolean bRC = true;
		int nSize = m_vInstalled.size();
		for(int i = 0; i < nSize; i++){
			ProductID p = (ProductID)m_vInstalled.elementAt(i);
			// A queued dependent is skipped. Any dependent that is not queued leaves false, and
			// sbMissingProducts must then be non-null.
			if(p.isDependency(pid)){
				if(productInQueuedList(p)){
					continue;
				}
				else{
					bRC = false;
				}
			}
		}
		if(!bRC){
			// The message names no products; callers get only this generic line.
			sbMissingProducts.append("UnInstall found dependent products installed on the system\n");
		}
		return bRC;
	}

	//reverse order for removing products.
	public void prepareForUninstall()
	{
		// The stack pops in reverse order, so [A,B,C] becomes [C,B,A]. Later calls leave the queue
		// unchanged because the flag is set.
		if(!m_bOrderUninstall)
		{
			Stack pStack = new Stack();
			int pSize = m_vQueuedForInstall.size();
			for(int i=0; i<pSize; i++)
			{
				pStack.push(m_vQueuedForInstall.elementAt(i));
			}
			m_vQueuedForInstall.removeAllElements();
			for(int i=0; i<pSize; i++)
			{
				m_vQueuedForInstall.addElement(pStack.pop());
			}
			LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + ".prepareForUninstall() : reordered products for uninstallation");

			m_bOrderUninstall = true;
		}

	}

	public boolean queueForInstall(InstallDlgParser p, StringBuffer sbMissingProducts)
	{
		// When dependencies are missing, returns false and leaves the queue untouched, with their
		// specs appended to sbMissingProducts.
		boolean bRC = haveDependencies(p.getDependencies(), sbMissingProducts);
		if(bRC)
		{
			ProductID currentProduct = p.getProductID();
			if(m_vQueuedForInstall.isEmpty())
			{
				m_vQueuedForInstall.addElement(p);
			}
			else
			{
				// Only the first queued entry is examined, since both branches break. With queue
				// [A], B is appended as [A,B] when B.isDependency(A) holds, otherwise inserted at
				// the front as [B,A]. The file order pass then adjusts this.
				int iSize = m_vQueuedForInstall.size();
				for(int i=0;i<iSize; i++)
				{
					InstallDlgParser queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(i);
					ProductID queuedProduct = queuedParser.getProductID();
					if(currentProduct.isDependency(queuedProduct))
					{
						m_vQueuedForInstall.addElement(p);
						break;
					}
					else
					{
						m_vQueuedForInstall.insertElementAt(p,i);
						break;
					}
				}
			}
			// The caller's result is that of the reorder pass.
			return OrderProductInQueue();
		}
		return bRC;
	}

	// change the order of products in the queue as per the sequence in xml.fileorder property 
	// if no fileorder property returns true
	// a status array notes which entries of the file order have already been placed,
	// values processed only when there is an existing status of false in the array
	
	private boolean OrderProductInQueue()
	{
		boolean bRC = true;        
        // Always returns true. A queue of zero or one entries needs no reordering.
        if (m_vQueuedForInstall.size() <= 1)
		{
			return bRC;
		}
			
		// getConfig() must be non-null. The order is a comma list of xml file names such as
		// "a.xml,b.xml".
		String installOrder = m_actionManager.getConfig().getXmlFilesOrder();

		if(installOrder==null){
			return bRC;
		}
		else{
			String [] arrayfileOrderXml = null;
			if(installOrder != null)
			{
				arrayfileOrderXml = installOrder.split(",");
				boolean orderStatusArray[] = new boolean[arrayfileOrderXml.length];
				// For each order position j, the first queued parser whose xml file name matches
				// case-insensitively is moved to index j, or to the last slot when j is past the
				// end. Queue [x,b,a] with order "a,b" goes to [a,x,b] and then [a,b,x]; unlisted
				// files end up after the placed ones.
				for (int j=0; j<arrayfileOrderXml.length; j++)
				{
					orderStatusArray[j]=false;
					int iSize = m_vQueuedForInstall.size();
					for(int i=0;i<iSize; i++)
					{
						InstallDlgParser queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(i);
						String productXMLName = Utilities.fileFromSpec(queuedParser.getProductXMLFile());
						if (productXMLName.equalsIgnoreCase(arrayfileOrderXml[j]))
						{
							// The status flag moves only one parser per order entry, even if the
							// scan meets the moved parser again.
							if(!orderStatusArray[j]) {
								m_vQueuedForInstall.remove(queuedParser);
								if (j >= iSize)
									m_vQueuedForInstall.insertElementAt(queuedParser,iSize-1);
								else
									m_vQueuedForInstall.insertElementAt(queuedParser,j);
								orderStatusArray[j]=true;
							}
						}	
					}
				}
			}
		}

		return bRC;
	}

	/**
	 * Removes the first queued entry with the same name and an equal version compare. It then
	 * makes one forward pass that drops every remaining entry whose dependencies are no longer
	 * met.
	 */
	public void removeQueuedProduct(InstallDlgParser p){
		ProductID pid = p.getProductID();
		InstallDlgParser queuedParser;
		ProductID pid2;
		InstallDlgParser queuedTest;		
		int nSize = m_vQueuedForInstall.size();
		for(int ni = 0; ni < nSize; ni++){
			queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			pid2 = queuedParser.getProductID();
			if(pid.getProduct().equalsIgnoreCase(pid2.getProduct())){
				if(pid.compareTo(pid2) == 0){
					m_vQueuedForInstall.removeElementAt(ni);
					break;
				}
			}
		}
		nSize = m_vQueuedForInstall.size();
		for(int ni = 0; ni < nSize; ){
			queuedTest = (InstallDlgParser)m_vQueuedForInstall.elementAt(ni);
			if(haveDependencies(queuedTest.getDependencies(), null)){
				// The index advances only when the entry is kept, because a removal shifts the
				// next entry into slot ni.
				ni++;
			}
			else{
				m_vQueuedForInstall.removeElementAt(ni);
				nSize--;
			}
		}	
	}

	/**
	 * A pid with null dependencies is always accepted. Returns true even when pid was already
	 * queued, but sets the action variable only on first add.
	 */
	public boolean queueComponent(ProductID pid, StringBuffer sbMissingProducts){
		boolean bRC = false;
		Vector vDependencies = pid.getDependencies();
		if(vDependencies != null){
			if(haveDependencies(vDependencies, sbMissingProducts)){
				if(!m_vQueuedSubcomponents.contains(pid)){
					m_vQueuedSubcomponents.addElement(pid);
					m_actionManager.addVariable(pid.getProduct(), "true");
				}
				bRC = true;
			}
		}
		else{
			if(!m_vQueuedSubcomponents.contains(pid)){
				m_vQueuedSubcomponents.addElement(pid);
				m_actionManager.addVariable(pid.getProduct(), "true");
			}
			bRC = true;
		}
		return bRC;
	}

	//Inserts multiple components by their dependencies
	public void queueMultipleSubcomponents(Vector vPIDsToAdd)
	{
		// Repeats passes over the caller's vector, from the end, removing each pid that queues. It
		// stops when the vector is empty or a pass queues nothing, and the pids that cannot be
		// queued stay in the vector. With C needing B and B needing A, none installed, [A,B,C]
		// queues A, then B, then C over three passes.
		int nSize = vPIDsToAdd.size();
		boolean bOneAdded = true;
		while(nSize > 0 && bOneAdded){
			bOneAdded = false;
			for(int ni = nSize-1; ni >=0; ni--){
				ProductID pid = (ProductID)vPIDsToAdd.elementAt(ni);
				if(queueComponent(pid, null)){
					vPIDsToAdd.removeElementAt(ni);
					bOneAdded = true;
				}
			}
			nSize = vPIDsToAdd.size();
		}
	}

	//Removes a queued subcomponent, then drops the queued subcomponents
	//whose dependencies are no longer met
	public void removedQueuedComponent(ProductID pid){
		// Each queued subcomponent that is removed, directly or through the dependency pass, has
		// its action variable set to "false".
		int nSize = m_vQueuedSubcomponents.size();
		for(int ni = 0; ni < nSize; ni++){
			ProductID queuedPid = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			if(pid.getProduct().equalsIgnoreCase(queuedPid.getProduct())){
				if(pid.compareTo(queuedPid) == 0){
					m_vQueuedSubcomponents.removeElementAt(ni);
					m_actionManager.addVariable(pid.getProduct(), "false");
					break;
				}
			}
		}
		nSize = m_vQueuedSubcomponents.size();
		// Entries with null dependencies are always kept, and the index advances only on keep.
		for(int ni = 0; ni < nSize; ){
			ProductID p2 = (ProductID)m_vQueuedSubcomponents.elementAt(ni);
			Vector vDependencies = p2.getDependencies();
			if(vDependencies != null){
				if(!haveDependencies(vDependencies, null)){
					m_vQueuedSubcomponents.removeElementAt(ni);
					nSize--;
					m_actionManager.addVariable(p2.getProduct(), "false");
				}
				else
					ni++;
			}
			else
				ni++;
		}
	}
	//Requeues the explicitly kept products; for a typical install the sample site
	//products are set aside from the install queue (fs2.xml only when development)
	public boolean manageQueuedProduct(boolean isTypicalInstall, boolean development)
	{
		// Parsers set aside by an earlier typical call are queued again first, so a later
		// non-typical call restores them.
		if(m_vExtraQueuedForInstall != null)
		{
			for(InstallDlgParser p:m_vExtraQueuedForInstall)
			{
				if(!m_vQueuedForInstall.contains(p))
					m_vQueuedForInstall.add(p);
			}
		}
		if(isTypicalInstall)
		{
			if(m_vExtraQueuedForInstall == null)
				m_vExtraQueuedForInstall = new Vector<InstallDlgParser>();
			// Keys are matched exactly against the file name from fileFromSpec, so the case must
			// agree.
			Map<String,String> map = new HashMap<String,String>();
			map.put("spark.xml", "spark.xml");
			map.put("samplesites.xml", "samplesites.xml");
			map.put("avisports.xml", "avisports.xml");
			if(development)
				map.put("fs2.xml", "fs2.xml");
	
				
			// Collects queued sample-site parsers into the set-aside list without duplicates. The
			// list keeps them across calls.
			int iSize = m_vQueuedForInstall.size();
			for(int i=0;i<iSize; i++)
			{
				InstallDlgParser queuedParser = (InstallDlgParser)m_vQueuedForInstall.elementAt(i);
				String productXMLName = Utilities.fileFromSpec(queuedParser.getProductXMLFile());
				if(map.get(productXMLName) != null)
				{
					if(!m_vExtraQueuedForInstall.contains(queuedParser))
						m_vExtraQueuedForInstall.addElement(queuedParser);	
				}
			}
	
			if(m_vExtraQueuedForInstall != null)
			{
				for(InstallDlgParser p: m_vExtraQueuedForInstall)
				{
					String xmlName = Utilities.fileFromSpec(p.getProductXMLFile());
					// When not in development, an fs2.xml parser kept from an earlier development
					// call stays queued.
					if((!development && xmlName.equalsIgnoreCase("fs2.xml")))
						continue;
					
					m_vQueuedForInstall.remove(p);
				}
			}
			// Both branches return the reorder result, which is always true.
			return OrderProductInQueue();
        }
        else
        {
			return OrderProductInQueue();
        }
	}

}
