/*
 * Static helpers that give SOAP names a namespace prefix and URI, lay out an envelope for posting,
 * and render SOAP faults as text. The createName overloads chain down to the four-argument form,
 * which supplies default prefix and URI values. SOAPPoster calls createPostElements and
 * defaultHeader once when first building its message. makeFaultResponse builds a separate message
 * from its own factory and returns it as a string without the XML declaration.
 */
package COM.AldeNo.Util;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static utils used across the soap package.
 *
 *
 */
public class SoapUtil {
	/**
	 * makeFaultResponse searches for this from index 1 to skip past the XML declaration.
	 */
	private static final String sLeft = "<";

	/**
	 * Passing null for ns and uri makes createName fall back to its default prefix and URI.
	 */
	public static void defaultHeader(SOAPEnvelope env, String ns, String uri) throws Exception {
		SOAPHeader sh = env.getHeader();
		Name name = SoapUtil.createName(env,ns,"Source",uri);
		sh.addAttribute(name, "Oracle WebCenter Sites 11gR1 11.1.1.8.0");
	}

	public static Name createName(SOAPEnvelope env, String sLocalName) {
		return createName(env, sLocalName, "http://cs.example/someuri/");
	}

	public static Name createName(SOAPEnvelope env, String sLocalName, String URI) {
		return createName(env, "CS", sLocalName, URI);
	}

	public static Name createName(SOAPEnvelope env, String sNameSpace, String sLocalName, String URI) {
		Name name = null;
		// A prefix or URI that fails goodString, such as null, gets the default, so only
		// sLocalName must be supplied; on exception null is returned after logging.
		if (ftUtil.goodString(sNameSpace) == false) {
			sNameSpace = "CS";
		}
		if (ftUtil.goodString(URI) == false) {
			URI = "http://cs.example/someuri/";
		}
		try {
			name = env.createName(sLocalName, sNameSpace, URI);
		} catch (Exception e) {
			Log log = LogFactory.getLog("com.fatwire.logging.cs");
			log.error("Exception creating soap name for " + sLocalName,e);
		}
		return name;
	}

	protected static SOAPElement[] createPostElements(SOAPEnvelope env)
		throws Exception {
		// Index 0 is the CSEE element added to the body and index 1 its arguments child;
		// SOAPPoster keeps them as m_eleRA and m_eleArgs.
		SOAPElement[] elements = new SOAPElement[2];
		SOAPBody body = env.getBody();
		Name name = SoapUtil.createName(env,"CSEE");
		elements[0] = body.addChildElement(name);
		name = SoapUtil.createName(env,"arguments");
		elements[1] = elements[0].addChildElement(name);
		return elements;
	}

	/**
	*
	* @param faultCode
	*	the local name of the fault code
	* @param faultActor
	*	the fault actor
	* @param faultString
	*	the fault text
	* @return
	*	A SOAPFault response with the given parameters
	*/
	public static final String makeFaultResponse(String faultCode, String faultActor, String faultString) {
		String results = "";
		try {
			// Temporarily force the SAAJ 1.1 message factory if one is configured
			MessageFactory mf;
			// The lock keeps concurrent calls from interleaving the property swap; the swap
			// happens only when a factory is already configured, and finally restores it even if
			// newInstance throws.
			synchronized (SoapUtil.class) {
			String mf_impl = System.getProperty("javax.xml.soap.MessageFactory");
			if (mf_impl != null) {
				System.setProperty("javax.xml.soap.MessageFactory", "com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl");
			}
			try {
				mf = MessageFactory.newInstance();
			} finally {
			// Reset value
			if (mf_impl != null) {
				System.setProperty("javax.xml.soap.MessageFactory", mf_impl);
			}
			}
			}

			SOAPMessage msg = mf.createMessage();
			msg.setProperty("javax.xml.soap.write-xml-declaration", "true");
			SOAPPart soapPart = msg.getSOAPPart();
			SOAPEnvelope env = soapPart.getEnvelope();
			SoapUtil.defaultHeader(env,null,null);
			SOAPBody body = env.getBody();
			SOAPFault fault = body.addFault();
			fault.setFaultCode(SoapUtil.createName(env, faultCode));
			fault.setFaultString(faultString);
			fault.setFaultActor(faultActor);

			msg.saveChanges();
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
			msg.writeTo(os);
			Object enc = msg.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
			results = os.toString(enc != null ? enc.toString() : "UTF-8");
			// Output begins "<?xml ...?>", so the first "<" after index 0 opens the envelope; if
			// none is found substring throws and the full text is returned.
			int indexFirstRight = results.indexOf(sLeft, 1);
			results = results.substring(indexFirstRight);
		} catch (Exception e) {
			Log log = LogFactory.getLog("com.fatwire.logging.cs");
			log.error("Exception making a fault response for " + faultString,e);
		}
		// the xml decl. has been stripped out above
		return (results);
	}

	/**
	 * Makes a totally generic SOAPFault.
	 *
	 *
	 * @param sFault
	 *	the fault text
	 * @return
	 *	A SOAPFault response with code and actor "CS"
	 */
	public static final String makeFaultResponse(String sFault) {
		return makeFaultResponse("CS", "CS", sFault);
	}

}
