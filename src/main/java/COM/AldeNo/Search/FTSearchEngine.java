package COM.AldeNo.Search;

import COM.AldeNo.Common.FResultCacher;
import COM.AldeNo.Common.FSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ISearchEngine;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftErrors;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FTSearchEngine extends FResultCacher implements ISearchEngine {
	final Log log = LogFactory.getLog("com.fatwire.logging.cs");
    /**
     * The same comma also joins repeated text values. So a single value that contains a comma
     * reads the same as two values.
     */
    public static final String m_sFileDelimiter = ",";

    protected ftAppLogic app;
    private static final String sm_sName = "searcheng";

    public FTSearchEngine(Object app) {
        // The config is fetched through an inline cast because this.app is not set until super
        // returns. A non-ftAppLogic argument throws ClassCastException. The parameter is Object
        // because SearchFactory looks up a constructor taking one Object.
        super(sm_sName,((ftAppLogic)app).getFResultCacherConfig(sm_sName));
        this.app = (ftAppLogic)app;

        cachesize = getCacheSize();
        cachetimeout = getCacheTimeout();
        getCacheAbs();
        getCacheSync();
    }

    public final static String fileFromSpec(String spec) {
        return Utilities.fileFromSpec(spec);
    }

    public final static boolean fileExists(String name) {
        return Utilities.fileExists(name);
    }

    protected boolean searchengineDebug() {
        return log.isDebugEnabled();
    }

    public void saveFRS(String keystr, FSet frs) {
        if (canCache())
            super.saveFRS(keystr, frs);
    }

    protected void clearResultCache() {
        killCacheHash();
    }


    protected String getProperty(String sProperty) {
        return app.getProperty(sProperty);
    }
    protected int getIntProperty(String sIntProperty) {
        return app.getIntProperty(sIntProperty);
    }
    protected void logMsg(String sMsg) {
        log.info(sMsg);
    }
    public void setError(int error) {
        app.setError(error);
    }

    public int getLastErrorCode() {
        // Always 0 here, whatever was passed to setError.
        return 0;
    }
    protected final String genSafeID() {
        return app.genID();
    }

    // prepArguments is used by derived classes to prepare also arguments passed
    // to the Search method.
    // This function will merge arguments of different type that have the same name.

    public ArgSet prepArguments(Vector vTextArgNames, Vector vTextArgValues,
                                          Vector vFileArgNames,Vector vFileArgValues,
                                          Vector vDateArgNames, Vector vDateArgValues ) {

        // Each value vector is read at the same index as its name vector, so it must be at least
        // as long. A shorter one throws ArrayIndexOutOfBoundsException. None of the six vectors
        // may be null.
        ArgSet args = new ArgSet();

        // Hash table is used to merge argument names
        // Hashtable key is argument name and data is argument location
        Hashtable ht = new Hashtable();
        // make vectors for all needed variable
        Vector vArgNames = new Vector();
        // vArgNames, vTextValues and vFileValues always grow together, so one index names a slot
        // in all three. The unused kind of value is null. ht maps each name to its slot.
        Vector vTextValues = new Vector();
        Vector vFileValues = new Vector();

        int nSize = vTextArgNames.size();
        for (int ni=0;ni<nSize;ni++) {
            String sName = (String) vTextArgNames.elementAt(ni);
            String sValue = (String) vTextArgValues.elementAt(ni);
            // Repeated text names are joined in order with a comma: "a" then "b" gives "a,b". A
            // null value left in the slot is replaced rather than joined.
            Integer i = (Integer)ht.get(sName);
            if (i==null) {
                int nNextArgLoc = vArgNames.size();
                vTextValues.addElement(sValue);
                vFileValues.addElement(null);
                vArgNames.addElement(new String(sName));
                ht.put(sName,new Integer(nNextArgLoc));
            } else {
                int nLoc = i.intValue();
                String s = (String) vTextValues.elementAt(nLoc);
                if (s==null)
                    vTextValues.setElementAt(sValue,nLoc);
                else {
					s+= m_sFileDelimiter;
					s += sValue;
					vTextValues.setElementAt(s,nLoc);
				}
            }
        }

        nSize = vFileArgNames.size();
        for (int ni=0;ni<nSize;ni++) {
            String sName = (String) vFileArgNames.elementAt(ni);
            String sValue = (String) vFileArgValues.elementAt(ni);
            Integer i = (Integer)ht.get(sName);
            if (i==null) {
                int nNextArgLoc = vArgNames.size();
                vFileValues.addElement(sValue);
                vTextValues.addElement(null);
                vArgNames.addElement(new String(sName));
                ht.put(sName,new Integer(nNextArgLoc));
            } else {
                int nLoc = i.intValue();
                // The text loop runs first, so a name already holding text marks the set invalid
                // here. The file value is still stored, leaving that slot with both values.
                if (vTextValues.elementAt(nLoc)!=null) {
                    // this is an error
                    // argument of one argname has been initialized two
                    // different ways.
                    // Set Error and go on.
                    args.SetError();
                }
                String s = (String) vFileValues.elementAt(nLoc);
                if (s==null)
                    vFileValues.setElementAt(sValue,nLoc);
                else {
					s+= m_sFileDelimiter;
					s += sValue;
					vFileValues.setElementAt(s,nLoc);
				}
            }
        }

        nSize = vDateArgNames.size();
        for (int ni=0;ni<nSize;ni++) {
            String sName = (String) vDateArgNames.elementAt(ni);
            Integer i = (Integer)ht.get(sName);
            // Date names are not merged into the slots and duplicate date names are not checked.
            // Any clash with a text or file name only flags the error, and date values pass
            // through unchanged.
            if (i!=null) {
                // this is an error
                // argument of one argname has been initialized two
                // different ways.
                // Set Error and go on.
                args.SetError();
            }
        }
        // now set arguments of the ArgSet Object
        args.saArgNames = vectorToStringArray(vArgNames);
        // These are null, not empty, when no text or file arguments were given.
        args.saTextValues = vectorToStringArray(vTextValues);
        args.saFileValues = vectorToStringArray(vFileValues);
        args.saDateArgNames = vectorToStringArray(vDateArgNames);
        args.saDateArgValues = vectorToStringArray(vDateArgValues);

        // expand file lists into "," based lists
        if (args.saFileValues !=null) {
            for (int ni=0;ni<args.saFileValues.length;ni++){
                args.saFileValues[ni] = expandFileList(args.saFileValues[ni]);
            }
        }
        return args;
    }

    /**
     * Returns null for a null or empty vector and never a zero-length array. Elements must be
     * Strings, or the cast throws ClassCastException.
     */
    protected String[] vectorToStringArray(Vector v) {
        String[] sa = null;
        if (v!=null && v.size()>0) {
            int nSize = v.size();
            sa = new String[nSize];
            for (int ni=0;ni<nSize;ni++) {
                sa[ni] = (String) v.elementAt(ni);
            }
        }
        return sa;
    }
//
// Function expands file list by taking wildcards and
// directory names and expand them into comma-separated
// delimiter form.
    protected String expandFileList(String sInput) {
        String sRC = null;
        if (Utilities.goodString(sInput)) {
            boolean bEntryAdded = false;
            StringBuffer sb = new StringBuffer();
            StringTokenizer tokenizer = new StringTokenizer(sInput,m_sFileDelimiter,false);
            while(tokenizer.hasMoreTokens()) {
                String sSingleEntry = tokenizer.nextToken();

                boolean bDirectory = false;

                // check if this is a wildcard match
                String sEntryToAdd = null;  // null so unhandled cases don't add to the list
                try {
                    String sWildcard = null;
                    String sPath = null;

                    // Rules for each entry: an existing file is kept as given. A directory becomes
                    // every match of "*.*" inside it. Anything else is split into a path and a
                    // file pattern. An entry with no file part, or a pattern with no matches, is
                    // kept as given. Any exception also keeps the entry as given.
                    java.io.File f = new java.io.File(sSingleEntry);
                    if (f.isFile()) {
                        // single file
                        sEntryToAdd = sSingleEntry;
                    } else if (f.isDirectory()) {
                        sWildcard = "*.*";
                        sPath=sSingleEntry;
                        bDirectory = true;
                    } else {
                        sWildcard = Utilities.fileFromSpec(sSingleEntry);
                        sPath = Utilities.pathFromSpec(sSingleEntry);
                        if (!Utilities.goodString(sWildcard)) {
                            sWildcard = sPath = null;
                            sEntryToAdd = sSingleEntry;
                        }
                    }
                    // see if there is a wildcard match
                    if (sWildcard !=null && sPath !=null) {
                        StringBuffer sbList = new StringBuffer();
                        Vector vList = Utilities.directoryList(sPath,sWildcard,false,-1);
                        int nSize = vList.size();
                        if (nSize>0) {
                            for (int ni=0;ni<nSize;ni++) {
                                if (ni != 0) sbList.append(m_sFileDelimiter);
                                sbList.append((String)vList.elementAt(ni));
                            }
                            sEntryToAdd = sbList.toString();
                        } else if(!bDirectory) {
                            sEntryToAdd = sSingleEntry;
                        }
                    }
                } catch (Exception e) {
                    // something happened
                    // suppress the error and
                    // just add the file as it is.
                    sEntryToAdd = sSingleEntry;
                }
                if (sEntryToAdd!=null) {
                    // A comma goes only between added entries. So "d,a.txt" with an empty
                    // directory d yields "a.txt", not ",a.txt".
                    if (bEntryAdded) sb.append(m_sFileDelimiter);
                    bEntryAdded = true;
                    sb.append(sEntryToAdd);
                }
            }
            sRC = sb.toString();
        }
        // Null when the input is not a good string.
        return sRC;
    }

    protected int getFileLength(String sFile) {
        int nLength = 0;
        try {
            java.io.File f = new java.io.File(sFile);
            // File.length gives 0 for a missing file, so missing, empty and failing files all
            // return 0.
            nLength = (int)f.length();
        } catch (Exception e) {
            // for now supress error just return 0.
        }
        return nLength;
    }

    //
    // Take all LF and CR characters and replace them with blanks
    //
    protected String normalizeString(String sInput) {
        // Empty lines vanish, and every line, including the last, gets one trailing space:
        // "a\r\nb" gives "a b ". Returns "", never null.
        StringBuffer sb = new StringBuffer();
        if (Utilities.goodString(sInput)) {
            StringTokenizer st = new StringTokenizer(sInput,"\n\r");
            while (st.hasMoreTokens()) {
                sb.append(st.nextToken());
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    // Read entire file, reject ASCII CR, LF and convert them to spaces
    protected String fileToString(String sFileName) {
        String f = Utilities.readFile(sFileName);
        return normalizeString(f);
    }
    protected String fileListToString(String sFileList) {
        String sRC = "";
        StringTokenizer tokenizer = new StringTokenizer(sFileList,m_sFileDelimiter,false);
        while(tokenizer.hasMoreTokens()) {
            String sSingleFile = tokenizer.nextToken();
            String sSingleData = fileToString(sSingleFile);
            if (Utilities.goodString(sSingleData)) {
                // Each file's text is preceded by a space, so any non-empty result starts with "
                // ". Files that read empty are skipped. A null list throws NullPointerException
                // from StringTokenizer.
                sRC += " ";
                sRC += sSingleData;
            }
        }
        return sRC;
    }
    // File list can have several file names separated by comma.  This function
    // will check that all of those exist.
    protected boolean checkFileList(String sInput) {
        boolean bRC = false;
        if (Utilities.goodString(sInput)) {
            StringTokenizer tokenizer = new StringTokenizer(sInput,m_sFileDelimiter,false);
            while(tokenizer.hasMoreTokens()) {
                String sSingleEntry = tokenizer.nextToken();
                bRC = Utilities.fileExists(sSingleEntry);
                // Stops at the first missing file.
                if (!bRC) break;
            }
        } else {
            // empty lists is ok
            bRC = true;
        }
        return bRC;
    }
    
    /** Add multiple entries into the index. 
     * @param sIndex name of index -- not name of xml file
     * @param saEntryIDs array of entry Ids
     * @param saTextValues array of text strings
     * @return 0 for success, <0 for error.
     */
    public int addBulkIndexEntry(String sIndex, String saEntryIDs[], String saTextValues[]) {
    	log.debug("FTSearchEngine.addBulkIndexEntry() called\n");
        // Bulk operations fail in this class: each bulk method sets and returns -802 unless
        // overridden.
        app.setError(ftErrors.unsupportedSearchFunction);
        return ftErrors.unsupportedSearchFunction;
    }

    /** Add multiple entries into the index. 
     * @param sIndex name of index -- not name of xml file
     * @param nEntries number of entries to be added
     * @param saEntryIDs array of entry Ids
     * @param saEntryValues array of entry values
     * @param saEntryTypes array of entry types
     * @return 0 for success, <0 for error.
     */
    public int addBulkIndexEntry(String sIndex, int nEntries, String saEntryIDs[], String saEntryValues[], String saEntryTypes[]) {
    	log.debug("FTSearchEngine.addBulkIndexEntry() called\n");
        app.setError(ftErrors.unsupportedSearchFunction);
        return ftErrors.unsupportedSearchFunction;
    }
    /** Delete multiple entries from the index. 
     * @param sIndex name of index -- not name of xml file
     * @param nEntries number of entries to be deleted
     * @param saEntryIDs array of entry Ids
     * @return 0 for success, -802 for error.
     */
    public int deleteBulkIndexEntry(String sIndex, int nEntries, String saEntryIDs[]) {
    	log.debug("FTSearchEngine.deleteBulkIndexEntry() called\n");
        app.setError(ftErrors.unsupportedSearchFunction);
        return ftErrors.unsupportedSearchFunction;
    }

}
