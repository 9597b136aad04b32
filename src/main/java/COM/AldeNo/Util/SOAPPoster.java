package COM.AldeNo.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * A SOAPPoster is a FormPoster that "posts" using SOAP to an ICS endpoint
 * (client).
 *
 *
 * @see FormPoster
 */
public class SOAPPoster extends FormPoster {
	protected SOAPMessage		m_msgReply = null;
	protected SOAPMessage		m_msg = null;
	protected SOAPEnvelope		m_env = null;
	protected SOAPElement		m_eleArgs = null;
	protected SOAPElement		m_eleRA = null;
	protected MessageFactory 		m_msgFactory = null;
	protected String			m_sURL = null;
	protected Name				m_nameName = null;
	protected Name				m_nameValue = null;
	protected Name				m_nameArgument = null;

	/**
	 * Checks that the SOAP Message object is created. On first use this
	 * creates the message factory (if needed), the message, its envelope, the
	 * post elements and the default header.
	 *
	 *
	 * @return true if the message exists or was created
	 */
	protected boolean checkCreateMessage() {
		boolean bRC = false;
		try {
			// m_env doubles as the "built" flag: once it is set, later calls reuse the same
			// message, so every argument and attachment goes into one post until reset() clears
			// it.
			if (m_env == null) {
				if (m_msgFactory == null) {
					m_msgFactory = MessageFactory.newInstance();
				}
				m_msg = m_msgFactory.createMessage();
				SOAPPart soapPart = m_msg.getSOAPPart();
				m_env = soapPart.getEnvelope();
				// Index 0 is the CSEE element under the body and index 1 its arguments child;
				// getRARootNode and addArgument depend on this order.
				SOAPElement[] elements = SoapUtil.createPostElements(m_env);
				m_eleRA = elements[0];
				m_eleArgs = elements[1];
				SoapUtil.defaultHeader(m_env,null,null);
			}
			// True both when the message already existed and when it was just built; false only
			// when building threw.
			bRC = true;
		} catch (Exception e) {
			log.error("Exception creating SOAP message", e);
		}
		return bRC;
	}

    /**
	 * reset clears all of the internal variables in preparation for a new data
	 * post.
	 */
    public void reset() {
		// Clearing m_env here makes the next add or post build a fresh message, so nothing from
		// the previous post is carried over.
		super.reset();
		m_msgReply = null;
		m_msg = null;
		m_env = null;
		m_eleArgs = null;
		m_eleRA = null;
		m_msgFactory = null;
		m_sURL = null;
		m_nameName = null;
		m_nameValue = null;
		m_nameArgument = null;
	}

    /**
	 * Sets the URL of the endpoint the message is posted to.
	 *
	 *
	 * @param sURL
	 *            A String with the endpoint URL
	 * @return always true
	 */
    public boolean setURL(String sURL) {
		// Not checked here; a null or malformed URL only shows up in post(), which then returns
		// false with last error -1.
		m_sURL = sURL;
		return true;
	}

    /**
	 * Does nothing for a SOAP post.
	 *
	 *
	 * @param sAction
	 *            ignored
	 * @exception Exception
	 *                declared by the overridden method
	 */
    public void setAction(String sAction) throws Exception {
	}

    /**
	* addArgument adds a single name-value pair to the post that this FormPoster
	* is managing.
	*
	*
	* @param	sParamName	A String with the parameter's name
	* @param	sValue	A String with the parameter's value
	*
	* @return	A boolean (true if successful)
	*/
    public boolean addArgument(String sParamName, String sValue) {
		boolean bRC = false;
		if (checkCreateMessage()) {
			try {
				// Each call adds a new element under arguments, so a repeated name gives two
				// elements rather than replacing the first.
				Name name = SoapUtil.createName(m_env,sParamName);
				SOAPElement eleName = m_eleArgs.addChildElement(name);
				// The value is URL-encoded before it becomes element text, so "a b&c" is sent as
				// "a+b%26c".
				eleName.addTextNode(URLEncoder.encode(sValue));
				bRC = true;
			} catch (SOAPException e) {
				e.printStackTrace();
			}
		}
		return bRC;
	}

    /**
	 * createBinaryAttachment is used by the various form methods to add a binary
	 * element to the post. This mechanism allows documents such as PDFs or
	 * Excel spread sheets to be posted to the CSEE web application server as
	 * part of the standard interface.
	 *
	 *
	 * @param sID
	 *            the content id of the attachment
	 * @param sFileName
	 *            the file name put in the Content-Disposition header
	 * @return the new attachment, or null if the message could not be created
	 */
    protected AttachmentPart createBinaryAttachment(String sID, String sFileName) {
		AttachmentPart ap = null;
		if (checkCreateMessage()) {
			ap = m_msg.createAttachmentPart();
			// The parameter name becomes the content id, which is how the receiver links the
			// attachment to its parameter.
			ap.setContentId(sID);
            StringBuffer sbDisposition = new StringBuffer(
                "attachment;filename=");
			// The file name goes in unquoted, so "report.pdf" yields
			// "attachment;filename=report.pdf;".
			sbDisposition.append(sFileName);
			sbDisposition.append(';');
			ap.setMimeHeader("Content-Disposition",
				sbDisposition.toString());
		}
		return ap;
	}

    /**
	 * Actually adds the file to the message. Broken out to facilitate
	 * over-riding the actual data source.
	 *
	 *
	 * @param sID
	 *            the content id of the attachment
	 * @param sFileName
	 *            the file name of the attachment
	 * @param sds
	 *            the data source supplying the attachment's content
	 * @return true if the attachment was added
	 */
    protected boolean addBinaryAttachmentToMessage(String sID, String sFileName,
			FTSOAPDataSource sds) {
		boolean bRC = false;
		AttachmentPart ap = createBinaryAttachment(sID, sFileName);
		if (ap != null) {
			// The part is added to the message only after its content is set; if the message could
			// not be built, nothing is added and false is returned.
			ap.setDataHandler(new DataHandler(sds));
			m_msg.addAttachmentPart(ap);
			bRC = true;
		}
		return bRC;
	}

    /**
	 * addFileData adds an array of bytes to the post as the contents of a
	 * binary attachment with the supplied name and no MIME type.
	 *
	 *
	 * @param sParamName
	 *            The name for this parameter
	 * @param sFileName
	 *            A name for the data, useful to simulate a file.
	 * @param byData
	 *            The data itself (as an array of bytes
	 * @return A boolean (true if added to the post successfully)
	 */
    public boolean addFileData(String sParamName, String sFileName, byte[] byData) {
		return addFileData(sParamName, sFileName, byData, null);
	}

    /**
	 * addFileData adds an array of bytes to the post as the contents of a
	 * binary attachment with the supplied name and MIME type.
	 *
	 *
	 * @param sParamName
	 *            The name for this parameter
	 * @param sFileName
	 *            A name for the data, useful to simulate a file.
	 * @param byData
	 *            The data itself (as an array of bytes
	 * @param sMIMEType
	 *            A MIME type (if known) for the data
	 * @return A boolean (true if added to the post successfully)
	 */
    public boolean addFileData(String sParamName, String sFileName, byte[] byData,
			String sMIMEType) {
		FTSOAPDataSource sds = new FTSOAPDataSource(byData, sFileName, sMIMEType);
		return addBinaryAttachmentToMessage(sParamName, sFileName, sds);
	}

    /**
	 * addFileData reads the data from an InputStream into a binary attachment
	 * with the supplied name and MIME type.
	 *
	 *
	 * @param sParamName
	 *            The name for this parameter
	 * @param sFileName
	 *            A name for the data, useful to simulate a file.
	 * @param is
	 *            The data itself (in an input stream)
	 * @param sMIMEType
	 *            A MIME type (if known) for the data
	 * @return A boolean (true if added to the post successfully)
	 */
    public boolean addFileData(String sParamName, String sFileName, InputStream is,
			String sMIMEType) {
		return addBinaryAttachmentToMessage(sParamName, sFileName, new FTSOAPDataSource(is, sFileName, sMIMEType));
	}

    /**
	 * addFileData reads the data from an InputStream into a binary attachment
	 * with the supplied name.
	 *
	 *
	 * @param sParamName
	 *            The name for this parameter
	 * @param sFileName
	 *            A name for the data, useful to simulate a file.
	 * @param is
	 *            The data itself (in an input stream)
	 * @return A boolean (true if added to the post successfully)
	 */
    public boolean addFileData(String sParamName, String sFileName, InputStream is) {
		return addFileData(sParamName, sFileName, is, null);
	}


    /**
	* addFile reads the data from a file system file into a binary
	* attachment with the supplied name.
	*
	*
	* @param	sParamName	The name for this parameter (parameter
	*	name)
	* @param	sValue	A name for the data, useful to simulate a
	*	file.
	* @param	sFileName	A path to the file
	*
	* @return A boolean (true if added to the post successfully)
	*/
    public boolean addFile(String sParamName, String sValue, String sFileName) {
		return addFile(sParamName, sValue, sFileName, null);
	}

    /**
	 * addFile reads the data from a file system file into a binary attachment
	 * with the supplied name and mime type.
	 *
	 *
	 * @param sParamName
	 *            The name for this parameter
	 * @param sValue
	 *            A name for the data, useful to simulate a file
	 * @param sFileName
	 *            A path to the file
	 * @param sMIMEType
	 *            The MIME type of the data
	 * @return A boolean (true if added correctly)
	 */
    public boolean addFile(String sParamName, String sValue, String sFileName,
			String sMIMEType) {
		boolean bRC = false;
		try {
			// Any failure, including a missing file, makes this return false without adding an
			// attachment.
			FileInputStream fis = new FileInputStream(sFileName);
			// sValue, not the path, becomes the attachment's file name, and sParamName becomes its
			// content id.
			bRC = addFileData(sParamName, sValue, fis, sMIMEType);
		} catch (Exception e) {
		}
		return bRC;
	}

    /**
	* addURL reads the data from a URL into a binary attachment with the id
	* sParamName. Note that the attachment's file name comes from the URL's
	* file part (NOT from sParamName).
	*
	*
	* @param	sParamName	The name for this parameter (parameter
	*	name)
	* @param	sURL	A URL with the file to read (and use as the
	*	attachment)
	*
	* @return A boolean (true if added to the post successfully)
	*/
    public boolean addURL(String sParamName, String sURL) {
		boolean bRC = false;
		try {
			URL url = new URL(sURL);
			// getFile keeps the query, so a URL with path /docs/a.pdf and query x=1 yields the
			// name "/docs/a.pdf?x=1".
			String sValue = url.getFile();
			InputStream urlStream = url.openStream();
			bRC = addFileData(sParamName, sValue, urlStream);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return bRC;
	}

    /**
     * Adds an attribute in the default CS namespace to the message header; false if the message
     * could not be built or the attribute was rejected.
     */
    public boolean setSOAPHeaderAttribute(String sName, String sValue) {
		boolean bRC = false;
		if (checkCreateMessage()) {
			try {
				SOAPHeader sh = m_env.getHeader();
				sh.addAttribute(SoapUtil.createName(m_env,sName), sValue);
				bRC = true;
			} catch (Exception e) {
				log.error("Exception adding SOAP header attribute " + sName,e);
			}
		}
		return bRC;
	}

    /**
     * The batch seed travels as the header attribute "classname".
     */
    public boolean setBatchSeed(String sMethod) {
		boolean bRC = false;
		if (setSOAPHeaderAttribute("classname", sMethod)) {
			bRC = true;
		}
		return bRC;
	}

    /**
     * Null until a post succeeds, and null again after reset().
     */
    public SOAPMessage getSOAPReply() {
		return m_msgReply;
	}

	/**
	 * Wraps the CSEE element together with its envelope and message so callers can build request
	 * data beneath it; null if the message could not be created.
	 */
	public DOMSoapNode getRARootNode() {
		DOMSoapNode node = null;
		if (checkCreateMessage()) {
			node = new DOMSoapNode(m_eleRA,m_env,m_msg);
		}
		return node;
	}

	/**
	* Sends the message to the URL given to setURL and keeps the reply.
	* Sets the last error to 0 on success and -1 on failure.
	*
	*
	* @return boolean   (true if successful)
	*/
    public boolean post() {
		boolean bRC = false;
		// If the message cannot be built, false is returned and the last error is left unchanged.
		if (checkCreateMessage()) {
			try {
				// Saves pending edits before sending, so the MIME headers match the arguments and
				// attachments added so far.
				m_msg.saveChanges();
				URL endpoint = new URL(m_sURL);
				
				SOAPConnectionFactory scf = SOAPConnectionFactory.newInstance();
				SOAPConnection connection = scf.createConnection();
				
				try {
					m_msgReply = connection.call(m_msg, endpoint);
				} finally {
					connection.close();
				}
				// Set only after the reply has been received.
				m_nLastError = ERRORSUCCESS; // good
				bRC = true;
			} catch (Exception e) {
				bRC = false;
				m_nLastError = ERRORNOCONSERVER;
				log.error("Exception during post", e);
			}
		}
		return bRC;
	}
}
