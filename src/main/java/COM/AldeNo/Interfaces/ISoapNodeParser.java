package COM.AldeNo.Interfaces;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;

/** The node parser is for events that must parse document elements that belong to the SOAP headers and SOAP body.
 * 
 */
public interface ISoapNodeParser {
  
  /**
   * Parse the Element node from java-soap.
   * @param ics cs interface
   * @param elem SOAP element
   * @param env SOAP envelope 
   */
  void ParseNode(ICS ics, SOAPElement elem, SOAPEnvelope env);
}
