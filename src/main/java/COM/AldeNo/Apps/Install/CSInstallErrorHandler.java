/*
 * Handles SAX callbacks while installation XML is parsed, and stops the parse on any reported
 * problem. Each of the three callbacks prints the line number and message to standard output and
 * logs the same text with the exception at the matching level on the install log. Each then throws
 * a new SAXException, so a warning ends parsing just as an error or fatal error does.
 */
package COM.AldeNo.Apps.Install;

import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CSInstallErrorHandler
        implements ErrorHandler
{
    public void warning(SAXParseException exception)
            throws SAXException
    {
        System.out.println("**Parsing Warning** \n" + "  Line:    "
                           + exception.getLineNumber() + "\n" + "  Message: "
                           + exception.getMessage());
        LogFactory.getLog("com.fatwire.logging.cs.install").warn("Insallation Parser exception: \n" + "Line:    "
                           + exception.getLineNumber() + "\n" + "Message: "
                           + exception.getMessage(), exception);
        // The thrown exception carries only this fixed text; the caller gets the line number and
        // message from the console or the log, not from the exception.
        throw new SAXException("Warning encountered");
    }

    public void error(SAXParseException exception)
            throws SAXException
    {
        System.out.println("**Parsing Error** \n" + "  Line:    "
                           + exception.getLineNumber() + "\n" + "  Message: "
                           + exception.getMessage());
        LogFactory.getLog("com.fatwire.logging.cs.install").error("Insallation Parser exception: \n" + "Line:    "
                           + exception.getLineNumber() + "\n" + "Message: "
                           + exception.getMessage(), exception);
        throw new SAXException("Error encountered");
    }

    public void fatalError(SAXParseException exception)
            throws SAXException
    {
        System.out.println("**Parsing Fatal Error** \n" + "  Line:    "
                           + exception.getLineNumber() + "\n" + "  Message: "
                           + exception.getMessage());
        LogFactory.getLog("com.fatwire.logging.cs.install").fatal("Insallation Parser exception: \n" + "Line:    "
                           + exception.getLineNumber() + "\n" + "Message: "
                           + exception.getMessage(), exception);
        // The original SAXParseException is logged above but is not attached as the cause here.
        throw new SAXException("Fatal Error encountered");
    }
}
