/*
 * Runs a Seed object looked up by the expanded CLASS attribute. Arguments are evaluated into an
 * input list and the seed runs inside a saved scope. Its output list becomes request input
 * variables, and its returned string is written to the output. An unknown class does nothing, and
 * the tag still returns true.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class CallJava extends CallTag
{
    private final String m_sClass; 
    CallJava (Element e)
    {
        super(e);
        m_sClass=getAtt("CLASS");
        eError(m_sClass,"Tag is invalid:");
        name="CallJava "+m_sClass;
    }	
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        String classname=app.doStandardReplace(m_sClass,app.mBS);
        int iScope=scope(app);
        Seed obj=app.getSeed(classname);
        if (obj!=null)
        {
            // Seed2 implementations also receive the request's app-logic object before running.
            if (obj instanceof Seed2)
                ((Seed2)obj).SetAppLogic(app.iRequestObject);
            FTValList vIn=new FTValList(); 
            CArgument.evaluate(m_vArgument,app,owner,vIn);    
            save(app,iScope);
            // Tracks whether restore has run, so the success, catch and finally paths together
            // call it exactly once.
            boolean bRestored=false;
            try
            {
                FTValList vOut=new FTValList();
                String outstr=obj.Execute(vIn.copy(),vOut);
                // The scope is restored before the seed's outputs are added, so those outputs
                // remain after the call.
                restore(app,iScope,vIn);
                bRestored=true;
                app.addInputVariables(vOut,true);
                writeStream(owner,outstr);
            }
            catch (FTRuntimeError re)
            {
                throw re;
            }
            catch (Exception e)
            {
                // This is a faulty Seed, set error appropriately.
                // The Seed might set whatever error it deems correct.
                if (!bRestored)
                    restore(app,iScope,vIn);
                bRestored=true;
                // Other exceptions from the seed set executeError instead of propagating.
                app.setError(ftErrors.executeError);
            }
            finally
            {
                if (!bRestored)
                    restore(app,iScope,vIn);
            }
        }
        return true;
    }

}
