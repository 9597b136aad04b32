/*
 * Executes container tags that mix script with literal markup. A factory maps block tag types to
 * their subclasses. Execution walks an element's children in document order: it runs child tags,
 * echoes text, comments, entities and plain elements to the output, and recurses into those
 * elements. Text and attribute output passes through the nearest enclosing REPLACE tag when one
 * exists. That tag is found by one walk up the parent chain and cached. A child tag returning
 * false, or an unexpected exception, stops the walk and makes execute return false.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.util.Name;

import java.util.Collection;
import java.util.Iterator;

/**
* base class for block tags like IF, THEN etc.
* basically anything which contains arbitrary script bits outside
* parameters already unpacked (e.g. parentage)
*/
public class BlockTag extends xmlTag
{
    /**
     * Nearest ancestor ReplaceTag, or null when there is none; only meaningful once bLooked is
     * true.
     */
    protected ReplaceTag outsideReplace=null;
    /**
     * Set after the first parent walk, so a missing ancestor (null) is cached as well as a found
     * one.
     */
    boolean bLooked=false;
    
    public boolean hasChildren()
    {
        return true;
    }
    /**
     * Maps a block tag type to its tag object. Any other type falls to the empty default and
     * yields null, so callers must check. REPLACE and REPLACEALL share ReplaceTag and are told
     * apart by the boolean.
     */
    public static final xmlTag BlockTypeTag(int type, Element e)
    {
        xmlTag t=null;
        switch (type)
        {
        case xmltags.IF:
            t=new IFTag(e);
            break;
        case xmltags.THEN:
            t=new ThenTag(e);
            break;
        case xmltags.ELSE:
            t=new ElseTag(e);
            t.name="ELSE";
            break;
        case xmltags.REPLACE:
        case xmltags.REPLACEALL:
            t=new ReplaceTag(e,type==xmltags.REPLACEALL);
            break;
        case xmltags.LOOP:
            t=new LoopTag(e);
            break;
        case xmltags.FTCS:
            t=new Root(e);
            break;
        default:
        }
        return t;

    }

    BlockTag(Element e)
    {
        super(e);
        name="BLOCK";
    }

    /**
    * basically write but we handle all varieties of weird attribute
    * found in these tags
    */
    protected void writeCDataStream(XMLEval owner, String s) throws FTRuntimeError
    {
        // Strings that ftUtil.goodString rejects produce no output at all.
        if (!ftUtil.goodString(s))
            return;

        // let ReplaceTag handle it
        //
        ReplaceTag t=findOuterReplace();
        if (t!=null)
            t.doReplaceAndWriteStream(owner,s);
        else
            writeStream(owner,s);
    }
    protected ReplaceTag findOuterReplace()
    {
        if (!bLooked) // many children but we only need to peer out through once
        {
            Element p=e;
            // Climbs ancestors toward the root and stops at the first one whose tag is a
            // ReplaceTag, so the innermost enclosing REPLACE wins.
            while (true)
            {
                p=p.getParent();
                if (p==null)
                    break;

                xmlTag t=xmlTag.getTag(p);
                if (t!=null && t instanceof ReplaceTag)
                {
                    outsideReplace=(ReplaceTag)t;
                    break;
                }
            }
            bLooked=true;
        }
        return outsideReplace;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner); // don't be surprised to see me called more than once...
        return execute(e,app,owner);
    }
    private boolean execute(Element elem, ContentServer app, XMLEval owner)
         throws FTUserStop, FTRuntimeError
    {
        // Scratch buffer reused by every child element that has a replacement list; it is emptied
        // after each use so one element's attributes never carry into the next.
        FStringBuffer fbf=new FStringBuffer(); 
        FTElement eChild;

        // blocks don't do much so this will have to do.. glue in some formatting before each one
        //
        writeCDataStream(owner,((FTElement)elem).getCompressed());

        try
        {

            // A child with an attached tag is executed and skips the type switch entirely; a false
            // result from it aborts the whole block.
            ElementEnumeration en=new ElementEnumeration(elem);
            nextChild:
            while (en.hasMoreElements())
            {
                FTElement ei;
                String pText;
                int iType;
                xmlTag t;

                eChild=(FTElement)en.nextElement();
                ei = eChild;
                t=xmlTag.getTag(eChild);
                if (t != null)
                {
                    if (!t.execute(app,owner))
                        return false;

                    continue nextChild;
                }

                iType=eChild.getType();
                switch (iType)
                {
                // Template comments are echoed only when debug logging is on. SOAP output wraps
                // them in a CS:COMMENT element with a CDATA section instead of an XML comment.
                case Element.COMMENT: // comment
                    if (log.isDebugEnabled())
                    {
                        if (isSOAP(app)) // hard spot to handle comments
                        {
                            writeStream(owner,"<CS:COMMENT xmlns:CS=\"http://divine.com/someuri/\"><![CDATA[");
                        }
                        else
                        {
                            writeStream(owner,"<!-- ");
                        }
                        // write without collapsing whitespace
                        //
                        writeStream(owner,eChild.getText());
                        if (isSOAP(app))
                        {
                            writeStream(owner,"]]></CS:COMMENT>");
                        }
                        else
                        {
                            writeStream(owner,"-->\n");
                        }
                    }
                    break;
                case Element.PCDATA: // text
                    writeCDataStream(owner,eChild.getText());
                    break;
                case Element.ELEMENT: // element
                    // try to keep it lowercase...
                    //
                    try
                    {
                        // The element is written back as literal markup. Outside HTML output the
                        // name comes from Name.toString rather than getName. Tags that isBadTag
                        // lists but isExceptionTag does not are treated specially below.
                        Name theName=eChild.getTagName();
                        String name=theName.getName();
                        boolean bBad=xmltags.isBadTag(name)!=null;
                        boolean bException=xmltags.isExceptionTag(name)!=null;
                        if (!isHTML(app))
                        {
                            name=theName.toString();
                        }
                        writeStream(owner,"<");
                        writeStream(owner,name);
                        StringBuffer bf=ei.attributes();
                        // With a replacement list, the attribute text gets those substitutions and
                        // is written directly. Otherwise the attributes go through
                        // writeCDataStream, and so through any enclosing REPLACE.
                        if (eChild.rlist!=null)
                        {
                            fbf.append(bf);
                            replaceInBufferFromList(owner,fbf,eChild.rlist);
                            writeStream(owner,fbf.toString());
                            fbf.setLength(0);
                        }
                        else
                        {
                            writeCDataStream(owner,bf.toString());
                        }
                        writeStream(owner,">");
                        // A bad, non-exception tag never has its children executed, because the
                        // short-circuit skips the recursion. Every other element recurses, and a
                        // false result from that recursion makes this block return false.
                        if (bBad && !bException
                                || execute(eChild,app,owner))
                        {

                            // In HTML output a bad, non-exception tag gets no closing tag; outside
                            // HTML it still gets one, with nothing between.
                            if (isHTML(app) && bBad && !bException)
                            {
                                continue nextChild;
                            }
                            FTElement fte = ei;
                            // This check is done to keep handling of predefined
                            // attributes same, ie consider them as empty element
                            // in ExecuteHTMLTAG method, hence we need to go in this
                            // if condition
                            if (isHTML(app) && bException
                                               && !fte.containsElems())
                            {
                                continue nextChild;
                            }
                            writeStream(owner,"</");
                            writeStream(owner,name);
                            writeStream(owner,">");
                        }
                        else
                        {
                            return false;
                        }
                    }
                    catch(FTUserStop us) { throw us; }
                    catch(FTRuntimeError re) { throw re; }
                    catch(Exception ee)
                    {
                        // FTUserStop and FTRuntimeError propagate; any other exception ends the
                        // block with false.
                        return false;
                    }
                    break;
                case Element.CDATA: // CDATA
                    pText=eChild.getText();
                    writeCDataStream(owner,pText);
                    break;
                case Element.ENTITYREF: // entity reference
                    // The entity is re-emitted by name and not resolved; an nbsp reference comes
                    // out as &nbsp;.
                    writeStream(owner,"&"+eChild.getTagName().getName()+";");
                    break;
                case Element.WHITESPACE: // whitespace
                    // collapsed to a single blank in HTML output unless debugging
                    String ctext = eChild.getText();
                    // In HTML output without debug logging, only runs longer than one character
                    // produce output. A newline plus two spaces becomes one blank, while a lone
                    // space or newline is dropped entirely.
                    if (isHTML(app) && !log.isDebugEnabled())
                    {
                        if (ctext.length()>1)
                            writeStream(owner," ");
                    }
                    else
                    {
                        writeStream(owner,ctext);
                    }
                    break;
                default:

                    break;
                }
            }
            return true;
        }
        catch(FTUserStop us) { throw us; }
        catch(FTRuntimeError re) { throw re; }
        catch (Exception e)
        {
        }
        // Reached only after an unexpected exception in the child walk.
        return false;
    }

    /**
     * Applies each reference string in list to the buffer in place. When atLeast(1.2f) is true,
     * owner.getReference supplies the value, and a null leaves that reference untouched. Otherwise
     * doStandardReplace is used, and the buffer changes only when it reports a replacement.
     */
    void replaceInBufferFromList(XMLEval owner,FStringBuffer bf,Collection list)
    {
        Iterator iterator=list.iterator();
        
        while (iterator.hasNext())
        {
            String what=(String)iterator.next();
            if (atLeast(1.2f))
            {
                String with=owner.getReference(what);
                if (with!=null)
                    bf.replaceAll(what,with);
            }
            else
            {
                // elements shouldn't have to worry about this stuff
                // doStandardReplace is a contentserver call
                BoolStatus replaced=new BoolStatus(false);
                String with=owner.doStandardReplace(what,replaced);
                if (replaced.value)
                    bf.replaceAll(what,with,replaced);
            }
        }
    }
}
