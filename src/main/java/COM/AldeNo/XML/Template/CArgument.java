/*
 * Represents the NAME/VALUE argument children of call-style tags and turns them into data those
 * tags pass on. A typed factory builds each argument and flags missing attributes. gatherArguments
 * collects direct children of one type and marks the valid ones, so that executing them as
 * ordinary children does nothing. At run time the collected arguments are expanded with standard
 * replacement and written into an FTValList, into parallel name and value lists, or into one
 * name=value&... string. CGI arguments carry only a name and take their value from the request
 * parameter of that name.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/** 
* NAME/VALUE argument tag passed to call-style tags
*/
public class CArgument extends xmlTag
{
    /**
     * Argument kind: one of the xmltags argument constants, or -1 when the factory got an unknown
     * type.
     */
    int type=xmltags.ARGUMENT;
    String aname;

    String avalue=null;

    /**
     * Set by gatherArguments for valid arguments, so executing this tag as a plain child succeeds
     * without effect.
     */
    boolean bSafeExecute=false;
    public String name()
    {
        return aname;
    }
    public String value()
    {
        return avalue;
    }
    /**
     * Display names use NAME for ARGUMENT and CGIARGUMENT and VALUE for the other kinds. Every
     * kind needs NAME, and all but CGIARGUMENT also need VALUE. An unknown type yields an invalid
     * argument, not null.
     */
    public static final xmlTag newArgument(Element e,int type)
    {
        CArgument arg=new CArgument(e);
        arg.type=type;
        switch (type)
        {
        case xmltags.ARGUMENT:
            arg.name="Argument "+arg.name;
            break;
        case xmltags.TEXTARGUMENT:
            arg.name="TextArgument "+arg.avalue;
            break;
        case xmltags.FILEARGUMENT:
            arg.name="FileArgument "+arg.avalue;
            break;
        case xmltags.FIELDARGUMENT:
            arg.name="FieldArgument "+arg.avalue;
            break;
        case xmltags.INDEXARGUMENT:
            arg.name="IndexArgument "+arg.avalue;
            break;
        case xmltags.CGIARGUMENT:
            arg.name="CGIArgument "+arg.name;
            break;
        case xmltags.DATEARGUMENT:
            arg.name="DateArgument "+arg.avalue;
            break;
        default:
            arg.type=-1;
            break;
        }
        if (arg.type==-1)
        {
            arg.constructError="Argument invalid ";
            arg.OK=false;
        }
        else
        {
            arg.eError(arg.aname,"Tag is invalid:");
            if (type!=xmltags.CGIARGUMENT)
                arg.eError(arg.avalue,"Tag is invalid:");
        }
        return arg;
    }

    protected CArgument(Element e)
    {
        super(e);
        aname=getAtt("NAME");
        avalue=getAtt("VALUE");
    }
    public boolean execute(ContentServer app, XMLEval owner)
           throws FTUserStop, FTRuntimeError
    {

        if (bSafeExecute) // we usually get here inadvertently
            return true;

        // Reached by an argument that no parent gathered; it is reported through toss and fails.
        toss(owner,"Argument invalid ");

        return false;
    }

    /**
     * Adds this argument to out; an argument whose expanded name is empty is skipped. Non-CGI
     * kinds store the expanded value as a string, even when that value is null. A CGI argument
     * copies the request parameter only when it exists. bRes never changes, so the result is true.
     */
    protected boolean execute(ContentServer app, XMLEval owner,FTValList out)
    {
        boolean bRes = true;

        String sName = app.doStandardReplace(aname, app.mBS);
        
        if (!ftUtil.emptyString(sName))
        {
            sName = sName.trim();
            if (type!=xmltags.CGIARGUMENT)
            {
                String sValue = app.doStandardReplace(avalue, app.mBS);
                if (sValue != null)
                {
                    // A value that still contains a dot after expansion is expanded once more,
                    // giving one extra level of replacement.
                    if (sValue.indexOf('.')>=0)
                        sValue = app.doStandardReplace(sValue, app.mBS);
    
                    sValue = app.debabble(sValue);
                    if (type==xmltags.FILEARGUMENT)
                    {
                        // File values are passed through ftUtil.osSafeSpec and then trimmed.
                        sValue=ftUtil.osSafeSpec(sValue);
                        sValue=sValue.trim();
                    }
                }
                out.setValString(sName, sValue);
            }
            else   // CGI argument
            {
                FTVAL result;
                if ((result=app.ftvalParam(sName))!=null)
                {
                    out.setVal(sName,result);
                }
            }
        }
        return bRes;
    }
    /**
     * Writes the expanded name into nbuf and, when allowed, the expanded value into vbuf. Both
     * buffers are cleared first so callers can reuse them across arguments. The name is not
     * trimmed here; callers trim it. bRes never changes, so any normal return is true.
     */
    protected boolean execute(ContentServer app, XMLEval owner,FStringBuffer nbuf,FStringBuffer vbuf)
        throws FTUserStop,FTRuntimeError
    {
        nbuf.setLength(0);
        if (vbuf!=null)
            vbuf.setLength(0);

        boolean bRes=true;
        String t=null;

        BoolStatus bs=new BoolStatus(true);

        String n=app.doStandardReplace(aname,bs);
        nbuf.append(n);

        if (type==xmltags.CGIARGUMENT)
            return bRes;

        // CGI arguments, a null vbuf, or an empty name produce only the name.
        if ((vbuf==null) || ftUtil.emptyString(n))
            return bRes;

        else if (log.isDebugEnabled())
        {
            // Only with debug logging on, a VALUE that ftUtil.goodString rejects is reported
            // through toss.
            if (!ftUtil.goodString(avalue)) 
            {
                String s=(n!=null)?n:"";
                toss(owner,"Argument invalid " + s);
            }
        }
        t=app.doStandardReplace(avalue,bs);
        if (t!=null)
        {
            // this particular path is usually from an old school otChangevals
            if (t.indexOf(".")>=0)
            {
                t=app.doStandardReplace(t,bs);
            }
            vbuf.append(app.debabble(t));
        }
        return bRes;
    }
    public static final boolean gatherArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.ARGUMENT);
    }
    public static final boolean gatherTextArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.TEXTARGUMENT);
    }
    public static final boolean gatherFileArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.FILEARGUMENT);
    }
    public static final boolean gatherFieldArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.FIELDARGUMENT);
    }
    public static final boolean gatherIndexArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.INDEXARGUMENT);
    }
    public static final boolean gatherCGIArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.CGIARGUMENT);
    }
    public static final boolean gatherDateArguments(Collection args,Element e)
    {
        return gatherArguments(args,e,xmltags.DATEARGUMENT);
    }
    /**
     * Only direct children are examined, and only CArgument tags of the requested type are added,
     * invalid ones included. Any invalid one turns result false. Exceptions while inspecting a
     * child are ignored.
     */
    static final boolean gatherArguments(Collection args,Element e,int type)
    {

        boolean result=true;
        ElementEnumeration enumeration=new ElementEnumeration(e); xmlTag t;Element e2;CArgument arg;
        while (enumeration.hasMoreElements())
        {
            e2=(Element)enumeration.nextElement();
            if ((t=xmlTag.getTag(e2))!=null && t instanceof CArgument)
            {
                try
                {
                    arg=(CArgument)t;
                    if (arg.type==type)
                    {
                        args.add(arg);
                        if (arg.OK())
                            arg.bSafeExecute=true;
                        else
                            result=false;
                    }
                } catch(Exception ee)
                {
                }
            }
        }
        return result;
    }

    /**
     * Fills vArgName and vArgValue in step, so index i in each list belongs to the same argument;
     * names are trimmed and FILEARGUMENT values pass through osSafeSpec.
     */
    public static final void argsToLists(Collection args,Collection vArgName, Collection vArgValue,ContentServer app,XMLEval owner)
            throws FTUserStop,FTRuntimeError
    {
        CArgument arg;
        FStringBuffer nbuf=new FStringBuffer();
        FStringBuffer vbuf=new FStringBuffer();
        Iterator iterator=args.iterator();
        while (iterator.hasNext())
        {
            arg=(CArgument)iterator.next();
            if (arg.execute(app,owner,nbuf,vbuf))
            {
                vArgName.add(nbuf.toString().trim());
                if (arg.type==xmltags.FILEARGUMENT)
                    vArgValue.add(ftUtil.osSafeSpec(vbuf.toString()));
                else
                    vArgValue.add(vbuf.toString());
            }
        }
    }

    /**
    packs the arguments as name=value pairs joined by '&'
    */
    public static final void argsToBuffer(Vector args,FStringBuffer params, ContentServer app,XMLEval owner)
            throws FTUserStop,FTRuntimeError
    {
        CArgument arg;
        String n,v;
        FStringBuffer nbuf=new FStringBuffer();
        FStringBuffer vbuf=new FStringBuffer();

        int sz=args.size();
        // Example: arguments a with value 1 and b with value x give a=1&b=x. The separator is
        // chosen by position i, and values are appended as expanded.
        for (int i=0;i<sz;i++)
        {
            arg=(CArgument)args.elementAt(i);
            if (arg.execute(app,owner,nbuf,vbuf))
            {
                n=nbuf.toString().trim();
                v=vbuf.toString();
                if (arg.type==xmltags.FILEARGUMENT)
                    v=ftUtil.osSafeSpec(v);
                if (i>0)
                    params.append("&");
                params.append(n+"="+v);     
            }
        }
    }

    /**
     * Runs every argument into oFTValList and ANDs the results, so later arguments are still
     * applied after one fails.
     */
    public static final boolean evaluate(Collection oCollection, ContentServer app, XMLEval owner,FTValList oFTValList)
            throws FTUserStop, FTRuntimeError
    {   
        boolean result =true;
        Iterator iterator = oCollection.iterator();
        CArgument oCArgument;
        while (iterator.hasNext())
        {
            oCArgument = (CArgument) iterator.next();
            result&=oCArgument.execute(app,owner,oFTValList);
        }
        return result;    
    }
}
