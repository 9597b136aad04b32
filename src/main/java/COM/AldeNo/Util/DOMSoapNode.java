/*
 * Builds XML through one of two backings: a plain DOM Element within a Document, or a SAAJ
 * SOAPElement together with its envelope and message. The constructor used picks the backing, and
 * createElement returns a child node of the same kind sharing that document or envelope and
 * message, so a tree is built by chained calls from a root. setAttribute, createCDATASection and
 * createElement log failures and report them as false or null. dumpOutput serializes the whole
 * owning document or SOAP part, not just the node, and rethrows errors.
 */
package COM.AldeNo.Util;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Simplified DOM node class that can represent a regular XML Node or a SOAP node
*/
public class DOMSoapNode
{
	final Log log=LogFactory.getLog("com.fatwire.logging.cs");

	protected SOAPElement		m_eleSOAP=null;
	protected SOAPEnvelope		m_env=null;
	protected SOAPMessage		m_msg=null;
	protected Document			m_docParent=null;
	protected Element			m_ele=null;


	/**
	 * Root node: an empty Document and no element, so the first createElement adds the document
	 * element; parser configuration errors become IOException.
	 */
	public DOMSoapNode()
		throws IOException
	{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder=factory.newDocumentBuilder();
			}
		catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
			}
		m_docParent=builder.newDocument();
		}

	/**
	 * m_docParent stays null here, which is how the other methods pick the SOAP branch.
	 */
	public DOMSoapNode(SOAPElement ele, SOAPEnvelope env, SOAPMessage msg)
	{
		m_eleSOAP=ele;
		m_env=env;
		m_msg=msg;
		}

	public DOMSoapNode(Element ele, Document docParent)
	{
		m_ele=ele;
		m_docParent=docParent;
		}

	public DOMSoapNode createElement(String sName)
	{
		DOMSoapNode newNode=null;
		try {
			// At a root node the new element is appended to the Document itself; DOM allows a
			// single document element, so a second such call throws, is logged, and returns null.
			if (m_docParent != null) {
				Element newEle=m_docParent.createElement(sName);
				if (m_ele != null) m_ele.appendChild(newEle);
				else m_docParent.appendChild(newEle);
				newNode=new DOMSoapNode(newEle,m_docParent);
				}
			else {
				Name n=SoapUtil.createName(m_env,sName);
				SOAPElement newsoapelement=m_eleSOAP.addChildElement(n);
				newNode=new DOMSoapNode(newsoapelement,m_env,m_msg);
				}
			}
		catch (Exception e) {
			log.error("Exception in DOMSoapNode.createElement",e);
			}
		// Null when any step threw.
		return (newNode);
		}

	public boolean setAttribute(String sName, String sValue)
	{
		boolean bRC=false;
		try {
			if (m_ele != null) {
				m_ele.setAttribute(sName,sValue);
				bRC=true;
				}
			else if (m_eleSOAP != null) {
				Name n=SoapUtil.createName(m_env,sName);
				m_eleSOAP.addAttribute(n,sValue);
				bRC=true;
				}
			else {
				// Reached by a root DOM node, which has no element to hold attributes.
				log.error("Can't set attribute to root node: " + sName);
				}
			}
		catch (Exception e) {
			log.error("Exception in DOMSoapNode.createElement",e);
			}
		return (bRC);
		}

	public boolean createCDATASection(String sData)
	{
		boolean bRC=false;
		try {
			// DOM nodes get a CDATA section; SOAP nodes get a plain text node.
			if (m_ele != null) {
				Node data=m_docParent.createCDATASection(sData);
				m_ele.appendChild(data);
				bRC=true;
				}
			else {
				m_eleSOAP.addTextNode(sData);
				bRC=true;
				}
			}
		catch (Exception e) {
			log.error("Exception in DOMSoapNode.createCDATASection",e);
			}
		return (bRC);
		}

	public void dumpOutput(OutputStream os)
		throws Exception
	{
		try {
			StreamResult res=new StreamResult(os);
			TransformerFactory tFactory=TransformerFactory.newInstance();
			Transformer transformer=tFactory.newTransformer();
			// The no-argument transformer copies the source unchanged to the stream.
			if (m_docParent != null) {
				DOMSource source=new DOMSource(m_docParent);
				transformer.transform(source,res);
				}
			else {
				Source src=m_msg.getSOAPPart().getContent();
				transformer.transform(src,res);
				}
			}
		catch (Exception e) {
			log.error("Exception in DOMSoapNode.dumpOutput",e);
			// Logged here and still rethrown to the caller.
			throw e;
			}
		}
}
