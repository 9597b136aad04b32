/*
 * Builds install-wizard dialogs and action sets from an XML installer description. readDlgDefs
 * reads the file through readInstallXML, which strips the encoding declaration and rewrites the
 * DOCTYPE line, and parses it into m_document. It then loads the IDENT block, the named
 * ACTIONLISTs, the SUBCOMPONENTIDENT blocks, the product-name conversions and the root attributes,
 * in that order. Later, getPackage finds a PACKAGE element, turns each DIALOG child into an
 * ftJDialog through createDialog and collectDialogSubcomponents, gathers the package's other
 * children into a CSInstallActionSet through getActions, and caches the result by name. State is
 * shared through the InstallActionManager (variable substitution, validation, configuration), the
 * DependencyManager (installed and queued product checks) and this instance's tables of action
 * lists, subcomponents and built packages.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.CSInstallErrorHandler;
import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.ProductID;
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

/**
 * Holds one parsed document per instance. readDlgDefs must succeed before getPackage or the
 * accessors return useful values, because every lookup reads m_document or the tables that
 * readDlgDefs fills.
 */
public class InstallDlgParser
    {
        /**
         * Component IDs for dialog child tags. The values are distinct and serve as the case
         * labels in collectDialogSubcomponents and collectDialogIfSubcomponents. preProcessDialog
         * compares against the button IDs to leave buttons out of the control count.
         */
        protected static final int 	LABEL = 1;
        protected static final int 	TEXTFIELD = 2;
        protected static final int 	COMBOBOX = 3;
        protected static final int 	CHECKBOX = 4;
        protected static final int 	RADIOBUTTONGROUP = 5;
        protected static final int 	FILECHOOSEBUTTON = 6;
        protected static final int 	BACKBUTTON = 7;
        protected static final int 	NEXTBUTTON = 8;
        protected static final int 	EXITBUTTON = 9;
        protected static final int 	VERTICALSPACE = 10;
        protected static final int 	HEADER = 11;
        protected static final int 	SCROLLPANE = 12;
        protected static final int 	IMAGE = 13;
        protected static final int 	PASSWORDFIELD = 14;
        protected static final int 	DIALOGACTION = 15;
        protected static final int     SUBCOMPONENTCHECKBOX = 16;
        protected static final int     IFINSTALLED = 17;
        protected static final int     IFNOTINSTALLED = 18;
       protected static final int     IF = 19;
       protected static final int     THEN = 20;
       protected static final int     ELSE = 21;
         protected static final int     SETSUMMARY = 22;
        protected static final int      HELPBUTTON = 23;
        
        public String sMapId="2";
        /**
         * Set by readDlgDefs to the OS-adjusted path of the file being read and returned by
         * getProductXMLFile; it stays an empty string until then.
         */
        String sProductXMLFile="";
        /**
         * Starts true and becomes false once a COMBOBOXENTRY of TYPE PATCH points at an existing
         * file. From then on getComboBoxEntries stops adding entries without a TYPE, in every
         * later combo box this parser builds, because nothing sets the flag back to true.
         */
        boolean m_bNonPatchInstall = true;
             
        protected static final int 	MAXRADIOBUTTONSPERGROUP = 16;
        /**
         * Prefix for every log message written by this class, followed by the method name.
         */
        private static String classID = "InstallDlgParser.";
        private static final String m_sDocType = "<!DOCTYPE ";

        /**
         * Maps dialog child tag names to component IDs; it is shared by every instance and filled
         * once in the static block. Lookups are case-sensitive, so a tag written in another case
         * is not treated as a component and is skipped by preProcessDialog and
         * collectDialogSubcomponents.
         */
        static Hashtable 						m_htDialogComponents				= new Hashtable();
        /**
         * Parsed install document. It is null until readDlgDefs parses successfully, and while it
         * is null every load method and findPackageRoot finds nothing.
         */
        protected Document 					m_document							= null;
        /**
         * Cache of built InstallPackages keyed by package name, filled by getPackage so that each
         * package's dialogs are created only once per parser.
         */
        protected Hashtable						m_htPackages;
        /**
         * Named ACTIONLIST sets keyed by NAME, read by ADDACTIONLIST includes in getActions and by
         * the actions list of patch entries in getPatchActions.
         */
        protected Hashtable						m_htActionLists;
        /**
         * ProductIDs built from SUBCOMPONENTIDENT blocks, keyed by SUBCOMPONENTNAME; read by
         * addSubComponentCheckBox, getSubComponent and getProductSubComponents.
         */
        protected Hashtable                     m_htSubcomponentIdentBlocks;
        protected String						m_sInstallTitle;
        protected String						m_sFirstPackage;
        protected InstallActionManager			m_actionManager;
        /**
         * Main product identity from the IDENT block. loadSubcomponentIdentBlocks and
         * collectDependencies dereference it, so loadIdentBlock must run before them.
         */
        protected ProductID						m_productID;
        /**
         * Dependencies of the main product; collectDependencies appends to this vector and
         * loadIdentBlock hands the same object to m_productID.
         */
        protected Vector						m_vDependencies;
        /**
         * Package names to run; setInstallAttributes and setUninstallAttributes each reset it to a
         * single entry.
         */
        protected Vector 						m_vPackages;
        /**
         * Last ftJProductDialog or ftJWelcomeDialog created by createDialog; other dialog classes
         * leave it unchanged, and it is null until one of those two is built.
         */
        protected ftJDialog						m_dlgExtended;
        /**
         * Index into the package sequence, moved by the increment, decrement and set methods; none
         * of them checks it against getPackageCount, so callers keep it in range.
         */
        protected int							m_nCurrentPackage;
        protected DependencyManager				m_DependencyManager;
        
        /**
         * Registers each tag name against its ID constant. A new component needs both an entry
         * here and a case in the switch of collectDialogSubcomponents; with only the entry it
         * reaches the default branch and is logged, and without the entry it is skipped.
         */
        static
            {
                m_htDialogComponents.put( "LABEL", new Integer( LABEL ) );
                m_htDialogComponents.put( "TEXTFIELD", new Integer( TEXTFIELD ) );
                m_htDialogComponents.put( "COMBOBOX", new Integer( COMBOBOX ) );
                m_htDialogComponents.put( "CHECKBOX", new Integer( CHECKBOX ) );
                m_htDialogComponents.put( "RADIOBUTTONGROUP", new Integer( RADIOBUTTONGROUP ) );
                m_htDialogComponents.put( "FILECHOOSEBUTTON", new Integer( FILECHOOSEBUTTON ) );
                m_htDialogComponents.put( "BACKBUTTON", new Integer( BACKBUTTON ) );
                m_htDialogComponents.put( "NEXTBUTTON", new Integer( NEXTBUTTON ) );
                m_htDialogComponents.put( "EXITBUTTON", new Integer( EXITBUTTON ) );
                m_htDialogComponents.put( "VERTICALSPACE", new Integer( VERTICALSPACE ) );
                m_htDialogComponents.put( "HEADER", new Integer( HEADER ) );
                m_htDialogComponents.put( "SCROLLPANE", new Integer( SCROLLPANE ) );
                m_htDialogComponents.put( "IMAGE", new Integer( IMAGE ) );
                m_htDialogComponents.put( "PASSWORDFIELD", new Integer( PASSWORDFIELD ) );
                m_htDialogComponents.put( "DIALOGACTION", new Integer( DIALOGACTION ) );
                m_htDialogComponents.put( "SUBCOMPONENTCHECKBOX", new Integer( SUBCOMPONENTCHECKBOX ));
                m_htDialogComponents.put( "IFINSTALLED", new Integer(IFINSTALLED) );
                m_htDialogComponents.put( "IFNOTINSTALLED", new Integer(IFNOTINSTALLED) );
                m_htDialogComponents.put( "IF", new Integer(IF));
                m_htDialogComponents.put( "THEN", new Integer(THEN));
                m_htDialogComponents.put( "ELSE", new Integer(ELSE));
                m_htDialogComponents.put( "SETSUMMARY", new Integer(SETSUMMARY));
                 m_htDialogComponents.put( "HELPBUTTON", new Integer(HELPBUTTON));
            }


        /**
         * Starts with empty tables and no document, so readDlgDefs must be called before packages
         * can be built. The action manager supplies configuration, variable substitution and
         * action validation; the dependency manager answers the installed and queued product
         * queries.
         */
        public InstallDlgParser( InstallActionManager mgr , DependencyManager dm)
            {
                m_actionManager 						= mgr;
                m_htPackages							= new Hashtable();
                m_htActionLists							= new Hashtable();
                m_htSubcomponentIdentBlocks             = new Hashtable();
                m_sInstallTitle							= null;
                m_sFirstPackage							= null;
                m_productID								= null;
                m_vDependencies							= new Vector();
                m_dlgExtended							= null;
                m_vPackages								= new Vector();
                m_nCurrentPackage						= 0;
                m_DependencyManager                     = dm;
            }
            
        /**
         * Null until setInstallAttributes or setUninstallAttributes reads TITLE from the root
         * element.
         */
        public String getInstallTitle()
            {
                return m_sInstallTitle;
            }
            
        /**
         * Null until setInstallAttributes reads FIRSTPACKAGE from the root element.
         */
        public String getFirstPackage()
            {
                return m_sFirstPackage;
            }
            
        /**
         * Zero before setInstallAttributes or setUninstallAttributes runs, and one after either of
         * them.
         */
        public int getPackageCount()
            {
                return m_vPackages.size();
            }
            
        /**
         * Returns the internal vector itself, so changes made by the caller change this parser's
         * package list.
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
            
        public void setCurrentPackage( int cp )
            {
                m_nCurrentPackage = cp;
            }
            
        public ProductID getProductID()
            {
                return m_productID;
            }
            
        /**
         * Returns the live vector that collectDependencies appends to while loadIdentBlock runs.
         */
        public Vector getDependencies()
            {
                return m_vDependencies;
            }
            
        public ftJDialog getExtendedDialog()
            {
                return m_dlgExtended;
            }
            
        /**
         * Scans the node's attributes for a name equal to sAttribute ignoring case and returns the
         * first match's value, or an empty string when none matches, so callers can test the
         * result without a null check. The node must be one that has attributes, because
         * getAttributes is dereferenced directly. Example: for an element written as LABEL with
         * Text="Hi", a lookup of TEXT returns Hi.
         */
        protected String getAttribute( Node node, String sAttribute )
            {
                String 				sReturn 	= "";
                NamedNodeMap 		nodes 		= node.getAttributes();
                int 				nListSize 	= nodes.getLength();
                
                for ( int n = 0; n < nListSize; n++ )
                    {
                        if ( nodes.item( n ).getNodeName().equalsIgnoreCase( sAttribute ) )
                            {
                                sReturn = nodes.item( n ).getNodeValue();
                                break;
                            }
                            
                    }
                    
                return sReturn;
            }
            
        protected String getAtt( Node e, String sAttributeName )
            {
                return getAttribute( e, sAttributeName );
            }
            
        /**
         * Matches only element nodes whose name equals sTag exactly, so tag names are
         * case-sensitive while attribute names in getAttribute are not. A null node gives false,
         * which lets callers pass list items unchecked.
         */
        protected boolean isTag( Node e, String sTag )
            {
                boolean 	bRC 	= false;
                
                if ( ( e != null ) && ( e.getNodeType() == Node.ELEMENT_NODE ) && sTag.equals( e.getNodeName() ) )
                    {
                        bRC = true;
                    }
                    
                return bRC;
            }
            
        /**
         * Turns one action element into its parameter table. Every attribute with a non-null value
         * is copied under its own name, then READURL, EXECUTECOMMAND, DEPLOYPORTLET and DEPLOY get
         * extra entries built from their ARGUMENT children. The element's tag name is appended to
         * sbName, which is how getActions and getIfActions learn the action type from the same
         * call.
         */
        protected Hashtable collectActionInfo( Node ele, StringBuffer sbName )
            {
                String 			sName	= ele.getNodeName();
                Hashtable 		htRC 	= new Hashtable();

                if ( ele.hasAttributes() )
                    {
                        NamedNodeMap mAttributesList = ele.getAttributes();  // Get all the fields on this one tag
                        
                        for ( int j = 0; j < mAttributesList.getLength(); j++ )
                            {
                                String sAttribName 	= mAttributesList.item( j ).getNodeName();
                                String sValue 		= mAttributesList.item( j ).getNodeValue();
                                
                                // Hashtable rejects null values, so an attribute without a value
                                // is left out rather than stored.
                                if ( sValue != null )
                                    {
                                        htRC.put( sAttribName, sValue );
                                    }
                                    
                            }
                            
                    }
                    
                    
                //Special processing for actions that take ARGUMENT children
                if ( sName.equals( "READURL" ) )
                    {
                        // For READURL each ARGUMENT child contributes its NAME and VALUE to a
                        // plain map, and a repeated NAME keeps the last VALUE. The map is stored
                        // under ARGUMENT only when at least one ARGUMENT child exists, and it then
                        // replaces any attribute that had that name.
                        Map hmReadURLArgs = new HashMap();
                        
                        NodeList ec = ele.getChildNodes();
                        int nArgs = ec.getLength();
                        boolean bArgs = false;
                        
                        for ( int ni = 0; ni < nArgs; ni++ )
                            {
                                Node elm = ec.item( ni );
                                
                                if ( isTag( elm, "ARGUMENT" ) )
                                    {
                                        bArgs = true;
                                        String sParamName = getAtt( elm, "NAME" );
                                        String sParamValue = getAtt( elm, "VALUE" );
                                        hmReadURLArgs.put( sParamName, sParamValue );
                                    }
                                    
                                    
                            }
                            
                        if ( bArgs )
                            {
                                htRC.put( "ARGUMENT", hmReadURLArgs );
                            }
                            
                    }
                else if ( sName.equals( "EXECUTECOMMAND" ) )
                    {
                        // EXECUTECOMMAND collects ARGUMENT children the same way, and also copies
                        // a DISPLAYTEXT or ERRORMESSAGE argument, in any case, to the top level
                        // under its NAME as written. Example: an ARGUMENT with NAME DisplayText
                        // and VALUE Installing gives htRC the pair DisplayText=Installing, and the
                        // same pair also appears inside the ARGUMENT map.
                        Map hmReadURLArgs = new HashMap();
                        
                        NodeList ec = ele.getChildNodes();
                        int nArgs = ec.getLength();
                        boolean bArgs = false;
                        
                        for ( int ni = 0; ni < nArgs; ni++ )
                            {
                                Node elm = ec.item( ni );
                                
                                if ( isTag( elm, "ARGUMENT" ) )
                                    {
                                        bArgs = true;
                                        String sParamName = getAtt( elm, "NAME" );
                                        String sParamValue = getAtt( elm, "VALUE" );
                                        if(sParamName.equalsIgnoreCase("DISPLAYTEXT"))
                                            {
                                                htRC.put(sParamName,sParamValue);
                                            }
                                        if(sParamName.equalsIgnoreCase("ERRORMESSAGE"))
                                            {
                                                htRC.put(sParamName,sParamValue);
                                            }
                                        hmReadURLArgs.put( sParamName, sParamValue );
                                    }
                                    
                                    
                            }
                            
                        if ( bArgs )
                            {
                                htRC.put( "ARGUMENT", hmReadURLArgs );
                            }
                            
                    }

                 else if ( sName.equals( "DEPLOYPORTLET" ) )
                    {
                        // The $$$DeployPortletParams map is stored before it is filled and even
                        // when it stays empty; htRC holds the same map object, so entries added
                        // below appear there. Each ARGUMENT whose NAME and VALUE pass goodString
                        // becomes a map of NAME, VALUE and PORTLETTAG keyed by its NAME; other
                        // arguments are dropped.
                        HashMap hmDeployParams = new HashMap();
                        htRC.put( "$$$DeployPortletParams", hmDeployParams );
                        NodeList ec = ele.getChildNodes();
                        int nArgs = ec.getLength();
                        
                        for ( int ni = 0; ni < nArgs; ni++ )
                            {
                                Node elm = ec.item( ni );
                                
                                if ( isTag( elm, "ARGUMENT" ) )
                                    {
                                        String sParamName = getAtt( elm, "NAME" );
                                        String sParamValue = getAtt( elm, "VALUE" );
                                        String sPortletTag = getAtt( elm,"PORTLETTAG");
                                        HashMap hmAttributes = new HashMap();
                                        
                                        if ( ftUtil.goodString( sParamName ) && ftUtil.goodString( sParamValue ) )
                                            {
                                                hmAttributes.put( "NAME", sParamName );
                                                hmAttributes.put( "VALUE", sParamValue );
                                                hmAttributes.put("PORTLETTAG",sPortletTag);
                                                hmDeployParams.put( sParamName, hmAttributes );
                                                
                                            }
                                            
                                            
                                    }
                                    
                            }
                    }

                else if ( sName.equals( "DEPLOY" ) )
                    {
                        // DEPLOY works like DEPLOYPORTLET under $$$DeployParams, but each kept
                        // argument carries SERVLETS and FILTERS passed through safeString instead
                        // of PORTLETTAG. A repeated NAME replaces the earlier argument's map.
                        HashMap hmDeployParams = new HashMap();
                        htRC.put( "$$$DeployParams", hmDeployParams );
                        NodeList ec = ele.getChildNodes();
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node elm = ec.item( ni );
                                
                                if ( isTag( elm, "ARGUMENT" ) )
                                    {
                                        String sParamName = getAtt( elm, "NAME" );
                                        String sParamValue = getAtt( elm, "VALUE" );
                                        String sServlets = getAtt( elm, "SERVLETS" );
                                        String sFilters = getAtt( elm, "FILTERS" );
                                        HashMap hmAttributes = new HashMap();
                                        
                                        if ( ftUtil.goodString( sParamName ) && ftUtil.goodString( sParamValue ) )
                                            {
                                                hmAttributes.put( "NAME", sParamName );
                                                hmAttributes.put( "VALUE", sParamValue );
                                                hmAttributes.put( "SERVLETS", ftUtil.safeString( sServlets ) );
                                                hmAttributes.put( "FILTERS", ftUtil.safeString( sFilters ) );
                                                hmDeployParams.put( sParamName, hmAttributes );
                                                
                                            }
                                            
                                            
                                    }
                                    
                            }
                    }
                    
                // Appended last, so sbName holds just this element's tag name when the caller
                // passes a fresh buffer, as both callers here do.
                sbName.append( sName );
                return htRC;
            }
            
        /**
         * Builds an action set from the element children of eParent in document order, adding to
         * ias when one is given or to a new set otherwise. ADDACTIONLIST copies the actions of a
         * named list already in m_htActionLists, DIALOG children are skipped, IFINSTALLED,
         * IFNOTINSTALLED and IF carry nested sets in their parameters, REMOVEACTION removes by
         * NAME, and every other element is added only if validateParameters accepts it. An empty
         * result is returned as null, so callers treat null as no actions.
         */
        protected CSInstallActionSet getActions( Node eParent, boolean bAllowInclude, CSInstallActionSet ias )
            {
        	
        		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
                    
                NodeList ec = eParent.getChildNodes();
                
                if ( ias == null )
                    {
                        ias = new CSInstallActionSet();
                    }
                    
                // The set is registered with the manager before any child is processed. Nested
                // getActions and getIfActions calls register their own sets in turn, so after a
                // nested block the manager holds the inner set.
                m_actionManager.setDialogActionList( ias );
                
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node ele = ec.item( ni );
                                
                                // Includes are honoured only when bAllowInclude is true; otherwise
                                // ADDACTIONLIST falls through to the last branch and is validated
                                // like any other action. The lookup sees only lists already
                                // stored, so during loadActionLists an ACTIONLIST can include
                                // lists that appear before it in the document but not those after
                                // it.
                                if ( isTag( ele, "ADDACTIONLIST" ) && bAllowInclude )
                                    {
                                        String sName = getAtt( ele, "NAME" );
                                        if (m_actionManager.getConfig().isDebugOn())
                                        	log.debug(classID + "getActions called for:  " + sName);
                                        CSInstallActionSet iasToAdd = ( CSInstallActionSet ) m_htActionLists.get( sName );
                                        
                                        if ( iasToAdd != null )
                                            {
                                                // Each included action is appended at the current
                                                // position, so actions written before and after the
                                                // ADDACTIONLIST keep their places around the
                                                // included block.
                                                int nCount = iasToAdd.getActionCount();
                                                
                                                for ( int nx = 0; nx < nCount; nx++ )
                                                    {
                                                        ias.addAction( iasToAdd.getName( nx ), iasToAdd.getParameters( nx ) );
                                                    }
                                                    
                                            }
                                       else
                                        if (m_actionManager.getConfig().isDebugOn())
                                        	log.debug(classID + "getActions:  The ActionList: " + sName + " was either empty, or does not exist.");
                                         
                                    }
                                    
                                else if ( isTag( ele, "DIALOG" ) )
                                    {
                                        // Don't recurse here.
                                    }
                                else if ( ele != null && ele.getNodeType() == Node.ELEMENT_NODE )
                                    {
                                        StringBuffer sbActionName = new StringBuffer();
                                        Hashtable htArgs = collectActionInfo( ele, sbActionName );
                                        String sType = sbActionName.toString();
                                        
                                  // Conditional blocks keep their children as a nested set under
                                  // $$$InternalActionSetParam, built with the same include
                                  // setting, and are added without a validateParameters check.
                                  if(("IFINSTALLED").equals(sType) || ("IFNOTINSTALLED").equals(sType))
                                      {
                                        CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
                                        htArgs.put("$$$InternalActionSetParam",iasChildren);
                                        ias.addAction(sType, htArgs);

                                      }
                                 else if(("IF").equals(sType))
                                     {
                                       // getIfActions fills htArgs with the THEN and ELSE sets and
                                       // its return value is not used here. The IF action keeps
                                       // its own attributes, such as its condition, from
                                       // collectActionInfo.
                                       getIfActions(ele, bAllowInclude, null,htArgs);
                                         ias.addAction(sType, htArgs);
                                     }
                                    else if ("REMOVEACTION".equals(sType))
                        			{
                        				// REMOVEACTION adds nothing itself; it calls removeAction
                        				// with its NAME on the set as built so far, so its effect
                        				// depends on which actions come before it, including those
                        				// copied in by ADDACTIONLIST or passed in through ias.
                        				ias.removeAction(getAtt(ele, "NAME"));
                        			} 
                                        
                                        else if ( m_actionManager.validateParameters( sType, htArgs ) )
                                            {
                                                // Actions the manager rejects never reach this point
                                                // and are dropped here without a log entry.
                                                ias.addAction( sType, htArgs );
                                            }
                                            
                                    }
                                    
                            }
                            
                    }
                    
                // Collapses an empty set to null, including a set passed in through ias that ended
                // with no actions.
                if ( ( ias != null ) && ( ias.getActionCount() == 0 ) )
                    {
                        ias = null;
                    }
                    
                return ias;
            }

/**
 * Scans an IF element for THEN and ELSE children and stores the action set built from each, with
 * the same include setting, under $$$ThenActionSetParam or $$$ElseActionSetParam in htArgs; a
 * later THEN or ELSE replaces an earlier one. Other children are read only for their tag name and
 * then ignored. Nothing is added to ias itself, and getActions does not use the return value.
 */
protected CSInstallActionSet getIfActions( Node eParent, boolean bAllowInclude, CSInstallActionSet ias,Hashtable htArgs )
            {
            	NodeList ec = eParent.getChildNodes();
                    
                if ( ias == null )
                    {
                        ias = new CSInstallActionSet();
                    }
                    
                m_actionManager.setDialogActionList( ias );
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node ele = ec.item( ni );
                                    
                                 if ( isTag( ele, "DIALOG" ) )
                                    {
                                        // Don't recurse here.
                                    }
                                else if ( ele != null && ele.getNodeType() == Node.ELEMENT_NODE )
                                    {
                                        StringBuffer sbActionName = new StringBuffer();
                                        // Only the tag name matters here; the parameter table
                                        // built alongside it is discarded.
                                        collectActionInfo( ele, sbActionName );
                                        String sType = sbActionName.toString();
                                            
                                      if(("THEN").equals(sType))
                                      {
                                        CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
                                        htArgs.put("$$$ThenActionSetParam",iasChildren);
                                       }
                                else
                                if(("ELSE").equals(sType))
                                      {
                                        CSInstallActionSet iasChildren = getActions(ele, bAllowInclude, null);
                                        htArgs.put("$$$ElseActionSetParam",iasChildren);
                                      }
                                            
                                            
                                    }
                           }
                            
                    }
                    
                if ( ( ias != null ) && ( ias.getActionCount() == 0 ) )
                    {
                        ias = null;
                    }
                    
                return ias;
            }

 /**
  * Builds the action set for a patch combo entry: first the actions of each named list in
  * sActions, in the order listed, then the entry's own child actions with includes turned off.
  * Names not found in m_htActionLists contribute nothing. Example: actions=base,extra where only
  * base is stored gives base's actions followed by the COMBOBOXENTRY's own children.
  */
 protected CSInstallActionSet getPatchActions( Node eParent, String sActions )
            {
                CSInstallActionSet ias = null;
                
                // ftUtil.arguments splits the comma-separated property value; if it yields no
                // names, ias stays null here and getActions below creates the set.
                Vector vActionsToAdd = ftUtil.arguments( sActions, "," );
                int nVectorSize = vActionsToAdd.size();
                
                if ( nVectorSize > 0 )
                    {
                        for ( int ni = 0; ni < nVectorSize; ni++ )
                            {
                                String sActionToAdd = ( String ) vActionsToAdd.elementAt( ni );
                                CSInstallActionSet iasToAdd = ( CSInstallActionSet ) m_htActionLists.get( sActionToAdd );
                                
                                if ( ias == null )
                                    {
                                        ias = new CSInstallActionSet();
                                    }
                                    
                                m_actionManager.setDialogActionList( ias );
                                
                                int nCount = ( iasToAdd != null ) ? iasToAdd.getActionCount() : 0;
                                
                                for ( int nx = 0; nx < nCount; nx++ )
                                    {
                                        ias.addAction( iasToAdd.getName( nx ), iasToAdd.getParameters( nx ) );
                                    }
                                    
                            }
                            
                    }
                    
                // With bAllowInclude false an ADDACTIONLIST child of a patch entry is handled as
                // an ordinary action. The result is null when neither the named lists nor the
                // children produced any action.
                ias = getActions( eParent, false, ias );
                return ias;
            }
            
        /**
         * Counts only direct RADIOBUTTON children; preProcessDialog adds this to the dialog's
         * control count on top of the one it counts for the group itself.
         */
        protected int countRadioButtons( Node eRadioButtonGroup )
            {
                int nCount = 0;
                
                if ( ( eRadioButtonGroup != null ) && ( eRadioButtonGroup.getChildNodes() != null ) )
                    {
                        NodeList ec = eRadioButtonGroup.getChildNodes();
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
                                
                                if ( isTag( e, "RADIOBUTTON" ) )
                                    {
                                        nCount++;
                                    }
                                    
                            }
                            
                    }
                    
                return nCount;
            }
            
        /**
         * Runs before any control is added: it counts the dialog's direct child components for the
         * dialog constructor and records which text fields have a file chooser, so a TEXTFIELD
         * learns of a FILECHOOSEBUTTON written after it. Buttons are not counted, a radio group
         * counts one plus one per button, and children of IFINSTALLED, IFNOTINSTALLED or IF are
         * not visited, though the conditional element counts one. PLATFORM is not checked here.
         * Example: LABEL, TEXTFIELD, a three-button group and NEXTBUTTON give 1+1+(3+1)=6.
         */
        protected int preProcessDialog( Node eDialog, Hashtable htChooseTextFields )
            {
                int nCount = 0;
                
                if ( eDialog.getChildNodes() != null )
                    {
                        NodeList ec = eDialog.getChildNodes();
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
                                
				if ( e != null && e.getNodeType() == Node.ELEMENT_NODE )
    				{
				
                                    // Tag names not in the component table contribute nothing to
                                    // the count.
                                    Integer i = ( Integer ) m_htDialogComponents.get( e.getNodeName() );
                                    
                                    if ( i != null )
                                        {
                                            
                                            int nID = i.intValue();
                                            
                                            if ( nID == RADIOBUTTONGROUP )
                                                {
                                                    nCount += countRadioButtons( e );
                                                }
                                                
                                                
                                            if ( ( nID != NEXTBUTTON ) && ( nID != BACKBUTTON ) && ( nID != EXITBUTTON ) && ( nID != HELPBUTTON ) )  //ignore
                                                {
                                                    // Every other recognised element counts once,
                                                    // including DIALOGACTION, SETSUMMARY, VERTICALSPACE
                                                    // and the conditional elements.
                                                    nCount++;
                                                    
                                                    // Keyed by the TEXTFIELDNAME value; a second chooser
                                                    // naming the same field replaces the first entry.
                                                    if ( nID == FILECHOOSEBUTTON )
                                                        {
                                                            String sTextField = getAtt( e, "TEXTFIELDNAME" );
                                                            
                                                            if ( ftUtil.goodString( sTextField ) )
                                                                {
                                                                    htChooseTextFields.put( sTextField, e );
                                                                }
                                                                
                                                        }
                                                        
                                                }
                                                
                                        }
                                        
                                }
                                
                            }
                            
                    }
                    
                return nCount;
            }
            
        /**
         * TEXT has install variables replaced before the label text reaches the dialog.
         */
        protected void addLabel( ftJDialog dlg, Node e )
            {
                String sText 	= getAtt( e, "TEXT" );
                sText 			= m_actionManager.replaceVariables( sText );
                dlg.addLabel( sText );
            }
            
        /**
         * SETSUMMARY's TEXT, after variable substitution, goes to createSummaryScrollPaneData
         * rather than being added as a label.
         */
        protected void addSummary( ftJDialog dlg, Node e )
            {
                String sSummarySetting 	= getAtt( e, "TEXT" );
                sSummarySetting 		= m_actionManager.replaceVariables( sSummarySetting );
                dlg.createSummaryScrollPaneData(sSummarySetting );
            }
            
        protected void addHelpButton(ftJDialog dlg, Node e)
            {
            }
            
        protected void addHeader( ftJDialog dlg, Node e )
            {
                String sText 	= getAtt( e, "TEXT" );
                sText 			= m_actionManager.replaceVariables( sText );
                dlg.addHeader( sText );
            }
            
        /**
         * FILENAME is passed as written, with no variable substitution, unlike the text of labels
         * and headers.
         */
        protected void addScrollPane( ftJDialog dlg, Node e )
            {
                String sFile = getAtt( e, "FILENAME" );
                dlg.addScrollPane( sFile );
            }
            
        /**
         * ALIGN and FILENAME are passed as written. PIXELS is optional and stays -1 when absent or
         * not an integer, a parse failure being logged. Example: PIXELS="12" passes 12, while
         * PIXELS="12px" logs an error and passes -1.
         */
        protected void addImage( ftJDialog dlg, Node e )
            {
                String sFile 			= getAtt( e, "FILENAME" );
                String sAlign 			= getAtt( e, "ALIGN" );
                String sManualAlign 	= getAtt( e, "PIXELS" );
                int pixels 				= -1;
                
                if ( ftUtil.goodString( sManualAlign ) )
                    {
                        try
                            {
                                pixels = Integer.parseInt( sManualAlign );
                            }
                        catch ( Exception exception )
                            {
                                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addImage:  Exception caught parsing " + "PIXELS" + ".", exception );
                            }
                            
                    }
                    
                dlg.addImage( sFile, sAlign, pixels );
            }
            
        /**
         * Uses 40 pixels unless VALUE parses as an integer; a VALUE that does not parse is logged
         * and 40 is kept.
         */
        protected void addVerticalSpace( ftJDialog dlg, Node e )
            {
                String sNumPixels 	= getAtt( e, "VALUE" );
                int pixels 			= 40;
                
                if ( ftUtil.goodString( sNumPixels ) )
                    {
                        try
                            {
                                pixels = Integer.parseInt( sNumPixels );
                            }
                        catch ( Exception exception )
                            {
                                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addVerticalSpace:  Exception caught parsing value: ", exception );
                            }
                            
                    }
                    
                dlg.addVerticalSpace( pixels );
            }
            
        /**
         * Reads the text field's attributes, including its optional validation rules, and hands
         * them to the dialog. The validation table is filled before INITIALVALUE is substituted,
         * so its INITIALVALUE entry holds the raw text while the initial value passed separately
         * has variables replaced. Absent attributes appear as empty strings because getAtt returns
         * an empty string when nothing matches.
         */
        protected void addTextField( ftJDialog dlg, Node e, Hashtable htChooseTextFields )
            {
                String sName 									= getAtt( e, "NAME" );
                String sHashKey 								= getAtt( e, "HASHKEY" );
                String sInitialValue 							= getAtt( e, "INITIALVALUE" );
                String sVerifyPath 								= getAtt( e, "VERIFYPATH" );
                String sVerifyDoesNotContain 					= getAtt( e, "VERIFYDOESNOTCONTAIN" );
                String sVerifyDoesNotContainString 				= getAtt( e, "VERIFYDOESNOTCONTAINSTRING" );
                String sEnsureFolder 							= getAtt( e, "ENSUREFOLDER" );
                String sSpaceAllowed             				= getAtt( e, "SPACEALLOWED" );
                String sNumeric             				    = getAtt( e, "NUMERIC" );
                String sStartsWith                              = getAtt( e, "ENSURESTARTSWITH" );
                String sEndsWith                                = getAtt( e, "ENSUREENDSWITH" );
                String sVerifyLicenseFile						= getAtt( e, "VERIFYLICENSEFILE" );
                 
               Hashtable htparams = new Hashtable();
               //Populate parameters for use in validations
               htparams.put("NAME",sName);
               htparams.put("HASHKEY",sHashKey);
                htparams.put("INITIALVALUE",sInitialValue);
                htparams.put("VERIFYPATH",sVerifyPath);
                htparams.put("VERIFYDOESNOTCONTAIN",sVerifyDoesNotContain);
                htparams.put("VERIFYDOESNOTCONTAINSTRING",sVerifyDoesNotContainString);
                htparams.put("NUMERIC",sNumeric);
                htparams.put("SPACEALLOWED",sSpaceAllowed);
                htparams.put("ENSUREFOLDER",sEnsureFolder);
                htparams.put("ENSURESTARTSWITH",sStartsWith);
                htparams.put("ENSUREENDSWITH",sEndsWith);
        		htparams.put("VERIFYLICENSEFILE",sVerifyLicenseFile);

                if ( ftUtil.goodString( sInitialValue ) )
                    {
                        sInitialValue = m_actionManager.replaceVariables( sInitialValue );
                    }
                    
                boolean bValueRequired;
                if ( "true".equalsIgnoreCase( getAtt( e, "VALUEREQUIRED" ) ) )
                    {
                        bValueRequired = true;
                    }
                else
                    {
                        bValueRequired = false;
                    }
                    
                boolean bBrowserAttached;
                
                // A browse button counts as attached when preProcessDialog recorded a
                // FILECHOOSEBUTTON whose TEXTFIELDNAME equals this field's NAME exactly, case
                // included.
                if ( ( sName != null ) && ( htChooseTextFields.get( sName ) != null ) )
                    {
                        bBrowserAttached = true;
                    }
                else
                    {
                        bBrowserAttached = false;
                    }
                    
     dlg.addTextField( sName, sHashKey, sInitialValue, bValueRequired, bBrowserAttached,htparams );
            }
            
        /**
         * Works like addTextField, but INITIALVALUE is passed without variable substitution and
         * the validation table holds only VERIFYWITH, ENSURELENGTH and STRENGHT.
         */
        protected void addPasswordField( ftJDialog dlg, Node e, Hashtable htChooseTextFields )
            {
                String sName 			= getAtt( e, "NAME" );
                String sHashKey 		= getAtt( e, "HASHKEY" );
                String sInitialValue 	= getAtt( e, "INITIALVALUE" );
                String sVerifyWith		= getAtt( e, "VERIFYWITH" );
                String sEnsureLength	= getAtt( e, "ENSURELENGTH" );
                String sPasswordStrength	= getAtt( e, "STRENGHT" );
                 Hashtable htparams = new Hashtable();
                //Populate parameters for use in validations
                htparams.put("VERIFYWITH",sVerifyWith);
                htparams.put("ENSURELENGTH",sEnsureLength);
                htparams.put("STRENGHT",sPasswordStrength);

                boolean bValueRequired;
                if ( "true".equalsIgnoreCase( getAtt( e, "VALUEREQUIRED" ) ) )
                    {
                        bValueRequired = true;
                    }
                else
                    {
                        bValueRequired = false;
                    }
                    
                boolean bBrowserAttached;
                
                if ( ( sName != null ) && ( htChooseTextFields.get( sName ) != null ) )
                    {
                        bBrowserAttached = true;
                    }
                else
                    {
                        bBrowserAttached = false;
                    }
                    
                dlg.addPasswordField( sName, sHashKey, sInitialValue, bValueRequired, bBrowserAttached,htparams );
            }
            
        /**
         * Fills three parallel vectors, display text, HASHVALUE and action set, with one element
         * per added entry, and returns the index to preselect or -1. A PATCH entry reads a
         * properties file and is added through checkPatchComboPlatform; an entry with any other
         * TYPE passing goodString is skipped; an entry whose TYPE fails goodString is added
         * through checkNonPatchComboPlatform while m_bNonPatchInstall is true. nComboBoxEntry
         * counts every COMBOBOXENTRY seen, skipped ones included, so it can differ from the vector
         * position.
         */
        protected int getComboBoxEntries( Node eComboBox, Vector vComboBoxEntries, Vector vComboBoxEntriesValues, Vector vComboBoxEntryActions )
            {
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

                int nSelected = -1;
                    
                // Set as soon as a PATCH entry is seen, whether or not its file exists;
                // checkNonPatchComboPlatform then subtracts one from a later selected index.
                boolean bFoundPathInstallTag = false;
                NodeList ec = eComboBox.getChildNodes();
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                        int nComboBoxEntry = -1;
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
                                    
                                if ( isTag( e, "COMBOBOXENTRY" ) )
                                    {
                                        nComboBoxEntry++;
                                        String sType = getAtt( e, "TYPE" );

                                if(ftUtil.goodString(sType))
                                    {
                                        if(sType.equalsIgnoreCase("PATCH"))
                                    {
                                        bFoundPathInstallTag = true;
                                        String sFile = getAtt( e, "FILENAME" );
                                        if ( ftUtil.goodString( sFile ) )
                                            {
                                                sFile = m_actionManager.replaceVariables( sFile );


                                                // Backslashes become slashes so that the file name
                                                // can be cut at the last slash when the file is
                                                // copied further down.
                                                sFile = sFile.replace('\\','/');

                                                // A patch entry whose FILENAME is empty or names no
                                                // existing file adds nothing and leaves
                                                // m_bNonPatchInstall unchanged.
                                                if(ftUtil.fileExists(sFile))
                                                    {
                                                        // Cleared before the file is read, so even a patch
                                                        // file that then fails to load or lacks a property
                                                        // stops entries without a TYPE from being added from
                                                        // here on.
                                                        m_bNonPatchInstall = false;
                                                        
                                                        try
                                                            {
                                                                FileInputStream fis = new FileInputStream(sFile);
                                                                
                                                                Properties props = new Properties();
                                                                // The stream is closed in finally so a load failure
                                                                // does not leave it open; the exception still
                                                                // reaches the outer catch and is logged there.
                                                                try
                                                                    {
                                                                        props.load(fis);
                                                                    }
                                                                finally
                                                                    {
                                                                        fis.close();
                                                                    }
                                                            
                                                                String sName = props.getProperty("name");
                                                                String sVersion = props.getProperty("version");
                                                                String sActions = props.getProperty("actions");
                                                                
                                                                // All three properties must be present: version is
                                                                // appended to the entry's display text and actions
                                                                // names the action lists to run.
                                                                if(ftUtil.goodString(sName)&&ftUtil.goodString(sVersion)&&ftUtil.goodString(sActions))
                                                                    {
									// The selection is decided here from whether
									// checkPatchComboPlatform added anything, since that method
									// returns no index; an entry filtered out by PLATFORM cannot
									// become selected. Example: entry A without a TYPE, then a
									// selected PATCH entry that is added: nComboBoxEntry is 1, the
									// vector grows from 1 to 2, and index 1 is selected.
									int nEntriesBefore = vComboBoxEntries.size();
									checkPatchComboPlatform(e,vComboBoxEntries, vComboBoxEntriesValues, nSelected, vComboBoxEntryActions,sName, sVersion , sActions, nComboBoxEntry);
									if ( vComboBoxEntries.size() > nEntriesBefore && "true".equalsIgnoreCase( getAtt( e, "SELECTED" ) ) )
									    {
									        nSelected = nComboBoxEntry;
									    }

                                                                        // keep a copy of the patch file in the log directory
                                                                        int nLastSlash = sFile.lastIndexOf("/");
                                                                        // sFileName keeps the leading slash, so for
                                                                        // C:/tmp/p1.properties it is /p1.properties and
                                                                        // sDest is Variables.$LOGDIR/p1.properties before
                                                                        // replaceVariables is applied. The copy is made
                                                                        // whether or not the entry passed the platform
                                                                        // check.
                                                                        String sFileName =  sFile.substring( nLastSlash,sFile.length());
                                                                        String sDest =  "Variables.$LOGDIR" + sFileName;
                                                                        sDest = m_actionManager.replaceVariables(sDest);
                                                                        FileCopy.copy(new File(sFile),new File(sDest));
                                                                    }
                                                                else
                                                                log.error(classID + "getComboBoxEntries:  Invalid patch file:  Missing name, version, or actions.");
                                                            }
                                                        catch(Exception exception)
                                                            {
                                                                log.error(classID + "getComboBoxEntries: Exception caught: ", exception );
                                                            }
                                                            
                                                        
                                                    }
                                            }
                                    }
                                
                                    }
                            else
                                {
                                
                                     // Entries without a TYPE are added only until an existing
                                     // patch file has been found, in this or an earlier combo box;
                                     // those written before the patch entry have already been
                                     // added and stay.
                                     if ( m_bNonPatchInstall )
                                        {
        try
            {
                // The returned index replaces nSelected, so a later selected entry overrides an
                // earlier one.
                nSelected = checkNonPatchComboPlatform( e, vComboBoxEntries, vComboBoxEntriesValues,
                                                    nSelected, bFoundPathInstallTag, nComboBoxEntry,vComboBoxEntryActions );
                                    
                            }
                        catch ( Exception ex )
                            {
                                log
                                .error(classID + "getComboBoxEntries : Exception caught: ", ex );
                            }
                        }
                }// if not patch
                                    
                            }

		      }
                            
                    }
                    
                return nSelected;
            }
            
	// Adds the entry once for each listed PLATFORM that matches, or unconditionally when no PLATFORM is given.

      protected int checkNonPatchComboPlatform( Node e, Vector vComboBoxEntries, Vector vComboBoxEntriesValues, int nSelected, boolean bFoundPathInstallTag, int nComboBoxEntry, Vector vComboBoxEntryActions )
            {
                // Adds a non-patch entry's TEXT with variables replaced, its HASHVALUE and its
                // child action set, with includes allowed, to the three vectors so that they stay
                // the same length, and returns the updated selection. When SELECTED is true the
                // index is nComboBoxEntry, less one if a PATCH entry was seen earlier. Example: a
                // PATCH entry with a missing file, then A, then B selected: B's nComboBoxEntry is
                // 2 and the index returned is 1, B's position in [A, B].
                String comboPlatform = "";
                String[] platformArrString = null;
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

                try
                    {

                        comboPlatform = getAtt( e, "PLATFORM" );
                        platformArrString = comboPlatform.split(",");											
                        if (comboPlatform != null && comboPlatform != "")
                            {
                                for (int iLoop=0; (iLoop < platformArrString.length); iLoop++)
                                    {
                                        if (CSSetupEngine.runMethodForPlatform(platformArrString[iLoop]))
                                            {													 
												
                                                vComboBoxEntries.addElement( m_actionManager
                                                                             .replaceVariables( getAtt( e,
                                                                                                        "TEXT" ) ) );
												
                                                vComboBoxEntriesValues.addElement( getAtt( e,
                                                                                           "HASHVALUE" ) );
												
                                                String sSelected = getAtt( e, "SELECTED" );
												
                                                if ( "true".equalsIgnoreCase( sSelected ) )
                                                    {
                                                        nSelected = bFoundPathInstallTag
                                                            ? nComboBoxEntry - 1
                                                            : nComboBoxEntry;
                                                    }
                                                // getActions is called once per matching platform,
                                                // so each added copy of the entry gets its own
                                                // action set.
                                                CSInstallActionSet ias = getActions( e, true, null );
                                                vComboBoxEntryActions.addElement(ias);
												
                                            }
											
                                    }

                            } 
                        else 
                            {	
                                vComboBoxEntries.addElement( m_actionManager
                                                             .replaceVariables( getAtt( e,
                                                                                        "TEXT" ) ) );


                                vComboBoxEntriesValues.addElement( getAtt( e,
                                                                           "HASHVALUE" ) );

                                String sSelected = getAtt( e, "SELECTED" );
                                if ( "true".equalsIgnoreCase( sSelected ) )
                                    {
                                        nSelected = bFoundPathInstallTag
                                            ? nComboBoxEntry - 1
                                            : nComboBoxEntry;
                                    }

                                CSInstallActionSet ias = getActions( e, true, null );
                                vComboBoxEntryActions.addElement(ias);
                            }                                    
					
                    }
                catch ( Exception ex )
                    {
                        log
                            .error(classID + "checkNonPatchComboPlatform : Exception caught: ", ex );
                    }
                // Returned unchanged when SELECTED is not true or an exception stopped the work;
                // exceptions are logged here and not passed to the caller.
                return nSelected;
            }
		
      /**
       * Adds a patch entry the same way as checkNonPatchComboPlatform, except that the display
       * text is TEXT plus a space and the patch version before variable substitution, and the
       * action set comes from getPatchActions with the patch's actions property. Example:
       * TEXT="Apply patch" with version 2.1 shows Apply patch 2.1. The method returns nothing, so
       * getComboBoxEntries works out the selected index from the vector sizes.
       */
      protected void checkPatchComboPlatform( Node e, Vector vComboBoxEntries, Vector vComboBoxEntriesValues, int nSelected,  Vector vComboBoxEntryActions, String sName, String sVersion , String sActions, int nComboBoxEntry )
            {
                String comboPlatform = "";
                String[] platformArrString = null;
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

                try
                    {
                        comboPlatform = getAtt( e, "PLATFORM" );
                        platformArrString = comboPlatform.split(",");											
		if (comboPlatform != null && comboPlatform != "")
                            {
                                for (int iLoop=0; (iLoop < platformArrString.length); iLoop++)
                                    {
                                        if (CSSetupEngine.runMethodForPlatform(platformArrString[iLoop]))
                                            {													 
                                                String sTextToDisplay = getAtt( e, "TEXT" ) +" "+sVersion;
                                                vComboBoxEntries.addElement( m_actionManager
                                                                             .replaceVariables( sTextToDisplay ) );
                                                vComboBoxEntriesValues.addElement( getAtt( e,
                                                                                           "HASHVALUE" ) );

                                                String sSelected = getAtt( e, "SELECTED" );

                                                if ( "true".equalsIgnoreCase( sSelected ) )
                                                    {
                                                        nSelected = nComboBoxEntry;
                                                    }
                                                // getPatchActions is called once per matching
                                                // platform, so each added copy has its own set.
                                                CSInstallActionSet ias = getPatchActions( e, sActions );
                                                vComboBoxEntryActions.addElement(ias);
                                            } // Patch Platform Ended here
                                    } // platform for loop
                            } // end patch Platform If 
                        else            
                            {
                                String sTextToDisplay = getAtt( e, "TEXT" ) +" "+sVersion;
                                vComboBoxEntries.addElement( m_actionManager
                                                             .replaceVariables( sTextToDisplay ) );


                                vComboBoxEntriesValues.addElement( getAtt( e,
                                                                           "HASHVALUE" ) );

                                String sSelected = getAtt( e, "SELECTED" );
                                if ( "true".equalsIgnoreCase( sSelected ) )
                                    {
                                        nSelected = nComboBoxEntry;
                                    }
                                
                                CSInstallActionSet ias = getPatchActions( e, sActions );
                                vComboBoxEntryActions.addElement(ias);
                            }
			
                    }
                catch ( Exception ex )
                    {
                        log
                            .error(classID + "checkPatchComboPlatform : Exception caught: ", ex );
                    }
            }
						
        /**
         * getComboBoxEntries fills the three vectors in step, so index i in each belongs to the
         * same entry; the dialog receives them with the preselected index, -1 when none.
         */
        protected void addComboBox( ftJDialog dlg, Node e )
            {
                Vector vComboBoxEntries = new Vector();
                Vector vHashValues 		= new Vector();
                Vector vActions 		= new Vector();

                String sHashKey 						= getAtt( e, "HASHKEY" );
                int nSelectedObject 					= getComboBoxEntries( e, vComboBoxEntries, vHashValues, vActions );
                dlg.addComboBox( sHashKey, vComboBoxEntries, vHashValues, vActions, nSelectedObject );
            }
            
        /**
         * The box is unchecked and enabled unless SELECTED is true or ENABLED is false. Its child
         * elements become its action set, which is null when there are none.
         */
        protected void addCheckBox( ftJDialog dlg, Node e )
            {
                String sText 	= getAtt( e, "TEXT" );
                String sHashKey	= getAtt( e, "HASHKEY" );
                boolean bSelected = false;
                boolean bEnabled = true;
                sText 			= m_actionManager.replaceVariables( sText );
                
                if ( "true".equalsIgnoreCase( getAtt( e, "SELECTED" ) ) )
                    {
                        bSelected = true;
                    }
                    
                if ( "false".equalsIgnoreCase( getAtt( e, "ENABLED" ) ) )
                    {
                        bEnabled = false;
                    }
                    
                CSInstallActionSet ias = getActions( e, true, null );
                dlg.addCheckBox( sText, sHashKey, ias, bSelected, bEnabled );              
            }
            
        /**
         * Works only on an ftJDynamicProductDialog and for a SUBCOMPONENTNAME stored by
         * loadSubcomponentIdentBlocks; otherwise it logs an error and adds nothing. A subcomponent
         * found in the installed list is shown checked and disabled, overriding SELECTED and
         * ENABLED; otherwise those attributes apply as for an ordinary checkbox.
         */
        protected void addSubComponentCheckBox( ftJDialog dlg, Node e )
            {
                if ( dlg instanceof ftJDynamicProductDialog )
                    {
                        String sText = getAtt( e, "TEXT" );
                        String sHashKey = getAtt( e, "HASHKEY" );
                        String sEnabled = getAtt( e, "ENABLED" );
                        String sSubComponentName = getAtt( e, "SUBCOMPONENTNAME" );
                        String sExternalName = getAtt( e, "EXTERNALNAME" );
                        String sSelected = getAtt( e, "SELECTED" );
                        boolean bSelected = false;
                        boolean bEnabled = true;
                        sText = m_actionManager.replaceVariables( sText );
                        // The lookup uses SUBCOMPONENTNAME as written, so it must equal the stored
                        // name exactly, case included.
                        ProductID pid = ( ProductID ) m_htSubcomponentIdentBlocks.get( sSubComponentName );
                    
                        if ( pid != null )
                            {
                                bSelected = m_DependencyManager.productInInstalledList( pid.getProduct(),"" );
                    
                        if ( bSelected )
                            {
                                bEnabled = false;
                            }
                        else
                            {
                                if ( "true".equalsIgnoreCase( getAtt( e, "SELECTED" ) ) )
                                    {
                                        bSelected = true;
                                    }
                            
                                if ( "false".equalsIgnoreCase( sEnabled ) )
                                    {
                                        bEnabled = false;
                                    }
                            }

                        CSInstallActionSet ias = getActions( e, true, null );
                    
                        ftJDynamicProductDialog pd = ( ftJDynamicProductDialog ) dlg;
                        pd.addSubComponentCheckBox( sText, sHashKey, ias, pid, bSelected, bEnabled );
                    }
            else
                {
                
                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addSubComponentCheckBox:  Cannot find subcomponent for ftJDynamicProductDialog: " + sSubComponentName );
                }
            }
        else
            {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addSubComponentCheckBox: SubComponentCheckBox can only be used with ftJDynamicProductDialog.");
            }
            }
            
        /**
         * A DIALOGACTION with no accepted child actions adds nothing, because getActions returns
         * null for an empty set.
         */
        protected void addDialogAction( ftJDialog dlg, Node e )
            {
                CSInstallActionSet ias = getActions( e, true, null );
                
                if ( ias != null )
                    {
                        dlg.addDialogAction( ias );
                    }
                    
            }
            
        /**
         * Fills four parallel collections, one entry per direct RADIOBUTTON child in order: TEXT
         * with variables replaced, HASHVALUE, whether VALUEREQUIRED is true, and the child action
         * set, which may be null. Returns the position of the last button marked SELECTED, or -1
         * when none is. Example: buttons A, B selected, C selected give 2.
         */
        protected Integer getRadioButtons( Node eRadioButtonGroup, Collection cRadioButtons, Collection cRadioButtonHashValues, Collection cButtonValueRequired, Collection cRadioButtonActions )
            {
                
                Integer iSelectedIndex = new Integer( -1 );
                NodeList ec = eRadioButtonGroup.getChildNodes();
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                        int nbutton = -1;
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
                                    
                                if ( isTag( e, "RADIOBUTTON" ) )
                                    {
                                        nbutton++;
                                        cRadioButtons.add( m_actionManager.replaceVariables( getAtt( e, "TEXT" ) ) );
                                        cRadioButtonHashValues.add( getAtt( e, "HASHVALUE" ) );
                                            
                                     if ( "true".equalsIgnoreCase( getAtt( e, "SELECTED" ) ) )
                                        {
                                            iSelectedIndex = new Integer( nbutton );
                                        }
       
                        if ( "true".equalsIgnoreCase( getAtt( e, "VALUEREQUIRED" ) ) )
                            {
                                cButtonValueRequired.add( Boolean.TRUE );
                            }
                        else
                            {
                                cButtonValueRequired.add( Boolean.FALSE );
                            }

                        cRadioButtonActions.add( getActions( e, true, null ) );
                        }

                    }

                    }

                return iSelectedIndex;
            }
            
        protected void addRadioButtonGroup( ftJDialog dlg, Node e )
            {
                String sHashKey = getAtt( e, "HASHKEY" );
                boolean bValueRequired;
                if ( "true".equalsIgnoreCase( getAtt( e, "VALUEREQUIRED" ) ) )
                    {
                        bValueRequired = true;
                    }
                else
                    {
                        bValueRequired = false;
                    }
                    
                Collection cRadioButtons = new ArrayList();
                Collection cRadioButtonHashValues = new ArrayList();
                Collection cRadioButtonActions = new ArrayList();
                Collection cButtonValueRequired = new ArrayList();
                
                Integer iSelectedIndex 	= getRadioButtons( e, cRadioButtons, cRadioButtonHashValues, cButtonValueRequired, cRadioButtonActions );
                // The group's own VALUEREQUIRED and each button's flag are passed separately, and
                // the last argument is the literal false.
                dlg.addRadioButtonGroup( sHashKey, bValueRequired, cRadioButtons, cRadioButtonHashValues, cRadioButtonActions, cButtonValueRequired, iSelectedIndex, false );
            }
            
        /**
         * The texts are passed as written: the OK label comes from DIALOGOKBUTTONTEXT while the
         * cancel label comes from CANCELBUTTONTEXT. Only DIRECTORIESONLY equal to true, in any
         * case, limits the chooser to folders.
         */
        protected void addFileChooseButton( ftJDialog dlg, Node e )
            {
                String sText 					= getAtt( e, "TEXT" );
                String sTextFieldName 			= getAtt( e, "TEXTFIELDNAME" );
                String sDialogTitle 			= getAtt( e, "DIALOGTITLE" );
                String sDialogOkButtonText 		= getAtt( e, "DIALOGOKBUTTONTEXT" );
                String sDialogCancelButtonText	= getAtt( e, "CANCELBUTTONTEXT" );
                
                boolean bDirectoriesOnly;
                if ( "true".equalsIgnoreCase( getAtt( e, "DIRECTORIESONLY" ) ) )
                    {
                        bDirectoriesOnly = true;
                    }
                else
                    {
                        bDirectoriesOnly = false;
                    }
                    
                dlg.addFileChooseButton( sText, sTextFieldName, sDialogTitle, sDialogOkButtonText, sDialogCancelButtonText, bDirectoriesOnly );
            }
            
        /**
         * Buttons stay visible unless VISIBLE is false, and an absent TEXT reaches the dialog as
         * an empty string. An nType other than the back, next or exit IDs does nothing, so a
         * HELPBUTTON sent here would be ignored.
         */
        protected void modifyControlButton( ftJDialog dlg, Node e, int nType )
            {
                String sText = getAtt( e, "TEXT" );
                boolean bVisible;
                if ( "false".equalsIgnoreCase( getAtt( e, "VISIBLE" ) ) )
                    {
                        bVisible = false;
                    }
                else
                    {
                        bVisible = true;
                    }
                    
                if ( nType == BACKBUTTON )
                    {
                        dlg.setBackButton( sText, bVisible );
                    }
                else if ( nType == NEXTBUTTON )
                    {
                        dlg.setNextButton( sText, bVisible );
                    }
                else if ( nType == EXITBUTTON )
                    {
                        dlg.setExitButton( sText, bVisible );
                    }
                    
            }
            
        /**
         * Adds a control to dlg for each recognised direct child of eDialog in document order,
         * skipping any whose PLATFORM check fails. Conditional elements recurse into this method
         * or collectDialogIfSubcomponents with the same dialog, so their children are added in
         * place. Tags not in the component table are skipped silently, while a THEN or ELSE found
         * here reaches the default branch and is logged.
         */
        protected void collectDialogSubcomponents( Node eDialog, ftJDialog dlg, Hashtable htChooseTextFields )
            {
                NodeList ec = eDialog.getChildNodes();
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
				if ( e != null && e.getNodeType() == Node.ELEMENT_NODE )
    				{
                                	Integer i = ( Integer ) m_htDialogComponents.get( e.getNodeName() );
                                
                                	if ( i != null )
                                    {
                                        
                                        int nID = i.intValue();
				        // An absent PLATFORM reaches runMethodForPlatform as an empty string.
				        String sPlatform = getAtt( e, "PLATFORM" );
					if(CSSetupEngine.runMethodForPlatform(sPlatform))
					{
                                        switch ( nID )
                                            {
                                                case LABEL:
                                                    addLabel( dlg, e );
                                                    break;
                                                case TEXTFIELD:
                                                    addTextField( dlg, e, htChooseTextFields );
                                                    break;
                                                case COMBOBOX:
                                                    addComboBox( dlg, e );
                                                    break;
                                                case CHECKBOX:
                                                    addCheckBox( dlg, e );
                                                    break;
                                                case RADIOBUTTONGROUP:
                                                    addRadioButtonGroup( dlg, e );
                                                    break;
                                                case FILECHOOSEBUTTON:
                                                    addFileChooseButton( dlg, e );
                                                    break;
                                                case BACKBUTTON:
                                                case NEXTBUTTON:
                                                case EXITBUTTON:
                                                    modifyControlButton( dlg, e, nID );
                                                    break;
                                                case VERTICALSPACE:
                                                    addVerticalSpace( dlg, e );
                                                    break;
                                                case HEADER:
                                                    addHeader( dlg, e );
                                                    break;
                                                case SCROLLPANE:
                                                    addScrollPane( dlg, e );
                                                    break;
                                                case IMAGE:
                                                    addImage( dlg, e );
                                                    break;
                                                case PASSWORDFIELD:
                                                    addPasswordField( dlg, e, htChooseTextFields );
                                                    break;
                                                case DIALOGACTION:
                                                    addDialogAction( dlg, e );
                                                    break;
                                                case SUBCOMPONENTCHECKBOX:
                                                    addSubComponentCheckBox( dlg, e );
                                                    break;
                                                case IFNOTINSTALLED:
                                                case IFINSTALLED:
                                                    // Marks the dialog as having conditional content
                                                    // before the condition is evaluated, whether or not
                                                    // any child ends up added.
                                                    dlg.setDynamic();


                                                    String sProduct = getAtt( e, "PRODUCTNAME" );
                                                    String sVersion = getAtt( e, "VERSION" );
                                                    sVersion = m_actionManager.replaceVariables( sVersion);
                                                        
                                                    // With no PRODUCTNAME the block is skipped entirely,
                                                    // for IFINSTALLED and IFNOTINSTALLED alike.
                                                    if ( ftUtil.goodString( sProduct ) )
                                                        {
                                                            boolean bIncludePending = true;
                                                            boolean bIncludeJustPending = false;

                                                            String sIncludePending = getAtt( e, "INCLUDEPENDING" );
                                                            String sIncludeJustPending = getAtt( e, "INCLUDEJUSTPENDING" );
                                                            if ( "false".equalsIgnoreCase( sIncludePending ) )
                                                                bIncludePending = false;
                                                            if ( "true".equalsIgnoreCase( sIncludeJustPending ) )
                                                                bIncludeJustPending = true;

                                                            // By default a product counts if it is in the
                                                            // installed list or in the queued product or
                                                            // subcomponent lists. INCLUDEJUSTPENDING true limits
                                                            // this to the queued lists; INCLUDEPENDING false
                                                            // limits it to the installed list, and
                                                            // INCLUDEJUSTPENDING is then ignored. Example:
                                                            // IFNOTINSTALLED for a product that is only queued,
                                                            // with default flags, gives true, which becomes
                                                            // false after negation, so its children are skipped.
                                                            boolean bDoIt;
                                                            if ( bIncludePending)
                                                                {
                                                                    if(bIncludeJustPending)
                                                                         bDoIt = m_DependencyManager.productInQueuedList( sProduct, sVersion ) || 
                                                                             m_DependencyManager.subcomponentInQueuedList( sProduct, sVersion );

                                                                    else
                                                                         bDoIt = m_DependencyManager.productInInstalledList( sProduct, sVersion ) ||
                                                                                  m_DependencyManager.productInQueuedList( sProduct, sVersion ) ||
                                                                                  m_DependencyManager.subcomponentInQueuedList( sProduct, sVersion );                                                                        

                                                                }
                                                            else
                                                                bDoIt = m_DependencyManager.productInInstalledList( sProduct, sVersion );

                                                            if ( nID == IFNOTINSTALLED )
                                                                {
                                                                    bDoIt = !bDoIt;
                                                                }

                                                            if ( bDoIt )
                                                                {
                                                                    // Recursion adds the block's children to the same
                                                                    // dialog; preProcessDialog did not count them.
                                                                    collectDialogSubcomponents( e, dlg, htChooseTextFields );
                                                                }
                                                        }

                                                    break;
                                                 case IF:
                                                    dlg.setDynamic();
                                                    // COND has variables replaced before CSSetup checks
                                                    // it; an invalid condition adds nothing and is
                                                    // logged, and a valid one picks THEN or ELSE through
                                                    // doThen.
                                                    String sCondition = getAtt(e, "COND");
                                                    sCondition =  m_actionManager.replaceVariables( sCondition);
                                                    if(CSSetup.verifyConditional(sCondition))
                                                        {
                                                              boolean bDoThen = CSSetup.doThen(sCondition);
                                                              collectDialogIfSubcomponents(e, dlg, htChooseTextFields, bDoThen);
                                                         }
                                                    else
                                                        {
                                                            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "collectDialogSubcomponents: " + "Error in IF statement: "+ "Conditional is invalid: " + " for condition: " + sCondition);
                                                        }

                                                        break;
                                                case SETSUMMARY:
                                                    addSummary(dlg,e);
                                                    break;
                                                case HELPBUTTON:
                                                    addHelpButton(dlg,e);
                                                    break;
                                                default:
                                                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "collectDialogSubcomponents():  Unrecognized dialog component: " + i.toString() );
                                                    break;
                                            }


					}
                                    }
                                    
                            }
				} 
                    }
                    
            }

        /**
         * Walks the children of an IF element and passes the contents of each THEN child when
         * bDoThen is true, or of each ELSE child otherwise, to collectDialogSubcomponents. Several
         * THEN or ELSE children are all used, and each one's own PLATFORM is checked first. Any
         * other recognised component directly under IF is logged and not added; unrecognised tags
         * are skipped.
         */
        protected void collectDialogIfSubcomponents( Node eDialog, ftJDialog dlg, Hashtable htChooseTextFields,boolean bDoThen )
            {
                NodeList ec = eDialog.getChildNodes();
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node e = ec.item( ni );
				if ( e != null && e.getNodeType() == Node.ELEMENT_NODE )
    				{
                                	Integer i = ( Integer ) m_htDialogComponents.get( e.getNodeName() );
                                
                                if ( i != null )
                                    {
                                        int nID = i.intValue();                                        
										String sPlatform = getAtt( e, "PLATFORM" );
										if(CSSetupEngine.runMethodForPlatform(sPlatform))
										{
                                        switch ( nID )
                                            {    
                                                case THEN:
                                                    if (bDoThen)
                                                        collectDialogSubcomponents( e, dlg, htChooseTextFields );
                                                    break;
                                                case ELSE:
                                                    if (!bDoThen)
                                                        collectDialogSubcomponents( e, dlg, htChooseTextFields );
                                                    break;
                                                default:
                                                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "collectDialogIfSubcomponent:  Unrecognized IF Dialog Component: " + i.toString() );
                                                    break;
                                            }
											}
                                    }
				}
                             }
                            
                    }
                    
            }
        /**
         * Builds one dialog from a DIALOG element. preProcessDialog runs first, because its count
         * goes to the constructor and its chooser table is needed while text fields are added;
         * then the class is chosen by CLASS, the controls are added, doneAddingControls is called,
         * and the VISIBLE and NOTVISIBLE attributes are applied. It never returns null: an absent
         * CLASS or one that is not recognised falls back to a plain ftJDialog, the latter also
         * being logged.
         */
        protected ftJDialog createDialog( CSSetup frame, Node eDialog )
            {
                ftJDialog 	dlg 		= null;
                boolean 	bVisible 	= true;
                Hashtable 	htChooseTextFields = new Hashtable();
                
                int nCount 					= preProcessDialog( eDialog, htChooseTextFields );
                String sTitle 				= getAtt( eDialog, "TITLE" );
                String sClass 				= getAtt( eDialog, "CLASS" );
                if(ftUtil.goodString(sClass))
                    {
                        if(sClass.equalsIgnoreCase( "ftJProductDialog" ))
                            {
                                dlg = new ftJProductDialog( frame, sTitle, nCount, m_actionManager );
                                // Only this class and the welcome class are remembered in
                                // m_dlgExtended; a later dialog of either class replaces the
                                // earlier one.
                                m_dlgExtended = dlg;
                            }
                         else if(sClass.equalsIgnoreCase( "ftJWelcomeDialog" ))
                            {
                                dlg = new ftJWelcomeDialog( frame, sTitle, nCount, m_actionManager );
                                m_dlgExtended = dlg;
                            }
                        else if( sClass.equalsIgnoreCase( "ftJDynamicProductDialog" ))
                            {
                                boolean bValueRequired = true;
                                String sVR = getAtt( eDialog, "VALUEREQUIRED" );
                                if ( "false".equalsIgnoreCase( sVR ) )
                                    {
                                        bValueRequired = false;
                                    }

                                // VALUEREQUIRED defaults to true for this class and only the value
                                // false turns it off; the dependency manager is handed to the
                                // dialog right after construction.
                                dlg = new ftJDynamicProductDialog( frame, sTitle, nCount, m_actionManager, bValueRequired );
                                ( ( ftJDynamicProductDialog ) dlg ).setDepedencyManager( m_DependencyManager );
                            }
                        else if( sClass.equalsIgnoreCase( "ftJUniversalDialog" ))
                            {
                                dlg = new ftJUniversalDialog( frame, sTitle, nCount, m_actionManager );
                                // setNextButtonState is called right after construction, before
                                // any control is added.
                                dlg.setNextButtonState();
                            }
                        else
                            {
                                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "createDialog:  Ignoring unrecognized dialog class: " + sClass );
                            }
                    }


                if ( dlg == null )
                    {
                        dlg = new ftJDialog( frame, sTitle, nCount, m_actionManager );
                    }

                dlg.setBaseElement(this,eDialog);

                collectDialogSubcomponents( eDialog, dlg, htChooseTextFields );
                // Called only after every control, including those from conditional blocks, has
                // been added.
                dlg.doneAddingControls();

                // VISIBLE and NOTVISIBLE are applied after the controls and only when they pass
                // goodString; both may be given.
                String sVisible=getAtt( eDialog, "VISIBLE" );
                if(ftUtil.goodString(sVisible))
                    {
                        dlg.setVisibleAttribute(sVisible);
                    }
                sVisible=getAtt( eDialog, "NOTVISIBLE" );
                if(ftUtil.goodString(sVisible))
                    {
                        dlg.setNotVisibleAttribute(sVisible);
                    }

                return dlg;
            }
            
        /**
         * Creates a dialog for each direct DIALOG child in document order, then collects all other
         * element children as the package's actions. getActions skips DIALOG children, so a
         * dialog's contents never become package actions. vDialogs stays null when there are no
         * dialogs and ias is null when there are no actions; InstallPackage receives them as they
         * are.
         */
        protected InstallPackage buildPackage( CSSetup frame, Node ePackage )
            {
                Vector vDialogs 						= null;
                CSInstallActionSet ias 					= null;
                InstallPackage ipRC 					= null;
                
                if ( ePackage.getChildNodes() != null )
                    {
                        NodeList ec = ePackage.getChildNodes();
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node eTest = ec.item( ni );
                            
                                if ( isTag( eTest, "DIALOG" ) )
                                    {
                                        ftJDialog dlg = createDialog( frame, eTest );
                                        
                                        if ( dlg != null )
                                            {
                                                if ( vDialogs == null )
                                                    {
                                                        vDialogs = new Vector();
                                                    }
                                                    
                                                vDialogs.addElement( dlg );
                                            }
                                            
                                    }
                                    
                            }
                            
                        ias = getActions( ePackage, true, null );
                        ipRC = new InstallPackage( vDialogs, ias );
                    }
                    
                return ipRC;
            }
            
        /**
         * Looks only at direct children of the root element and returns the first PACKAGE whose
         * NAME equals sPackageName exactly, case included, or null when there is no document or no
         * match.
         */
        protected Node findPackageRoot( String sPackageName )
            {
                Node eRC 				= null;
                Element eRoot 			= null;
                
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();// get the root of the document
                    }
                    
                if ( ( eRoot != null ) && ( eRoot.getChildNodes() != null ) )
                    {
                        NodeList ec = eRoot.getChildNodes();// get all the TAG supplied sub-elements of that root
                        
                        int nLength = ec.getLength();
                        
                        for ( int ni = 0; ni < nLength; ni++ )// check each sub-element
                            {
                                Node eTest = ec.item( ni );
                                
                                if ( isTag( eTest, "PACKAGE" ) )
                                    {
                                        String sName = getAttribute( eTest, "NAME" );
                                        
                                        if ( sPackageName.equals( sName ) )
                                            {
                                                eRC = eTest;// set the return value
                                                break;// and get out of the loop
                                            }
                                            
                                    }
                                    
                            }
                            
                    }
                    
                return eRC;// return what we found
            }
            
        /**
         * Registers each top-level SUBCOMPONENTIDENT with the dependency manager and stores its
         * ProductID by SUBCOMPONENTNAME. EXTERNALNAME defaults to the subcomponent name and
         * EXTERNALVERSION to the main product's external version, so loadIdentBlock must have set
         * m_productID before this runs. A second block with the same name replaces the first in
         * the table.
         */
        protected void loadSubcomponentIdentBlocks()
            {
                Element eRoot = null;
                    
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();
                    }
                    
                if ( ( eRoot != null ) && ( eRoot.getChildNodes() != null ) )
                    {
                        NodeList ec = eRoot.getChildNodes();
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node eTest = ec.item( ni );
                                    
                                if ( isTag( eTest, "SUBCOMPONENTIDENT" ) )
                                    {
                                        String sName = getAttribute( eTest, "SUBCOMPONENTNAME" );
                                        String sExternalName = getAttribute( eTest, "EXTERNALNAME" );
                                            
                                        if ( !ftUtil.goodString( sExternalName ) )
                                            {
                                                sExternalName = sName;
                                            }
                                        
                                        m_DependencyManager.addProductMapping( sName, sExternalName );
                                        String sVersion = getAttribute( eTest, "VERSION" );
                                        sVersion = m_actionManager.replaceVariables( sVersion);
                                                                                
                                        String sExternalVersion = getAttribute( eTest, "EXTERNALVERSION" );
                                            
                                        if ( !ftUtil.goodString( sExternalVersion ) )
                                            {
                                                sExternalVersion = m_productID.getExternalVersionString();
                                            }
                                            
                                        m_DependencyManager.addVersionMapping( sName, sExternalVersion );
                                            
                                        Vector v = new Vector();
                                        
                                        if ( collectDependencies( eTest, v ) )
                                            {
                                                ProductID pid = new ProductID( sExternalName, sName, sExternalVersion, sVersion, "" );
                                                m_DependencyManager.addProductMapping( sName, sExternalName );
                                                pid.setDependencies( v );
                                                m_htSubcomponentIdentBlocks.put( sName, pid );
                                                // Rebuilt after each block is stored, so once the
                                                // loop ends the main product's list holds every
                                                // stored subcomponent.
                                                m_productID.setSubComponents( getProductSubComponents() );
                                            }
                                            
                                    }
                                    
                            }
                            
                    }
                    
            }
            
        /**
         * Returns a new array holding every stored subcomponent, empty when there are none; the
         * order follows Hashtable enumeration and is not tied to document order.
         */
        public ProductID[] getProductSubComponents()
            {
                int nSize = m_htSubcomponentIdentBlocks.size();
                ProductID[] pids = new ProductID[nSize];
                int pcount = 0;
                    
                Enumeration e = m_htSubcomponentIdentBlocks.keys();
                    
                while ( e.hasMoreElements() )
                    {
                        String sKey = ( String ) e.nextElement();
                        pids[pcount] = ( ProductID ) m_htSubcomponentIdentBlocks.get( sKey );
                        pcount++;
                    }
                return pids;
            }
            
        public ProductID getSubComponent( String sSubComponentName )
            {
                return ( ProductID ) m_htSubcomponentIdentBlocks.get( sSubComponentName );
            }
            
        /**
         * Builds each top-level ACTIONLIST with includes allowed and stores it by NAME; a list
         * that ends up empty is not stored, and a repeated NAME replaces the earlier list. Because
         * lists are stored as they are read, an ADDACTIONLIST inside a list finds only lists
         * defined above it.
         */
        protected void loadActionLists()
            {
                Element eRoot = null;
                    
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();
                    }
                    
                if ( ( eRoot != null ) && ( eRoot.getChildNodes() != null ) )
                    {
                        NodeList ec = eRoot.getChildNodes();
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node eTest = ec.item( ni );
                                    
                                if ( isTag( eTest, "ACTIONLIST" ) )
                                    {
                                        String sName = getAttribute( eTest, "NAME" );
                                        CSInstallActionSet ias = getActions( eTest, true, null );
                                        if ( ias != null )
                                            {
                                                m_htActionLists.put( sName, ias );
                                            }
                                            
                                            
                                    }
                                    
                            }
                            
                    }
                    
            }

        /**
         * Appends a ProductID with an empty date for each direct DEPENDENCY child of eIdent. The
         * external name comes from the dependency manager's mapping as it stands at this call,
         * falling back to PRODUCTNAME when that does not pass goodString; EXTERNALVERSION falls
         * back to the main product's external version, which needs m_productID. The method returns
         * true in every case.
         */
        protected boolean collectDependencies( Node eIdent, Vector vDependencies )
            {
                boolean bRC = true;
                NodeList ec = eIdent.getChildNodes();
                    
                if ( ec != null )
                    {
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node eTest = ec.item( ni );
                                    
                                if ( isTag( eTest, "DEPENDENCY" ) )
                                    {
                                        String sProductName = getAttribute( eTest, "PRODUCTNAME" );
                                        String sExternalName = m_DependencyManager.getExternalProductName( sProductName );
                                            
                                        if ( !ftUtil.goodString( sExternalName ) )
                                            {
                                                sExternalName = sProductName;
                                            }
                                            
                                            
                                        String sVersion = getAttribute( eTest, "VERSION" );
                                        sVersion = m_actionManager.replaceVariables( sVersion);
                                        String sExternalVersion = getAttribute( eTest, "EXTERNALVERSION" );
                                            
                                        if ( !ftUtil.goodString( sExternalVersion ) )
                                            {
                                                sExternalVersion = m_productID.getExternalVersionString();
                                            }
                                            
                                        String sDate = "";
                                        ProductID pID = new ProductID( sExternalName, sProductName, sExternalVersion, sVersion, sDate );
                                        vDependencies.addElement( pID );
                                    }
                                    
                            }
                            
                    }
                    
                return bRC;
            }
            
        /**
         * Reads each top-level IDENT element: registers the name and version mappings, defines the
         * variable named by VAR with the substituted VERSION when both pass goodString, creates
         * m_productID and collects its dependencies into m_vDependencies. Unlike subcomponent
         * blocks, EXTERNALVERSION is not defaulted here. With several IDENT elements the last one
         * sets m_productID while all their dependencies gather in the shared vector; with none,
         * m_productID stays null.
         */
        protected boolean loadIdentBlock()
            {
                boolean bRC = true;
                Element eRoot = null;
                    
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();
                    }
                    
                if ( ( eRoot != null ) && ( eRoot.getChildNodes() != null ) )
                    {
                        NodeList ec = eRoot.getChildNodes();
                        int nLength = ec.getLength();
                            
                        for ( int ni = 0; ni < nLength; ni++ )
                            {
                                Node eTest = ec.item( ni );
                                    
                                if ( isTag( eTest, "IDENT" ) )
                                    {
                                        String sProductName = getAttribute( eTest, "PRODUCTNAME" );
                                        String sExternalName = getAttribute( eTest, "EXTERNALNAME" );
                                            
                                        if ( !ftUtil.goodString( sExternalName ) )
                                            {
                                                sExternalName = sProductName;
                                            }
                                            
                                        m_DependencyManager.addProductMapping( sProductName, sExternalName );
                                            
                                        String sVersion = getAttribute( eTest, "VERSION" );
                                        sVersion = m_actionManager.replaceVariables( sVersion);
                                        String sVariable = getAttribute( eTest, "VAR" );
                                        String sExternalVersion = getAttribute( eTest, "EXTERNALVERSION" );
                                            
                                        m_DependencyManager.addVersionMapping( sProductName, sExternalVersion );
                                            
                                        // The variable is added before the action lists and
                                        // subcomponent blocks are loaded, because readDlgDefs
                                        // calls this method first.
                                        if ( ftUtil.goodString(sVariable ) && ftUtil.goodString( sVersion ) )
                                            {
                                                m_actionManager.addVariable( sVariable, sVersion );
                                            }
                                            
                                        m_productID = new ProductID( sExternalName, sProductName, sExternalVersion, sVersion, "" );
                                            
                                            
                                        m_DependencyManager.addProductMapping( sProductName, sExternalName );
                                            
                                        bRC = collectDependencies( eTest, m_vDependencies );
                                            
                                        m_productID.setDependencies( m_vDependencies );
                                    }
                                    
                            }
                            
                    }
                    
                return bRC;
            }

         /**
          * Passes the PRODUCTNAMES and VALUE of every top-level CONVERTPRODUCTNAMES element to the
          * dependency manager in document order; it returns true in every case.
          */
         protected boolean loadProductConversions()
            {
                    boolean bRC = true;
                    Element eRoot = null;

                    if ( m_document != null )
                        {
                            eRoot = m_document.getDocumentElement();
                        }

                    if ( ( eRoot != null ) && ( eRoot.getChildNodes() != null ) )
                        {
                            NodeList ec = eRoot.getChildNodes();
                            int nLength = ec.getLength();

                            for ( int ni = 0; ni < nLength; ni++ )
                                {
                                    Node eTest = ec.item( ni );

                                    if ( isTag( eTest, "CONVERTPRODUCTNAMES" ) )
                                        {
                                            String sProductNames = getAttribute( eTest, "PRODUCTNAMES" );
                                            String sValue = getAttribute( eTest, "VALUE" );

                                            m_DependencyManager.setPrdNameConversions( sProductNames, sValue );

                                        }

                                }

                        }

                    return bRC;
             }

            
        /**
         * Reads TITLE and FIRSTPACKAGE from the root element; under the DOM getAttribute contract
         * an absent attribute gives an empty string. The package list is reset to just the first
         * package, dropping any names already in it.
         */
        public void setInstallAttributes()
            {
                Element eRoot = null;
                    
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();
                    }
                    
                if ( eRoot != null )
                    {
                        m_sInstallTitle = eRoot.getAttribute( "TITLE" );
                        m_sFirstPackage = eRoot.getAttribute( "FIRSTPACKAGE" );
                        m_vPackages.clear();
                        m_vPackages.addElement( m_sFirstPackage );
                    }
                    
            }
            
        /**
         * Same as setInstallAttributes except that the package list becomes just UNINSTALLPACKAGE
         * and m_sFirstPackage keeps its value.
         */
        public void setUninstallAttributes()
            {
                Element eRoot = null;
                    
                if ( m_document != null )
                    {
                        eRoot = m_document.getDocumentElement();
                    }
                    
                if ( eRoot != null )
                    {
                        m_sInstallTitle = eRoot.getAttribute( "TITLE" );
                        String m_sUninstallPackage = eRoot.getAttribute( "UNINSTALLPACKAGE" );
                        m_vPackages.clear();
                        m_vPackages.addElement( m_sUninstallPackage );
                    }
                    
            }
            
        /**
         * Rewrites the DOCTYPE line so that the parser can resolve the csinstall.dtd reference, or
         * does not need it. Only data whose first line starts with the CSINSTALL SYSTEM DOCTYPE,
         * holds no file: URL after its start and names csinstall.dtd is changed. In debug mode,
         * when readDlgDefs makes the parser validate, the name becomes a file URL in the working
         * directory; otherwise the SYSTEM identifier is removed.
         */
        private String patchDTD( String data )
            {
                try
                    {
                        ByteArrayInputStream bi = new ByteArrayInputStream( data.getBytes() );
                    
                        BufferedReader br = new BufferedReader( new InputStreamReader( bi ) );
                        String foundLine = null;
                    
                        String line = br.readLine();
                        if ( null != line && line.startsWith( "<!DOCTYPE CSINSTALL SYSTEM ") )
                            {
                                foundLine = line;
                            }
                    
                        boolean bQualified = foundLine != null && ( foundLine.indexOf( "file:" ) > 0 );
                    
                        if ( ( !bQualified ) && ( foundLine != null ) )
                            {
                                // we won't do anything if it is not there.
                                int iDTD = -1;
                                String sDTDName = "csinstall.dtd";
                            
                                if ( ( iDTD = foundLine.indexOf( sDTDName ) ) >= 0 )
                                    {
                                        // this could be a problem, but we can
                                        // handle the part after the SYSTEM
                                        String what = sDTDName;
                                        String with;
                                        if ( m_actionManager.getConfig().isDebugOn() )
                                            {
                                                String sDir = System.getProperty( "user.dir" );
                                            
                                                if ( !( sDir.endsWith( "\\" ) || sDir.endsWith( "//" ) ) )
                                                    {
                                                        sDir = sDir + "/";
                                                    }
                                                with = "file:///" + sDir + sDTDName;
                                                with = with.replace( '\\', '/' );
                                            
                                                LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "patchDTD() - Parsing the xml with: " + with );
                                            }
                                        else
                                            {
                                                with = "";
                                                int iSystem = foundLine.indexOf( "SYSTEM" );
                                            
                                                if ( iSystem >= 0 )
                                                    {
                                                        // The cut runs from SYSTEM to one character past the
                                                        // DTD name, taking in the closing quote. Example: in
                                                        // <!DOCTYPE CSINSTALL SYSTEM "csinstall.dtd">,
                                                        // SYSTEM starts at 20 and the name at 28, so
                                                        // characters 20 to 41 are replaced by the empty
                                                        // string, leaving <!DOCTYPE CSINSTALL >.
                                                        what = foundLine.substring( iSystem, iDTD + sDTDName.length() + 1 );
                                                    }
                                                
                                            }
                                        data = ftUtil.replaceString( data, what, with );
                                    }
                                    
                            }
                            
                    }
                catch ( Exception exception )
                    {
                        // On any exception data is returned as received, so parsing goes on with
                        // the DOCTYPE as written in the file.
                        LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "patchDTD:  Exception caught: ", exception );
                        exception.printStackTrace();
                    }
                    
                return data;
            }
            
        /**
         * Returns the named package, building and caching it on the first request; later requests
         * reuse the cached dialogs. On every call, cached or not, each dialog receives
         * htElementData through setHash, so the latest data table reaches dialogs built earlier.
         * The install title is put into htElementData under a fixed key only when the package is
         * not yet cached. A package that cannot be found is logged, null is returned and nothing
         * is cached, so it is searched for again next time.
         */
        public InstallPackage getPackage( String sPackageName, CSSetup frame, Hashtable htElementData )
            {
                InstallPackage ipRC = ( InstallPackage ) m_htPackages.get( sPackageName );
                    
                if ( ipRC == null )  // go get package
                    {
                        htElementData.put( "Oracle Installation", m_sInstallTitle );
                        Node ePackageRoot = findPackageRoot( sPackageName );
                            
                        if ( ePackageRoot != null )
                            {
                                ipRC = buildPackage( frame, ePackageRoot );
                                    
                                if ( ipRC != null )
                                    {
                                        m_htPackages.put( sPackageName, ipRC );
                                    }
                                    
                            }
                        else
                            {
                                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "getPackage:  Package not found: " + sPackageName );
                            }
                            
                    }
                    
                if ( ipRC != null )
                    {
                        // set the hash values
                        Vector vDialogs = ipRC.getDialogs();
                    
                        if ( vDialogs != null )
                            {
                                int nLength = vDialogs.size();
                            
                                for ( int ni = 0; ni < nLength; ni++ )
                                    {
                                        ftJDialog dlg = ( ftJDialog ) vDialogs.elementAt( ni );
                                        dlg.setHash( htElementData );
                                    }
                                    
                            }
                            
                    }
                    
                return ipRC;
            }
            
        /**
         * Cache lookup only; returns null for a package the three-argument getPackage has not
         * built yet.
         */
        public InstallPackage getPackage( String sPackageName )
            {
                return ( InstallPackage ) m_htPackages.get( sPackageName );
            }

            public String getProductXMLFile()
        {
            return sProductXMLFile;
        }

         /**
          * Reads raw bytes up to and including the first newline, or to the end of the stream, and
          * decodes them with the platform default charset; at the end of the stream it returns an
          * empty string. Reading one byte at a time leaves the stream positioned at the start of
          * the next line.
          */
         private static final String getLine( InputStream oInputStream )
                throws Exception
            {
                ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();


                int c;
                do
                    {
                        if ( ( c = oInputStream.read() ) != -1 )
                            {
                                oByteArrayOutputStream.write( c );
                            }
                    }
                while ( c != -1 && c != '\n' );
            
                return oByteArrayOutputStream.toString();
            }

         /**
             * Reads the install xml, strips the encoding declaration from its header and
             * patches the DTD reference on the second line.  The content is decoded with the
             * declared encoding (or the platform default) and returned encoded as Unicode.
             * @param sFile
             * @return An input stream with the converted xml, or null if the file could not be read.
             */
             private InputStream readInstallXML(String sFile)
                {
                    // The file is rebuilt in this buffer: the first line with its encoding
                    // removed, the second line through patchDTD, then ftUtil.writeFile given this
                    // buffer and the rest of the input.
                    ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
                    BufferedInputStream oInputStream = null;
                        try
                            {
                                 oInputStream = new BufferedInputStream( new FileInputStream( sFile ));
                                 String sLine = getLine( oInputStream );
                                 String sEncoding = null;
                                 //Remove the encoding from the xml header.
                                 int startEncoding;
                                 int endEncoding;
                                 // Example: <?xml version="1.0" encoding="UTF-8"?> gives sEncoding
                                 // UTF-8 and the line <?xml version="1.0"?>. The search needs a
                                 // space before encoding and a match after index 0; a header with
                                 // no encoding leaves sEncoding null.
                                 if( ( startEncoding = sLine.indexOf( " encoding=\"" ) ) > 0
                                     && ( endEncoding = sLine.indexOf( '"' , startEncoding + " encoding=\"".length()) ) > startEncoding )
                                     {
                                          sEncoding = sLine.substring( startEncoding + " encoding=\"".length() , endEncoding );
                                          sLine = sLine.substring( 0 , startEncoding ) + sLine.substring( endEncoding + 1);
                                     }
                                 // The header is written back in the platform default charset, the
                                 // same charset getLine used to decode it.
                                 oOutputStream.write( sLine.getBytes() );
                                 sLine=getLine(oInputStream);
                                 // patchDTD sees only the second line, so the DOCTYPE is rewritten
                                 // only when it sits on the line right after the XML declaration.
                                 sLine=patchDTD(sLine);
                                 oOutputStream.write(sLine.getBytes());
                                  ftUtil.writeFile( oOutputStream , oInputStream );
                                 // All bytes are decoded together with the declared encoding, or
                                 // the platform default, and re-encoded as UTF-16 with a
                                 // byte-order mark; with the encoding declaration gone, the parser
                                 // takes the encoding from that mark.
                                 if( sEncoding != null )
                                     {
                                         return new ByteArrayInputStream( oOutputStream.toString( sEncoding ).getBytes( ENCODING_UNICODE ) );
                                     }
                                 else
                                     {
                                         return new ByteArrayInputStream( oOutputStream.toString().getBytes( ENCODING_UNICODE ) );
                                     }
                            }
                        catch( Exception fe )
                            {
                               LogFactory.getLog("com.fatwire.logging.cs.install").debug( classID + "Exception parsing input xml file for its encoding:  " + fe);
                       
                                // A null return makes DocumentBuilder.parse in readDlgDefs throw
                                // IllegalArgumentException, which is caught there, so readDlgDefs
                                // returns false.
                                return null;
                            }
                        finally 
                            {
                                try 
                                    {
                                         
                                        if (oInputStream != null) 
                                            {
                                                
                                                oInputStream.close();
                                            }
                                        
                                        if (oOutputStream != null) 
                                            {
                                                oOutputStream.close();
                                            }
                                        
                                    } 
                                catch (IOException ioe) 
                                    {
                              LogFactory.getLog("com.fatwire.logging.cs.install").debug( classID + "IOException closing input xml filestream :  " + ioe);
                         }
                         }
                }

        private static final String m_sEncoding = " encoding=\"";
        /**
         * Java charset name used by readInstallXML to re-encode the document as UTF-16 with a
         * byte-order mark.
         */
        private static final String ENCODING_UNICODE = "Unicode";
            
        /**
         * Parses the install file and loads everything the other methods read, returning true only
         * when parsing and loading succeed and the action manager then reports no errors.
         * Validation against the DTD is turned on only in debug mode, matching patchDTD, which
         * points the DOCTYPE at a local DTD in that mode and removes the reference otherwise.
         * Exceptions are logged and give false, and by then m_document may already hold the parsed
         * document.
         */
        public boolean readDlgDefs( String sFile )
            {
                boolean bRC = false;
            
                try
                    {
                        // Get the document builder factory
                        sProductXMLFile=ftUtil.osSafeSpec(sFile);
                        // sProductXMLFile keeps the OS-adjusted path, while readInstallXML opens
                        // sFile as given.
                        InputStream bais = readInstallXML((sFile));
                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        docFactory.setValidating( m_actionManager.getConfig().isDebugOn() );
 
                        // Using factory get an instance of document builder
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                        // CSInstallErrorHandler receives the parser's warnings and errors,
                        // including DTD validation errors when debug mode turns validation on.
                        docBuilder.setErrorHandler(new CSInstallErrorHandler());
                        // Parse the document
                        if ( m_actionManager.getConfig().isDebugOn() )
                            {
                                System.out.println( "Parsing: " + sFile );
                                LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID + "readDlgDefs:  Parsing: " + sFile );
                            
                            }
                        m_document = docBuilder.parse( bais );
                        if ( m_actionManager.getConfig().isDebugOn() )
                            {
                                System.out.println( "Done Parsing" );
                                LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID + "readDlgDefs:  Done Parsing" );
                            }
                        // The order matters: the IDENT block sets m_productID and its version
                        // variable, which the subcomponent blocks and the dependency defaults
                        // need, and the action lists must be stored before packages are built from
                        // them. loadIdentBlock returns true in every case, so after a successful
                        // parse the remaining steps always run.
                        if ( loadIdentBlock() )
                            {
                                loadActionLists();
                                loadSubcomponentIdentBlocks();
				loadProductConversions();
                                setInstallAttributes();
                                bRC = true;
                            }
                            
                    }
                catch ( Exception e )
                    {
                       LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "readDlgDefs:  Exception caught: ", e );
                    }

                    // Errors recorded by the action manager while the document was loaded turn an
                    // otherwise successful load into false.
                    if ( bRC && m_actionManager.errors() )
                        {
                            bRC=false;
                        }
                return bRC;
            }
        
	
    }
