/*
 * Deprecated INDEXADD search tag. Construction reads the required ENTRY attribute and the optional
 * INDEX, DETAIL, WORDLIST, WORDLISTDELIMITERS, FILELIST and DATE attributes, and gathers file,
 * text and date sub-arguments through CArgument. Execution resolves all of them and passes them to
 * the addIndexEntry method of the engine returned by preExecute. Nothing runs unless that engine
 * wrapper's mB flag is set. m_bReplace is passed through unchanged, and the log line reports
 * INDEXREPLACE whenever name does not start with IndexAdd.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import java.util.Vector;

/**
 * Adds an entry to an index
 */
class IndexAddTag extends SearchTag
{
    // Index and entry attributes
    
    protected String m_sIndex;
    
    protected String m_sEntry;
    
    // Optional attributes
    
    protected String m_sEntryDetail;
    
    protected String m_sWordList;
    
    protected String m_sWordListDelimiters;
    
    protected String m_sFileList;
    
    protected String m_sDate;
    
    // State variables
    
    protected boolean m_bReplace = false;
    
    protected Vector m_vFileArgs = new Vector();
    
    protected Vector m_vTextArgs = new Vector();

    protected Vector m_vDateArgs = new Vector();
    
    // Constructor
    IndexAddTag(com.ms.xml.om.Element e)
    {
        super(e);
        
        // ENTRY is checked only when the superclass built successfully.
        if (OK)
        {
            // Required attributes
            m_sEntry = getAtt("ENTRY");
            eError(m_sEntry, "Entry tag is missing.");
        }
        
        // OK is tested again after the ENTRY check, so the optional attributes and sub-arguments
        // are read only while it is still true.
        if (OK)
        {
            // Optional attributes
            m_sIndex = getAtt("INDEX");
            m_sEntryDetail = getAtt("DETAIL");
            m_sWordList = getAtt("WORDLIST");
            m_sWordListDelimiters = getAtt("WORDLISTDELIMITERS");
            m_sFileList = getAtt("FILELIST");
            m_sDate = getAtt("DATE");
            
            // Sub-arguments
            CArgument.gatherFileArguments(m_vFileArgs, e);
            CArgument.gatherTextArguments(m_vTextArgs, e);
            CArgument.gatherDateArguments(m_vDateArgs, e);
            
            // With no sub-arguments, an attribute must supply the words. sTemp becomes FILELIST if
            // present, else WORDLIST, else the empty string, and that value goes to eError.
            // Example: WORDLIST="a b" with no FILELIST passes "a b". DATE alone does not count.
            if ((m_vTextArgs.size() == 0) && (m_vFileArgs.size() == 0) &&
                    (m_vDateArgs.size() == 0))
            {
                String sTemp = "";
                if (m_sWordList != null)
                    sTemp = m_sWordList;
                if (m_sFileList != null)
                    sTemp = m_sFileList;
                
                eError(sTemp, "Need a WORDLIST, FILELIST, FILEARGS or WORDARGS tag");
            }
        }
        
        name = "IndexAdd " + m_sEntry;
    } // constructor
    
    /** Run time execution routine */
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        if (name.startsWith("IndexAdd"))
            log.info("Deprecated tag INDEXADD being used.");
        else
            log.info("Deprecated tag INDEXREPLACE being used.");
        
        // preExecute returns the engine wrapper. When its mB is false the tag skips all work and
        // still returns true.
        engineInstance ei = preExecute(app, owner);
        
        if (ei.mB)
        {
            Vector vTextArgNames = new Vector();
            Vector vTextArgValues = new Vector();
            Vector vFileArgNames = new Vector();
            Vector vFileArgValues = new Vector();
            Vector vDateArgNames = new Vector();
            Vector vDateArgValues = new Vector();
            boolean bRC;
            
            // All three argument vectors become parallel name and value lists before any attribute
            // is replaced. A failure in any of them reports searchAddIndexFailed and skips the
            // engine call.
            try
            {
                CArgument.argsToLists(m_vFileArgs, vFileArgNames,
                        vFileArgValues, app, owner);
                CArgument.argsToLists(m_vTextArgs, vTextArgNames,
                        vTextArgValues, app, owner);
                CArgument.argsToLists(m_vDateArgs, vDateArgNames,
                        vDateArgValues, app, owner);
                bRC = true;
            }
            catch (Exception e)
            {
                String s = name + ":" + "INDEXADD failed.";
                reportError(app, owner, s, ftErrors.searchAddIndexFailed);
                bRC = false;
            }
            if (bRC)
            {
                // One BoolStatus is shared across all seven replacements.
                BoolStatus bs = new BoolStatus(true);
                String sIndex = app.doStandardReplace(m_sIndex, bs);
                String sEntry = app.doStandardReplace(m_sEntry, bs);
                String sEntryDetail = app.doStandardReplace(
                        m_sEntryDetail, bs);
                String sWordList = app.doStandardReplace(m_sWordList, bs);
                String sWordListDelimiters = app.doStandardReplace(
                        m_sWordListDelimiters, bs);
                String sFileList = app.doStandardReplace(m_sFileList, bs);
                String sDate = app.doStandardReplace(m_sDate, bs);
                
                int nRC = ei.m_eng.addIndexEntry(sIndex, sEntry,
                        sEntryDetail, sWordList, sWordListDelimiters,
                        sFileList, sDate, m_bReplace, vTextArgNames,
                        vTextArgValues, vFileArgNames, vFileArgValues,
                        vDateArgNames, vDateArgValues);
                // The code treats only a return of 1 as success. Any other value is reported with
                // the engine's last error text and that value as the code.
                if (nRC != 1)
                {
                    reportError(app, owner, ei.m_eng.getLastError(), nRC);
                }
            }
        }
        // The result is true on every path that reaches this line; problems surface only through
        // reportError.
        return true;
    } // execute
    
} // IndexAddTag
