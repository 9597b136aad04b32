/*
 * Runs an application manager for a tag. The CGI argument children gathered at construction are
 * evaluated into a value list. That list is added to the request as input variables inside a saved
 * scope, the chosen manager runs, and then the scope is restored. Subclasses only pick the manager
 * number.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

// base class for tags that run one of the application managers
abstract class AppManager extends CallTag
{ 
    AppManager (Element e)
    {
        super(e);
        CArgument.gatherCGIArguments(m_vArgument,e);              
    } 
    public boolean execute(ContentServer app, XMLEval owner, int iManager) 
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);
        try
        {
            // The manager's error is read before restore and set again after it, so the caller
            // sees the manager's outcome whatever restore does.
            int iScope=scope(app);
            FTValList hash=new FTValList();
            CArgument.evaluate(m_vArgument,app,owner,hash);            
            save(app,iScope);
            app.addInputVariables(hash,true); 
            app.runManager(iManager);
            ftErrors error=app.getComplexError();
            restore(app,iScope,hash);
            app.setComplexError(error);
        }
        catch(Exception e)
        {                
            // Failures are logged and swallowed; execute still returns true.
            log.error("A failure occurred executing one of the AppManager tags",e);
        }
        sexecute(app,owner);    
        return true;     
    }
}
