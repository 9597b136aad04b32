/*
 * Turns an HTTP request whose content type contains text/xml into a parsed SOAP message, then
 * copies the message body into the caller's variable, list, object and hint maps. The constructor
 * reads the request headers and parses the body at once. A later call to process() walks the body:
 * the first element names the operation, and its children become variables or typed beans filled
 * through JavaBean setters. Elements that carry an href are recorded in a shared map. They are
 * filled in when a later body element with a matching id arrives, or when an attachment with a
 * matching content id is found.
 */
package COM.AldeNo.Soap;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.SoapUtil;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SoapRequestProcessor : Soap Request processor. 1) check the request to see if
 * it is a Soap message 2) unpack the request and extract properties 3) store
 * the SOAPAction and the parsed message in the hints map.
 */
public class SoapRequestProcessor {

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	private ftAppLogic m_App;

	/**
	 * Request body stream; it is read once, by createMessage during construction.
	 */
	private InputStream m_isRequest;

	/**
	 * The message, envelope and body stay null unless the content type matched and parsing
	 * succeeded.
	 */
	private SOAPMessage m_soapMessage;

	private SOAPEnvelope m_soapEnvelope;

	private SOAPBody m_soapBody;

	/**
	 * Value of the SOAPAction header with one pair of surrounding double quotes removed; it is
	 * later prefixed to the operation name to build the pagename hint.
	 */
	private String m_strSoapAction;

	/**
	 * Local name of the first body element; once set, every later top-level body element is
	 * treated as a multiref target rather than a new operation.
	 */
	private String m_strSoapOperation;

	private boolean m_bSoapRequest = false;

	/**
	 * Set by each getType call and read right after it, so it always describes the element most
	 * recently typed; recursion overwrites it.
	 */
	private boolean m_isArray = false;

	/**
	 * The four maps come from the caller and are filled in place; this class never creates or
	 * replaces them.
	 */
	private Map m_hVariables;

	private Map m_hLists;

	private Map m_hObjects;

	private Map m_hHints;

	/**
	 * Keys are raw href values, such as "#id1" or "cid:part1"; values are lists of HREFContext
	 * recording every place that reference appeared.
	 */
	private Map m_hRefIDs = new HashMap();

	public SoapRequestProcessor(ftAppLogic app, InputStream is, Map variables,
			Map hints, Map objects, Map ilists) {
		m_App = app;
		m_isRequest = is;
		m_hVariables = variables;
		m_hLists = ilists;
		m_hObjects = objects;
		m_hHints = hints;
		// Parsing happens here, so the SOAPAction, SOAPDocument and SOAPMessage hints exist before
		// process() is called.
		checkRequest();
	}

	/**
	 * checkRequest
	 * 
	 * Look for mandatory mime headers
	 */
	private void checkRequest() {
		log.debug("Checking request for soap messages.");
		try {
			MimeHeaders headers = getHeaders();
			String ct = null;
			Iterator i = headers.getAllHeaders();
			// The loop stops as soon as both headers are found, so the first content-type and the
			// first SOAPAction header win.
			while (i.hasNext() && (ct == null || m_strSoapAction == null)) {
				MimeHeader mh = (MimeHeader) i.next();
				if ("content-type".equalsIgnoreCase(mh
						.getName())) {
					ct = mh.getValue().toLowerCase();
					log.debug("Content type is : " + ct);
				} else if ("SOAPAction"
						.equalsIgnoreCase(mh.getName())) {
					m_strSoapAction = mh.getValue();
					// Example: the header value "urn:Svc/" wrapped in quotes becomes urn:Svc/
					// without them.
					if (m_strSoapAction.startsWith("\"")
							&& m_strSoapAction.endsWith("\""))
						m_strSoapAction = m_strSoapAction.substring(1,
								m_strSoapAction.length() - 1);
					log.debug("SOAPAction is : " + m_strSoapAction);
				}
			}

			if (Utilities.goodString(m_strSoapAction))
				m_hHints.put("SOAPAction", m_strSoapAction);

			// This is a substring match, so both "text/xml; charset=utf-8" and a multipart/related
			// type carrying type="text/xml" are accepted; the latter is how attachments arrive.
			if (ct != null
					&& ct.indexOf("text/xml") > -1) {
				log.debug("Soap message found in request.");
				MessageFactory mf;
				// the same lock as SoapUtil's, which swaps the same property
				synchronized (SoapUtil.class) {
				// If this system property is set, it is temporarily pointed at the SAAJ 1.1
				// factory for the newInstance call and restored in the finally block. The swap and
				// restore both happen inside the lock. If the property is unset, the library's
				// default lookup is used.
				String mf_impl = System
						.getProperty("javax.xml.soap.MessageFactory");
				if (mf_impl != null)
					System
							.setProperty(
									"javax.xml.soap.MessageFactory",
									"com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl");
				try {
					mf = MessageFactory.newInstance();
				} finally {
					if (mf_impl != null)
						System.setProperty("javax.xml.soap.MessageFactory", mf_impl);
				}
				}
				// The full headers, including any MIME boundary in the content type, let the
				// factory split a multipart body into the SOAP part and its attachments.
				m_soapMessage = mf.createMessage(headers, m_isRequest);
				m_soapEnvelope = m_soapMessage.getSOAPPart().getEnvelope();
				m_soapBody = m_soapEnvelope.getBody();
				m_bSoapRequest = true;
				m_hHints.put("SOAPDocument", m_soapBody);
				m_hHints.put("SOAPMessage", m_soapMessage);
			} else {
				log
						.debug("Content type not understood, not parsing for SOAP");
			}

		} catch (Exception e) {
			log.error(" Error checking the SOAP request ", e);
		}
	}

	public boolean isSoapRequest() {
		return m_bSoapRequest;
	}

	/**
	 * Returns true only when an operation element was found, the pagename hint was set, and no
	 * exception occurred. Attachments are resolved after the body walk because they look up cid:
	 * references recorded during that walk.
	 */
	public boolean process() {
		boolean bProcessed = false;

		if (!m_bSoapRequest)
			return bProcessed;

		try {

			// Whitespace text nodes between elements are skipped. Each element is passed with no
			// parent, so processElement handles it as a top-level element.
			Iterator i = m_soapBody.getChildElements();
			while (i.hasNext()) {
				Object next = i.next();
				if (next instanceof Text)
					continue;
				processElement((SOAPElement) next, null, null, null);
			}

			// An empty body leaves the operation null: nothing is marked processed, but
			// attachments are still examined.
			if (m_strSoapOperation != null) {
				String pagename = m_strSoapOperation;
				if (Utilities.goodString(pagename)) {
					if (Utilities.goodString(m_strSoapAction)) {
						// Example: action "urn:Svc/" with operation "getItem" gives the pagename
						// "urn:Svc/getItem".
						pagename = m_strSoapAction + m_strSoapOperation;
					}
					m_hHints.put("pagename", pagename);
					bProcessed = true;
				} else
					throw new Exception("No Operation - Nothing to do!!");
			}

			processAttachments();
		} catch (Exception e) {
			log.error("Soap Processing exception", e);
			bProcessed = false;
		}

		return bProcessed;
	}

	/**
	 * Fills variables, objects or bean properties from the element's children and recurses into
	 * child elements of non-XSD type. It returns the concatenated name+value text of the
	 * properties it set on parentObject, or null when none was set. Along the way it appends that
	 * text to the hint keyed by parentName.
	 */
	private String processElement(SOAPElement element,
			SOAPElement parentElement, Object parentObject, String parentName)
			throws Exception {

		boolean bHasParams = false;
		StringBuilder elementParams = new StringBuilder();
		Iterator soapElements = null;
		Iterator soapElementContexts = null;

		/*
		 * check to see if request is for an operation and, if so, check for
		 * parameters
		 */
		if (parentElement == null) {
			if (m_strSoapOperation == null) {
				// The first top-level element is the operation; its children are its parameters
				// and are processed with no parent object, so they become variables or top-level
				// objects.
				m_strSoapOperation = element.getElementName().getLocalName();
				if (Utilities.goodString(m_strSoapOperation)) {
					soapElements = element.getChildElements();
				} else
					throw new Exception("No Operation - Nothing to do!!");
			} else {
				log.debug("Body tag after operation, checking for id.");
				// for operation parameters passed by reference,
				// check to see if there were any forward references
				String id = getId(element);
				if (Utilities.goodString(id)) {
					List referrers = (List) m_hRefIDs.get('#' + id);
					if (referrers != null) {
						log.debug("Resolving multirefs for id:" + id);
						List elements = new ArrayList();
						List elementContexts = new ArrayList();
						Iterator ri = referrers.iterator();
						while (ri.hasNext()) {
							elements.add(element);
							elementContexts.add(ri.next());
						}
						soapElements = elements.iterator();
						soapElementContexts = elementContexts.iterator();
					}
				}
			}
		} else
			soapElements = element.getChildElements();

		while (soapElements != null && soapElements.hasNext()) {

			// Elements and contexts are built to the same length, so they advance in step.
			HREFContext context = (soapElementContexts == null) ? null
					: (HREFContext) soapElementContexts.next();

			Object next = soapElements.next();
			if (next instanceof Text)
				continue;
			SOAPElement child = (SOAPElement) next;

			String sName = (context == null) ? child.getElementName()
					.getLocalName() : context.getName();
			// At the parameter level, each parameter's own name becomes the key for its setParam
			// hint. A context replaces both the target object and the hint key with those recorded
			// when the href was seen.
			if (parentObject == null)
				parentName = sName;
			if (context != null) {
				parentObject = context.getParent();
				parentName = context.getParentName();
			}

			// getType must run before the m_isArray check, since it is the call that sets the flag
			// for this child.
			TypeStruct type = getType(child);
			log.debug("Processing soap element: " + sName);

			// Array children are handled wholly by processArrayElement under this child's name,
			// and the normal handling below is skipped.
			if (m_isArray) {
				String params = processArrayElement(child, element,
						parentObject, sName, type, parentName);
				if (params != null) {
					elementParams.append(params);
				}
				continue;
			}

			if (isXsdType(type.getNameSpace())) {
				String sValue = child.getValue();
				log.debug("XSD type name: " + sName + " value: " + sValue);
				if (Utilities.goodString(sName)
						&& Utilities.goodString(sValue)) {
					if (parentObject == null) {
						// Repeated top-level names accumulate: two id parameters with values "1"
						// and "2" yield the variable id = "1;2".
						String oldValue = (String) m_hVariables.get(sName);
						if (oldValue != null)
							sValue = oldValue + ';' + sValue;
						log.debug("Setting " + sName + " = " + sValue);
						m_hVariables.put(sName, sValue);
					} else {
						log.debug("Setting property " + sName + " to "
								+ sValue);
						bHasParams = true;
						// The text is converted with the MSV datatype named by the xsi:type local
						// name; text that is invalid for that type yields null, which is still
						// passed to the setter.
						Object oValue = stringToObject(sValue, type.getType());
						if (setProperty(parentObject, sName, oValue)) {
							// Example: property qty set to "3" appends "qty3"; nothing is appended
							// when the setter fails.
							elementParams.append(sName).append(sValue);
						}
					}
				} else {
					// An element with no text (or no name) is taken as a reference. Its context
					// records where the value goes once the target element or attachment appears.
					log.debug("No tag value, looking for href.");
					String ref = getRef(child);
					if (ref != null) {
						List refs = (List) m_hRefIDs.get(ref);
						if (refs == null)
							m_hRefIDs.put(ref, refs = new ArrayList());
						refs.add(new HREFContext(parentObject, sName,
								parentName));
						log.debug("Adding href id=" + ref + " name=" + sName);
					}
				}
			} else {
				log.debug("Creating an instance of class for "
						+ type.getType());
				// The class comes from the application property "soap." plus the type name. The
				// new object is filled from this child's own children before it is stored or set
				// on the parent.
				Object newobj = objectFromType(type.getType());
				// When no object can be made, the remaining siblings are abandoned and setParam is
				// skipped for this element.
				if (newobj == null)
					return null;
				// parentName is passed down unchanged, so nested properties accumulate in the hint
				// of the enclosing top-level name.
				processElement(child, element, newobj, parentName);
				if (parentObject == null) {
					// Top-level objects implementing IList go to the list map; all others go to
					// the object map, keyed by element name.
					if (newobj instanceof IList)
						m_hLists.put(sName, newobj);
					else
						m_hObjects.put(sName, newobj);
				} else {
					bHasParams = true;
					setProperty(parentObject, sName, newobj);
				}
			}
		}

		if (elementParams.length() != 0) {
			setParam(parentName, elementParams.toString());
		}
		// bHasParams is set whenever a property on the parent was attempted, even if the setter
		// did not succeed.
		return (bHasParams) ? elementParams.toString() : null;
	}

	/**
	 * Every item of the array uses the array's own name and the element type from its arrayType
	 * attribute. XSD items go through setProperty, which appends to indexed properties. Non-XSD
	 * items are recorded only when they carry an href; an inline item without one is skipped.
	 */
	private String processArrayElement(SOAPElement element,
			SOAPElement parentElement, Object parentObject, String sName,
			TypeStruct type, String parentName) throws Exception {
		StringBuilder elementParams = new StringBuilder();
		Iterator soapElements = element.getChildElements();

		while (soapElements != null && soapElements.hasNext()) {

			Object next = soapElements.next();
			if (next instanceof Text)
				continue;
			SOAPElement child = (SOAPElement) next;

			if (isXsdType(type.getNameSpace())) {
				String sValue = child.getValue();
				log.debug("XSD type name: " + sName + " value: " + sValue);
				if (Utilities.goodString(sName)
						&& Utilities.goodString(sValue)) {
					if (parentObject == null) {
						String oldValue = (String) m_hVariables.get(sName);
						if (oldValue != null)
							sValue = oldValue + ';' + sValue;
						log.debug("Setting " + sName + " = " + sValue);
						m_hVariables.put(sName, sValue);
					} else {
						log.debug("Setting property " + sName + " to "
								+ sValue);
						Object oValue = stringToObject(sValue, type.getType());
						if (setProperty(parentObject, sName, oValue)) {
							elementParams.append(sName).append(sValue);
						}
					}
				} else {
					log.debug("No tag value, looking for href.");
					String ref = getRef(child);
					if (ref != null) {
						List refs = (List) m_hRefIDs.get(ref);
						if (refs == null)
							m_hRefIDs.put(ref, refs = new ArrayList());
						refs.add(new HREFContext(parentObject, sName,
								parentName));
						log.debug("Adding href id=" + ref + " name=" + sName);
					}
				}
			} else {
				// set the property to the href and check later for any other
				// possible properties
				log.debug("No tag value, looking for href.");
				String ref = getRef(child);
				if (ref != null) {
					List refs = (List) m_hRefIDs.get(ref);
					if (refs == null)
						m_hRefIDs.put(ref, refs = new ArrayList());
					refs.add(new HREFContext(parentObject, sName, parentName));
					log.debug("Adding href id=" + ref + " name=" + sName);
				}
			}
		}
		return (elementParams.length() == 0) ? null : elementParams.toString();
	}

	private void processAttachments() {
		Iterator i = m_soapMessage.getAttachments();

		if (i != null) {
			while (i.hasNext()) {
				AttachmentPart ap = (AttachmentPart) i.next();
				String id = ap.getContentId();
				String type = ap.getContentType();
				String filename = null;
				byte[] content = null;
				if (Utilities.goodString(id)) {
					// A content id of "<part1>" becomes part1, which matches references written as
					// href="cid:part1".
					if (id.startsWith("<"))
						id = id.substring(1);
					if (id.endsWith(">"))
						id = id.substring(0, id.length() - 1);
					List referrers = (List) m_hRefIDs.get("cid:" + id);
					if (referrers != null) {
						log.debug("Resolving attachments for id:" + id);
						String[] sHeader = ap
								.getMimeHeader("Content-Disposition");
						// Only the exact prefix "attachment;filename=" with no space is
						// recognised. Example: "attachment;filename=a.pdf;size=10" gives the
						// filename a.pdf; quotes, if present, are kept.
						if ((sHeader != null) && (sHeader.length > 0)
								&& (sHeader[0].startsWith("attachment;filename="))) {
							int nPrefixLength = "attachment;filename="
									.length();
							int nEndIndex = sHeader[0].indexOf(';',
									nPrefixLength);
							if (nEndIndex != -1)
								filename = sHeader[0].substring(nPrefixLength,
										nEndIndex);
							else
								filename = sHeader[0].substring(nPrefixLength);
						}
						DataHandler dh = null;
						try {
							dh = ap.getDataHandler();
						} catch (SOAPException e) {
							log.error(
									"Exception getting data handler for attachment: "
											+ id, e);
						}
						if (dh != null) {
							try {
								InputStream is = dh.getInputStream();
								if (is != null) {
									try {
										// The whole attachment is read into memory in 4096-byte
										// chunks before any variable is set.
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										byte[] buf = new byte[4096];
										int n;
										while ((n = is.read(buf)) != -1)
											bos.write(buf, 0, n);
										content = bos.toByteArray();
									} finally {
										is.close();
									}
								}
							} catch (IOException e) {
								log
										.error(
												"Exception getting input stream for attachment: "
														+ id, e);
							}
						}
						// For each referrer name, such as doc, the variables doc (the bytes),
						// doc_size, doc_type and doc_file are set. With type application/pdf and
						// no disposition filename, the filename becomes "docapplication.pdf". That
						// fallback is computed once and reused for later referrers.
						if (content != null) {
							Iterator ri = referrers.iterator();
							while (ri.hasNext()) {
								HREFContext context = (HREFContext) ri.next();
								String param = context.getName();
								m_hHints.put(param, param + id);
								m_hVariables.put(param, content);
								m_hVariables.put(param + "_size", Integer
										.toString(content.length));
								if (Utilities.goodString(type)) {
									m_hVariables.put(param + "_type", type);
									if (!Utilities.goodString(filename))
										filename = param
												+ type.replace('/', '.');
								}
								if (Utilities.goodString(filename)) {
									m_hVariables.put(param + "_file", filename);
								}
							}
						} else {
							log.debug("Unable to get attachment data for " + id);
						}
					}
				}
			}
		}
	}

	// service methods

	private String getId(SOAPElement element) throws Exception {
		// Reads an unqualified id attribute; getRef below does the same for href.
		return element.getAttributeValue(m_soapEnvelope.createName(
				"id", null, null));
	}

	private String getRef(SOAPElement element) throws Exception {
		return element.getAttributeValue(m_soapEnvelope.createName(
				"href", null, null));
	}

	/**
	 * getType Description : For a given SOAPElement, get the namespace and
	 * type name, and note whether it is an array.
	 * 
	 * @param element
	 * @return TypeStruct
	 */
	private TypeStruct getType(SOAPElement element) throws Exception {

		/*
		 * An encoded arrayType attribute marks an array; otherwise use the
		 * xsi:type attribute, and default to xsd:string when neither is given.
		 */
		Name arryTypeName = m_soapEnvelope.createName("arrayType", null,
				"http://schemas.xmlsoap.org/soap/encoding/");
		// Example: arrayType "xsd:string[3]" resolves the prefix xsd through the element's
		// in-scope namespaces, takes "string" as the type, and marks the element as an array.
		String myType = element.getAttributeValue(arryTypeName);

		if (myType != null) {
			int subscriptIndex = myType.indexOf('[');
			String myNameSpace = myType
					.substring(0, myType.indexOf(':'));
			myNameSpace = element.getNamespaceURI(myNameSpace);
			myType = myType.substring(myType.indexOf(':') + 1,
					subscriptIndex);
			m_isArray = true;
			return new TypeStruct(myNameSpace, myType);
		}

		m_isArray = false;
		Name typeName = m_soapEnvelope.createName("type", null,
				"http://www.w3.org/2001/XMLSchema-instance");
		myType = element.getAttributeValue(typeName);

		// Example: xsi:type "ns1:Item" gives the namespace bound to ns1 and the type Item.
		if (myType != null) {
			String myNameSpace = myType.substring(0, myType
					.indexOf(':'));
			myNameSpace = element.getNamespaceURI(myNameSpace);
			myType = myType.substring(myType.indexOf(':') + 1);
			return new TypeStruct(myNameSpace, myType);
		} else
			return new TypeStruct("http://www.w3.org/2001/XMLSchema", "string");
	}

	/**
	 * Description : check to see if type is a primitive.
	 * 
	 * @param type
	 * @return boolean
	 */
	private boolean isXsdType(String type) {
		// Only the exact 2001 XML Schema namespace counts; any other namespace is treated as a
		// bean type.
		if (type.equals("http://www.w3.org/2001/XMLSchema"))
			return true;
		return false;
	}

	/**
	 * stringToObject Description : Convert a string to a primitive object type.
	 * 
	 * @param value
	 * @return java.lang.Object
	 */
	private Object stringToObject(String value, String type) throws Exception {
		XSDatatype dt = DatatypeFactory.getTypeByName(type);
		// Validation runs with no context, and text that fails it is returned as null rather than
		// raising an error.
		if (dt.isValid(value, null)) {
			return dt.createJavaObject(value, null);
		}

		return null;
	}

	/**
	 * Description : From a given string representing a class name, instantiates
	 * an object.
	 * 
	 * @param typeName
	 * @return java.lang.Object
	 */
	private Object objectFromType(String typeName) {
		Object obj = null;
		try {
			// Example: type Item is looked up as the property soap.Item, which must name a class
			// with an accessible no-argument constructor. Any failure is logged and null is
			// returned.
			String classname = m_App.getProperty("soap." + typeName);
			if (classname == null) {
				throw new Exception("Missing Property soap." + typeName);
			}

			Class klass = Class.forName(classname);
			obj = klass.newInstance();
		} catch (Exception e) {
			log.error("Exception mapping type: " + typeName
					+ " to class", e);
		}
		return obj;
	}

	/**
	 * setProperty Description : using java bean introspection, set the property
	 * with name = propName on object o to value propValue.
	 * 
	 * @param propName
	 * @param propValue
	 * @return boolean
	 */
	private boolean setProperty(Object o, String propName, Object propValue) {

		boolean bSet = false;
		try {
			PropertyDescriptor pd = null;
			IndexedPropertyDescriptor ipd = null;

			BeanInfo info = Introspector.getBeanInfo(o.getClass());
			PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

			if (descriptors == null)
				return bSet;

			// The search stops at the first descriptor whose name equals propName exactly.
			for (int i = 0; i < descriptors.length && pd == null; i++)
				if (propName.equals(descriptors[i].getName()))
					pd = descriptors[i];

			if (pd instanceof IndexedPropertyDescriptor)
				ipd = (IndexedPropertyDescriptor) pd;
			// Indexed properties are appended to. The indexed setter is tried at index len; if
			// that throws, the array is grown by one instead. Example: an existing array of length
			// 2 becomes length 3 holding the new value at index 2.
			if (ipd != null) {
				Object[] objArray = (Object[]) pd.getReadMethod().invoke(o,
						new Class[0]);
				int len = (objArray == null) ? 0 : objArray.length;

				try {
					// use method if you can.
					ipd.getIndexedWriteMethod().invoke(o,
							new Integer(len), propValue);
					bSet = true;
				} catch (Exception e) {
					// fall back to growing the array by one.
					Object[] newObjs = (Object[]) Array.newInstance(ipd
							.getIndexedPropertyType(), len + 1);
					if (objArray != null)
						System.arraycopy(objArray, 0, newObjs, 0, len);
					newObjs[len] = propValue;
					pd.getWriteMethod().invoke(o, new Object[] { newObjs });
					bSet = true;
				}
			} else if (pd != null) {
				// Plain properties are simply overwritten; the listed reflection and array
				// exceptions are logged and leave the result false.
				pd.getWriteMethod().invoke(o, propValue);
				bSet = true;
			}
		} catch (InvocationTargetException ite1) {
			log.error(ite1, ite1);
		} catch (IntrospectionException ie) {
			log.error(ie, ie);
		} catch (IllegalAccessException iace1) {
			log.error(iace1, iace1);
		} catch (IllegalArgumentException iae1) {
			log.error(iae1, iae1);
		} catch (ArrayIndexOutOfBoundsException aioe) {
			log.error(aioe, aioe);
		} catch (ArrayStoreException ase) {
			log.error(ase, ase);
		}

		return bSet;

	}

	/**
	 * getHeaders: get the mime headers from the request.
	 * 
	 * @return MimeHeaders
	 */
	private MimeHeaders getHeaders() {
		log.debug("Getting mime headers.");

		MimeHeaders headers = new MimeHeaders();

		try {

			// Only the first value of each request header is copied. A failure part way through is
			// logged, and the headers gathered so far are returned.
			Enumeration enumeration = m_App.iRequestObject.getHeaderNames();

			while (enumeration.hasMoreElements()) {

				String sName = (String) enumeration.nextElement();
				String sValue = m_App.iRequestObject.getHeader(sName);
				log.debug("Header name:" + sName);
				if (sValue != null)
					headers.addHeader(sName, sValue);
			}
		} catch (Exception e) {
			log.error("MimeHeader construction error", e);
		}
		return headers;
	}

	private void setParam(String parent, String param) {
		// Example: parent order with no hint and param qty3 gives "orderqty3"; a later param id5
		// makes it "orderqty3id5".
		String param_l = (String) m_hHints.get(parent);
		param_l = (param_l == null) ? (parent + param) : (param_l + param);
		m_hHints.put(parent, param_l);
	}

	// internal classes
	private static class HREFContext {
		Object m_oParent;

		String m_strName;

		String m_parentName;

		HREFContext(Object o, String name, String parentName) {
			m_oParent = o;
			m_strName = name;
			m_parentName = parentName;
		}

		Object getParent() {
			return m_oParent;
		}

		String getName() {
			return m_strName;
		}

		String getParentName() {
			return m_parentName;
		}
	}

	/**
	 * Holds a namespace URI and a local type name resolved by getType.
	 */
	private static class TypeStruct {
		String m_nameSpace;

		String m_type;

		TypeStruct(String namespace, String type) {
			m_nameSpace = namespace;
			m_type = type;
		}

		String getNameSpace() {
			return m_nameSpace;
		}

		String getType() {
			return m_type;
		}
	}
}
