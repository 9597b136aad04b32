/*
 * Parses an XML fragment from the application and, unless only verifying, rewrites it through a
 * filter document. The filter root's children are named after tags and hold ONSTART, ONEND,
 * ONEMPTY, DELETETAG, DELETETREE or DELETEATTRIBUTES rules. parse() wraps the input in a synthetic
 * root and loads the filter from a file or string parameter. filterDocument() then resets the
 * cache, and filterTag() walks the tree recursively, asking applyRule() for each element's start,
 * end or empty-tag text. Elements without rules are echoed back with HTML-escaped attributes.
 */
package COM.AldeNo.XML;

import COM.AldeNo.Cache.PageCache;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementCollection;
import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLParser 
{
  Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");
  ftAppLogic app;
  public static final String onStartID = "ONSTART";
  public static final String onEndID = "ONEND";
  public static final String onEmptyID = "ONEMPTY";
  public static final String deleteTagID = "DELETETAG";
  public static final String deleteTreeID = "DELETETREE";
  public static final String deleteAttributeID = "DELETEATTRIBUTES";
  public static final String nameID = "NAME";
  /**
   * Synthetic root; fragments are wrapped in it so several top-level elements still load as one
   * document, and applyRule() emits nothing for its start and end tags.
   */
  public static final String XMLWrapper = "AldeNo";
  public static final String XMLWrapperStart = "<" + XMLWrapper + ">";
  public static final String XMLWrapperEnd = "</" + XMLWrapper + ">";
  /**
   * Marker in rule text that postFilter() replaces with the value of the source element's
   * attribute named after it.
   */
  public static final String VariablePrefix = "XMLVariable.";
  public static final String folder = "cs.xmlfolder";
  public static final int TagStart = 1;
  public static final int TagEnd = 2;
  public static final int TagEmpty = 3;
  public static final int TagDelete = 4;
  public static final int TagDeleteAttribute = 5;

  public static final int RuleOK = 1;
  public static final int RuleDeleteTree = 2;
  public static final int RuleDeleteTag = 3;

  /**
   * Per-run cache made by filterDocument(); getValue() stores upper-cased parameter names with
   * non-blank values, and tagTranslation() first looks up 'tagName.RULE' keys here.
   */
  Hashtable translations;
  /**
   * Children of the filter document's root, which are the per-tag rule sets.
   */
  ElementCollection filterDefs;
  public XMLParser(ftAppLogic app)
  {
    this.app = app;
  }

  /**
   * Loaded filter; tagEmptyString() reuses it, so it is only set once parse() runs without
   * verifyOnly.
   */
  Document parsedFilter = null;

  static final String invalidInput = "Invalid input";

  /**
   * Returns true on success. On failure it returns false and puts the parser's report in XMLError.
   * app.setError() is always called, with 0 on success or the matching ftErrors code.
   */
  public boolean parse(String xml, boolean verifyOnly)
  {
    app.nukeVariable("XMLError");
    ByteArrayOutputStream bf = new ByteArrayOutputStream();
    int errorcode = 0;
    boolean result;
    try
    {
      // verifyOnly: parse and validate only, no filtering
      Document parsedDocument = null;
      if (!ftUtil.goodString(xml))
      {
        errorcode = ftErrors.xmlnoinput;
        throw new Exception(invalidInput);
      }
      byte[] filter = null;

      if (!verifyOnly)
      { // get filter
        String filterFile = app.param("XMLFilterFile");
        String filterxml;
        if (ftUtil.goodString(filterFile))
        {
          log.debug("reading filter from " + filterFile);
          filterxml = ftUtil.readFile(filterFile);
        }
        else
        {
          log.debug("filter passed as string");
          filterxml = app.param("XMLFilterString");
        }
        if (!ftUtil.goodString(filterxml))
        {
          errorcode = ftErrors.xmlnofilterdefs;
          throw new Exception(invalidInput);
        }
        filter = filterxml.getBytes();
      }
      ByteArrayInputStream bas;
      try
      {
        // add root element
        parsedDocument = new Document();
        // Example: '<a/><b/>' becomes '<AldeNo><a/><b/></AldeNo>', so top-level siblings still
        // form one document.
        xml = XMLWrapperStart + xml + XMLWrapperEnd;
        byte[] b = xml.getBytes();
        bas = new ByteArrayInputStream(b);
        parsedDocument.load(bas);
      }
      catch (ParseException e)
      { // extract error information so we can tell caller when error is
        errorcode = ftErrors.xmlparsefailed;
        parsedDocument.reportError(e, bf);
        throw new Exception(e.getMessage());
      }
      catch (Exception ee)
      {
    	  // Other load failures, including a class missing at run time, get their own code and
    	  // leave the report in bf empty.
    	  errorcode = ftErrors.xmldocfailed;
    	  throw new Exception(ee.getMessage());
      }
      catch (NoClassDefFoundError ex)
      {
    	  errorcode = ftErrors.xmldocfailed;
    	  throw new Exception(ex.getMessage());
      }
      log.debug("parsed the document...");
      if (!verifyOnly)
      {
        try
        {
          parsedFilter = new Document();
          bas = new ByteArrayInputStream(filter);
          parsedFilter.load(bas);
        }
        catch (ParseException e)
        { // extract error information so we can tell caller when error is
          errorcode = ftErrors.xmlparsefailed;
          parsedFilter.reportError(e, bf);
          throw new Exception(e.getMessage());
        }
      }
      if (!verifyOnly)
      {
        String filterResult = filterDocument(parsedDocument, parsedFilter);
        log.debug("filtering......");

        String filteredFile = app.param("XMLFilteredFile");
        // A non-null XMLFilteredFile selects file output; a value shorter than two characters asks
        // for a generated name under the cs.xmlfolder property, published back as XMLFilteredFile.
        if (filteredFile != null)
        {
          if (filteredFile.length() < 2)
          {
            filteredFile =
              app.getProperty(folder) + app.genID() + ".html";
            app.addNewVariable("XMLFilteredFile", filteredFile);
          }
          if (!ftUtil.writeFile(filteredFile, filterResult))
          {
            errorcode = ftErrors.xmlwritefailed;
            throw new Exception("File write error " + filteredFile);
          }
          log.debug("dumped filtered content to " + filteredFile);
        }
        else
        {
          // Without a file parameter, the filtered text is returned through the XMLFilteredString
          // variable.
          app.addNewVariable("XMLFilteredString", filterResult);
        }
      }
      result = true;

    }
    catch (Exception e)
    {
      if (log.isDebugEnabled())
      {
        log.debug(
          "Exception in xmlparse, error msg: "
            + e.getMessage()
            + " errcode:"
            + errorcode);
        log.debug("Parse report:" + bf.toString());
      }
      app.addNewVariable("XMLError", bf.toString());
      result = false;
    }

    app.setError(errorcode);
    return result;
  }

  /**
   * Returns the rule for a tag: a value cached under 'name.rule' if present, else filter's child
   * whose tag matches rule ignoring case. That child comes back as its text when text is true,
   * else as the element itself. ONSTART and ONEMPTY text has XMLVariable. references filled from
   * the source element's attributes. Returns null when no such child exists.
   */
  Object tagTranslation(
    Element source,
    String name,
    Element filter,
    String rule,
    boolean text)
  {
    String key = name + "." + rule;
    Object value = translations.get(key);
    if (value == null)
    {
      ElementCollection ec = new ElementCollection(filter);
      Element e = findFilter(ec, rule);
      if (e != null)
      {
        if (text == true)
        {
          value = e.getText();
          if (rule.equalsIgnoreCase(onStartID)
            || rule.equalsIgnoreCase(onEmptyID))
            value = postFilter(source, (String) value);
        }
        else
          value = e;
      }
    }

    return value;
  }
  /**
   * Removes from e the one attribute named by the rule's NAME attribute.
   */
  void deleteAttributes(Element e, Element ruleDef)
  {
    String attrName = (String) ruleDef.getAttribute(nameID);
    e.removeAttribute(attrName);
  }
  /**
   * Non-element nodes return RuleOK with no text. Start and end use the rule text, else the tag
   * rebuilt from e, or nothing for the synthetic root. TagDelete gives RuleDeleteTag for a
   * DELETETAG rule, else RuleDeleteTree for DELETETREE, so DELETETAG wins if both exist.
   * TagDeleteAttribute strips the attribute in place and returns no text.
   */
  RuleResult applyRule(Element e, Element f, int tagState)
    throws Exception
  {
    RuleResult rr = new RuleResult(RuleOK, null);
    switch (e.getType())
    {
      case Element.ELEMENT :
        {
          String tagName = e.getTagName().getName();
          Element filter = findFilter(filterDefs, tagName);
          Element ruleDef;

          switch (tagState)
          {
            case TagStart :
              rr.s = (String) tagTranslation(e, tagName, filter, onStartID, true);
              if ((filter == null) || (rr.s == null))
              {
                if (!tagName.equalsIgnoreCase(XMLWrapper))
                  rr.s = this.tagStartString(e);
                else
                  rr.s = "";
              }
              break;
            case TagEnd :
              rr.s = (String) tagTranslation(e, tagName, filter, onEndID, true);
              if ((filter == null) || (rr.s == null))
              {

                if (!tagName.equalsIgnoreCase(XMLWrapper))
                  rr.s = this.tagEndString(e);
                else
                  rr.s = "";
              }
              break;
            case TagEmpty :

              rr.s = (String) tagTranslation(e, tagName, filter, onEmptyID, true);
              // Unlike start and end, the empty case has no root exception, and its fallback may
              // expand a parameter with the same name.
              if ((filter == null) || (rr.s == null))
                rr.s = tagEmptyString(e);

              break;

            case TagDelete :
              {
                if ((ruleDef = (Element) tagTranslation(e, tagName, filter, deleteTagID, false))
                  != null)
                  rr.status = RuleDeleteTag;
                else
                  if (
                    (ruleDef = (Element) tagTranslation(e, tagName, filter, deleteTreeID, false))
                      != null)
                    rr.status = RuleDeleteTree;
              }
              break;
            case TagDeleteAttribute :
              {
                if ((ruleDef = (Element) tagTranslation(e, tagName, filter, deleteAttributeID, false))
                  != null)
                  deleteAttributes(e, ruleDef);
              }
              break;

          }
        }
        break;
      default :
        break;
    }
    return rr;
  }

  /**
   * Finds an application parameter by name ignoring case: first in the cache under the upper-cased
   * key, then by scanning the parameter names. Only non-blank values are cached, so a blank one is
   * scanned for again on each call. Null means no name matched.
   */
  String getValue(String key)
  {
    String k = key.toUpperCase();
    String value = (String) translations.get(k);
    if (value == null)
    {
      boolean done = false;
      Enumeration enumeration = app.paramKeys();
      while (enumeration != null && !done)
      {
        String kk = (String) enumeration.nextElement();
        if (k.equalsIgnoreCase(kk))
        {
          done = true;
          value = app.param(kk);
          // do not store vars with blank value
          if (ftUtil.goodString(value))
          translations.put(k, value);
          break;
        }

        if (!enumeration.hasMoreElements())
          break;
      }
    }

    return value;
  }

  /**
   * If the tag name matches a parameter, the parameter's text is parsed as XML inside the
   * synthetic root and filtered, so the tag expands into filtered markup. Otherwise the tag is
   * written back self-closed. A parse failure throws with the parser's report as the message.
   */
  String tagEmptyString(Element e) throws Exception
  {
    StringBuilder s = new StringBuilder();
    boolean found = false;
    Name tagName = e.getTagName();
    String name = getValue(tagName.getName());
    if (name != null)
    {
      found = true;
      // need to parse it.
      // add root element
      String xml = XMLWrapperStart + name + XMLWrapperEnd;
      byte[] b = xml.getBytes();
      ByteArrayInputStream bas = new ByteArrayInputStream(b);
      Document d = new Document();
      try
      {
        d.load(bas);
        // This nested filterDocument() call replaces translations, so entries cached before it are
        // dropped.
        s.append(filterDocument(d, parsedFilter));
      }
      catch (ParseException ex)
      {
    	  ByteArrayOutputStream bf = new ByteArrayOutputStream();
          d.reportError(ex, bf);
          throw new Exception(bf.toString());
      }
    }
    if (!found)
    {
      s.append("<");
      s.append(tagName.getName());
      if (e.numAttributes() > 0)
        s.append(attributeString(e));
      s.append("/>");
    }
    return s.toString();
  }

  Hashtable elements = new Hashtable(100);
  String getAttributeValue(Element e, String attr)
  {
    return (String) e.getAttribute(attr);
  }
  /**
   * Each attribute adds a space, its name, '=' and the HTML-escaped value between two ftUtil.quote
   * characters.
   */
  String attributeString(Element e)
  {
    StringBuilder s = new StringBuilder();
    Enumeration attributes = e.getAttributes();
    String q = new String(ftUtil.quote);
    while (attributes.hasMoreElements())
    {
      Attribute attribute = (Attribute) attributes.nextElement();
      s.append(" ");
      s.append(attribute.getName().getName());
      s.append("=");
      s.append(q);
      s.append(PageCache.escapeHtml(attribute.getValue().toString()));
      s.append(q);
    }
    return s.toString();
  }
  String tagStartString(Element e)
  {
    Name tagName = e.getTagName();
    StringBuilder s = new StringBuilder("<");
    s.append(tagName.getName());
    if (e.numAttributes() != 0)
      s.append(attributeString(e));
    s.append(">");
    return s.toString();
  }
  String tagEndString(Element e)
  {
    Name tagName = e.getTagName();
    return "</" + tagName.getName() + ">";
  }

  /**
   * Emits the filtered text for e's subtree. DELETETREE drops everything. DELETETAG drops the
   * element's own tags while any children are still processed. Leaves use the empty-tag rule;
   * other elements emit start text, then children in order, then end text. Text, CDATA and
   * whitespace children are copied raw, and other node types are dropped. Attributes are deleted
   * before the start or empty text is built, so removed ones are not echoed.
   */
  String filterTag(Element e, Element f) throws Exception
  {
    StringBuilder result = new StringBuilder();
    // Rebuilt on every call, recursive ones included, from parsedFilter rather than from f.
    filterDefs = new ElementCollection(parsedFilter.getRoot(), null, 0);
    RuleResult rr = applyRule(e, f, TagDelete);
    if (rr.status == RuleDeleteTree)
      return result.toString();
    int numChildren = e.numElements();
    if (numChildren == 0)
    {
      if (rr.status != RuleDeleteTag)
      {
        rr = applyRule(e, f, TagDeleteAttribute);
        rr = applyRule(e, f, TagEmpty);
        if (rr.status == RuleOK)
          result.append(rr.s);
      }
      return result.toString();
    }
    boolean applyTagEnd = true;
    if (rr.status == RuleDeleteTag)
      applyTagEnd = false;
    else
    {
      rr = applyRule(e, f, TagDeleteAttribute);
      rr = applyRule(e, f, TagStart);
      if (rr.status == RuleOK)
        result.append(rr.s);
    }

    Enumeration children = e.getElements();
    while (children.hasMoreElements())
    {
      Element child = (Element) children.nextElement();
      switch (child.getType())
      {
        case Element.ELEMENT :
          {
            String s = filterTag(child, f);
            if (s != null)
              result.append(s);
            break;
          }
        case Element.PCDATA :
        case Element.CDATA :
        case Element.WHITESPACE :
          result.append(child.getText());
          break;
        
        default :
          {
          }
      }
    }
    if (applyTagEnd)
    {
      rr = applyRule(e, f, TagEnd);
      if (rr.status == RuleOK)
        result.append(rr.s);
    }
    return result.toString();
  }
  /**
   * Linear, case-insensitive match on tag name; returns the first match or null.
   */
  Element findFilter(ElementCollection filters, String name)
  {
    int length = filters.getLength();
    for (int i = 0; i < length; i++)
    {
      Element e = filters.getChild(i);
      String s = e.getTagName().getName();
      if (s.equalsIgnoreCase(name))
      {
        return e;
      }
    }
    return null;
  }

  /**
   * Replaces each XMLVariable.name with the value of e's attribute of that name. The name ends at
   * whitespace, a double quote or the end of the text, and names without a value stay as written.
   * Elements with no attributes get the text back unchanged. Example: with attribute id=7, 'a
   * XMLVariable.id b' becomes 'a 7 b'.
   */
  String postFilter(Element e, String value)
  {
    if (e.numAttributes() == 0)
      return value;
    StringBuilder s = new StringBuilder();
    boolean done = false;
    int pos = 0;
    int vlen = VariablePrefix.length();
    while (!done)
    {
      int idx = value.indexOf(VariablePrefix, pos);
      if (idx == -1)
      {
        done = true;
        s.append(value.substring(pos, value.length()));
        continue;
      }
      else
      {
        // append init fragment
        s.append(value.substring(pos, idx));
        idx += vlen;
        int vstart = idx;
        // variable name runs up to whitespace, a quote or the end of the text
        while (idx < value.length())
        {
          char c = value.charAt(idx);
          if (Character.isWhitespace(c) || c == '"')
            break;
          idx++;
        }
        String v = value.substring(vstart, idx);
        String vv = getAttributeValue(e, v);
        if (vv == null)
        {
          s.append(VariablePrefix + v);
        }
        else
        {
          s.append(vv);
        }
        pos = idx;
      }
    }

    return s.toString();
  }

  /**
   * Starts a filtering run: fresh cache, filterDefs from f's root, then filtering from d's root,
   * which in parse() is the synthetic wrapper.
   */
  String filterDocument(Document d, Document f) throws Exception
  {
    translations = new Hashtable();
    Element e = d.getRoot();
    filterDefs = new ElementCollection(f.getRoot(), null, 0);
    return filterTag(e, f);
  }
}
