/*
 * Handles the deprecated CALLAPPLOGIC tag. The GUID attribute, after standard replacement, is
 * compared with three fixed GUID strings that select manager numbers 3, 2 and 1. The call is then
 * delegated to AppManager. Any other GUID is logged and reported through toss.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class CallAppLogic extends AppManager
{
    private final String m_sId;
    
    CallAppLogic(Element e)
    {
        super(e);
        name="CallAppLogic";
        m_sId=getAtt("GUID"); 
        eError(m_sId,"Tag is invalid:");
    }
        
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        log.warn("DEPRECATION WARNING: CALLAPPLOGIC tag is no longer supported.  Use CATALOGMANAGER, TREEMANAGER, satellite.page or RENDER.SATELLITEPAGE instead.");
        String sId=app.doStandardReplace(m_sId,app.mBS);
        // Stays -1 when no GUID matches.
        int iManager=-1;
        if ("{29434AD0-8DE2-11D1-8599-0080C7D07E91}".equals(sId))
        {
            iManager=3;
        }
        else if ("{40DD4E30-8DE2-11D1-8599-0080C7D07E91}".equals(sId))
        {
            iManager=2;
        }
        else if ("{1903F070-96C9-11D2-B5E2-0010A4FD534E}".equals(sId))
        {
            iManager=1;
        }
        else
        {
            String sMessage = "Invalid value for attribute GUID with tag "+name;
            log.warn(sMessage);
            toss (owner, sMessage);
        }
        return super.execute(app,owner, iManager);
    }   
}
