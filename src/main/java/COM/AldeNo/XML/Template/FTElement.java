package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementImpl;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Internal Document Object Model FatWire Element class implementation.
 */
public class FTElement extends ElementImpl
{

    /**
     * Its debug level also decides, in postParse, whether compression keeps debug text; it also
     * reports collapse failures.
     */
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");

    /** Gets compressed value * */
    protected boolean compressed()
    {
        return bCompressed;
    }

    /**
     * Indicates whether element has children or extra text
     */
    boolean containsElems()
    {
        // Once getCompressed or sanitize has frozen the extra text, data1 is null and only the
        // child count decides.
        return (numElements() > 0) || ((data1 != null) && (data1.length() > 0));
    }

    /**  */
    public FTElement(Name tag, int type)
    {
        super(tag, type);
    }

    /**
     * Method saves this element
     * 
     * @param o
     *            to save into
     */
    public void save(XMLOutputStream o) throws IOException
    {
        String name;

        try
        {
            // A failed name lookup leaves name null, so no new debug ID is generated below.
            name = getTagName().getName();
        }
        catch (Exception ee)
        {
            name = null;
        }

        String strStepIn = "FALSE";
        if ("CALLELEMENT".equalsIgnoreCase(name))
        {
            strStepIn = "TRUE";
        }
        if ("CONTENTSERVER".equalsIgnoreCase(name))
        {
            strStepIn = "TRUE";
        }

        // Only CS tags other than ARGUMENT get a fresh ID; any other element keeps its current
        // m_strID, which starts empty.
        if ((name != null) && (xmltags.isCSTag(name) != null)
                && (!"ARGUMENT".equalsIgnoreCase(name)))
        {
            if (o instanceof xmldebug.DebuggerXMLOutputStream)
            {
                m_strID = ((xmldebug.DebuggerXMLOutputStream) o).genID(name);
            }
            else
            {
                m_strID = ftUtil.genID();
            }
        }

        // The marker is written and flushed before the element itself, so it comes ahead of the
        // element's own output.
        if (ftUtil.goodString(m_strID))
        {
            o.writeChars("\n<DebugCode ID=\"" + m_strID + "\" " + "STEPIN=\""
                    + strStepIn + "\"" + "/>\n");
            o.flush();
        }
        super.save(o);
    }

    /** Adds text to an internal buffer -- removal only */
    void addToExtra(String s)
    {
        // Null or empty text is not appended.
        if (!ftUtil.goodString(s))
            return;
        data1.append(s);
    }

    /** Adds text to an internal buffer -- removal only */
    void addToAppended(String s)
    {
        if (!ftUtil.goodString(s))
            return;
        data2.append(s);
    }

    /** Gets extra text that was extracted from this element */
    public String getCompressed()
    {
        // The first call freezes data1 into d1 and drops the buffer, so later calls return the
        // same string.
        if (d1 == null)
        {
            d1 = data1.toString();
            data1 = null;
        }
        return d1;
    }

    /**
     * Freezes the extra text, replacing it with an empty string when
     * ftUtil.emptyString reports it as empty.
     */
    public void sanitize()
    {
        // With no pending extra text nothing is frozen and data1 stays in use.
        if ((data1 != null) && (data1.length() > 0))
        {
            d1 = data1.toString();
            if (ftUtil.emptyString(d1))
                d1 = "";
            data1 = null;
        }

    }

    /** Gets extra text that was extracted from children */
    public String getAppended()
    {
        // Freezes data2 the same way getCompressed freezes data1.
        if (d2 == null)
        {
            d2 = data2.toString();
            data2 = null;
        }
        return d2;
    }

    /** Gets a corresponding XMLtag associated with this, or null if not any */
    public final xmlTag getXTag()
    {
        return xTag;
    }

    /**
     * Recursively visits all child elements and, when debugging, folds text,
     * comments, entity references, whitespace and removable empty tags into
     * this element's extra text.
     * 
     * @param debug
     *            whether child nodes are folded into the extra text
     */
    public void compress(boolean debug)
    {
        // Set before scanning so a later visit from the parent, or a restarted scan, skips this
        // element.
        bCompressed = true;

        // once a temp has been kept, nothing more can be removed from the
        // same parent element.
        boolean didRemove = false;

        // Any exception ends compression quietly, leaving the children folded so far.
        try
        {
            // The index advances only in branches that keep the child; a removal shifts the next
            // sibling into slot i.
            for (int i = 0; i < numElements();)
            {
                FTElement child = (FTElement) getChild(i);
                String ctext;

                if (child.bCompressed)
                {
                    i++;
                    continue;
                }

                int type = child.getType();
                // After a tag has been kept, only tag children are still visited and other nodes
                // stay in place.
                if (didRemove && (type != Element.ELEMENT))
                {
                    i++;
                    continue;
                }

                switch (type)
                {
                    case Element.ELEMENT: // tag

                        // The child is compressed first so its foldable content is gone before
                        // canRemove counts its children.
                        child.compress(debug);
                        if (!didRemove && child.canRemove())
                        {

                            // if not debugging we have removable empty nodes
                            // and can leave them

                            if (debug)
                            {
                                // canRemove guarantees no children here, so reparenting only
                                // detaches the child; the scan restarts and skips finished
                                // children by bCompressed.
                                addToExtra(child.getTagText());
                                reparentChildrenOf(child);
                                i = 0;
                                continue;
                            }
                            else
                            {
                                // Without debugging a removable tag is left in place and does not
                                // stop later folding.
                                i++;
                                continue;
                            } // otherwise skip this element
                        }
                        else
                        {
                            i++;
                        }
                        // Reached only for a tag that is kept.
                        didRemove = true; // note we've kept a temp
                        continue;

                    // A folded node is removed, so i stays put; otherwise the node is stepped
                    // over.
                    case Element.PCDATA: // text
                    case Element.CDATA: // cdata

                        ctext = child.getText();
                        if (debug)
                        {
                            compressNode(child, ctext);
                        }
                        else
                        {
                            i++;
                        }
                        continue;

                    case Element.COMMENT: // comment

                        if (!debug)
                        {
                            ctext = "";
                        }
                        else
                        {
                            // In debug mode a comment is rewrapped in comment markup before
                            // folding.
                            ctext = "\n<!-- " + child.getText() + "-->\n";
                        }

                        if (debug)
                        {
                            compressNode(child, ctext);
                        }
                        else
                        {
                            i++;
                        }
                        continue;

                    case Element.ENTITYREF: // entityref

                        // An entity reference is rebuilt from its name, e.g. amp becomes &amp;.
                        ctext = "&" + child.getTagName().getName() + ";";

                        if (debug)
                        {
                            compressNode(child, ctext);
                        }
                        else
                        {
                            i++;
                        }
                        continue;

                    case Element.WHITESPACE: // whitespace

                        ctext = child.getText();
                        if ((!debug) && (ctext.length() > 1))
                            ctext = " ";

                        if (debug)
                        {
                            compressNode(child, ctext);
                        }
                        else
                        {
                            i++;
                        }
                        continue;

                    default: i++; continue;
                } // switch on type
            } // for over elements
        }
        catch (Exception exception)
        {
            /* Nothing */
        }
    } // compress

    void compressNode(Element child, String s)
    {
        // Text is appended before the node is removed, keeping document order in the extra text.
        addToExtra(s);
        removeChild(child);
    }

    // moves all children of the given child up into this element,
    // in place of the child.

    void reparentChildrenOf(Element child)
    {
        // last tracks the most recently moved grandchild so each next one is positioned relative
        // to it.
        Element last = child;

        // remove all children under child and
        // attach them to last's parent

        while (child.numElements() > 0)
        {
            // Always index 0: removing each moved grandchild shrinks the list until the loop ends.
            FTElement c2 = (FTElement) child.getChild(0);
            addChild(c2, last);
            last = c2;
            child.removeChild(c2); // detach from the old parent
        }
        removeChild(child); // drop it out of its parent
    }

    /**
     * Reconstructs a tag in text form based on what was extracted,
     * including all possible parts for attachment.
     */
    public String getTagText()
    {
        try
        {
            Name theName = getTagName();
            String name = theName.getName();

            // Tags reported by isBadTag get no closing tag.
            boolean bad = xmltags.isBadTag(name) != null;

            StringBuilder bb = new StringBuilder("<");
            bb.append(name);
            // Each attribute pair starts with a space, e.g. attribute x=1 and extra text hi give
            // <B x="1">hi</B>.
            bb.append(attributes());
            bb.append(">");
            // This freezes this element's extra text through getCompressed.
            bb.append(ftUtil.safeString(getCompressed()));
            if (!bad)
            {
                bb.append("</");
                bb.append(name);
                bb.append(">");
            }
            return bb.toString();
        }
        catch (Exception e)
        {
            // Any failure yields null, which suitableText passes on as "cannot collapse".
            return null;
        }
    }

    /**
     * Returns true if child is a temp object without any children, an xTag or
     * a replace list and can be removed.
     */
    boolean canRemove()
    {
        // safe to remove if xTag is null, otherwise may be referenced

        if (xTag != null)
            return false;
        // An element with a replace list must stay in the tree.
        if (rlist != null)
            return false;
        if (numElements() > 0)
            return false;
        return true;
    }

    /**
     * Called after parsing is complete.
     * 
     */
    public void postParse(ContentServer app)
    {
        try
        {
            // A failed lookup passes a null name to makeTag.
            ename = getTagName().getName();
        }
        catch (Exception ee)
        {
            ename = null;
        }

        xTag = xmlTag.makeTag(ename, this); // translate into xmlTag

        if (xTag != null)
        {
            // we found a CS element

            if (xTag.isRoot() && !app.isDebugging() && xmlTag.isHTML(app))
            {
                // Only a root CS tag in HTML output, outside app debugging, is compressed; the
                // logger's debug level picks the folding mode.
                compress(log.isDebugEnabled());
            }
        }
        // not a CS element -- look for a REPLACEALL tag

        else
        {
            try
            {
                String sValue = null;

                Enumeration enumeration = getAttributes();
                // Scanning stops at the first REPLACEALL attribute, even when its value is empty.
                while ((sValue == null) && enumeration.hasMoreElements())
                {
                    Attribute oAttribute = (Attribute) enumeration.nextElement();
                    String sName = oAttribute.getName().getName();
                    if ("REPLACEALL".equalsIgnoreCase(sName))
                    {
                        sValue = oAttribute.getValue().toString();

                        if (ftUtil.goodString(sValue))
                        {
                            // get replacelist into temp map

                            removeAttribute(sName);
                            // The attribute is removed first so it is not written back out; the
                            // value is parsed with a comma separator.
                            rlist = ftUtil
                                    .arguments(new ArrayList(), sValue, ",");
                            // An empty list is stored as null so it does not block canRemove.
                            if (rlist.isEmpty())
                                rlist = null;
                        }
                    }
                } // while thru attributes
            }
            catch (Exception oIgnore)
            {
                /* Nothing */
            }
        } // else

    }

    // collapse all cotent between all tags,
    // shrinking the structure if branches only
    // belong to text.
    //

    final void collapse(boolean debug)
    {
        int i;

        try
        {
            // pass 1: collapse children of elements without text

            for (i = 0; i < numElements(); i++)
            {
                FTElement child = (FTElement) getChild(i);
                int type = child.getType();

                if ((type == Element.ELEMENT) && (child.numElements() > 0))
                {
                    // Children are collapsed depth first, before their siblings are merged here.
                    child.collapse(debug); // collapse children
                }
            }

            // pass 2: collapse all children to the first TEMP node
            // in the family

            IntStatus is = new IntStatus(0);

            // is.value is a cursor shared with getAttach; each round moves it past the attach
            // point.
            while (is.value < numElements())
            {
                FTElement attachTo = getAttach(is);

                // Stop when no tag remains to attach to, or when that tag is the last child.
                if ((attachTo == null) || (is.value >= numElements()))
                    return; // no attachment pointer

                is.value++;

                String ctext;

                // j does not advance; each removal brings the next sibling into slot j.
                for (int j = is.value; j < numElements();)
                {
                    FTElement child = (FTElement) getChild(j);

                    ctext = suitableText(child, debug);
                    // A child that cannot become text ends this run; the next round searches for a
                    // tag from here.
                    if (ctext == null)
                        break; // cannot append
                    // Merged siblings go to the attach tag's appended text, not its extra text.
                    attachTo.addToAppended(ctext);
                    removeChild(child);
                }
            } // while
        }
        catch (Exception oIgnore)
        {
            log.error("Exception in collapse loop.", oIgnore);
        }
    } // collapse

    //
    // Retrieves an attachment point at which we can append content.
    //
    FTElement getAttach(IntStatus is)
    {
        // Returns the first tag at or after the cursor and leaves the cursor on it, or at
        // numElements with null when there is none.
        int i = is.value;

        FTElement attachTo = null;
        for (; i < numElements(); i++)
        {
            attachTo = (FTElement) getChild(i);
            if (attachTo.getType() == Element.ELEMENT)
                break;
            attachTo = null;
        }
        is.value = i;
        return attachTo;
    }

    // method seeks TEXT or removable temps as children that may be collapsed

    String suitableText(FTElement child, boolean debug)
    {
        // Null means the child cannot be collapsed and ends the current run.
        String ctext = null;

        switch (child.getType())
        {
            case Element.ELEMENT:

                // Only childless tags with no xTag or replace list become text.
                if (child.canRemove())
                    ctext = child.getTagText(); // required for collapse level 0
                break;

            case Element.PCDATA:
            case Element.CDATA:

                ctext = child.getText();
                break;

            case Element.COMMENT:

                if (!debug)
                {
                    ctext = "";
                }
                else
                {
                    ctext = "\n<!-- " + child.getText() + "-->\n";
                }
                break;

            case Element.ENTITYREF:

                ctext = "&" + child.getTagName().getName() + ";";
                break;

            case Element.WHITESPACE:
                // Outside debugging any whitespace run becomes a single space.
                ctext = (debug) ? child.getText() : " ";
                break;

            default:
                break;
        }

        return ctext;
    }

    /** Gets all attributes in text form */
    protected final StringBuffer attributes()
    {
        StringBuffer result = new StringBuffer();

        Enumeration enumeration = getAttributes();
        while (enumeration.hasMoreElements())
        {
            Attribute attribute = (Attribute) enumeration.nextElement();

            String sName = attribute.getName().toString();
            String sValue = attribute.getValue().toString();
            result.append(' ');
            result.append(sName);
            result.append('=');

            // use single quotes when the value holds only double quotes
            char quote = '"';
            // Example: say "hi" is written inside single quotes; a value holding both quote kinds
            // keeps double quotes and escapes them as &quot;.
            if ((sValue.indexOf('\"') >= 0) && (sValue.indexOf('\'') < 0))
                quote = '\'';

            result.append(quote);
            for (int i = 0, length = sValue.length(); i < length; i++)
            {
                char ch = sValue.charAt(i);
                // Only the chosen quote character is escaped.
                if (ch == quote)
                {
                    if (quote == '\"')
                        result.append("&quot;");
                    else
                        result.append("&apos;");
                }
                else
                {
                    result.append(ch);
                }
            }
            result.append(quote);
        }

        return result;
    }

    // state variables

    String ename; // name of element
    /**
     * Non-null makes canRemove return false.
     */
    Collection rlist = null; // list of replacealls
    /**
     * Set to null once frozen into d1 by getCompressed or sanitize.
     */
    StringBuffer data1 = new StringBuffer(""); // data from attaching of 1st
    // generation kids
    StringBuffer data2 = new StringBuffer(""); // data from appending of kid
    // duplicates
    String d1, d2; // delayed two-datas
    xmlTag xTag = null; // pointer to comparable constructor
    /**
     * An empty ID means save writes no debug marker.
     */
    String m_strID = ""; // debug id
    /**
     * Set at the start of compress so each element is compressed only once.
     */
    private boolean bCompressed = false;

    // Commas and HTML entities

    private static final String m_sComma = ",";
    private static final String m_sQuoteEntity = "&quot;";
    private static final String m_sApostropheEntity = "&apos;";
} // FTElement
