/*
 * Reads a command catalogue from an XML resource on the class path and fills a caller-supplied
 * table with one CommandConfigurator per command element. loadAvailableCommands parses the
 * resource into the static _document and then calls processNode, which walks that document.
 * processNode therefore depends on a parse having run first. Every exception in either step is
 * logged rather than thrown, so a failed load leaves the table with whatever entries were already
 * added.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ConfiguratorReader {

	/**
	 * Shared between the two methods: each call to loadAvailableCommands replaces it, and
	 * processNode reads only the latest parse.
	 */
	private static Document _document = null;
	private static final String classID = "COM.AldeNo.Apps.Install.command.ConfiguratorReader";

	private static final String name = "name";

	private static final String className = "className";

	private static final String requiredParameters = "requiredParameters";

	private static final String parameters = "parameters";

	private static final String initialParameters = "initialParameters";

	/**
	 * Load the available commands from an XML file
	 * and place them in a hash table passed by a reference
	 * @param sFile filename
	 * @param commands container hash table for the commands
	 */
	public static void loadAvailableCommands(String sFile, Hashtable commands) {
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		String sMethodName = "loadAvailableCommands: ";
		InputStream fileStream = null;
		try {
			// sFile is resolved by the thread's context class loader, not as a file system path. A
			// missing resource gives a null stream; parse then throws, the error is logged, and
			// the finally block skips the close.
			fileStream = Thread.currentThread()
					.getContextClassLoader().getResourceAsStream(sFile);

			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			docFactory.setValidating(false);
			// do not resolve external entities
			docFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			docFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			log.debug(classID + sMethodName + " Parsing: " + sFile);
			_document = docBuilder.parse(fileStream);
			log.debug(classID + sMethodName + " Done Parsing");
			// Must follow the parse, because processNode reads the document from the static field
			// rather than from a parameter.
			processNode(commands);
		} catch (Exception e) {
			log.error("class: " + classID + "sFilename: " + sFile + " method:"
					+ sMethodName + " Exception caught: ", e);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					log.error(classID + sMethodName + " Exception caught: ", e);
				}
			}
		}
	}

	/** processes node in the xml document
	 * @param command hashtable to fill up
	 */
	private static void processNode(Hashtable command) {
		String sMethodNName = "processNode() : ";
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		try {
			Element eRoot = _document.getDocumentElement();
			if (eRoot != null && eRoot.getChildNodes() != null) {
				NodeList nodes = eRoot.getChildNodes();
				int sz = nodes.getLength();
				// Only direct children of the root are visited; nested elements are never read,
				// and text or comment nodes are dropped by the element-type test.
				for (int index = 0; index < sz; index++) {
					Node node = nodes.item(index);
					node.getNodeName();
					if (node != null
							&& node.getNodeType() == Node.ELEMENT_NODE) {
						String sName = XMLUtil.getAtt(node, name);
						String sClassName = XMLUtil.getAtt(node, className);
						String sRequiredParameters = XMLUtil.getAtt(node,
								requiredParameters);
						String sParameters = XMLUtil.getAtt(node, parameters);
						String sInitialParameters = XMLUtil.getAtt(node,
								initialParameters);
						// All five attributes are copied as raw strings; the configurator receives
						// them without any parsing or checking here.
						CommandConfigurator cmdConf = new CommandConfigurator();
						cmdConf.setName(sName);
						cmdConf.setClassName(sClassName);
						cmdConf.setRequiredParameters(sRequiredParameters);
						cmdConf.setParameters(sParameters);
						cmdConf.setInitialParameters(sInitialParameters);
						// Keyed by the name attribute, so a later element with the same name
						// replaces the earlier entry in the table.
						command.put(sName, cmdConf);
					}
				}
			}
		} catch (Exception e) {
			log.error(classID + sMethodNName + " Exception caught: ", e);
		}
	}
}
