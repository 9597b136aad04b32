/*
 * Builds a table of engine configurations from an XML resource. loadAvailableServer parses the
 * named file into the static _document, then processNode walks the root's direct child elements
 * and puts one EngineConfigurator per element into the caller's Hashtable, keyed by its name
 * attribute. Both methods share the static document, so processNode depends on a parse having just
 * finished, and two concurrent loads would overwrite each other's document. Errors are printed
 * instead of thrown, so after a failure the table keeps whatever entries were added before it.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.util.XMLUtil;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the available server engine configurations from an XML file
 */


class EngineConfigReader
{
    private static Document _document = null;

	private static final String classID = "EngineConfigReader";

	//XML attributes and values

	private static final String name = "name";

	/**
	 * The attributes read from each element are "name", "class", "property" and "enginetype".
	 */
	private static final String className = "class";

	private static final String requiredParameters = "property";

	private static final String enginetype = "enginetype";



	/**
     *	public static void loadAvailableServer	This method reads the available server configuration
     *	and stores one EngineConfigurator per server, keyed by its name
     * 
     * @param	sFile		The XML file to read, looked up on the classpath
     * @return	void
     */

    public static void loadAvailableServer(String sFile, Hashtable servers, InstallActionManager mgr)
    {

        InputStream fileStream = null;

        try
        {

            // This stream is closed right away; the document is parsed from a second stream opened
            // under the same name through the context class loader.
            fileStream = XMLUtil.readInstallXML(sFile);
            closeQuietly(fileStream);

            // getResourceAsStream returns null when no resource has that name; parse then throws
            // IllegalArgumentException, which the catch below prints.
            fileStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(sFile);

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

            docFactory.setValidating(false); //disabling validation 

            // no external entities
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            if(mgr.getConfig().isDebugOn())
            {
            	System.out.println("EngineConfigReaderloadAvailableservers:  Parsing: " + sFile);
			}

            // Replaces any document left by an earlier call, since _document is static.
            _document = docBuilder.parse(fileStream);


            // Must come after the parse, because processNode reads _document rather than taking it
            // as a parameter.
            processNode(servers, mgr);
		}

        catch (Exception e)
        {
        	System.out.println("exception "+e);
		}

        finally
        {
        	// Closes the class loader stream whether or not parsing worked; a close failure is
        	// only printed, so it cannot hide an earlier exception.
        	closeQuietly(fileStream);
		}

	}

    private static void closeQuietly(InputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (java.io.IOException e)
            {
                System.out.println("exception "+e);
            }
        }
    }

     

	/**
     * Adds an EngineConfigurator for each element below the root of the parsed document
     * 
     * @param	servers		The table the configurators are put into, keyed by name
     * @return	void
     */

    private static void processNode(Hashtable servers, InstallActionManager mgr)
    {

        try
        {

            Element eRoot = _document.getDocumentElement();

			if (eRoot != null && eRoot.getChildNodes() != null)
            {

	            // Only direct children of the root are read; nested elements are not visited.
	            NodeList nodes = eRoot.getChildNodes();

		        int sz = nodes.getLength();

			    for (int index = 0; index < sz; index++)
                {

	            	Node node = nodes .item(index);

		            node.getNodeName();

			        // Text, comment and other non-element children, such as whitespace between
			        // elements, are skipped.
			        if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
                    {

	            		String sName = XMLUtil.getAtt(node, name);

		                String sClassName = XMLUtil.getAtt(node, className);

			            String sRequiredParameters = XMLUtil.getAtt(node, requiredParameters);

                        String sEngineType = XMLUtil.getAtt(node, enginetype);

						if(mgr.getConfig().isDebugOn())
                        {
                        	System.out.println("EngineConfigReader Available node : "+sName+":"+sClassName+":"+sRequiredParameters+":"+sEngineType  );

						}

						EngineConfigurator cmdConf = new EngineConfigurator();

 			            cmdConf.setName(sName);

 			            cmdConf.setClassName(sClassName);

 			            cmdConf.setRequiredParameters(sRequiredParameters);

 			            cmdConf.setEngineType(sEngineType);

                        // A later element with the same name replaces the earlier entry. A null
                        // name makes Hashtable.put throw NullPointerException, and the catch below
                        // then ends the loop, so later elements are not added.
                        servers.put(sName, cmdConf);

		            }

	            }

		    }

		}

        catch (Exception e)
        {
        	System.out.println("in Process node "+e);
		}

	}

}
