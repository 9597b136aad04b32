/*
 * Deprecated INDEXCREATE search tag. Construction requires INDEX and gathers field sub-arguments.
 * Execution resolves both and asks the engine returned by preExecute to create the index. Problems
 * go through reportError, and execute returns true whenever it completes.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import java.util.Vector;

/**
 * Creates an index
 */
class IndexCreateTag extends SearchTag
{
    String m_sIndex;
    
    // State variables
    
    protected Vector m_vFieldArgs = new Vector();

    //  constructor
    
    IndexCreateTag(com.ms.xml.om.Element e)
    {
        super(e);
        if (OK)
        {
            m_sIndex = getAtt("INDEX");
            eError(m_sIndex, "Index name is missing.");
            // Field arguments are gathered only while OK is true.
            CArgument.gatherFieldArguments(m_vFieldArgs, e);
        }
        
        name = "IndexCreate " + m_sIndex;
    } //  constructor
    
    // execution routine
    
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        log.info("Deprecated tag INDEXCREATE being used.");
        
        boolean bRC = true;
        engineInstance ei = preExecute(app, owner);
        
        if (ei.mB)
        {
            // Unlike the other tags' calls, the index name is resolved through owner.app with a
            // fresh BoolStatus, before the field arguments are turned into lists.
            String sIndex = owner.app.doStandardReplace(m_sIndex, new BoolStatus());
            Vector vFieldArgNames = new Vector();
            Vector vFieldArgValues = new Vector();
            
            // A failure turning field arguments into name and value lists reports
            // searchIndexCreateFailed and skips createIndex.
            try
            {
                CArgument.argsToLists(m_vFieldArgs, vFieldArgNames,
                        vFieldArgValues, app, owner);
            }
            catch (Exception e)
            {
                String s = name + ":" + "Could not create index";
                reportError(app, owner, s, ftErrors.searchIndexCreateFailed);
                bRC = false;
            }
            
            // Create an index (if there were good variables)
            
            if (bRC)
            {
                int nRC = ei.m_eng.createIndex(sIndex, vFieldArgNames,
                        vFieldArgValues);
                // Any code other than 1 is reported with the engine's last error text.
                if (nRC != 1)
                {
                    reportError(app, owner, ei.m_eng.getLastError(), nRC);
                }
            }
        }
        return true;
    } // execute
    
} // IndexCreateTag
