/*
 * Calls a named element with arguments. NAME, and PACKEDARGS when the tag is valid, are read at
 * construction. At run time the packed arguments seed a value list, and ARGUMENT children are
 * evaluated into the same list. The element is then processed inside a saved scope, which is
 * restored afterward, and its result is returned.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class CallElement extends CallTag
{
    private final String m_sElement;

    String packed=null;
    public CallElement (Element e)
    {
        super(e);
        m_sElement=getAtt("NAME");     	
        eError(m_sElement,"Tag is invalid:");
        if (!OK)
        {
            eError(m_sElement,"Tag is invalid:");
        }
        if (OK)
        {	
            packed=getAtt("PACKEDARGS");  
        }
        name="CallElement "+m_sElement;
    }	
    public boolean execute(ContentServer app, XMLEval owner) 
            throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);
        String t=app.doStandardReplace(m_sElement,app.mBS);
        String seeds=app.doStandardReplace(packed,app.mBS);
        FTValList hash=new FTValList();
        // Packed arguments are seeded before the argument children are evaluated into the same
        // list.
        if (!ftUtil.emptyString(seeds))
        {
            ftUtil.seedTo(app.debabble(seeds),hash,false); 
        }
        CArgument.evaluate(m_vArgument,app,owner,hash);    	
        int iScope=scope(app);
        boolean bRes;
        save(app,iScope);
        bRes=app.processElement(t,hash);
        restore(app,iScope,hash); 
        sexecute(app,owner);
        return bRes;
    }
}
