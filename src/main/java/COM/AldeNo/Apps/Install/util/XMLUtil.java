package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Util.ftUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for reading install XML files and for adding an element to an XML file through
 * DOM.
 */
public class XMLUtil
{

	private static final String classID = "XMLUtil";
	private static final String _sEncoding = " encoding=\"";
	private static final String ENCODING_UNICODE = "Unicode";

	public XMLUtil()
	{
	}

	/**
	 *  Helper method to parse out the encoding of the given XML by rereading the given input xml file.
	 *  The encoding declaration is stripped from the first line, and the csinstall.dtd system reference
	 *  is stripped from the DOCTYPE line, before the content is handed back for parsing.
	 *   
	 *  @return A ByteArrayInputStream of the original sourcefile content, decoded with the declared encoding
	 *  and re-encoded as Unicode, or null if the file could not be processed.
	 */
	public static InputStream readInstallXML(String sFile)
	{
		ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
		BufferedInputStream oInputStream = null;
		String sEncoding = null;
		int iStartEncoding;
		int iEndEncoding;
		try
		{
			oInputStream = new BufferedInputStream(new FileInputStream(sFile));
			// Handle the XML line
			String sLine = getLine(oInputStream);
			// A match at index 0 is not treated as an encoding declaration; the search text begins
			// with the space before "encoding".
			if ((iStartEncoding = sLine.indexOf(XMLUtil._sEncoding)) > 0)
			{
				// For the line <?xml version="1.0" encoding="UTF-8"?>, sEncoding becomes UTF-8 and
				// the line becomes <?xml version="1.0"?>.
				if ((iEndEncoding = sLine.indexOf('\"', iStartEncoding + XMLUtil._sEncoding.length())) > iStartEncoding)
				{
					sEncoding = sLine.substring(iStartEncoding + XMLUtil._sEncoding.length(), iEndEncoding);
					// The declaration is dropped so it does not contradict the Unicode bytes
					// returned below.
					sLine = sLine.substring(0, iStartEncoding) + sLine.substring(iEndEncoding + 1);
				}
			}
			// Header lines pass through the platform default charset here; the declared encoding
			// is applied to the whole buffer only at the end.
			oOutputStream.write(sLine.getBytes());
			// Handle the DOCTYPE line
			sLine = getLine(oInputStream);
			sLine = patchDTD(sLine);
			oOutputStream.write(sLine.getBytes());
			// Read in the rest
			ftUtil.writeFile(oOutputStream, oInputStream);
			
			if (sEncoding != null){
				// Java's "Unicode" charset writes UTF-16 with a byte-order mark. Without a
				// declaration, the buffer is decoded with the platform default.
				return new ByteArrayInputStream(oOutputStream.toString(sEncoding).getBytes(XMLUtil.ENCODING_UNICODE));
			}			
			return new ByteArrayInputStream(oOutputStream.toString().getBytes(XMLUtil.ENCODING_UNICODE));
		}
		catch (Exception fe)
		{
			// Any failure, such as a missing file or an unknown encoding name, yields null rather
			// than an exception.
			LogFactory.getLog("com.fatwire.logging.cs").debug("XMLUtilException parsing input xml file for its encoding:  " + fe);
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
			LogFactory.getLog("com.fatwire.logging.cs").debug("XMLUtilIOException closing input xml filestream :  " + ioe);
			}
		}		
	}	

	/**
	 *  Returns the value of the given attribute or a blank string
	 */
	public static String getAttribute(Node node, String sAttribute)
	{
		// Names match case-insensitively and the first match wins; an absent attribute gives ""
		// rather than null.
		String sReturn = "";
		NamedNodeMap nodes = node.getAttributes();
		int nListSize = nodes.getLength();
		for (int n = 0; n < nListSize; n++)
		{
			if (nodes.item(n).getNodeName().equalsIgnoreCase(sAttribute))
			{
				sReturn = nodes.item(n).getNodeValue();
				break;
			}
		}
		return sReturn;
	}

	/**
	 *   Shorthand for getAttribute()
	 */
	public static String getAtt(Node e, String sAttributeName)
	{
		return (getAttribute(e, sAttributeName));
	}

	/**
	 *   Test an element to see if its the given tag, ie <variable> or maybe <LOGIC>
	 *   @param e    The DOM element
	 * @param sTag  The name of the tag to compare to.
	 * @return      true if it matches
	 */
	public static boolean isTag(Node e, String sTag)
	{
		boolean bRC = false;
		// A null or non-element node gives false. Unlike getAttribute, the tag name is compared
		// case-sensitively.
		if (e != null && e.getNodeType() == Document.ELEMENT_NODE)
		{
			if (sTag.equals(e.getNodeName()))
			{
				bRC = true;
			}				
		}
		return bRC;
	}

	/**
	 * Reads byte by byte up to and including '\n', so the stream is left at the next line. At end
	 * of stream it returns what was read, possibly "".
	 */
	private static final String getLine(InputStream oInputStream) throws Exception
	{
		int c;
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		do{
			if ((c = oInputStream.read()) != -1)
				{
					oByteArrayOutputStream.write(c);
				}			
		}	while (c != -1 && c != '\n');
		return oByteArrayOutputStream.toString();
	}

		/**
		 *   Certain DTD references in the install files may contain absolute pathnames, which do not
		 *   exist elsewhere.
		 *   If the DTD does not use a file URL, the SYSTEM reference to csinstall.dtd is stripped
		 *   from the <!DOCTYPE CSINSTALL line; otherwise the data is returned unchanged.
		*/
	private static String patchDTD(String data){
		String line = null;
		try{
			ByteArrayInputStream bi= new ByteArrayInputStream(data.getBytes());
			BufferedReader br= new BufferedReader(new InputStreamReader(bi));
			String foundLine = null;
			// The loop ends at the first CSINSTALL DOCTYPE line. If there is none, readLine
			// returns null and the exception is caught, so data is returned unchanged.
			do {
				line = br.readLine();
				if (line.startsWith("<!DOCTYPE CSINSTALL SYSTEM ")){
					foundLine = line;
					break;
				}
			} while (true);
			// found it.
	        boolean bQualified = (foundLine.indexOf("file:")>0);
			
			if (!bQualified){
				int iDTD = -1;
				String sDTDName = "csinstall.dtd";
		      if ((iDTD = foundLine.indexOf(sDTDName)) >= 0 ){
		    	  String what = sDTDName,
		    	  	with = "";
		    	  // see if we should replace the string.
		    	  int iSystem = foundLine.indexOf("SYSTEM");
		    	  if (iSystem>=0){
		    		  // The +1 takes the closing quote: SYSTEM "csinstall.dtd" is removed, turning
		    		  // <!DOCTYPE CSINSTALL SYSTEM "csinstall.dtd"> into <!DOCTYPE CSINSTALL >.
		    		  what = foundLine.substring(iSystem,iDTD+sDTDName.length()+1);
		    	  }
		    	    data = ftUtil.replaceString(data, what, with);
		      }
			}
		}
		catch (Exception exception)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error("XMLUtilpatchDTD:  Exception caught: ", exception);
		}
		
        return( data );
	}
	

/**
 * Appends an empty element under the root unless one already exists. Returns true in both cases
 * and false if parsing or writing fails.
 */
public static boolean addEntriesToXML(String sourceFile, String outputFile, String newNode) {

	return(_addBlankNodeToXML(sourceFile, outputFile, newNode));
}

	private static boolean _addBlankNodeToXML(String sourceFile, String outputFile, String newNodeName) {
		boolean bRC = false;
		Log install_log = LogFactory.getLog("com.fatwire.logging.cs.install");
		install_log.debug("XMLUtil addBlankNodeToXML()");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			install_log.debug("Parsing " + sourceFile);
			Document doc = docBuilder.parse(sourceFile);
			// Matches anywhere in the document, not only among the root's children; when one
			// exists, outputFile is not written.
			NodeList list = doc.getElementsByTagName(newNodeName);
			if (list.getLength()>=1){
				install_log.debug(newNodeName + " already exists");
			}
			else{
				Node newNode = doc.createElement(newNodeName);
				doc.getDocumentElement().appendChild(newNode);
				
             	install_log.debug("About to modify " + outputFile);
				_save(new File(outputFile), doc);
				install_log.info("Updated " + outputFile + "successfully");
			}
			bRC = true;
		}
		catch (ParserConfigurationException e){
			install_log.error("XMLUtil" + e);
		}
		catch (SAXException e){
			install_log.error("XMLUtil"+e);
		}
		catch (IOException e){
			install_log.error("XMLUtil"+e);
		}
		catch (Exception e){
			install_log.error("XMLUtil"+e);
		}
		return bRC;
	}
	
	 /**
	  * Serializes the whole document to a string first, then overwrites the file.
	  */
	 private static void _save(File file, Document doc) throws Exception
	  {
	      TransformerFactory factory = TransformerFactory.newInstance();
	      Transformer transformer = factory.newTransformer();

	      // Turn on pretty printing
	      transformer.setOutputProperty(OutputKeys.INDENT, "yes");

	      // Save pretty printed document to a string
		  StringWriter writer= new StringWriter();
		  StreamResult result = new StreamResult(writer);
		         
		  DOMSource source = new DOMSource(doc);
	      transformer.transform(source, result);
	      String s = writer.toString();		      
		  OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		  BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
	      bufferedWriter.write(s);
		  bufferedWriter.flush();
		  bufferedWriter.close();
	      
	  }

}
