/*
 * Loads an installer definition XML file and turns its top-level elements into product identity,
 * dependency and name mappings, reusable action lists and lazily built packages of dialogs with
 * their install actions. readDlgDefs must run first. readInstallXML strips the encoding
 * declaration and rewrites the DTD reference, the DOM is parsed with validation into m_document,
 * and then loadIdentBlock, loadActionLists, loadSubcomponentIdentBlocks, loadProductConversions
 * and setInstallAttributes run in that order, because later steps read m_productID and
 * m_htActionLists filled by earlier ones. getPackage then finds a PACKAGE element and builds each
 * DIALOG through createDialog, which walks the element's children through
 * collectDialogSubcomponents and the add helpers, and caches the result by name. Action elements
 * at every level go through getActions and collectActionInfo into CSInstallActionSet objects, and
 * the action manager is pointed at each set while it is being filled.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.CSSetup;
import COM.AldeNo.Util.FileCopy;
import COM.AldeNo.Util.ftUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallDlgParser 
{
	public String sMapId="2";
    /**
     * Path of the XML file last given to readDlgDefs, as returned by ftUtil.osSafeSpec; it is set
     * before parsing, so it holds the path even when reading fails.
     */
    String sProductXMLFile="";
    
    /**
     * Starts true and is cleared by getComboBoxEntries once any PATCH combo entry names an
     * existing file; from then on plain combo entries are skipped in this and every later combo
     * box built by this parser, since nothing here sets it back.
     */
    boolean m_bNonPatchInstall=true;
    
	/**
	 * Codes for the dialog element names; m_htDialogComponents maps each upper-case tag name to
	 * one of them, and the switch in collectDialogSubcomponents dispatches on the code.
	 */
	protected static final int LABEL=1;
	protected static final int TEXTFIELD=2;
	protected static final int COMBOBOX=3;
	protected static final int CHECKBOX=4;
	protected static final int RADIOBUTTONGROUP=5;
	protected static final int FILECHOOSEBUTTON=6;
	

	//Control button components.
	protected static final int BACKBUTTON=7;
	protected static final int NEXTBUTTON=8;
	protected static final int EXITBUTTON=9;

	
	//Non component elements.
	protected static final int VERTICALSPACE=10;
	protected static final int HEADER=11;
	protected static final int SCROLLPANE=12;
	protected static final int IMAGE=13;
	protected static final int PASSWORDFIELD=14;
	
	
	/**
	 * A DIALOGACTION element gives the dialog a set of actions through addDialogAction rather than
	 * a visible control.
	 */
	protected static final int DIALOGACTION=15;
	
	//Subcomponents
	protected static final int SUBCOMPONENTCHECKBOX=16;
	/**
	 * IFINSTALLED and IFNOTINSTALLED serve two places: as dialog elements they gate nested
	 * controls on the dependency manager's lists, and as action elements getActions wraps their
	 * children in a nested action set.
	 */
	protected static final int IFINSTALLED=17;
	protected static final int IFNOTINSTALLED=18;
	
	
	/**
	 * IF holds THEN and ELSE children; THEN and ELSE are only acted on inside IF, and
	 * collectDialogSubcomponents logs them as unrecognised at any other level.
	 */
	protected static final int IF=19;
	protected static final int THEN=20;
	protected static final int ELSE=21;
	protected static final int SETSUMMARY=22;
	//Help Button
	protected static final int HELPBUTTON=23;

	
	protected static final int MAXRADIOBUTTONSPERGROUP=16;


	/**
	 * Prefix for the log messages of this class, so lines read as InstallDlgParser.method: text.
	 */
	private static String classID="InstallDlgParser.";

	
	private static final String m_sDocType="<!DOCTYPE ";

	
	/**
	 * Static and shared by all instances; it is filled once by the static block below and only
	 * read afterwards. Lookups are case-sensitive, so a tag written as Label is not a recognised
	 * component.
	 */
	static Hashtable m_htDialogComponents=new Hashtable();


	/**
	 * Parsed install definition; null until readDlgDefs parses a file, and the load and find
	 * methods below find nothing while it is null.
	 */
	protected  Document m_document=null;
	/**
	 * Cache of built packages keyed by PACKAGE NAME, filled by getPackage so each package's
	 * dialogs are built once.
	 */
	protected Hashtable m_htPackages;
	/**
	 * Named ACTIONLIST sets from the top level keyed by NAME; read when ADDACTIONLIST is expanded
	 * and when patch entries list their actions.
	 */
	protected Hashtable m_htActionLists;
	/**
	 * SUBCOMPONENTIDENT records keyed by SUBCOMPONENTNAME; a later block with the same name
	 * replaces the earlier one.
	 */
	protected Hashtable m_htSubcomponentIdentBlocks;
	
	protected String m_sInstallTitle;
	/**
	 * FIRSTPACKAGE attribute of the root element, an empty string when that attribute is absent.
	 */
	protected String m_sFirstPackage;
	protected InstallActionManager m_actionManager;
	/**
	 * Identity built from the last IDENT element; it also supplies the fallback external version
	 * for dependencies and subcomponents, so it must exist before those are read.
	 */
	protected ProductID m_productID;
	
	
	
	/**
	 * Dependencies gathered from every IDENT element in turn; the same vector is handed to
	 * m_productID.
	 */
	protected Vector m_vDependencies;
	/**
	 * Package names to run, in order; setInstallAttributes or setUninstallAttributes resets it to
	 * a single name.
	 */
	protected Vector m_vPackages;
	/**
	 * Last ftJProductDialog or ftJWelcomeDialog built by createDialog; other dialog classes leave
	 * it unchanged.
	 */
	protected ftJDialog m_dlgExtended;
	/**
	 * Index into m_vPackages moved by the increment, decrement and set methods below; no bound is
	 * checked here, so callers keep it within 0 to getPackageCount()-1.
	 */
	protected int m_nCurrentPackage;



	protected DependencyManager m_DependencyManager;


	
	/**
	 * Only stores the collaborators and creates empty tables; nothing is read until readDlgDefs
	 * parses a file.
	 */
	public InstallDlgParser(InstallActionManager mgr,DependencyManager dm)
	{
		m_actionManager=mgr;
		m_htPackages=new Hashtable();
		m_htActionLists=new Hashtable();
		m_htSubcomponentIdentBlocks=new Hashtable();
		
		m_sInstallTitle=null;
		m_sFirstPackage=null;

		m_productID=null;
		
		m_vDependencies=new Vector();
		m_dlgExtended=null;
		m_vPackages=new Vector();
		m_nCurrentPackage=0;

        m_DependencyManager=dm;
	}
	
	
	public String getInstallTitle()
	{
		return m_sInstallTitle;
	}
	
	public String getFirstPackage()
	{
		return m_sFirstPackage;
	}
	
	public int getPackageCount()
	{
		return m_vPackages.size();
	}
	
	/**
	 * Returns the live vector, so changes made by a caller show up in getPackageCount and in what
	 * the current-package index points at.
	 */
	public Vector getPackages()
	{
		return m_vPackages;
	}
	
	public void incrementCurrentPackage()
	{
		m_nCurrentPackage++;
	}


	public void decrementCurrentPackage()
	{
		m_nCurrentPackage--;
	}


	public int getCurrentPackage()
	{
		return m_nCurrentPackage;
	}
	

	public void setCurrentPackage(int cp)
	{
		m_nCurrentPackage=cp;
	}
	

	public ProductID getProductID()
	{
		return m_productID;
	}
	

	public Vector getDependencies()
	{
		return m_vDependencies;
	}
	

	/**
	 * Null until a DIALOG with CLASS ftJProductDialog or ftJWelcomeDialog has been built through
	 * getPackage.
	 */
	public ftJDialog getExtendedDialog()
	{
		return m_dlgExtended;
	}


	/**
	 * Runs once at class load, before any instance exists, so preProcessDialog and
	 * collectDialogSubcomponents always see the full table. A new dialog element needs a constant,
	 * an entry here and a case in collectDialogSubcomponents.
	 */
	static
	{
		m_htDialogComponents.put("LABEL",new Integer(LABEL));
		m_htDialogComponents.put("TEXTFIELD",new Integer(TEXTFIELD));
		m_htDialogComponents.put("COMBOBOX",new Integer(COMBOBOX));
		m_htDialogComponents.put("CHECKBOX",new Integer(CHECKBOX));
		m_htDialogComponents.put("RADIOBUTTONGROUP",new Integer(RADIOBUTTONGROUP));
		m_htDialogComponents.put("FILECHOOSEBUTTON",new Integer(FILECHOOSEBUTTON));
		m_htDialogComponents.put("BACKBUTTON",new Integer(BACKBUTTON));
		m_htDialogComponents.put("NEXTBUTTON",new Integer(NEXTBUTTON));
		m_htDialogComponents.put("EXITBUTTON",new Integer(EXITBUTTON));
		m_htDialogComponents.put("VERTICALSPACE",new Integer(VERTICALSPACE));
		m_htDialogComponents.put("HEADER",new Integer(HEADER));
		m_htDialogComponents.put("SCROLLPANE",new Integer(SCROLLPANE));
		m_htDialogComponents.put("IMAGE",new Integer(IMAGE));
		m_htDialogComponents.put("PASSWORDFIELD",new Integer(PASSWORDFIELD));
		m_htDialogComponents.put("DIALOGACTION",new Integer(DIALOGACTION));
		//Subcomponent stuff
		m_htDialogComponents.put("SUBCOMPONENTCHECKBOX",new Integer(SUBCOMPONENTCHECKBOX));
		m_htDialogComponents.put("IFINSTALLED",new Integer(IFINSTALLED));
		m_htDialogComponents.put("IFNOTINSTALLED",new Integer(IFNOTINSTALLED));
		
		m_htDialogComponents.put("IF",new Integer(IF));
		m_htDialogComponents.put("THEN",new Integer(THEN));
		m_htDialogComponents.put("ELSE",new Integer(ELSE));
		m_htDialogComponents.put("SETSUMMARY",new Integer(SETSUMMARY));
		m_htDialogComponents.put("HELPBUTTON", new Integer(HELPBUTTON));
	}
	
	
	/**
	 * Scans the node's attribute map with a case-insensitive name match, so NAME, name and Name
	 * find the same value; the first match wins and an absent attribute gives an empty string
	 * rather than null, which lets callers put results straight into a Hashtable.
	 */
	protected String getAttribute(Node node,String sAttribute)
	{
		String sReturn="";
		NamedNodeMap nodes=node.getAttributes();

		int nListSize=nodes.getLength();
		for(int n=0;n<nListSize;n++)
		{
			if(nodes.item(n).getNodeName().equalsIgnoreCase(sAttribute))
			{
				sReturn=nodes.item(n).getNodeValue();
				break;
			}
			
		}
		
		return sReturn;
	}
	
	/**
	 * Short alias used throughout the class for getAttribute.
	 */
	protected String getAtt(Node e, String sAttributeName)
	{
		return getAttribute(e, sAttributeName);
    }
	
	
	/**
	 * Matches only element nodes whose name equals sTag exactly, case included; text, comment and
	 * null nodes give false, which lets the child loops pass every NodeList item through it.
	 */
	protected boolean isTag(Node e, String sTag)
	{
		boolean bRC=false;
		if(e!=null && e.getNodeType()==Node.ELEMENT_NODE)
		{
			if(sTag.equals(e.getNodeName()))
			{
				bRC=true;
			}
		}
		return bRC;
	}
	
		
    
	/**
	 * Copies every attribute of the action element into a new table under its own name and appends
	 * the element name to sbName, which callers turn into the action type. Some action types also
	 * fold their ARGUMENT children into extra entries below. An attribute with a null value is
	 * skipped, since Hashtable refuses null.
	 */
	protected Hashtable collectActionInfo(Node ele,StringBuffer sbName)
	{
		String sName = ele.getNodeName();

		Hashtable htRC=new Hashtable();
		// collect up the XML parms
		if (ele.hasAttributes()) 
		{
			NamedNodeMap mAttributesList = ele.getAttributes();
			for (int j = 0; j < mAttributesList.getLength(); j++) 
			{
				String sAttribName = mAttributesList.item(j).getNodeName();
				String sValue = mAttributesList.item(j).getNodeValue();
				if (sValue != null)
				{
					htRC.put(sAttribName, sValue);
				}
			}
		}
		
		// READURL: every ARGUMENT child becomes NAME to VALUE in one map stored under ARGUMENT; a
		// repeated NAME keeps the later VALUE, and with no ARGUMENT child the key is not added at
		// all.
		if(sName.equals("READURL"))
		{
			Map hmReadURLArgs=new HashMap();
			NodeList ec=ele.getChildNodes();
			int nArgs=ec.getLength();
			boolean bArgs=false;
			for(int ni=0;ni<nArgs;ni++)
			{
				Node elm=ec.item(ni);
				if(isTag(elm, "ARGUMENT"))
				{
					bArgs=true;
					String sParamName=getAtt(elm, "NAME");
					String sParamValue=getAtt(elm, "VALUE");
					hmReadURLArgs.put(sParamName, sParamValue);
					
				}
			}
			
			if(bArgs)
			{
				htRC.put("ARGUMENT", hmReadURLArgs);
			}
		}
		else if(sName.equals("EXECUTECOMMAND"))
		{
			// EXECUTECOMMAND gathers ARGUMENT children the same way and also copies arguments
			// named DISPLAYTEXT or ERRORMESSAGE, in any case, to the top level under the name as
			// written. For example NAME displaytext with VALUE Copying gives both
			// displaytext=Copying in htRC and displaytext=Copying inside the ARGUMENT map.
			Map hmReadURLArgs=new HashMap();
			NodeList ec=ele.getChildNodes();
			int nArgs=ec.getLength();
			boolean bArgs=false;
			
			for(int ni=0;ni<nArgs;ni++)
			{
				Node elm=ec.item(ni);
				if(isTag(elm, "ARGUMENT"))
				{
					bArgs=true;
					String sParamName=getAtt(elm, "NAME");
					String sParamValue=getAtt(elm, "VALUE");
					if(sParamName.equalsIgnoreCase("DISPLAYTEXT") ){htRC.put(sParamName, sParamValue);}
					if(sParamName.equalsIgnoreCase("ERRORMESSAGE") ){htRC.put(sParamName, sParamValue);}
					hmReadURLArgs.put(sParamName, sParamValue);
					
				}
			}
			
			if(bArgs)
			{
				htRC.put("ARGUMENT", hmReadURLArgs);
			}
			
			
		}
		
		else if(sName.equals("DEPLOYPORTLET"))
		{
			// DEPLOYPORTLET: the $$$DeployPortletParams map is stored before the loop, so it is
			// present even when empty. Each ARGUMENT whose NAME and VALUE both pass
			// ftUtil.goodString becomes a map of NAME, VALUE and PORTLETTAG keyed by NAME;
			// PORTLETTAG is stored as read, empty when absent.
			HashMap hmDeployParams=new HashMap();
			htRC.put("$$$DeployPortletParams", hmDeployParams);
			NodeList ec=ele.getChildNodes();
			int nArgs=ec.getLength();
			for(int ni=0;ni<nArgs;ni++)
			{
				Node elm=ec.item(ni);
				if(isTag(elm, "ARGUMENT"))
				{
					String sParamName=getAtt(elm, "NAME");
					String sParamValue=getAtt(elm, "VALUE");
					String sPortletTag = getAtt(elm, "PORTLETTAG");
					
					HashMap hmAttributes=new HashMap();
					
					if(ftUtil.goodString(sParamName) && ftUtil.goodString(sParamValue))
					{
						hmAttributes.put("NAME", sParamName);
						hmAttributes.put("VALUE", sParamValue);
						hmAttributes.put("PORTLETTAG", sPortletTag);
						hmDeployParams.put(sParamName, hmAttributes);
					}
					
					
				}
			}
		}
		else if(sName.equals("DEPLOY"))
		{
			// DEPLOY follows the same pattern under $$$DeployParams, with SERVLETS and FILTERS
			// passed through ftUtil.safeString in place of PORTLETTAG.
			HashMap hmDeployParams=new HashMap();
			htRC.put("$$$DeployParams", hmDeployParams);
			
			NodeList ec=ele.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node elm=ec.item(ni);
				if(isTag(elm, "ARGUMENT"))
				{
					String sParamName=getAtt(elm, "NAME");
					String sParamValue=getAtt(elm,"VALUE");
					String sServlets = getAtt(elm, "SERVLETS");
					String sFilters = getAtt(elm, "FILTERS");
				
					
					HashMap hmAttributes=new HashMap();
					
					if(ftUtil.goodString(sParamName) && ftUtil.goodString(sParamValue))
					{
						hmAttributes.put("NAME", sParamName);
						hmAttributes.put("VALUE", sParamValue);
					    hmAttributes.put("SERVLETS", ftUtil.safeString(sServlets));
					    hmAttributes.put("FILTERS", ftUtil.safeString(sFilters));
						hmDeployParams.put(sParamName, hmAttributes);
					}
					
				}
			}
		}

		
		// Appended after all branches, so sbName receives the element name whatever the action
		// type.
		sbName.append(sName);
		return htRC;	
	}

	// Collects the child actions of eParent.  ADDACTIONLIST entries are
	// expanded from the loaded action lists only when bAllowInclude is set.
	protected CSInstallActionSet getActions(Node eParent, boolean bAllowInclude, CSInstallActionSet ias)
	{
		// Returns the set with the children appended, or null when it ends with no actions at all,
		// even if the caller passed a set in; callers treat null as no actions. Child order in the
		// XML is kept, and REMOVEACTION works on what has been added before it in this same set.
		Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
		

		NodeList ec = eParent.getChildNodes();
		
		if (ias == null) 
		{
			ias = new CSInstallActionSet();
		}

		// The action manager is pointed at this set before the children are read; nested
		// IFINSTALLED, IFNOTINSTALLED and IF children call back into getActions and repoint it at
		// their own sets, so after such a child the manager refers to the inner set.
		m_actionManager.setDialogActionList(ias);
		
		if (ec != null) 
		{
			int nLength = ec.getLength();
			
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node ele = ec.item(ni);

				// With includes allowed, ADDACTIONLIST copies each action of the named list, name
				// and parameter table as getParameters returns it, into this set in list order.
				// With includes off the element falls through to the next branch and is handled as
				// an ordinary action named ADDACTIONLIST.
				if (isTag(ele, "ADDACTIONLIST") && bAllowInclude) // add this one to our list
				{
					String sName=getAtt(ele, "NAME");
			        if(m_actionManager.getConfig().isDebugOn())
     		        {
     				      _log.debug(classID+"getActions called for:  "+sName);
     		        }

					// Lists are looked up by exact NAME. While loadActionLists is running only
					// lists stored earlier in the document exist, and a list that came out empty
					// was never stored, so both cases end in the debug branch.
					CSInstallActionSet iasToAdd = (CSInstallActionSet)m_htActionLists.get(sName);
					if(iasToAdd!=null)
					{
						int nCount = iasToAdd.getActionCount();
						for (int nx = 0; nx < nCount; nx++	) 
						{
							ias.addAction(iasToAdd.getName(nx),iasToAdd.getParameters(nx));
						}
					}
					else
					if (m_actionManager.getConfig().isDebugOn())
					{
			      _log.debug(classID+"getActions:  The ActionList: "+sName+" was either empty, or does not exist.");
						
					}
				}
				else if(!isTag(ele, "DIALOG") && ele!=null && ele.getNodeType()==Node.ELEMENT_NODE)
				{
					// Any other element except DIALOG is an action: its attributes become the
					// parameter table and its name the action type.
					StringBuffer sbActionName=new StringBuffer();
					Hashtable htArgs = collectActionInfo(ele, sbActionName);
					
					String sType = sbActionName.toString();
					// IFINSTALLED and IFNOTINSTALLED keep their children as a nested set under
					// $$$InternalActionSetParam, which is null when the block holds no actions;
					// the wrapper itself is added without validateParameters.
					if ("IFINSTALLED".equals(sType) || "IFNOTINSTALLED".equals(sType)) 
					{
						//Since these are going to be encapsulating actions, no work needs to be done here, just recurse down the parse tree.
						CSInstallActionSet iasChildren=getActions(ele, bAllowInclude, null);
						htArgs.put("$$$InternalActionSetParam",iasChildren);
						ias.addAction(sType, htArgs);
					}
					else if("IF".equals(sType))
					{
						// The IF's THEN and ELSE sets are written into htArgs by getIfActions, so
						// its return value is not needed here; like the wrapper types above, IF
						// skips validateParameters.
						getIfActions(ele, bAllowInclude, null,htArgs);
						ias.addAction(sType, htArgs);
					}
					else if ("REMOVEACTION".equals(sType)) 
					{
						// REMOVEACTION is not added itself; it drops the action with its NAME from
						// those gathered so far in this set, so its position among the siblings
						// matters.
						ias.removeAction(getAtt(ele, "NAME"));
					}
					else
					if(m_actionManager.validateParameters(sType, htArgs))
					{
						// An action that fails validateParameters is left out here; any reporting
						// is up to the action manager, whose errors() result readDlgDefs checks at
						// the end.
						ias.addAction(sType, htArgs);
					}
				}
			}
		}
		// An empty set becomes null, so callers and dialogs see null rather than an empty set.
		if (ias != null && ias.getActionCount() == 0) 
		{
			ias = null;
		}

		
		return ias;
	}
	
	/**
	 * Only THEN and ELSE children of the IF element are read: each one's actions, gathered through
	 * getActions, go into htArgs under $$$ThenActionSetParam or $$$ElseActionSetParam, and a
	 * second THEN or ELSE replaces the first. Nothing is added to ias, so with the null ias that
	 * getActions passes the method returns null.
	 */
	protected CSInstallActionSet getIfActions(Node eParent, boolean bAllowInclude, CSInstallActionSet ias,Hashtable htArgs)
	{
		NodeList ec = eParent.getChildNodes();
		
		if (ias == null) 
		{
			ias = new CSInstallActionSet();
		}

		
		m_actionManager.setDialogActionList(ias);
		if (ec != null) 
		{
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node ele = ec.item(ni);
				 if(!isTag(ele, "DIALOG") && ele!=null && ele.getNodeType()==Node.ELEMENT_NODE)
				{
					StringBuffer sbActionName=new StringBuffer();
					// Called here only for the element name; the attribute table it builds is
					// discarded.
					collectActionInfo(ele, sbActionName);
					String sType = sbActionName.toString();
				
					if("THEN".equals(sType))
					{
						CSInstallActionSet iasChildren=getActions(ele, bAllowInclude, null);
						htArgs.put("$$$ThenActionSetParam",iasChildren);
					}
					else if("ELSE".equals(sType))
					{
						CSInstallActionSet iasChildren=getActions(ele, bAllowInclude, null);
						htArgs.put("$$$ElseActionSetParam",iasChildren);
					}
				}
			}
		}
		if (ias != null && ias.getActionCount() == 0) 
		{
			ias = null;
		}
		
		
		return ias;

	}
	
	
	/**
	 * Builds the actions for a patch combo entry: the comma-separated names in sActions are looked
	 * up in m_htActionLists and their actions copied in that order, then the entry element's own
	 * children are appended. Example: sActions A,B where A holds two actions and B is not defined
	 * gives A's two actions followed by the children; if nothing at all is collected the result is
	 * null.
	 */
	protected CSInstallActionSet getPatchActions(Node eParent,String sActions)
	{
		CSInstallActionSet ias=null;
		Vector vActionsToAdd=ftUtil.arguments(sActions, ",");
		int nVectorSize=vActionsToAdd.size();
		if(nVectorSize>0)
		{
			for(int ni=0;ni<nVectorSize;ni++)
			{
				String sActionToAdd=(String)vActionsToAdd.elementAt(ni);
				CSInstallActionSet iasToAdd=(CSInstallActionSet)m_htActionLists.get(sActionToAdd);
				if(ias==null)
				{
					ias=new CSInstallActionSet();
				}

		        m_actionManager.setDialogActionList(ias);
				int nCount=(iasToAdd!=null) ? iasToAdd.getActionCount() : 0;
				for(int nx=0;nx<nCount;nx++)
				{
					ias.addAction(iasToAdd.getName(nx),iasToAdd.getParameters(nx));
				}
			}
		}
		// Includes are off here, so an ADDACTIONLIST child of a patch entry goes through
		// validateParameters like any action instead of being expanded.
		ias=getActions(eParent,false,ias);
		return ias;
	}


	/**
	 * Counts direct RADIOBUTTON children only; buttons nested deeper are not counted.
	 */
	protected int countRadioButtons(Node eRadioButtonGroup)
	{
		int nCount=0;
		// Count the RADIOBUTTON children of the group.
		if((eRadioButtonGroup != null) && (eRadioButtonGroup.getChildNodes() != null)) {
			NodeList ec=eRadioButtonGroup.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node e=ec.item(ni);
				if(isTag(e, "RADIOBUTTON"))
				{
					nCount++;
				}
				
			}
		}
		
		
		return nCount;
		
	}
	
	/**
	 * Sizes the dialog before it is built and finds which text fields get a browse button. Each
	 * recognised direct child counts one except the four control buttons, and a radio group adds
	 * one more per RADIOBUTTON. Example: LABEL, TEXTFIELD, a RADIOBUTTONGROUP with three buttons
	 * and NEXTBUTTON give 1 + 1 + (3 + 1) + 0 = 6. Children nested in IF or IFINSTALLED are not
	 * counted, and PLATFORM is not checked here.
	 */
	protected int preProcessDialog(Node eDialog,Hashtable htChooseTextFields)
	{
		int nCount=0;

		if (eDialog.getChildNodes() != null) 
		{
			NodeList ec=eDialog.getChildNodes();
			int nLength=ec.getLength();
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node e = ec.item(ni);

				if (e != null && e.getNodeType() == Node.ELEMENT_NODE) 
				{
					final String sDialogElementType=e.getNodeName();
					Integer i = (Integer)m_htDialogComponents.get(sDialogElementType);
					
					if (i != null) 
					{
						int nID = i.intValue();
						
						if (nID == RADIOBUTTONGROUP)
						{
							nCount+=countRadioButtons(e);
						}
							
						if (!(nID == NEXTBUTTON || nID == BACKBUTTON || nID == EXITBUTTON || nID==HELPBUTTON))
						{
							nCount++;
						}
							
						// A FILECHOOSEBUTTON registers its TEXTFIELDNAME so that addTextField and
						// addPasswordField, run later, know a browse button belongs to that field;
						// a later button for the same field replaces the earlier element.
						if (nID == FILECHOOSEBUTTON) 
						{
							String sTextField = getAtt(e, "TEXTFIELDNAME");
							
							if (ftUtil.goodString(sTextField)) 
							{
								htChooseTextFields.put(sTextField, e);
							}
						}
					}
				}
			}
		}
		
		return nCount;
	}
	


	/**
	 * Label text goes through the action manager's variable replacement before display, as most
	 * visible texts in this class do.
	 */
	protected void addLabel(ftJDialog dlg,Node e)
	{
		String sText=getAtt(e, "TEXT");
		sText = m_actionManager.replaceVariables(sText);

		dlg.addLabel(sText);
	}

	/**
	 * SETSUMMARY hands its TEXT, after variable replacement, to the dialog's summary scroll pane.
	 */
	protected void addSummary(ftJDialog dlg,Node e)
	{
		String sSummarySetting=getAtt(e, "TEXT");
		sSummarySetting = m_actionManager.replaceVariables(sSummarySetting);

		dlg.createSummaryScrollPaneData( sSummarySetting);
	}
	
	/**
	 * Does nothing unless the dialog has an underlying window from getJDialog. Visibility is read
	 * from the VISIBLE attribute as written: only true, in any case, shows the button, and
	 * anything else, including an absent attribute, hides it. The label is always Help, and
	 * runHelpButon receives the ID after variable replacement, once setHelpButton has made the
	 * button.
	 */
	protected void addHelpButton(ftJDialog dlg,Node e)
	{
		if((dlg.getJDialog())!= null)
		{
			boolean bVisibleHelp= false;
			String sHelpButtonId= getAtt(e,"ID");
			String sHelpButtonVisible= getAtt(e,"VISIBLE");
			sHelpButtonId = m_actionManager.replaceVariables(sHelpButtonId);
			sHelpButtonVisible = m_actionManager.replaceVariables(sHelpButtonVisible);
			
			if("false".equalsIgnoreCase(getAtt(e, "VISIBLE")))
			{
				bVisibleHelp= false;
			}
			else if("true".equalsIgnoreCase(getAtt(e, "VISIBLE")))
			{
				bVisibleHelp= true;
			}
			else
			{
				bVisibleHelp = false;
			}
			dlg.setHelpButton("Help",bVisibleHelp);
			// Calling runHelpButon just after setting the Help button
			dlg.runHelpButon(sHelpButtonId);
		}
	}

	
	protected void addHeader(ftJDialog dlg,Node e)
	{
		String sText=getAtt(e, "TEXT");
		sText = m_actionManager.replaceVariables(sText);

		dlg.addHeader(sText);
	}
	
	/**
	 * FILENAME is passed as written, without variable replacement.
	 */
	protected void addScrollPane(ftJDialog dlg,Node e)
	{
		String sFile=getAtt(e, "FILENAME");
		dlg.addScrollPane(sFile);
	}
	
	/**
	 * PIXELS is optional: -1 is passed when it is absent or not an integer, the latter also
	 * logged. ALIGN and FILENAME are passed as written.
	 */
	protected void addImage(ftJDialog dlg,Node e)
	{
		String sFile=getAtt(e, "FILENAME");
		String sAlign=getAtt(e, "ALIGN");

		String sManualAlign=getAtt(e, "PIXELS");
		int pixels=-1;
		if(ftUtil.goodString(sManualAlign))
		{
			try
			{
				pixels=Integer.parseInt(sManualAlign);
			}
			catch(Exception exception )
			{
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
				_log.error(classID+"addImage:  Exception caught parsing "+"PIXELS"+".",exception);					
				
			}
		}
		
		dlg.addImage(sFile,sAlign,pixels);
	}
	
	/**
	 * VALUE gives the gap in pixels; it defaults to 40 when absent and stays 40 when it does not
	 * parse, so a VALUE of 20px logs the exception and still gives 40.
	 */
	protected void addVerticalSpace(ftJDialog dlg,Node e)
	{
		String sNumPixels=getAtt(e, "VALUE");
		int pixels=40;
		if(ftUtil.goodString(sNumPixels))
		{
			try
			{
				pixels=Integer.parseInt(sNumPixels);
			}
			catch(Exception exception )
			{
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
				_log.error(classID+"addVerticalSpace:  Exception caught parsing value: ",exception);

			}
		}
		dlg.addVerticalSpace(pixels);
	}


	
	/**
	 * Every validation attribute is forwarded as written in htparams, empty when absent, for the
	 * dialog to apply. Only the displayed initial value gets variable replacement; htparams keeps
	 * the INITIALVALUE text as written.
	 */
	protected void addTextField(ftJDialog dlg,Node e, Hashtable htChooseTextFields)
	{
		
		
		String sName=getAtt(e, "NAME");
		String sHashKey=getAtt(e, "HASHKEY");
		String sInitialValue=getAtt(e, "INITIALVALUE");

		String sVerifyPath=getAtt(e, "VERIFYPATH");
		String sVerifyDoesNotContain=getAtt(e, "VERIFYDOESNOTCONTAIN");
		String sVerifyDoesNotContainString=getAtt(e, "VERIFYDOESNOTCONTAINSTRING");
		String sEnsureFolder=getAtt(e, "ENSUREFOLDER");
		String sSpaceAllowed=getAtt(e, "SPACEALLOWED");
		String sNumeric = getAtt(e, "NUMERIC");
		String sStartsWith = getAtt(e,"ENSURESTARTSWITH");
		String sEndsWith = getAtt(e,"ENSUREENDSWITH");
		String sVerifyLicenseFile = getAtt(e, "VERIFYLICENSEFILE");
		Hashtable htparams=new Hashtable();
		htparams.put("NAME", sName);
		htparams.put("HASHKEY", sHashKey);
		htparams.put("INITIALVALUE", sInitialValue);
		htparams.put("VERIFYPATH", sVerifyPath);
		htparams.put("VERIFYDOESNOTCONTAIN", sVerifyDoesNotContain);
		htparams.put("VERIFYDOESNOTCONTAINSTRING", sVerifyDoesNotContainString);
		htparams.put("NUMERIC", sNumeric);
		htparams.put("SPACEALLOWED", sSpaceAllowed);
		htparams.put("ENSUREFOLDER", sEnsureFolder);
		htparams.put("ENSURESTARTSWITH",sStartsWith);
		htparams.put("ENSUREENDSWITH",sEndsWith);
		htparams.put("VERIFYLICENSEFILE",sVerifyLicenseFile);
		
		
		
		if (ftUtil.goodString(sInitialValue))
			sInitialValue = m_actionManager.replaceVariables(sInitialValue);
			
		boolean bValueRequired;
		boolean bBrowserAttached;
		
		// VALUEREQUIRED is true only for the literal true in any case; anything else, including an
		// absent attribute, means optional.
		if("true".equalsIgnoreCase(getAtt(e, "VALUEREQUIRED")))
		{
			bValueRequired=true;
		}
		else
		{
			bValueRequired=false;
		}
		

		// A browse button is attached when preProcessDialog found a FILECHOOSEBUTTON whose
		// TEXTFIELDNAME equals this field's NAME, compared exactly.
		if(sName==null)
		{
			bBrowserAttached=false;
		}
		else
		{
			if(htChooseTextFields.get(sName)!=null)
			{
				bBrowserAttached=true;
			}
			else
			{
				bBrowserAttached=false;
			}
		}
		
		
		
		dlg.addTextField(sName, sHashKey, sInitialValue, bValueRequired, bBrowserAttached, htparams);
	}
	
	/**
	 * Same layout as addTextField, but only VERIFYWITH, ENSURELENGTH and STRENGHT go into
	 * htparams, under those exact keys, and INITIALVALUE is passed without variable replacement.
	 */
	protected void addPasswordField(ftJDialog dlg,Node e,Hashtable htChooseTextFields)
	{
		
		
		String sName=getAtt(e, "NAME");
		String sHashKey=getAtt(e, "HASHKEY");
		
		String sInitialValue=getAtt(e, "INITIALVALUE");

		
		String sVerifyWith=getAtt(e, "VERIFYWITH");
		String sEnsureLength=getAtt(e, "ENSURELENGTH");
		String sPasswordStrength=getAtt(e, "STRENGHT");
		
		
		Hashtable htparams=new Hashtable();
		htparams.put("VERIFYWITH", sVerifyWith);
		htparams.put("ENSURELENGTH",sEnsureLength);
		htparams.put("STRENGHT",sPasswordStrength);

			
		boolean bValueRequired;
		boolean bBrowserAttached;
		
		if("true".equalsIgnoreCase(getAtt(e, "VALUEREQUIRED")))
		{
			bValueRequired=true;
		}
		else
		{
			bValueRequired=false;
		}
		

		if(sName==null)
		{
			bBrowserAttached=false;
		}
		else
		{
			if(htChooseTextFields.get(sName)!=null)
			{
				bBrowserAttached=true;
			}
			else
			{
				bBrowserAttached=false;
			}
		}
		
		
		
		dlg.addPasswordField(sName, sHashKey, sInitialValue, bValueRequired, bBrowserAttached, htparams);
	}
	
	
	
	/**
	 * Fills the three parallel vectors with one element per shown entry, so index i in each refers
	 * to the same choice, and returns the index to select or -1. nComboBoxEntry counts every
	 * COMBOBOXENTRY child in document order, shown or not. PATCH entries are shown only when
	 * FILENAME, after variable replacement and with backslashes turned into slashes, names an
	 * existing properties file holding name, version and actions; plain entries are shown only
	 * while m_bNonPatchInstall is still true.
	 */
	protected int getComboBoxEntries(Node eComboBox,Vector vComboBoxEntries, Vector vComboBoxEntriesValues, Vector vComboBoxEntryActions)
	{


		Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
		int nSelected=-1;
		
		boolean bFoundPathInstallTag=false;
		NodeList ec = eComboBox.getChildNodes();

		if (ec != null) 
		{
			int nLength = ec.getLength();
			int nComboBoxEntry=-1;
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node e = ec.item(ni);
				if (isTag(e, "COMBOBOXENTRY")) 
				{
					nComboBoxEntry++;
					//handle PATCH stuff
					String sType=getAtt(e, "TYPE");
					
					if(ftUtil.goodString(sType))
					{
						if(sType.equalsIgnoreCase("PATCH"))
						{
							// Set for any PATCH entry, even one whose file is missing, so that
							// plain entries after it lower their selected index by one.
							bFoundPathInstallTag=true;
							String sFile=getAtt(e, "FILENAME");
							if(ftUtil.goodString(sFile))
							{
								sFile=m_actionManager.replaceVariables(sFile);
								
								sFile=sFile.replace('\\','/');
								if(ftUtil.fileExists(sFile))
								{
									// Cleared as soon as the patch file exists, before it is read,
									// so even an unreadable or incomplete patch file keeps plain
									// entries out.
									m_bNonPatchInstall=false;
									
									
									try
									{
										FileInputStream fis=new FileInputStream(sFile);
										Properties props=new Properties();
										try
										{
											// The stream is closed in finally even when load
											// throws; that exception reaches the outer catch and
											// the entry is skipped.
											props.load(fis);
										}
										finally
										{
											fis.close();
										}
										String sName=props.getProperty("name");
										String sVersion=props.getProperty("version");
										String sActions=props.getProperty("actions");
										
										if(ftUtil.goodString(sName) && ftUtil.goodString(sVersion) && ftUtil.goodString(sActions))
										{
											int nEntriesBefore=vComboBoxEntries.size();
											// checkPatchComboPlatform may add nothing when
											// PLATFORM excludes this system, so the selection is
											// taken here only if the vector grew.
											checkPatchComboPlatform(e, vComboBoxEntries, vComboBoxEntriesValues, nSelected, vComboBoxEntryActions, sName, sVersion, sActions, nComboBoxEntry);
											if(vComboBoxEntries.size()>nEntriesBefore && "true".equalsIgnoreCase(getAtt(e, "SELECTED")))
											{
												nSelected=nComboBoxEntry;
											}
											
											// The patch file is copied into the log directory
											// under its own file name. Example:
											// /tmp/p/fix.properties gives /fix.properties, so the
											// target is Variables.$LOGDIR/fix.properties before
											// variable replacement. A failed copy lands in the
											// catch below, after the entry has already been added.
											int nLastSlash=sFile.lastIndexOf("/");
											String sFileName=sFile.substring(nLastSlash,sFile.length());
											String sDest="Variables.$LOGDIR"+sFileName;
											sDest=m_actionManager.replaceVariables(sDest);
									        FileCopy.copy(new File(sFile),new File(sDest));
										}
										else
										{
                                    _log.error(classID+"getComboBoxEntries:  Invalid patch file:  Missing name, version, or actions.");
                                            						
										}
									}
									catch(Exception exception)
									{
                                		_log.error(classID+"getComboBoxEntries: Exception caught: ",exception);
                  	                    
									}
								}
							}
							
							
						}
					}
					else 
					{
						// Plain entries are only offered while no patch file has been found.
						if(m_bNonPatchInstall){
						
						try{
							// checkNonPatchComboPlatform returns the new selection, or nSelected
							// unchanged when the entry is not marked SELECTED or not shown.
							nSelected = checkNonPatchComboPlatform( e,  vComboBoxEntries,  vComboBoxEntriesValues,
														 nSelected, bFoundPathInstallTag,  nComboBoxEntry,  vComboBoxEntryActions);
						}
						catch (Exception ex)
						{
                            _log.error(classID+"getComboBoxEntries : Exception caught: ",ex);
							
						}
						}
					}
				}
			}
		}
		
				
		return nSelected;
	}

	/**
	 * @param e
	 * @param vComboBoxEntries
	 * @param vComboBoxEntriesValues
	 * @param nSelected
	 * @param bFoundPathInstallTag
	 * @param nComboBoxEntry
	 * @param vComboBoxEntryActions
	 * @return the value to use in nSelected
	 */
	protected int checkNonPatchComboPlatform(Node e, Vector vComboBoxEntries, Vector vComboBoxEntriesValues, int nSelected,
			boolean bFoundPathInstallTag, int nComboBoxEntry, Vector vComboBoxEntryActions)
	{
	
		String sSelected;
		String comboPlatform = "";
		String[] platformArrString= null;
	    Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
	
	   	// Adds the entry once for each comma-separated PLATFORM name that
	   	// CSSetupEngine.runMethodForPlatform accepts, or once with no platform test when PLATFORM
	   	// is absent.
	   	try{
	   		comboPlatform = getAtt(e, "PLATFORM");
 		    platformArrString = comboPlatform.split(",");
		   
	   		if(comboPlatform != null && comboPlatform != ""){
	   				
	   				for (int iLoop = 0; iLoop <= platformArrString.length-1; iLoop++ ) {
				    	if(CSSetupEngine.runMethodForPlatform(platformArrString[iLoop]))
				    	{
				    		vComboBoxEntries.addElement(m_actionManager.replaceVariables(getAtt(e, "TEXT")));					
							vComboBoxEntriesValues.addElement(getAtt(e, "HASHVALUE"));

							sSelected = getAtt(e, "SELECTED");
							if ("true".equalsIgnoreCase(sSelected))
							{
								// When a PATCH entry came earlier in the box, the index is lowered
								// by one. Example: a PATCH entry whose file is missing, so it is
								// not shown, followed by a plain entry marked SELECTED gives
								// nComboBoxEntry 1 and nSelected 0, the plain entry's position in
								// the shown list.
								nSelected = bFoundPathInstallTag ? (nComboBoxEntry - 1) : nComboBoxEntry;
							}

							// Each shown entry carries its own child actions with includes
							// allowed; null when it has none, which keeps the action vector
							// aligned with the text vector.
							CSInstallActionSet ias = getActions(e, true, null);
							vComboBoxEntryActions.addElement(ias);
				    	}
				    }
	   			}//if
	   		else{
	   			vComboBoxEntries.addElement(m_actionManager.replaceVariables(getAtt(e, "TEXT")));					
				vComboBoxEntriesValues.addElement(getAtt(e, "HASHVALUE"));

				sSelected = getAtt(e, "SELECTED");
				if ("true".equalsIgnoreCase(sSelected))
				{
					nSelected = bFoundPathInstallTag ? (nComboBoxEntry - 1) : nComboBoxEntry;
				}

				CSInstallActionSet ias = getActions(e, true, null);
				vComboBoxEntryActions.addElement(ias);
	   		}//else
			
	   	}
	   	catch (Exception ex)
		{
            _log.error(classID+"checkNonPatchComboPlatform : Exception caught: ",ex);
		}
		
	return nSelected;
	}
	
	/**
	 * @param e
	 * @param vComboBoxEntries
	 * @param vComboBoxEntriesValues
	 * @param nSelected
	 * @param vComboBoxEntryActions
	 * @param sName
	 * @param sVersion
	 * @param sActions
	 * @param nComboBoxEntry
	 */
	protected void checkPatchComboPlatform(Node e, Vector vComboBoxEntries, Vector vComboBoxEntriesValues, int nSelected, Vector vComboBoxEntryActions,
			String sName, String sVersion, String sActions, int nComboBoxEntry){
		
		String sSelected;
		String comboPlatform = "";
		String[] platformArrString= null;
        Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
	
	   	// Mirrors checkNonPatchComboPlatform, but the text gets the patch version appended after a
	   	// space before variable replacement, so TEXT Patch with version 2 shows as Patch 2, and
	   	// the actions come from getPatchActions. The selection the caller uses is worked out in
	   	// getComboBoxEntries, which checks whether the vector grew.
	   	try{
	   		comboPlatform = getAtt(e, "PLATFORM");
 		    platformArrString = comboPlatform.split(",");
	   	
	   		if(comboPlatform != null && comboPlatform != ""){
	   				
	   				for (int iLoop = 0; iLoop <= platformArrString.length-1; iLoop++){
				    	if(CSSetupEngine.runMethodForPlatform(platformArrString[iLoop]))
				    	{
				    		String sTextToDisplay=getAtt(e, "TEXT")+" "+sVersion;
							vComboBoxEntries.addElement(m_actionManager.replaceVariables(sTextToDisplay));
							vComboBoxEntriesValues.addElement(getAtt(e, "HASHVALUE"));
							sSelected=getAtt(e, "SELECTED");
							if("true".equalsIgnoreCase(sSelected))
							{
								nSelected=nComboBoxEntry;
							}
							
							CSInstallActionSet ias=getPatchActions(e,sActions);
							vComboBoxEntryActions.addElement(ias);
				    	}
				    }
	   			}//if
	   		else{
	   			String sTextToDisplay=getAtt(e, "TEXT")+" "+sVersion;
				vComboBoxEntries.addElement(m_actionManager.replaceVariables(sTextToDisplay));
				vComboBoxEntriesValues.addElement(getAtt(e, "HASHVALUE"));
				sSelected=getAtt(e, "SELECTED");
				if("true".equalsIgnoreCase(sSelected))
				{
					nSelected=nComboBoxEntry;
				}
				
				CSInstallActionSet ias=getPatchActions(e,sActions);
				vComboBoxEntryActions.addElement(ias);
	   		}//else
			
		    
	   	}
	   		catch (Exception ex)
			{
                _log.error(classID+"checkPatchComboPlatform : Exception caught: ",ex);
			}
	}
	
	
	/**
	 * The returned selection index refers to the shown entries; -1 means no entry marked SELECTED
	 * was shown.
	 */
	protected void addComboBox(ftJDialog dlg,Node e)
	{
		
		Vector vComboBoxEntries = new Vector();
		Vector vHashValues = new Vector();
		Vector vActions = new Vector();
		
		String sHashKey = getAtt(e, "HASHKEY");
		int nSelectedObject = getComboBoxEntries(e, vComboBoxEntries, vHashValues, vActions);
		
		dlg.addComboBox(sHashKey, vComboBoxEntries, vHashValues, vActions, nSelectedObject);
		
	}
	
	
	/**
	 * SELECTED defaults to unchecked and ENABLED to enabled; only the literal true or false, in
	 * any case, changes them. The box's child actions travel with it, null when there are none.
	 */
	protected void addCheckBox(ftJDialog dlg,Node e)
	{
		
		String sText=getAtt(e, "TEXT");
		String sHashKey=getAtt(e, "HASHKEY");
		
		boolean bSelected=false;
		boolean bEnabled=true;
		
		sText = m_actionManager.replaceVariables(sText);
		
		if("true".equalsIgnoreCase(getAtt(e, "SELECTED")))
			bSelected=true;
		if("false".equalsIgnoreCase(getAtt(e, "ENABLED")))
			bEnabled=false;
		
		CSInstallActionSet ias=getActions(e,true,null);
		dlg.addCheckBox(sText, sHashKey, ias, bSelected,  bEnabled);
	}
	
	
	/**
	 * Only ftJDynamicProductDialog can hold these; any other dialog class, or a SUBCOMPONENTNAME
	 * with no SUBCOMPONENTIDENT record, logs an error and adds nothing. The record must already be
	 * loaded by loadSubcomponentIdentBlocks, which readDlgDefs runs before any package is built.
	 */
	protected void addSubComponentCheckBox(ftJDialog dlg,Node e)
	{
		if(dlg instanceof ftJDynamicProductDialog)
		{
			String sText=getAtt(e, "TEXT");
			String sHashKey=getAtt(e, "HASHKEY");
			
			String sEnabled=getAtt(e, "ENABLED");
			String sSubComponentName=getAtt(e, "SUBCOMPONENTNAME");
			String sExternalName=getAtt(e, "EXTERNALNAME");
			
			
			String sSelected=getAtt(e, "SELECTED");
		
			boolean bSelected=false;
			boolean bEnabled=true;
			sText = m_actionManager.replaceVariables(sText);
		
			// The ProductID comes from the SUBCOMPONENTIDENT table by exact SUBCOMPONENTNAME and
			// is handed to the dialog with the box.
			ProductID pid=(ProductID)m_htSubcomponentIdentBlocks.get(sSubComponentName);
			if(pid!=null)
			{
				// An already installed subcomponent is shown checked and locked.
				if(m_DependencyManager.productInInstalledList(pid.getProduct(),""))
				{
					bSelected=true;
					bEnabled=false;
				}
				else
				{
					// When the subcomponent is not installed, SELECTED and ENABLED decide as in
					// addCheckBox.
					if("true".equalsIgnoreCase(getAtt(e, "SELECTED")))
						bSelected=true;
					if("false".equalsIgnoreCase(sEnabled))
						bEnabled=false;
						
				}
		
				CSInstallActionSet ias=getActions(e,true,null);
				((ftJDynamicProductDialog)dlg).addSubComponentCheckBox(sText, sHashKey, ias, pid, bSelected, bEnabled);
			}
			else
			{
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.error(classID+"addSubComponentCheckBox:  Cannot find subcomponent for ftJDynamicProductDialog: "+sSubComponentName);
            }

		}
		else
		{
			Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
            _log.error(classID+"addSubComponentCheckBox: SubComponentCheckBox can only be used with ftJDynamicProductDialog.");
		}
		
		
	}


	
	/**
	 * Adds nothing when the element has no actions, since getActions gives null for an empty set.
	 */
	protected void addDialogAction(ftJDialog dlg,Node e)
	{
		
		
		CSInstallActionSet ias=getActions(e, true, null);
		if(ias!=null)
		{
			dlg.addDialogAction(ias);
		}
	}

	/**
	 * Fills the four collections in step, one element per RADIOBUTTON child, and returns the index
	 * of the last button marked SELECTED, counted among RADIOBUTTON children only, or -1. Example:
	 * three buttons with the second and third marked SELECTED give 2.
	 */
	protected Integer getRadioButtons(Node eRadioButtonGroup, Collection cRadioButtons, Collection cRadioButtonHashValues, Collection cButtonValueRequired, Collection cRadioButtonActions)
	{
		
		Integer iSelectedIndex = new Integer(-1);
		String sSelected;
		
		NodeList ec = eRadioButtonGroup.getChildNodes();
		
		if (ec != null) 
		{
			int nLength = ec.getLength();
			
			
			int nbutton=-1;
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node e = ec.item(ni);
				if (isTag(e, "RADIOBUTTON")) 
				{	
					nbutton++;
					cRadioButtons.add(m_actionManager.replaceVariables(getAtt(e, "TEXT")));
					cRadioButtonHashValues.add(getAtt(e, "HASHVALUE"));

				
					sSelected = getAtt(e, "SELECTED");
					if ("true".equalsIgnoreCase(sSelected))
					    iSelectedIndex = new Integer( nbutton);
					    
					    
					// Per-button VALUEREQUIRED, separate from the group's own flag read in
					// addRadioButtonGroup.
					if ("true".equalsIgnoreCase(getAtt(e, "VALUEREQUIRED")))
						cButtonValueRequired.add(Boolean.TRUE);
					else
						cButtonValueRequired.add(Boolean.FALSE);
						
					// Null is added for a button with no actions, keeping positions aligned with
					// the other collections.
					cRadioButtonActions.add(getActions(e, true, null));
				}
			}
		}
		
		
		return iSelectedIndex;
	}
	
	
	/**
	 * The group-level VALUEREQUIRED defaults to false, and the four collections are built fresh
	 * for each group.
	 */
	protected void addRadioButtonGroup(ftJDialog dlg,Node e)
	{
		String sHashKey=getAtt(e, "HASHKEY");
		
			
			boolean bValueRequired;
			
			if("true".equalsIgnoreCase(getAtt(e, "VALUEREQUIRED")))
			{
				bValueRequired=true;
			}
			else
			{
				bValueRequired=false;
			}
		
			Collection cRadioButtons = new ArrayList();
			Collection cRadioButtonHashValues = new ArrayList();
			Collection cRadioButtonActions = new ArrayList();
			Collection cButtonValueRequired = new ArrayList();
		
			Integer iSelectedIndex;
			iSelectedIndex = getRadioButtons(e,cRadioButtons,cRadioButtonHashValues,cButtonValueRequired,cRadioButtonActions);
			dlg.addRadioButtonGroup(sHashKey,bValueRequired, cRadioButtons, cRadioButtonHashValues, cRadioButtonActions, cButtonValueRequired, iSelectedIndex, false);

	}
	
	
	/**
	 * CANCELBUTTONTEXT is read without the DIALOG prefix that DIALOGTITLE and DIALOGOKBUTTONTEXT
	 * carry; none of these texts gets variable replacement.
	 */
	protected void addFileChooseButton(ftJDialog dlg,Node e)
	{
		
		String sText=getAtt(e, "TEXT");
		String sTextFieldName=getAtt(e, "TEXTFIELDNAME");
		String sDialogTitle=getAtt(e, "DIALOGTITLE");
		String sDialogOkButtonText=getAtt(e, "DIALOGOKBUTTONTEXT");
		String sDialogCancelButtonText=getAtt(e, "CANCELBUTTONTEXT");
		
		boolean bDirectoriesOnly;
		
		if ("true".equalsIgnoreCase(getAtt(e, "DIRECTORIESONLY")))
			bDirectoriesOnly=true;
		else
			bDirectoriesOnly=false;
		
		dlg.addFileChooseButton(sText, sTextFieldName, sDialogTitle, sDialogOkButtonText,sDialogCancelButtonText, bDirectoriesOnly);
	}

	
	
	/**
	 * Changes one of the dialog's standard buttons instead of adding a control; the button stays
	 * visible unless VISIBLE is false in any case, and TEXT is passed as written, empty when
	 * absent.
	 */
	protected void modifyControlButton(ftJDialog dlg,Node e, int nType)
	{
		String sText = getAtt(e, "TEXT");
		boolean bVisible;

		if ("false".equalsIgnoreCase(getAtt(e, "VISIBLE")))
			bVisible = false;
		else
			bVisible = true;

		if (nType == BACKBUTTON)
			dlg.setBackButton(sText, bVisible);
		else if (nType == NEXTBUTTON)
			dlg.setNextButton(sText, bVisible);
		else if (nType == EXITBUTTON)
			dlg.setExitButton(sText, bVisible);
	}
	
	/**
	 * Walks the direct children of a DIALOG, or of an IF branch or install test nested in it, and
	 * adds each recognised element to dlg in document order, so XML order is layout order. Unknown
	 * tag names are skipped without a log; a recognised one is skipped when
	 * CSSetupEngine.runMethodForPlatform rejects its PLATFORM value, which is read as an empty
	 * string when absent.
	 */
	protected void collectDialogSubcomponents(Node eDialog,ftJDialog dlg, Hashtable htChooseTextFields)
	{
		
		NodeList ec = eDialog.getChildNodes();

		if (ec != null) 
		{
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node e = ec.item(ni);

				if (e != null && e.getNodeType() == Node.ELEMENT_NODE)
				{
					final String sDialogElementType=e.getNodeName();

					Integer i = (Integer)m_htDialogComponents.get(sDialogElementType);
					
					if(i!=null)
					{
						int nID
						= i.intValue();
						boolean bRunPlatform = false;
						String sPlatform = getAtt(e, "PLATFORM");
						bRunPlatform=(CSSetupEngine.runMethodForPlatform(sPlatform));
						if(bRunPlatform)
						{
						switch(nID)
						{
							case LABEL:
								addLabel(dlg,e);
							break;
							case TEXTFIELD:	
								addTextField(dlg,e,htChooseTextFields);
							break;
							case COMBOBOX:
								addComboBox(dlg,e);
							break;	
						    case CHECKBOX:
						    	addCheckBox(dlg,e);
						    break;
						    case RADIOBUTTONGROUP:
						    	addRadioButtonGroup(dlg,e);
						    break;
						    case FILECHOOSEBUTTON:
						    	addFileChooseButton(dlg,e);
						    break;
						    case BACKBUTTON:
						    case NEXTBUTTON:
						    case EXITBUTTON:

						    	modifyControlButton(dlg,e,nID);
						    break;
						 
						    
						    //Some non button stuff
						    case VERTICALSPACE:
						    	addVerticalSpace(dlg,e);
						    break;
	    				    case HEADER:
						    	addHeader(dlg,e);
						    break;
						    case SCROLLPANE:
						    	addScrollPane(dlg,e);
						    break;
						    case IMAGE:
						    	addImage(dlg,e);
						    break;
						    case PASSWORDFIELD:
						    	addPasswordField(dlg,e,htChooseTextFields);
						    break;
						    case DIALOGACTION:
						    	addDialogAction(dlg,e);
						    break;
						    
						    //Subcomponent stuff
						    case SUBCOMPONENTCHECKBOX:
						    	addSubComponentCheckBox(dlg, e);
						    break;
						    
						    
						    // An install test: setDynamic is called first, even when the test
						    // fails. INCLUDEPENDING defaults to true and INCLUDEJUSTPENDING to
						    // false. Both on checks the queued product and subcomponent lists
						    // only; pending alone adds the installed list; pending off checks the
						    // installed list only. IFNOTINSTALLED inverts the answer, and when
						    // true the children are added inline to the same dialog. An empty
						    // PRODUCTNAME adds nothing for either tag.
						    case IFINSTALLED:
						    case IFNOTINSTALLED:
						    {
						    	dlg.setDynamic();
						    	String sProduct=getAtt(e, "PRODUCTNAME");
						    	String sVersion=getAtt(e,"VERSION");
						    	sVersion = m_actionManager.replaceVariables(sVersion);
						    	
						    	if(ftUtil.goodString(sProduct))
						    	{
						    		boolean bIncludePending=true;
						    		boolean bIncludeJustPending=false;
						    		String sIncludePending=getAtt(e, "INCLUDEPENDING");
						    		String sIncludeJustPending=getAtt(e, "INCLUDEJUSTPENDING");
						    		if("false".equalsIgnoreCase(sIncludePending))
						    			bIncludePending=false;
						    		if("true".equalsIgnoreCase(sIncludeJustPending))
						    			bIncludeJustPending=true;
						    		
					    			boolean bDoIt;

						    		if(bIncludePending)
						    		{
						    			if(bIncludeJustPending)
						    			{
			    							bDoIt=m_DependencyManager.productInQueuedList(sProduct,sVersion) || m_DependencyManager.subcomponentInQueuedList(sProduct, sVersion);
						    			}
						    			else
						    			{
						    				bDoIt=m_DependencyManager.productInInstalledList(sProduct,sVersion) || m_DependencyManager.productInQueuedList(sProduct,sVersion) || m_DependencyManager.subcomponentInQueuedList(sProduct, sVersion);
						    			}
						    		}
						    		else
						    		{
	    								bDoIt=m_DependencyManager.productInInstalledList(sProduct, sVersion);
						    		}
						    		
					    			if(nID==IFNOTINSTALLED)
					    					bDoIt=!bDoIt;
						    		

					    			if(bDoIt)
					    			{
					    				collectDialogSubcomponents(e, dlg, htChooseTextFields);
					    			}
						    	}
						    }
						    break;
						    // IF: COND is variable-replaced and checked by
						    // CSSetup.verifyConditional; an invalid condition is logged and
						    // neither branch is added. Otherwise CSSetup.doThen picks THEN or ELSE
						    // for collectDialogIfSubcomponents.
						    case IF:
						    {
						    	dlg.setDynamic();
						    	String sCondition=getAtt(e, "COND");
						    	sCondition=m_actionManager.replaceVariables(sCondition);

						    	if(CSSetup.verifyConditional(sCondition))
	                            {
	                            	boolean bDoThen=CSSetup.doThen(sCondition);
	                            	collectDialogIfSubcomponents(e,dlg,htChooseTextFields,bDoThen);
	                            }
	                            else
	                            {
	    							Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
	                                _log.error(classID+"collectDialogSubcomponents: Error in IF statement: "+"Conditional is invalid: "+" for condition: "+sCondition);
	                            }
						    }
						    break;
						    case SETSUMMARY:							
                  				addSummary(dlg,e);
						          break;
						case HELPBUTTON:
									addHelpButton(dlg,e);
							       break;
						    // Reached by THEN and ELSE outside an IF, the only codes without a
						    // case here; the log shows the numeric code.
						    default:
						    {
			    					Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
						            _log.error(classID+"collectDialogSubcomponents():  Unrecognized dialog component: "+i.toString());
                       		}
						    break;
						}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Handles the children of an IF element: every THEN child is expanded when bDoThen is true and
	 * every ELSE child when it is false, each through collectDialogSubcomponents into the same
	 * dialog. Other recognised tags are logged and unknown ones ignored, and PLATFORM on THEN or
	 * ELSE is honoured like on any other element.
	 */
	protected void collectDialogIfSubcomponents(Node eDialog,ftJDialog dlg, Hashtable htChooseTextFields, boolean bDoThen)
	{
		NodeList ec = eDialog.getChildNodes();

		if (ec != null) 
		{
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) 
			{
				Node e = ec.item(ni);
				
				if (e != null && e.getNodeType() == Node.ELEMENT_NODE)
				{
					final String sDialogElementType=e.getNodeName();

					Integer i = (Integer)m_htDialogComponents.get(sDialogElementType);
					
					if(i!=null)
					{
						int nID=i.intValue();
						boolean bRunPlatform = false;
						String sPlatform = getAtt(e, "PLATFORM");
			
						bRunPlatform=(CSSetupEngine.runMethodForPlatform(sPlatform));
						if(bRunPlatform)
						{

						switch(nID)
						{
							case THEN:
								if(bDoThen)
								{
									collectDialogSubcomponents(e, dlg, htChooseTextFields);
								}
							break;
							case ELSE:
								if(!bDoThen)
								{
									collectDialogSubcomponents(e, dlg, htChooseTextFields);
								}
							break;
							default:
							{
								Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                                 _log.error(classID+"collectDialogIfSubcomponent:  Unrecognized IF Dialog Component: "+i.toString());
							}
							break;
						}
						}
					}
					
				
				}
			}
		}
	}
	

	/**
	 * Builds one dialog from a DIALOG element. preProcessDialog must run first because its count
	 * sizes the dialog at construction and its text-field table is needed while controls are
	 * added. CLASS picks the dialog type case-insensitively; an absent or unknown CLASS gives a
	 * plain ftJDialog, the latter also logged. setBaseElement comes before any control is added
	 * and doneAddingControls after the last, and VISIBLE and NOTVISIBLE are stored on the dialog
	 * as raw strings.
	 */
	protected ftJDialog createDialog(Object frame,Node eDialog)
	{
		ftJDialog dlg=null;
		boolean bVisible=true;
		Hashtable htChooseTextFields=new Hashtable();
		int nCount=preProcessDialog(eDialog,htChooseTextFields);
		String sTitle=getAtt(eDialog, "TITLE");
		
		
		String sClass=getAtt(eDialog, "CLASS");
		
		if(ftUtil.goodString(sClass))
		{
			
			if(sClass.equalsIgnoreCase("ftJProductDialog"))
			{
				dlg=new ftJProductDialog(frame,sTitle,nCount,m_actionManager);
				// m_dlgExtended is set only for this class and ftJWelcomeDialog; the last such
				// dialog built wins.
				m_dlgExtended=dlg;
			}
			else if(sClass.equalsIgnoreCase("ftJWelcomeDialog"))
			{
				dlg=new ftJWelcomeDialog(frame,sTitle,nCount,m_actionManager);
				m_dlgExtended=dlg;
			}
			else 
			if(sClass.equalsIgnoreCase("ftJDynamicProductDialog"))
			{
				// Only this class reads VALUEREQUIRED on the DIALOG element; it defaults to true
				// and only false in any case turns it off. The dialog also receives the dependency
				// manager.
				boolean bValueRequired=true;
				String sVR=getAtt(eDialog, "VALUEREQUIRED");
				if("false".equalsIgnoreCase(sVR))
					bValueRequired=false;
				
				dlg=new ftJDynamicProductDialog(frame, sTitle, nCount, m_actionManager, bValueRequired);
				((ftJDynamicProductDialog)dlg).setDepedencyManager(m_DependencyManager);
			}
			else if(sClass.equalsIgnoreCase("ftJUniversalDialog"))
			{
				dlg = new ftJUniversalDialog(frame,sTitle,nCount,m_actionManager);
				// ftJUniversalDialog alone gets setNextButtonState, and gets it before any control
				// is added.
				dlg.setNextButtonState();
			}
			else
			{
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
				_log.error(classID+"createDialog:  Ignoring unrecognized dialog class: "+sClass);
			}
		}
		if(dlg==null)
		{
			dlg=new ftJDialog(frame,sTitle,nCount,m_actionManager);
		}
		dlg.setBaseElement(this, eDialog);
		collectDialogSubcomponents(eDialog,dlg,htChooseTextFields);
		dlg.doneAddingControls();
		
		//Check for invisible conditionals.
		String sVisible = getAtt(eDialog,"VISIBLE");

		if(ftUtil.goodString(sVisible))
			dlg.setVisibleAttribute(sVisible);
		
		sVisible =getAtt(eDialog,"NOTVISIBLE");

		if(ftUtil.goodString(sVisible))
			dlg.setNotVisibleAttribute(sVisible);

		
		return dlg;
	}

	
	
	/**
	 * Builds the package from its direct DIALOG children in document order, then gathers the
	 * package's own actions from the same children; getActions skips DIALOG elements, so dialogs
	 * never become actions. vDialogs stays null when there is no DIALOG, and the package is built
	 * even then.
	 */
	protected InstallPackage buildPackage(Object frame,Node ePackage)
	{
		Vector vDialogs=null;
		CSInstallActionSet ias=null;
		InstallPackage ipRC=null;
		
		if(ePackage.getChildNodes()!=null)
		{
			NodeList ec=ePackage.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"DIALOG"))
				{
					ftJDialog dlg=createDialog(frame,eTest);
					if(dlg!=null)
					{
						if(vDialogs==null)
						{
							vDialogs=new Vector();
						}
						vDialogs.addElement(dlg);
					}
					
					
				}
			}
			
			
			ias=getActions(ePackage, true, null);
		
			ipRC=new InstallPackage(vDialogs,ias);
		}
		
		return ipRC;
	}
	
	
	/**
	 * Returns the first top-level PACKAGE whose NAME equals sPackageName exactly, or null; only
	 * direct children of the root are searched.
	 */
	protected  Node findPackageRoot(String sPackageName)
	{
		Node eRC=null;
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}
		
		if(eRoot!=null && eRoot.getChildNodes()!=null)
		{
			NodeList ec=eRoot.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"PACKAGE"))
		        {
					String sName=getAttribute(eTest, "NAME");
					if(sPackageName.equals(sName))
					{
						eRC=eTest;
						break;
					}
					
				}
			}
		}
		return eRC;
	}

	
	
	/**
	 * Reads every top-level SUBCOMPONENTIDENT. A missing EXTERNALNAME falls back to
	 * SUBCOMPONENTNAME and a missing EXTERNALVERSION to the main product's external version, which
	 * is why loadIdentBlock must run first. Each block registers name and version mappings with
	 * the dependency manager, gets its DEPENDENCY children and is stored under its name; the
	 * product's subcomponent array is rebuilt after every block, so after the loop it holds all of
	 * them.
	 */
	protected void loadSubcomponentIdentBlocks()
	{
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}
		
		if(eRoot!=null && eRoot.getChildNodes()!=null)
		{
			NodeList ec=eRoot.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"SUBCOMPONENTIDENT"))
				{
					
					String sName=getAttribute(eTest, "SUBCOMPONENTNAME");
					
					String sExternalName=getAttribute(eTest,"EXTERNALNAME");
					if(!ftUtil.goodString(sExternalName))
						sExternalName=sName;
					
					m_DependencyManager.addProductMapping(sName, sExternalName);
					
					String sVersion=getAttribute(eTest, "VERSION");
					sVersion = m_actionManager.replaceVariables(sVersion);					

					
					String sExternalVersion=getAttribute(eTest, "EXTERNALVERSION");
					if(!ftUtil.goodString(sExternalVersion))
					{
						sExternalVersion=m_productID.getExternalVersionString();
					}
					
					m_DependencyManager.addVersionMapping(sName, sExternalVersion);
		
					Vector v=new Vector();
					if(collectDependencies(eTest, v))
					{
							ProductID pid=new ProductID(sExternalName, sName, sExternalVersion, sVersion,"");
							m_DependencyManager.addProductMapping(sName, sExternalName);
							
							pid.setDependencies(v);
							
		                 	m_htSubcomponentIdentBlocks.put(sName,pid);
		                 	
							m_productID.setSubComponents(getProductSubComponents());
					}
				}	
			}
		}
	}
	
	
	/**
	 * Copies the table's values into an array sized to the table; the order follows Hashtable key
	 * enumeration, not the document, so callers cannot rely on it.
	 */
	public ProductID[] getProductSubComponents()
	{
		int nSize=m_htSubcomponentIdentBlocks.size();
		ProductID[] pids=new ProductID[nSize];
		int pcount=0;
		
		
		Enumeration e=m_htSubcomponentIdentBlocks.keys();
		while(e.hasMoreElements())
		{
			String sKey=(String)e.nextElement();
			pids[pcount]=(ProductID)m_htSubcomponentIdentBlocks.get(sKey);
			pcount++;
		}
		return pids;
	}
	
	/**
	 * Null when no SUBCOMPONENTIDENT with that exact name was loaded.
	 */
	public ProductID getSubComponent(String sSubComponentName)
	{
		return (ProductID)m_htSubcomponentIdentBlocks.get(sSubComponentName);
		
	}

	
	
	/**
	 * Loads every top-level ACTIONLIST in document order with includes allowed, so a list can pull
	 * in only lists stored before it. An empty list gives null and is not stored; a repeated NAME
	 * replaces the earlier list.
	 */
	protected void loadActionLists()
	{
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}
		
		if(eRoot!=null && eRoot.getChildNodes()!=null)
		{
			NodeList ec=eRoot.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"ACTIONLIST"))
				{
					String sName=getAttribute(eTest, "NAME");
	
		
					CSInstallActionSet ias=getActions(eTest, true,null);
					
					if(ias != null) {
					    m_htActionLists.put(sName, ias);
					}
					
					
				}
			}
		}
	}

	/**
	 * Appends one ProductID per direct DEPENDENCY child. The external name is the dependency
	 * manager's mapping for PRODUCTNAME, falling back to PRODUCTNAME when that fails
	 * ftUtil.goodString; VERSION is variable-replaced; a missing EXTERNALVERSION takes the main
	 * product's. The date is always empty and the result is always true.
	 */
	protected boolean collectDependencies(Node eIdent, Vector vDependencies)
	{
		boolean bRC=true;
		NodeList ec=eIdent.getChildNodes();
		if(ec!=null)
		{
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest, "DEPENDENCY"))
				{
					String sProductName=getAttribute(eTest, "PRODUCTNAME");
					String sExternalName=m_DependencyManager.getExternalProductName(sProductName);
					if(!ftUtil.goodString(sExternalName))
					{
						sExternalName=sProductName;
					}
					
					String sVersion=getAttribute(eTest, "VERSION");
					sVersion = m_actionManager.replaceVariables(sVersion);					

					
					String sExternalVersion=getAttribute(eTest, "EXTERNALVERSION");
					if(!ftUtil.goodString(sExternalVersion))
					{
						sExternalVersion=m_productID.getExternalVersionString();
					}
					
					String sDate="";
					ProductID pID=new ProductID(sExternalName, sProductName, sExternalVersion, sVersion, sDate);
					vDependencies.addElement(pID);
				}
			}
		}
		return bRC;
	}
	
	/**
	 * Reads every top-level IDENT. Each one replaces m_productID, so the last IDENT wins, while
	 * their dependencies accumulate in the one m_vDependencies vector. When VAR and VERSION both
	 * pass ftUtil.goodString, VAR becomes an action-manager variable holding the version for later
	 * replaceVariables calls. Returns true when there is no IDENT.
	 */
	protected boolean loadIdentBlock()
	{
		boolean bRC=true;
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}
		
		if(eRoot!=null && eRoot.getChildNodes()!=null)
		{
			NodeList ec=eRoot.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"IDENT"))
				{
					
					String sProductName=getAttribute(eTest, "PRODUCTNAME");

					String sExternalName=getAttribute(eTest,"EXTERNALNAME");
					if(!ftUtil.goodString(sExternalName))
						sExternalName=sProductName;
					m_DependencyManager.addProductMapping(sProductName, sExternalName);
					
					
					String sVersion=getAttribute(eTest, "VERSION");
					sVersion = m_actionManager.replaceVariables(sVersion);					

					
					String sVariable=getAttribute(eTest, "VAR");

					String sExternalVersion=getAttribute(eTest, "EXTERNALVERSION");
					
					// Unlike SUBCOMPONENTIDENT, a missing EXTERNALVERSION is passed on here as the
					// empty string, with no fallback.
					m_DependencyManager.addVersionMapping(sProductName, sExternalVersion);
					if(ftUtil.goodString(sVariable) && ftUtil.goodString(sVersion))
					{
						m_actionManager.addVariable(sVariable, sVersion);
					}
					
	
					m_productID=new ProductID(sExternalName, sProductName, sExternalVersion, sVersion,"");
					m_DependencyManager.addProductMapping(sProductName, sExternalName);
					
					bRC=collectDependencies(eTest,m_vDependencies);
					m_productID.setDependencies(m_vDependencies);

				}
			}
		}
		
		return bRC;
	}
	
	
	
	/**
	 * Hands each top-level CONVERTPRODUCTNAMES element's PRODUCTNAMES and VALUE to the dependency
	 * manager; always returns true.
	 */
	protected boolean loadProductConversions()
	{
		
		boolean bRC=true;
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}
		
		if(eRoot!=null && eRoot.getChildNodes()!=null)
		{
			NodeList ec=eRoot.getChildNodes();
			int nLength=ec.getLength();
			for(int ni=0;ni<nLength;ni++)
			{
				Node eTest=ec.item(ni);
				
				if(isTag(eTest,"CONVERTPRODUCTNAMES"))
				{
					String sProductNames=getAttribute(eTest, "PRODUCTNAMES");
					String sValue=getAttribute(eTest, "VALUE");
					m_DependencyManager.setPrdNameConversions(sProductNames, sValue);

				}
			}
		}
		
		return bRC;
	}

	/**
	 * DOM Element.getAttribute matches names exactly and returns an empty string when absent,
	 * unlike the case-insensitive getAttribute of this class. The run list is reset to the first
	 * package alone.
	 */
	public void setInstallAttributes()
	{
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}

		if(eRoot!=null)
		{
			
			m_sInstallTitle=eRoot.getAttribute("TITLE");
			m_sFirstPackage=eRoot.getAttribute("FIRSTPACKAGE");
			
			m_vPackages.clear();
			m_vPackages.addElement(m_sFirstPackage);
		}
	}
	
	/**
	 * Same as setInstallAttributes, but the run list becomes just UNINSTALLPACKAGE and
	 * FIRSTPACKAGE is left as it was.
	 */
	public void setUninstallAttributes()
	{
		Element eRoot=null;
		if(m_document!=null)
		{
			eRoot=m_document.getDocumentElement();
		}

		if(eRoot!=null)
		{
			m_sInstallTitle=eRoot.getAttribute("TITLE");
			String sUninstallPackage=eRoot.getAttribute("UNINSTALLPACKAGE");
			m_vPackages.clear();
			m_vPackages.addElement(sUninstallPackage);
		}

}
	
	
	/**
	 * Rewrites the DTD reference of the DOCTYPE line so the validating parser can find
	 * csinstall.dtd. Lines are read until one starts with <!DOCTYPE CSINSTALL SYSTEM; if none
	 * does, the loop ends in an exception, which is logged, and the data comes back unchanged. A
	 * reference containing file: after the first character is left alone.
	 */
	private String patchDTD(String data)
	{
	
		try
		{
			ByteArrayInputStream bi=new ByteArrayInputStream(data.getBytes());
			BufferedReader br=new BufferedReader(new InputStreamReader(bi));
			String line = null;
			
			String foundLine=null;
			while(true)
			{
				line=br.readLine();
				if(line.startsWith("<!DOCTYPE CSINSTALL SYSTEM "))
				{
					foundLine=line;
					break;
				}
			}
			String what=null;
			String with=null;

		
			boolean bQualified=(foundLine.indexOf("file:")>0);

			// An unqualified DTD reference is resolved against the working directory.
			if(!bQualified)
			{
				int iDTD=-1;
				String sDTDName="csinstall.dtd";
				if((iDTD=foundLine.indexOf(sDTDName))>=0)
				{
					what=sDTDName;
		            String sDir=System.getProperty("user.dir");
		            if(!sDir.endsWith("\\") && !sDir.endsWith("//"))
		            {
		                sDir+="/";
		            }
		            with="file:///"+sDir+ sDTDName;
		            with = with.replace('\\','/');
					Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                    _log.info(classID+"patchDTD() - Parsing the xml with: "+with);
		            data=ftUtil.replaceString(data, what, with);
				}
			}
			
		}
		catch(Exception exception)
		{
			Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
			_log.error(classID+"patchDTD:  Exception caught: ",exception);
		}
		return data;
	}

	
	/**
	 * Returns the cached package or builds it on first request; a package that is not found is
	 * logged, gives null and is not cached, so it is searched for again next time. On every call
	 * that returns a package, each of its dialogs gets htElementData through setHash, so cached
	 * dialogs switch to the caller's latest table.
	 */
	public InstallPackage getPackage(String sPackageName,Object frame,Hashtable htElementData)
	{
		InstallPackage ipRC=(InstallPackage)m_htPackages.get(sPackageName);
		if(ipRC==null)
		{
			// Done only on a cache miss and before the lookup, so the install title goes into the
			// table under this fixed key even when the package is not found.
			htElementData.put("Oracle Installation", m_sInstallTitle);
			Node ePackageRoot=findPackageRoot(sPackageName);
			if(ePackageRoot!=null)
			{
				ipRC=buildPackage(frame,ePackageRoot);
				if(ipRC!=null)
				{
					m_htPackages.put(sPackageName, ipRC);
				}
			}
			else
			{

				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.error(classID+"getPackage:  Package not found: "+sPackageName);

			}
			
		}
		
		
		if(ipRC!=null)
		{
			Vector vDialogs=ipRC.getDialogs();
			if(vDialogs!=null)
			{
				int nLength=vDialogs.size();
				for(int ni=0;ni<nLength;ni++)
				{
					ftJDialog dlg=(ftJDialog)(vDialogs.elementAt(ni));
					dlg.setHash(htElementData);
					
				}
			}
			
		}
		return ipRC;
	}
	
	
	/**
	 * Cache lookup only: null until the other getPackage has built this package.
	 */
	public InstallPackage getPackage(String sPackageName)
	{
		
		return (InstallPackage)m_htPackages.get(sPackageName);
	}
	
	public String getProductXMLFile()
	{
	    return sProductXMLFile;
	}

	// Reads one line from the stream, including the trailing newline.
	private static final String getLine( InputStream oInputStream ) throws Exception {
		// Bytes are decoded with the platform default charset by toString; at end of stream the
		// partial line, or an empty string, is returned.
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		int c;
		for (;;) {
			if ( ( c = oInputStream.read() ) != -1 )
				oByteArrayOutputStream.write( c );
			if (c == -1 || c == '\n')
				break;
		}
		return oByteArrayOutputStream.toString();
	}
        
	// Reads the install xml, dropping the encoding declaration from the first line
	// and patching the DTD reference in the second.
	private final static String m_sEncoding = " encoding=\"";
	private final static String ENCODING_UNICODE = "Unicode";
	/**
	 * Returns the whole file as a new in-memory stream, or null when anything fails, after logging
	 * at debug level only. Only the first line loses its encoding attribute and only the second
	 * goes through patchDTD; the rest is copied as is. The text is then decoded with the declared
	 * encoding, or the platform default when none was found, and re-encoded with Java's Unicode
	 * charset, which writes UTF-16 with a byte-order mark, so the parser can read it without the
	 * removed declaration.
	 */
	private InputStream readInstallXML( String sFile ) 
	{ 
		BufferedInputStream oInputStream = null;
		ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();

		try {
			// Read in the first two lines to remove the encoding info
			oInputStream = new BufferedInputStream( new FileInputStream( sFile ) );
			String sLine = getLine( oInputStream );
			String sEncoding = null;
			int startEncoding, endEncoding;
			// The attribute must not start at index 0 and needs a closing quote. Example: <?xml
			// version="1.0" encoding="UTF-8"?> gives sEncoding UTF-8 and the line <?xml
			// version="1.0"?>.
			if ( ( startEncoding = sLine.indexOf( m_sEncoding ) ) > 0
				&& ( endEncoding = sLine.indexOf( '\"', startEncoding + m_sEncoding.length() ) ) > startEncoding )
			{
				sEncoding = sLine.substring( startEncoding+m_sEncoding.length(), endEncoding );
				sLine = sLine.substring(0, startEncoding) + sLine.substring( endEncoding+1 );
			}
			oOutputStream.write( sLine.getBytes() );                
			sLine = getLine( oInputStream );
			// patchDTD expects the DOCTYPE on this second line; if it is elsewhere, this line
			// passes through unchanged and the DTD reference is not rewritten.
			sLine = patchDTD( sLine );
			oOutputStream.write( sLine.getBytes() );                 
	          
			// Copy the rest of the xml file
			ftUtil.writeFile( oOutputStream, oInputStream );

			// Convert it to Unicode assuming the file contents are same as the encoding indicated in the first line
			if ( sEncoding != null) {
				return new ByteArrayInputStream(oOutputStream.toString( sEncoding ).getBytes( ENCODING_UNICODE ));
			}
			else
				return new ByteArrayInputStream(oOutputStream.toString().getBytes( ENCODING_UNICODE ));
		} catch ( Exception fe )
		{
			Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
            _log.debug(classID+"Exception parsing input xml file for its encoding:  "+fe);
		}
		finally {
			// Both streams are closed on success and on failure; closing a ByteArrayOutputStream
			// has no effect, and the returned stream is a separate object.
			try {
				if (null != oInputStream) oInputStream.close();
				if (null != oOutputStream) oOutputStream.close();
			}
			catch (IOException ioe) {
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.debug(classID+"IOException closing input xml filestream :  "+ioe);

            }
		}
		return null;
	}
        
	/**
	 * Entry point that must precede every other use. It parses the file with DTD validation,
	 * reporting through CSInstallErrorHandler, then loads the top-level blocks in the order they
	 * depend on each other. Returns true only when parsing and loading finish without an exception
	 * and the action manager reports no errors; on false, tables filled so far stay in place.
	 */
	public boolean readDlgDefs(String sFile)
	{ 
		boolean bRC=false;
		try
		{
		    sProductXMLFile = ftUtil.osSafeSpec(sFile);
		        // A null stream from a failed read makes parse throw, which the catch below turns
		        // into a false result.
		        InputStream bais=readInstallXML( sFile );

			DocumentBuilderFactory docFactory=DocumentBuilderFactory
							.newInstance();
			docFactory.setValidating(true);
		    DocumentBuilder docBuilder=docFactory.newDocumentBuilder();
			docBuilder.setErrorHandler(new CSInstallErrorHandler());
			
			
			if(m_actionManager.getConfig().isDebugOn())
			{
				System.out.println("Parsing: "+sFile);
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.debug(classID+"readDlgDefs:  Parsing: "+sFile);
                
			}
			
			m_document=docBuilder.parse(bais);
			if(m_actionManager.getConfig().isDebugOn())
			{
				System.out.println("Done Parsing");
				Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.debug(classID+"readDlgDefs:  Done Parsing");
                
			}
			
			// loadIdentBlock comes first because later loads read m_productID, and loadActionLists
			// runs before any package is built so ADDACTIONLIST and patch actions can find their
			// lists.
			if(loadIdentBlock())
			{
				loadActionLists();
				loadSubcomponentIdentBlocks();
				loadProductConversions();
				
				setInstallAttributes();
				bRC=true;
			}
		}
		catch(Exception e){
			Log _log=LogFactory.getLog("com.fatwire.logging.cs.install");
                _log.error(classID+"readDlgDefs:  Exception caught: ",e);
		}
		
		
		if (bRC) {
			// Discard the result if the action manager reported errors
			if (m_actionManager.errors())
				bRC=false;
		}
		
		return bRC;
	}
	    
}
