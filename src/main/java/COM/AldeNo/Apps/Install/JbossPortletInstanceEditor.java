/*
 * Keeps a DOM of a portlet-instances document, parsed from the given bytes or, when the input is
 * null, from a document holding only an empty deployments root. Each addPortletInstance call
 * builds a deployment wrapping an instance with a portlet-ref naming the portlet and an
 * instance-id of that name plus "_Instance". It then hands the node to
 * replaceDeploymentNodeIfPortletExists, which either swaps out the deployment already referencing
 * that portlet or appends the new one to the root. toString serialises the whole document with
 * indentation. If parsing fails in the constructor, the document and root stay null:
 * addPortletInstance then logs and returns false, and toString returns an empty string.
 */
package COM.AldeNo.Apps.Install;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>In jboss-portal, a portlet.xml descriptor is included in the portlet war file and
 * only defines a portlet. In order to make that portlet available for use in jboss-portal,
 * a portal-wide "instance" of this portlet must be defined in an "instance" file.</p>
 * 
 * <p>This class edits such a portlet-instances.xml document, adding one deployment
 * with an instance per portlet.</p>
 */

public class JbossPortletInstanceEditor {
	/**
	 * Tag names for the generated XML; portlet-ref is also the search key when an existing
	 * deployment is replaced.
	 */
	private static final String _deployments = "deployments";
	private static final String _deployment = "deployment";
	private static final String _instance = "instance";
	private static final String _instanceId = "instance-id"; 
	private static final String _portletRef = "portlet-ref"; 
	private static final String _preferences = "preferences";
	private static final String _preference = "preference";
	private static final String _name = "name";
	private static final String _value = "value";
	/**
	 * Appended to the portlet name to form the instance-id, e.g. "Test1" gives "Test1_Instance".
	 */
	private static final String _instancesuffix = "_Instance";
	
	/**
	 * Set only by the constructor and left null if anything in it throws.
	 */
	private Document _document = null;
	private Element _eRoot = null;

	private Text _returnCharacterNode;

	private static final String classID = "JbossPortletInstanceEditor.";


	public JbossPortletInstanceEditor(ByteArrayInputStream binaryInput) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(false);
		docFactory.setValidating(false);

		try {
			// do not resolve external entities or DTDs
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is parser specific. setFeature throws ParserConfigurationException
			// when the factory doesn't support it, which lands in the catch below and leaves the
			// editor without a document.
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFactory.setExpandEntityReferences(false);

			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			docBuilder.setErrorHandler(new CSInstallErrorHandler());

			// if null, set the file to the "create" string
			if (binaryInput == null) {
				// Default document whose root has no children, so the first portlet added is
				// simply appended.
				StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" standalone=\"yes\"?>");
				buffer.append("<deployments/>");

				binaryInput = new ByteArrayInputStream(buffer.toString().getBytes());
			}
			
			// The root is whatever the input's root element is; it isn't checked to be
			// deployments.
			_document = docBuilder.parse(binaryInput);
			
			_eRoot = _document.getDocumentElement();

			_returnCharacterNode = (_document.createTextNode("\n"));
			
			
		}
		catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error("JbossPortletInstanceEditor." + "   Exception caught parsing document in DocumentEditor()", exception);
		}	
	}
	
	/**
	 * Returns true once the deployment is built and placed; any exception, including one from a
	 * null document, is logged and gives false.
	 */
	public boolean addPortletInstance(Hashtable portlet) {
		boolean _ret = false;
		
		try {
		
			String sPortletName = (String) portlet.get("NAME");
			String sPortletInstanceName = sPortletName+_instancesuffix;
			
			// generate deployment node
			Element eDeployment = _document.createElement(_deployment);
			
			//add instance node
			Element eInstance = _document.createElement(_instance);
			
			// add instance-id, tag and name.
			Element ePortletRef = _document.createElement(_portletRef);
			ePortletRef.appendChild(_document.createTextNode(sPortletName));
			Element eInstanceId = _document.createElement(_instanceId);
			eInstanceId.appendChild(_document.createTextNode(sPortletInstanceName))	;
			eInstance.appendChild(ePortletRef);
			eInstance.appendChild(eInstanceId);
			
			eDeployment.appendChild(eInstance);							

			// Example: adding "Test2" twice replaces the first Test2 deployment instead of adding
			// a second one.
			replaceDeploymentNodeIfPortletExists(_portletRef, sPortletName, eDeployment);
			
			_ret = true;
		}
		catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error("JbossPortletInstanceEditor." + "   Exception caught adding portlet to portlet.xml ", exception);
			_ret = false;
		}


		return _ret;
	}

	public void replaceDeploymentNodeIfPortletExists(String sTagName, String portletName, Node replacedBy) {
	   boolean _found = false;
	   
	   // Searches all descendants of the root in document order; the returned list is live and
	   // reflects later DOM changes.
	   NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
	   int nListSize = nlNodes.getLength();

	   // search the NodeList for portlet name tags that match the specified name
	   for (int i = 0; i < nListSize; i++) {
		 Node nCurrentNode = nlNodes.item(i);

		 if (nCurrentNode != null) {
		
		   Node nChildNode = nCurrentNode.getFirstChild();
	 
		   if (nChildNode != null) {
			 // Only the first child's value is compared, exactly, so the portlet-ref text must be
			 // the bare name with no surrounding whitespace.
			 if (portletName.equals(nChildNode.getNodeValue())) {
				 _found = true;
			   
				 // A portlet-ref's parent is the instance and its grandparent the deployment, the
				 // same layout addPortletInstance builds.
				 Node parent= nCurrentNode.getParentNode();
				   
				 if(parent.getParentNode() != null) {
					 Node deploymentNode = parent.getParentNode();
					 System.out.println(deploymentNode.getNodeName());
					 System.out.println(deploymentNode.getNodeValue());
					 if(deploymentNode != null) {
                         // replaceChild needs the deployment to be a direct child of the root, or
                         // the DOM throws. The break stops iteration because the live list changes
                         // after the swap.
                         _eRoot.replaceChild(replacedBy, deploymentNode);
						 break;
					 }
				 }
			 }
		   }
		 }
	   }
	   
	   // No matching portlet-ref was found, so the new deployment goes at the end of the root.
	   if(!_found) _eRoot.appendChild(replacedBy);
	   
	   // Merges adjacent text nodes left by the edits.
	   _eRoot.normalize();
	}
 
	/** 
	 * return the body of the object.
	 */
	public String toString(){
		StringWriter sw = (new StringWriter());
		
		try{
			 _eRoot.normalize();
			 _document.normalize();
	         
	         // here we use the xml translation classes to get the string of the file.
	         Transformer transformer = TransformerFactory.newInstance().newTransformer();
	         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	         // The identity transformer copies the document unchanged; INDENT only adds line
	         // breaks and spacing to the output.
	         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	         transformer.transform(new DOMSource(_document), new StreamResult(sw));
		}
		catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error("JbossPortletInstanceEditor." + "toString() - Exception caught transforming JbossPortletInstanceXML:" ,exception);
		}
		// After a failure, this holds only what was written before the exception, possibly
		// nothing.
		return sw.toString();
	}

	/**
	 * Test method
	 * @param arg
	 */
	public static void main(String[] arg){

		JbossPortletInstanceEditor e = new JbossPortletInstanceEditor(null);
		Hashtable t = new Hashtable();
		t.put("NAME", "Test1");
		e.addPortletInstance(t);
		t.put("NAME", "Test2");
		e.addPortletInstance(t);
		// Repeats "Test2", so the printed document ends with two deployments, one for each name.
		e.addPortletInstance(t);
		
		System.out.println(e.toString());
	}
}
