/*
 * Builds CSInstallActionSet objects from an install XML file. readCommandActionList parses the
 * file into _document and calls loadActionLists. loadActionLists picks root-level ACTIONLIST
 * elements with the requested NAME and turns their child elements into actions through getActions.
 * collectActionInfo turns each element into an argument table; IFINSTALLED and IFNOTINSTALLED
 * carry a nested set, and IF carries THEN and ELSE sets filled by getIfActions. Finished sets are
 * stored in _htActionLists by name, and each level is also handed to the CustomCommandManager.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Apps.Install.util.XMLUtil;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallParser {	
	
	/**
	 * Codes for the conditional tags, which the static block maps by tag name in
	 * _htDialogComponents.
	 */
	protected static final int IFINSTALLED = 17;
	protected static final int IFNOTINSTALLED = 18;
	protected static final int IF = 19;
	protected static final int THEN = 20;
	protected static final int ELSE = 21;
	
	/**
	 * Set to the normalized path at the start of readCommandActionList, even if parsing later
	 * fails.
	 */
	String commandXMLFile = "";
	boolean _bNonPatchInstall = true;
	private static String classID = "InstallParser.";
	private static final String _sDocType = "<!DOCTYPE ";
	static Hashtable _htDialogComponents = new Hashtable();
	protected Document _document = null;
	/**
	 * Maps an ACTIONLIST NAME to its action set, and only non-null sets are stored.
	 */
	protected Hashtable _htActionLists;
	protected CustomCommandManager _comandManager;
	protected ProductID _productID;
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	
	static {
		_htDialogComponents.put("IFINSTALLED", new Integer(IFINSTALLED));
		_htDialogComponents.put("IFNOTINSTALLED", new Integer(IFNOTINSTALLED));
		_htDialogComponents.put("IF", new Integer(IF));
		_htDialogComponents.put("THEN", new Integer(THEN));
		_htDialogComponents.put("ELSE", new Integer(ELSE));
	}
	
	public InstallParser(CustomCommandManager mgr) {
		super();
		_comandManager = mgr;
		_htActionLists = new Hashtable();
		_productID = null;

	}
	public ProductID getProductID() {
		return _productID;
	}
	
	/**
	 * Copies the element's attributes into a new table and returns its tag name through sbName.
	 * Example: <EXECUTECOMMAND NAME="X"><ARGUMENT NAME="FILE" VALUE="a.xml"/></EXECUTECOMMAND>
	 * gives COMMANDNAME=X, FILE=a.xml and ACTIONLISTNAME=X, with NAME removed.
	 */
	protected Hashtable collectActionInfo(Node ele, StringBuffer sbName) {
		String sName = ele.getNodeName();
		log.debug("inside collectActionInfo()....for Node" + sName);
		Hashtable htRC = new Hashtable();
		// put all attribs on Action into Hashtable, makes for easier processing
		if (ele.hasAttributes()) {
			NamedNodeMap mAttributesList = ele.getAttributes();
			for (int j = 0; j < mAttributesList.getLength(); j++) {
				String sAttribName = mAttributesList.item(j).getNodeName();
				String sValue = mAttributesList.item(j).getNodeValue();
				if (sValue != null) {
					htRC.put(sAttribName, sValue);
				}
			}
		}

		if (sName.equals("READURL")) {
			// READURL arguments are kept in their own map under "ARGUMENT", so they cannot replace
			// the element's attributes. The key is added only when at least one ARGUMENT child
			// exists.
			Map hmReadURLArgs = new HashMap();

			NodeList ec = ele.getChildNodes();
			int nArgs = ec.getLength();
			boolean bArgs = false;
			for (int ni = 0; ni < nArgs; ni++) {
				Node elm = ec.item(ni);
				if (XMLUtil.isTag(elm, "ARGUMENT")) {
					bArgs = true;
					String sParamName = XMLUtil.getAtt(elm, "NAME");
					String sParamValue = XMLUtil.getAtt(elm, "VALUE");
					hmReadURLArgs.put(sParamName, sParamValue);
				}
			}
			if (bArgs){
				htRC.put("ARGUMENT", hmReadURLArgs);
			}
		} else if (sName.equals("EXECUTECOMMAND")) {
			if (htRC.get("NAME") != null) {
				String value = (String) htRC.get("NAME");
				htRC.put("COMMANDNAME", value);
			}

			NodeList ec = ele.getChildNodes();
			int nArgs = ec.getLength();
			boolean bArgs = false;
			for (int ni = 0; ni < nArgs; ni++) {
				Node elm = ec.item(ni);
				if (XMLUtil.isTag(elm, "ARGUMENT")) {
					bArgs = true;
					String sParamName = XMLUtil.getAtt(elm, "NAME");
					String sParamValue = XMLUtil.getAtt(elm, "VALUE");
					// Arguments go straight into the attribute table, so an argument that shares
					// an attribute's name, such as NAME, replaces that attribute before the FILE
					// check reads NAME.
					htRC.put(sParamName, sParamValue);					

					if (sParamName.equalsIgnoreCase("FILE") && Utilities.goodString(sParamValue)) {
						String value = (String) htRC.get("NAME");
						htRC.put("ACTIONLISTNAME", value);
						htRC.remove("NAME");
					}
				}
			}

			// NAME and HOSTURL never reach the action, whether or not FILE was given.
			if (htRC.get("NAME") != null) {
				htRC.remove("NAME");
			}

			if (htRC.get("HOSTURL") != null) {
				htRC.remove("HOSTURL");
			}

		}
		sbName.append(sName);
		
		return htRC;
	}

	/**
	 * Walks the element children of eParent and turns each into an action, calling itself for
	 * IFINSTALLED and IFNOTINSTALLED bodies. When bAllowInclude is set and the set ends up empty,
	 * it returns null.
	 */
	protected CSInstallActionSet getActions(Node eParent, boolean bAllowInclude,
			CSInstallActionSet ias) {
		NodeList ec = eParent.getChildNodes();

		if (ias == null) {
			ias = new CSInstallActionSet();
		}
		if (ec != null) {
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) {
				Node ele = ec.item(ni);
				if (ele != null && ele.getNodeType() == Node.ELEMENT_NODE) {
					StringBuffer sbActionName = new StringBuffer();
					Hashtable htArgs = collectActionInfo(ele, sbActionName);
					String sType = sbActionName.toString();

					if ("IFINSTALLED".equals(sType) || "IFNOTINSTALLED".equals(sType)) {
						CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
						htArgs.put("$$$InternalActionSetParam", iasChildren);
						ias.addAction(sType, htArgs);
						log.debug("addition to ias..." + sType);
					} else if ("IF".equals(sType)) {						
						getIfActions(ele, bAllowInclude, null, htArgs);
						ias.addAction(sType, htArgs);
						log.debug("addition to ias after if actions..." + sType);
					} else if (_comandManager.validateParameters(sType, htArgs) && bAllowInclude) {
						ias.addAction(sType, htArgs);
						log.debug("addition to ias in getactions..."
								+ sType);
					}

				}
			}
			// Nested calls finish first, so after a full walk the manager holds the set of the
			// outermost call.
			_comandManager.setCommandList(ias);
		}
		if (ias != null) {
			// With bAllowInclude false, an empty set is returned instead of null.
			if (ias.getActionCount() == 0 && bAllowInclude) {
				ias = null;
			}
		}
		return ias;
	}

	/**
	 * Fills htArgs with the THEN and ELSE sets built by getActions, and skips DIALOG children and
	 * other tags. No action is ever added to ias, so the method returns null and its results reach
	 * the caller only through htArgs.
	 */
	protected CSInstallActionSet getIfActions(Node eParent, boolean bAllowInclude,
			CSInstallActionSet ias, Hashtable htArgs) {
		NodeList ec = eParent.getChildNodes();
		
		if (ias == null) {
			ias = new CSInstallActionSet();
		}
		if (ec != null) {
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) {
				Node ele = ec.item(ni);
				if (XMLUtil.isTag(ele, "DIALOG")){						
				}
				else if (ele != null && ele.getNodeType() == Node.ELEMENT_NODE) {
					StringBuffer sbActionName = new StringBuffer();
					// Only the tag name is used, so THEN and ELSE attributes are discarded.
					collectActionInfo(ele, sbActionName);
					String sType = sbActionName.toString();
					log.debug("getIfAction...for "+sType);
					if ("THEN".equals(sType)) {
						CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
						htArgs.put("$$$ThenActionSetParam", iasChildren);						
						
					} else if ("ELSE".equals(sType)) {
						CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
						htArgs.put("$$$ElseActionSetParam", iasChildren);						
						
					}

				}
			}
			// Hands the empty set to the manager; the enclosing getActions call replaces it when
			// that call finishes.
			_comandManager.setCommandList(ias);
		}
		if (ias != null) {
			if (ias.getActionCount() == 0) {
				ias = null;
			}
		}
		return ias;
	}
	
	protected void loadActionLists(String actionListName) {
		log.debug("inside loadActionLists()");
		Element eRoot = null;
		if (_document != null) {
			eRoot = _document.getDocumentElement();
			log.debug("loadActionLists(): found doc object = "
					+ eRoot.getNodeName());
		}

		if (eRoot != null && eRoot.getChildNodes() != null) {
			NodeList ec = eRoot.getChildNodes();
			log.debug("loadActionLists(): child list length = "
					+ ec.getLength());
			
			int nLength = ec.getLength();
			for (int ni = 0; ni < nLength; ni++) {
				Node eTest = ec.item(ni);
				log.debug("loadActionLists(): for loop:Node name = "
						+ eTest.getNodeName());

				// Only direct children of the root are searched. The name match ignores case, but
				// the set is stored under the spelling in the file, and a later match with the
				// same name replaces an earlier one.
				if (XMLUtil.isTag(eTest, "ACTIONLIST")) {
					String sName = XMLUtil.getAttribute(eTest, "NAME");
					log.debug("loadActionLists(): ACTIONLIST attribute Name = "
							+ sName);
					if (sName.equalsIgnoreCase(actionListName)) {
						CSInstallActionSet ias = getActions(eTest, true, null);
						if (ias != null) {
							_htActionLists.put(sName, ias);
						}
					}
				}
			}
		}
	}
	public String getCommandXMLFile(){
		return commandXMLFile;
	}
	/**
	 * Returns true only when parsing and loading finish without an exception and the command
	 * manager reports no errors.
	 */
	public boolean readCommandActionList(String sFile, String actionListName) { 
		
		boolean bRC = false;
		InputStream fileStream;

        try {
			commandXMLFile = ftUtil.osSafeSpec(sFile);
			 // The stream is read from sFile as given; only commandXMLFile holds the normalized
			 // path.
			 fileStream = XMLUtil.readInstallXML(sFile);

           	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
           	docFactory.setValidating(false);
           	// External general and parameter entities are turned off, so entity references in the
           	// file do not pull in outside content.
           	docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           	docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           	DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            
            log.debug(classID + "readCommandActionList:  Parsing: " + sFile);
            // Stored before loadActionLists runs, because loadActionLists reads the parsed
            // document from _document.
            _document = docBuilder.parse(fileStream);
            log.debug(classID + "readCommandActionList:  Done Parsing");
            
            loadActionLists(actionListName);
            	            
            bRC = true;
        }
        catch (Exception e) {
        	log.error(classID + "readCommandActionList:  Exception caught: ", e);	       	
       
        }  

        // check whether the command manager still holds errors
        // produced during parsing
        
        if (bRC && _comandManager.errors()) {
            bRC = false;
            log.debug(classID
                    + " CommandManager still retains the errors not cleaned up");
        }
        
        return bRC;		
		
		
	}

}
