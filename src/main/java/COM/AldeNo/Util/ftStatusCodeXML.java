/*
 * Writes status fields (result, reason, error id, command and parameters) as attributes of an
 * ftstatus element and reads them back. toXML URL-encodes text values and writes each non-empty
 * parameter as an xparam child with n and v attributes. create decodes the same attribute names
 * into the setters.
 */
package COM.AldeNo.Util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** This class converts command status information to and from XML in a
 * name value pair format.
 */
@SuppressWarnings("unchecked")
public class ftStatusCodeXML extends ftStatusCode {

/** get the object as XML
  */
   public DOMSoapNode toXML(DOMSoapNode child)
   {
      DOMSoapNode fragment = null;
      DOMSoapNode node;

      fragment = node = child.createElement("ftstatus");
      String s = getStrResult();
      // Values ftUtil.goodString rejects are left out, so create leaves those fields unchanged.
      // encode and decode without a charset both use the platform default, so writer and reader
      // must share it.
      if (ftUtil.goodString(s)) node.setAttribute("xresult",URLEncoder.encode(s));
      s =  getReason();
      if (ftUtil.goodString(s)) node.setAttribute("xreason",URLEncoder.encode(s));

      try {
         s =  Integer.toString(getErrorID());
         // The error id is always written, unencoded.
         node.setAttribute("xerr",s);
      } catch (Exception e) {}
      s =  getCommand();
      if (ftUtil.goodString(s)) node.setAttribute("xcommand",URLEncoder.encode(s));

      Map m = getParams();
      for (Iterator iterator = m.entrySet().iterator();iterator.hasNext();) {
         Map.Entry oEntry = (Map.Entry) iterator.next();
         String  name = (String)oEntry.getKey();
         String value = oEntry.getValue().toString();
         // Values are stringified with toString and encoded; names are written as they are.
         if (ftUtil.goodString(value)) {
            node = fragment.createElement("xparam");
            node.setAttribute("n",name);
            node.setAttribute("v",URLEncoder.encode(value));
         }
      }
      return fragment;
   }
   
   
   
   public boolean create(Element node) 
   {
      String name = node.getNodeName();
      // Any other element is rejected without changing this object.
      if (!"ftstatus".equals(name)) return false;
      
      
      String s = node.getAttribute("xresult");
      if (ftUtil.goodString(s)) setResult(URLDecoder.decode(s));
      s = node.getAttribute("xreason");
      if (ftUtil.goodString(s)) setReason(URLDecoder.decode(s));

      s = node.getAttribute("xcommand");
      if (ftUtil.goodString(s)) setCommand(URLDecoder.decode(s));

      
      s = node.getAttribute("xerr");
      try {
         // A non-numeric xerr sets ftErrors.exceptionerr, and an absent one leaves the error id
         // alone.
         if (ftUtil.goodString(s)) setError(Integer.parseInt(s));
      } catch (Exception e) {
         setError(ftErrors.exceptionerr);
      }
      HashMap m = new HashMap();
      NodeList nodes = node.getChildNodes();
      int sz = nodes.getLength();

      for (int i=0;i<sz;i++) {
         // skip text and other non-element children
         if (!(nodes.item(i) instanceof Element)) continue;
         node = (Element) nodes.item(i);
         name = node.getNodeName();
         if ("xparam".equals(name)) 
            m.put(node.getAttribute("n"),URLDecoder.decode(node.getAttribute("v")));
      }
      // Parameters are replaced by the new map, even when it is empty.
      setParams(m);
      return true;
   }

}
