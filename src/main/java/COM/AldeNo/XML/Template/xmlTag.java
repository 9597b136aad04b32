/*
 * Base class for every template tag, plus the factory that maps a tag type to its implementation.
 * A tag wraps its FTElement and copies the element's attributes into an upper-cased map at
 * construction. Subclass constructors read attributes with getAtt and call eError, which marks the
 * tag invalid. Each subclass's execute should call sexecute first, which throws for invalid tags,
 * honours an engine stop and triggers debug breaks. Errors are raised through toss, which formats
 * the message with the tag and parent names and disables caching before throwing. The class also
 * evaluates "=" and "!=" conditions, and walks the element tree to find the root tag or a typed
 * ancestor.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.util.Attribute;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class xmlTag 
{
    /**
     * Shared logger for tag construction and execution messages. toss, compare and the subclasses
     * write to it.
     */
    final Log     log                = LogFactory.getLog("com.fatwire." + "logging.cs.xml");
	/**
	 * The element this tag was built from. The constructor casts to FTElement, so any other
	 * Element type fails with ClassCastException.
	 */
	protected FTElement             e;

    /** A single " ". */
    protected static final String sWhitespace       = " ";

    /** The string <code>&lt;![CDATA[</code>. */
    protected static final String sOpenCDATA        = "<![CDATA[";

    /** The string <code>]]></code>. */
    protected static final String sCloseCDATA       = "]]>";

    /** The string that opens an FT comment tag. */
    protected static final String sOpenComment      =
                                      "<CS:COMMENT " +
                                      "xmlns:CS=\"http://" +
                                      "ns.example/someuri/\">" +
                                      "<![CDATA[";

    /** The string that closes an FT comment tag. */
    protected static final String sCloseComment     =
                                      "]]></CS:COMMENT>";

    /** Exception string to be thrown when a user tells the app server to
     * stop.
     */
    protected static final String stopMsg  = "User did ThrowException";

    /**
     * Cleared only by eError. Once false, the tag cannot execute, because sexecute tosses.
     */
    boolean OK = true;

    /**
     * Subclass constructors overwrite this, and formatmsg puts it in brackets in every error
     * message.
     */
    String name = "default tag";

    public boolean OK()
    {
        return OK;
    }

    public String getName()
    {
        return name;
    }

    public boolean isRoot()
    {
        return false;
    }

    public boolean hasChildren()
    {
        return false;
    }

/**
 * @param  float fVersion
 * @return boolean
 */
    protected boolean atLeast(float fVersion)
    {
        // Version checks are answered by the root tag found by walking up from this element. When
        // no root tag exists, the answer is false.
        boolean result = false;

        xmlTag root;

        if ((root=root()) != null)
            result = root.atLeast(fVersion);

        return result;
    }

/**
 * @return boolean
 */
    protected boolean compressed()
    {
        return e.compressed();
    }

/**
 * @param  ftAppLogic app
 * @return boolean
 */
    protected static boolean isHTML(ftAppLogic app)
    {
        // A missing or unusable content type counts as HTML. Otherwise only values starting with
        // "text/html" do, e.g. "text/xml" gives false.
        String result = app.param("cs.contenttype");

        if (!ftUtil.goodString(result))
            return true;

        return result.startsWith("text/html");
    }

/**
 * @param  ftAppLogic app
 * @return boolean
 */
    protected static boolean isSOAP(ftAppLogic app)
    {
        return app.ftvalParam("SOAPMessage") != null;
    }

/**
 * @param  ContentServer app
 * @param  XMLEval owner
 * @return boolean
 * @exception FTUserStop  Thrown by execute methods to stop XML execution
 *                        and display any errors encountered.
 * @exception FTRuntimeError
 */
    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        return true;
    }

/**
 * @param  XMLEval owner
 * @param  String what
 * @param  BoolStatus bs
 * @return String
 */
    protected final String doSimpleReplace(XMLEval owner,String what,
                                               BoolStatus bs)
    {
        // Queries are replaced only when variable replacement left bs.value false. A status of
        // true after replaceVars skips the query pass.
        FStringBuffer bf = new FStringBuffer(what);

        owner.replaceVars(bf,bs);

        if (!bs.value)
            owner.replaceQueries(bf,bs);

        return bf.toString();
    }

/**
 * @param  ContentServer app
 * @param  XMLEval owner
 * @return boolean
 * @exception FTUserStop  Thrown by execute methods to stop XML execution
 *                        and display any errors encountered.
 * @exception FTRuntimeError
 */
    protected boolean sexecute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        // The order matters: an invalid tag throws its constructor message first, an engine stop
        // comes next, and a debug break happens only for a tag that will actually run.
        if (!OK)
            toss(owner,(constructError!=null)
                       ? constructError
                       : "Tag is invalid:");

        if (app.engineKilled())
            throw new FTUserStop(stopMsg);

        if (app.isDebugging())
            app.doDebugBreak(e.m_strID);

        return true;
    }

/**
 * @param  String m
 * @return String
 */
    String formatmsg(String m)
    {
        // For example, "Tag is invalid:" on tag "SetRow L NEXT" inside parent X gives "Tag is
        // invalid:[SetRow L NEXT]<br>\nBad tag located within parent tag: X".
        StringBuilder bf = new StringBuilder(m);

        bf.append(lb);
        bf.append(getName());
        bf.append(rb);

        Element p = e.getParent();

        // With no parent, or if the lookup throws, the exception is swallowed and the message ends
        // after the bracketed tag name.
        try
        {
            String name = p.getTagName().getName();

            bf.append("<br>\n");
            bf.append("Bad tag located within parent tag: ");
            bf.append(name);
        }

        catch (Exception ee)
        {
        }

        return bf.toString();
    }

    /**
     * Message reported by sexecute when OK is false. Only the last failing eError call is kept.
     */
    String constructError;

/**
 * @param  String s
 * @param  String msg
 * @return void
 */
    protected final void eError(String s, String msg)
    {
        // Null and empty values both mark the tag invalid. A later valid call never sets OK back
        // to true.
        if (ftUtil.emptyString(s))
        {
            constructError = msg;

            OK = false;
        }
    }

/**
 * @param  XMLEval owner
 * @param  String message
 * @return void
 * @exception FTRuntimeError
 */
    final void toss(XMLEval owner,String message)
        throws FTRuntimeError
    {
        String sMessage = formatmsg(message);

        log.debug(sMessage);

        // Caching is disabled before the throw, so a page that failed is not stored in the cache.
        owner.dontCache();

        throw new FTRuntimeError(sMessage);
    }

/**
 * @param  XMLEval owner
 * @param  String s
 * @return void
 */
    final void appendError(XMLEval owner,String s)
    {
        // Unlike toss, this adds the formatted message to the owner and lets execution go on.
        // Empty messages are ignored.
        if (ftUtil.goodString(s))
            owner.appendError(formatmsg(s));
    }

    /*
        get the tag for an element
    */

/**
 * @param  Element e
 * @return xmlTag
 */
    public static final xmlTag getTag(Element e)
    {
        try
        {

            // Elements that are not FTElement carry no tag. Any exception from getXTag is also
            // turned into null.
            if (!(e instanceof FTElement))
                return null;

            return ((FTElement)e).getXTag();
        }

        catch (Exception ex)
        {
            return null;
        }
    }

/**
 * @param  Class c
 * @return xmlTag
 * Return the xmlTag of the nearest ancestor element that is an instance of c
 */
    public final xmlTag getParent(Class c)
    {
        xmlTag result  = null;

        // The search starts at the parent, so this tag itself is never returned. It climbs past
        // elements with no tag or a tag of another class, and stops at the first match or at the
        // top of the tree.
        Element        p   = e.getParent();

        for (; ((result==null) && (p!=null)); p = p.getParent())
        {
            if ((result=getTag(p)) != null)
                if (!c.isInstance(result))
                    result = null;
        }

        return result;
    }

/**
 * @param  XMLEval owner
 * @param  String s
 * @return void
 * @exception FTRuntimeError
 */
    protected void writeStream(XMLEval owner, String s)
        throws FTRuntimeError
    {
        // Null or empty strings are dropped without touching the owner, unlike the buffer
        // overloads below.
        if (!ftUtil.goodString(s))
            return;

        owner.writeBytes(s);
    }

/**
 * @param  XMLEval owner
 * @param  StringBuffer bf
 * @return void
 * @exception FTRuntimeError
 */
    protected void writeStream(XMLEval owner, StringBuffer bf)
        throws FTRuntimeError
    {
        owner.writeBytes(bf);
    }

/**
 * @param  XMLEval owner
 * @param  FStringBuffer fbf
 * @return void
 * @exception FTRuntimeError
 */
    protected void writeStream(XMLEval owner, FStringBuffer fbf)
        throws FTRuntimeError
    {
        owner.writeBytes(fbf);
    }

    // builds the tag object for a CS tag name, or null if the name is not a known tag
    public static final xmlTag makeTag(String ename, Element e)
    {
        Integer ii = null;

        // Names that are not tag names yield null here, and so do recognised types with no case
        // below. Callers must therefore handle a null tag.
        if ((ii=(Integer)xmltags.isCSTag(ename))==null)
            return null;

    	int type = ii.intValue();

    	xmlTag t;

    	switch(type)
    	{
    		case xmltags.IF:
    		case xmltags.THEN:
    		case xmltags.ELSE:
    		case xmltags.REPLACE:
    		case xmltags.LOOP:
    		case xmltags.FTCS:
    		case xmltags.REPLACEALL:
    			// Related types share a factory that receives the type code and picks the concrete
    			// class. Adding a new type means adding a case here as well as wherever xmltags
    			// defines it.
    			t = BlockTag.BlockTypeTag(type,e);
    			break;

    		case xmltags.SELECT:
                t = new SelectTag(e);
    			break;

    		case xmltags.CALLELEMENT:
    		case xmltags.CALLAPPLOGIC:
    		case xmltags.CALLJAVA:
    		case xmltags.TREEMANAGER:
    		case xmltags.CATMANAGER:
    		case xmltags.CSERVER:
    			t = CallTag.newTag(type,e);
    			break;

    		case xmltags.ARGUMENT:
    		case xmltags.TEXTARGUMENT:
    		case xmltags.FILEARGUMENT:
    		case xmltags.FIELDARGUMENT:
    		case xmltags.INDEXARGUMENT:
    		case xmltags.CGIARGUMENT:
    		case xmltags.DATEARGUMENT:
    			t = CArgument.newArgument(e,type);
    			break;

    		case xmltags.CALLSQL:
    			t = SQLTag.callsql(e);
    			break;

    		case xmltags.EXECSQL:
    			t = SQLTag.execsql(e);
    			break;

    		case xmltags.SETVAR:
    		case xmltags.SETSSVAR:
    		case xmltags.REMOVESSVAR:
    		case xmltags.REMOVEVAR:
    		case xmltags.SETCOUNTER:
    		case xmltags.REMOVECOUNTER:
    		case xmltags.INCCOUNTER:
                t = Variable.newVar(e,type);
    			break;

    		case xmltags.STRINGLIST:
    		case xmltags.STRUPPER:
    		case xmltags.STRLOWER:
    		case xmltags.INDEXOF:
    		case xmltags.SUBSTR:
    		case xmltags.BEGINS:
    		case xmltags.ENDS:
    		case xmltags.SUBSTITUTESTR:
    		case xmltags.ESCAPE:
    			t = StringTag.newTag(e,type);
    			break;

    		case xmltags.SYSEXEC:
    			t = new SysExec(e);
    			break;

    		case xmltags.SETDATE:
    			t = new CDate(e);
    			break;

    		case xmltags.XMLFILTER:
    			t = new XMLFilter(e);
    			break;

    		case xmltags.INSERT:
    			t = new Insert(e);
    			break;

    		case xmltags.WRITEFILE:
                t = FileTag.newTag(e,true);
    			break;

    		case xmltags.DELETEFILE:
                t = FileTag.newTag(e,false);
    			break;

    		case xmltags.CSVAR:
                t = new csVarTag(e);
    			break;

    		case xmltags.SETROW:
                t = List.setrow(e);
    			break;

    		case xmltags.GOTOROW:
                t = List.gotorow(e);
    			break;

    		case xmltags.FLUSH:
                t = List.flush(e);
    			break;

    		case xmltags.ISINLIST:
                t = List.check(e);
    			break;

    		case xmltags.SETDIR:
    			t = new Dir(e);
    			break;

    		case xmltags.SEARCH:
    		case xmltags.INDEXCREATE:
    		case xmltags.INDEXADD:
    		case xmltags.INDEXREMOVE:
    		case xmltags.INDEXDESTROY:
    		case xmltags.INDEXREPLACE:
    		case xmltags.INDEXEXISTS:
    		case xmltags.SEARCHDATENATIVE:
    			t = SearchTag.SearchTypeTag(type,e);
    			break;

    		case xmltags.EMAILEVENT:
    		case xmltags.APPEVENT:
    		case xmltags.DISABLEEVENT:
    		case xmltags.ENABLEEVENT:
    		case xmltags.DESTROYEVENT:
    		case xmltags.SENDMAIL:
    		case xmltags.VERIFYEVENT:
    			t = EventTag.EventTypeTag(type,e);
    			break;

    		case xmltags.LOADPROPERTY:
    		case xmltags.RESTOREPROPERTY:
                t = Property.newProp(e,type);
    			break;

    		case xmltags.EXPORTPAGE:
    			t = new ExportTag(e);
    			break;

    		case xmltags.THROWEXCEPTION:
    			t = new ExceptionTag(e);
    			break;

    		case xmltags.FFILELIST:
                t = new FileListTag(e);
    			break;

    		case xmltags.SQLEXP:
    			t = List.sqlexp(e);
    			break;

    		case xmltags.CATALOGDEF:
    			t = List.catalogdef(e);
        	    break;

    		case xmltags.SETCOOKIE:
    			t = new cookie(e,false);
        	    break;

    		case xmltags.REMOVECOOKIE:
    			t = new cookie(e,true);
        	    break;

    		case xmltags.USERISMEMBER:
    			t = new UserIs(e);
    			break;

    		case xmltags.LOCK:
                t = RevisionTrackingTag.Lock(e);
                break;

    		case xmltags.COMMIT:
                t = RevisionTrackingTag.Commit(e);
                break;

    		case xmltags.RELEASE:
                t = RevisionTrackingTag.Release(e);
                break;

    		case xmltags.ROLLBACK:
                t = RevisionTrackingTag.Rollback(e);
                break;

    		case xmltags.HISTORY:
                t = RevisionTrackingTag.History(e);
                break;

    		case xmltags.TRACKTABLE:
                t = RevisionTrackingTag.TrackTable(e);
                break;

    		case xmltags.UNTRACKTABLE:
                t = RevisionTrackingTag.UnTrackTable(e);
                break;

    		case xmltags.UNLOCKRECORD:
                t = RevisionTrackingTag.UnlockRecord(e);
                break;

    		case xmltags.DELETEREVISION:
                t = RevisionTrackingTag.DeleteRevision(e);
                break;

    		case xmltags.SETVERSIONS:
                t = RevisionTrackingTag.SetVersions(e);
                break;

    		case xmltags.DEBABBLE:
    			t = new debabble(e);
        	    break;

    		case xmltags.LOGMSG:
    			t = new logmsg(e);
        	    break;

    		case xmltags.COPYLIST:
    			t = List.copylist(e);
        	    break;

    		case xmltags.RENAMELIST:
    			t = List.renamelist(e);
        	    break;

    		case xmltags.DISABLECACHE:
    			t = new disable(e);
        	    break;

    		case xmltags.POSTREQUEST:
    			t = new Post(e);
        	    break;

    		case xmltags.RETRIEVEREVISION:
                t = RevisionTrackingTag.RetrieveRevision(e);
                break;

			case xmltags.DYNAMIC_TAG:
			    t = new DynTag(e);
				break;

    		default :
    			return null;
    	}

    	return t;

    }

    protected boolean verifyConditional(String condition)
        {
        // A condition is accepted if it contains "=", which also covers "!=". No check is made
        // that text appears on both sides.
        if ((condition.indexOf("!=") < 0) &&
                (condition.indexOf("=") < 0))
            return false;
        return true;
        }

/**
 * @param string java.lang.String
 * @return boolean
 */
    private final boolean compare(ContentServer app, String string)
    {
        boolean result = false;

        try
            {
            String right;

            String left;

            // j is the length of the operator. "!=" is searched for first; otherwise, for "a!=b",
            // the "=" search would give left "a!" and right "b". Tracing "a!=b": i=1, j=2, left
            // "a", right "b". Tracing "x=y": i=1, j=1.
            int i,j=1;
            if ((i = string.indexOf("!=")) >= 0)
                {
                j = 2;
            }
            else
            i = string.indexOf("=");

            if (i < 0) throw new Exception("Invalid syntax, no operator.");
            left = string.substring(0,i);
            right = string.substring((i + j));

            // A left side containing IsColumn is evaluated by isColumn instead of variable, query
            // and IsVar replacement. The right side always gets variable and query replacement.
            if (left.indexOf("IsColumn") >= 0)
                {
                left = app.isColumn(left);
            }
            else
            {
                left = app.replaceVariables(left,app.mBS);
                left = app.replaceQueryinfo(left,app.mBS);

                left = app.processIsVar(left);
            }

            right = app.replaceVariables(right,app.mBS);
            right = app.replaceQueryinfo(right,app.mBS);

            boolean same;

            // The literal right side "null" matches an empty left side, so "x=null" is true when x
            // resolves to "".
            if (right.equals("null"))
                {
                same = (left.length() < 1);
                }
            else
            same = (left.equals(right));

            // Equality with "=" or inequality with "!=" gives true, so for "a!=a" same is true, j
            // is 2, and the result is false.
            result = (((same) && (j == 1))
                      || ((!same) && (j == 2)));

            log.debug("condition \"" +
                                     string +
                                     "\" evaluated to " +
                                     (new Boolean(result)));
        }
        catch(Exception exception)
        {
            // Any failure, including a missing operator, is logged, sets exceptionerr and leaves
            // the result false.
            log.error("Exception processing conditional " +
                                       string,
                                       exception);

            app.setError(ftErrors.exceptionerr);
        }

        return result;
    }

    protected boolean checkCondition(ContentServer app, String condition)
        {
        // A null or empty condition is false and sets no error.
        if (ftUtil.emptyString(condition))
            return false;
        return compare(app,condition);
    }

    private final Map m_mAttribute;

    /**
     * Names are stored upper-cased, so getAtt must be called with upper-case names. Attributes
     * that differ only in case overwrite each other, and the last one read wins.
     */
    protected xmlTag(Element e)
    {
        this.e = (FTElement)e;

        m_mAttribute = new HashMap();

        for (Enumeration enumeration = e.getAttributes();
             enumeration.hasMoreElements();)
            {
            Attribute oAttribute =
                (Attribute)enumeration.nextElement();

            String sName =
                oAttribute.getName().getName();
            String sValue = oAttribute.getValue().toString();
            m_mAttribute.put(sName.toUpperCase(),sValue);
        }
    }

    /**
     * Returns -1 for non-numeric or null input, which is indistinguishable from the text "-1".
     * Callers treat negative values as errors.
     */
    protected int getInt(String numstring)
    {
        try
            {
            Integer ii = new Integer(numstring);
            return ii.intValue();
        }
        catch (Exception e)
        {
        }
        return -1;
    }

    protected final String getAtt(String name)
        {
        return (String)m_mAttribute.get(name);
    }

    protected Map getAtts(boolean bForceLower)
        {
        // Unlike getAtt, this rebuilds the map from the element each time, keeping the original
        // name case unless bForceLower is set. With no attributes it starts with a capacity of 10.
        Map result = new HashMap((e.numAttributes() > 0 ? e.numAttributes() : 10));

        for (Enumeration enumeration = e.getAttributes();enumeration.hasMoreElements();)
            {
            Attribute aa = (Attribute)enumeration.nextElement();
            String n = aa.getName().getName();
            String v = (String)aa.getValue();
            if (bForceLower)
                {
                result.put(n.toLowerCase(),v);
            }
            else
            result.put(n,v);
        }

        return result;
    }

/**
 * @return xmlTag
 * Find the root tag this tag belongs to
 */
    private final xmlTag root()
    {
        try
        {
            xmlTag t;

            // The walk starts at this tag's own element, so a root tag finds itself. Any exception
            // during the walk is treated as having no root.
            for (Element p = e;p != null; p = p.getParent())
                if ((((t = getTag(p)) != null))
                    && (t.isRoot()))
                    return t;
            return null;
        }

        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Brackets placed around the tag name in formatmsg.
     */
    static final String lb = "[";
    static final String rb = "]";
}
