package COM.AldeNo.Search.AV;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Search.ArgSet;
import COM.AldeNo.Search.FSearchSet;
import COM.AldeNo.Search.FTSearchEngine;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * The search engine of short name AV. Each index is a folder under the folder that the property
 * av.indexdir names (read with its $(...) references replaced); a missing INDEX means the index
 * that av.defaultindex names. The index work is handed to Lucene: an entry is one document with its
 * name (ENTRY), detail and date stored, and its text indexed: the word list, the contents of its
 * files and the values of its text and file arguments. The search text and the relevance words
 * are read by Lucene's query parser; relevance words rank the hits without limiting them.
 * Methods return 1 for success, or an error code with getLastError telling why.
 */
public class AVSearchEngine extends FTSearchEngine {

    private static final String sm_sID = "AV";
    private static final String sm_sEntry = "ENTRY";
    private static final String sm_sDetail = "DETAIL";
    private static final String sm_sDate = "DATE";
    private static final String sm_sText = "TEXT";

    // null when av.indexdir is missing or its references could not be replaced
    private Path m_pIndexDir = null;
    private String m_sLastError = "";
    private int m_nMaxResults = 0;
    private int m_nTotalMatches = 0;

    public AVSearchEngine(Object app) {
        super(app);
        String sDir = this.app.getPathProperty("av.indexdir");
        if (Utilities.goodString(sDir) && sDir.indexOf("$(") < 0)
            m_pIndexDir = Paths.get(sDir).toAbsolutePath().normalize();
    }

    protected String dsnKey(String sName) {
        return sm_sID + sName;
    }

    public int checkLoadOk() {
        if (m_pIndexDir != null)
            return 1;
        m_sLastError = "Property av.indexdir names no index folder.";
        return ftErrors.cantLoadSearchEngine;
    }

    // The folder of an index: a plain name under the index folder. null (last error set) if there is none.
    private Path indexFolder(String sIndex) {
        if (!Utilities.goodString(sIndex))
            sIndex = getProperty("av.defaultindex");
        if (!Utilities.goodString(sIndex)) {
            m_sLastError = "No default index property found.";
            return null;
        }
        Path p = m_pIndexDir.resolve(sIndex).normalize();
        if (!m_pIndexDir.equals(p.getParent())) {
            m_sLastError = "Invalid index name " + sIndex + ".";
            return null;
        }
        return p;
    }

    // The folder of an index that exists, or null with the last error set.
    private Path existingIndex(String sIndex) {
        Path p = indexFolder(sIndex);
        if (p != null && !indexExists(p)) {
            m_sLastError = "Index does not exist.";
            p = null;
        }
        return p;
    }

    private static boolean indexExists(Path p) {
        // (FSDirectory.open makes a missing folder)
        if (!Files.isDirectory(p))
            return false;
        try (Directory dir = FSDirectory.open(p)) {
            return DirectoryReader.indexExists(dir);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean indexExists(String sIndex) {
        Path p = indexFolder(sIndex);
        return p != null && indexExists(p);
    }

    // Deletes the entries of a term, then adds a document, in one commit. One writer at a time:
    // Lucene allows one writer per index.
    private static synchronized void write(Path p, IndexWriterConfig.OpenMode mode, Term tDelete, Document doc)
            throws IOException {
        try (Directory dir = FSDirectory.open(p);
             IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(mode))) {
            if (tDelete != null)
                w.deleteDocuments(tDelete);
            if (doc != null)
                w.addDocument(doc);
        }
    }

    public int createIndex(String sIndex, Vector vNames, Vector vTypes) {
        Path p = indexFolder(sIndex);
        if (p == null)
            return ftErrors.searchIndexCreateFailed;
        if (vNames != null && vNames.size() > 0) {
            m_sLastError = "FIELDARGUMENT is not supported by this search engine.";
            return ftErrors.noFieldArgument;
        }
        if (indexExists(p)) {
            m_sLastError = "Index already exists";
            return ftErrors.indexAlreadyExists;
        }
        try {
            Files.createDirectories(p);
            write(p, IndexWriterConfig.OpenMode.CREATE, null, null);
        } catch (IOException e) {
            m_sLastError = "Could not create index " + e.getMessage();
            return ftErrors.searchIndexCreateFailed;
        }
        return 1;
    }

    public int deleteIndex(String sIndex) {
        Path p = existingIndex(sIndex);
        if (p == null)
            return ftErrors.searchNoIndex;
        try {
            FileUtils.deleteDirectory(p.toFile());
        } catch (IOException e) {
            m_sLastError = e.toString();
            return ftErrors.searchDeleteIndexFailed;
        }
        clearResultCache();
        return 1;
    }

    // As CS.IndexAdd/IndexReplace and the INDEXADD/INDEXREPLACE tags call it: index, entry, detail,
    // word list, its delimiters, file list, date, replace (the entry's earlier documents go first),
    // then the names and values of the text, file and date arguments. Date arguments are not indexed.
    public int addIndexEntry(String sIndex, String sEntry, String sDetail, String sWordList, String sDelimiters,
                             String sFileList, String sDate, boolean bReplace, Vector vTextNames, Vector vTextValues,
                             Vector vFileNames, Vector vFileValues, Vector vDateNames, Vector vDateValues) {
        Path p = existingIndex(sIndex);
        if (p == null)
            return ftErrors.searchNoIndex;
        ArgSet args = prepArguments(vTextNames, vTextValues, vFileNames, vFileValues, vDateNames, vDateValues);
        if (!args.IsValid()) {
            m_sLastError = "An argument name is given twice as different kinds of argument.";
            return ftErrors.searchAddIndexFailed;
        }
        StringBuffer sbText = new StringBuffer();
        if (Utilities.goodString(sWordList)) {
            for (int ni = 0; sDelimiters != null && ni < sDelimiters.length(); ni++)
                sWordList = sWordList.replace(sDelimiters.charAt(ni), ' ');
            sbText.append(sWordList);
        }
        String[] saFiles = { expandFileList(sFileList) };
        String[] saText = args.TextValues();
        for (String[] sa : new String[][] { saFiles, args.FileValues() }) {
            for (int ni = 0; sa != null && ni < sa.length; ni++) {
                if (!checkFileList(sa[ni])) {
                    m_sLastError = "File not found in " + sa[ni] + ".";
                    return ftErrors.searchAddIndexFailed;
                }
                if (Utilities.goodString(sa[ni]))
                    sbText.append(fileListToString(sa[ni]));
            }
        }
        for (int ni = 0; saText != null && ni < saText.length; ni++) {
            if (saText[ni] != null)
                sbText.append(' ').append(saText[ni]);
        }
        Document doc = new Document();
        doc.add(new StringField(sm_sEntry, sEntry, Field.Store.YES));
        if (Utilities.goodString(sDetail))
            doc.add(new StoredField(sm_sDetail, sDetail));
        if (Utilities.goodString(sDate))
            doc.add(new StoredField(sm_sDate, sDate));
        doc.add(new TextField(sm_sText, sbText.toString(), Field.Store.NO));
        try {
            write(p, IndexWriterConfig.OpenMode.APPEND, bReplace ? new Term(sm_sEntry, sEntry) : null, doc);
        } catch (IOException e) {
            m_sLastError = e.toString();
            return ftErrors.searchAddIndexFailed;
        }
        clearResultCache();
        return 1;
    }

    public int removeIndexEntry(String sIndex, String sEntry) {
        Path p = existingIndex(sIndex);
        if (p == null)
            return ftErrors.searchNoIndex;
        try {
            write(p, IndexWriterConfig.OpenMode.APPEND, new Term(sm_sEntry, sEntry), null);
        } catch (IOException e) {
            m_sLastError = e.toString();
            return ftErrors.searchRemoveIndexFailed;
        }
        clearResultCache();
        return 1;
    }

    // As CS.Search and the SEARCH tag call it: index, index argument names and values, search
    // text, relevance words, query parser. Each hit is a row of ENTRY, DETAIL, DATE and
    // RELEVANCE (Lucene's score), best first; null (last error set) on failure.
    public FSearchSet search(String sIndex, Vector vIndexNames, Vector vIndexValues, String sWhat,
                             String sRelevance, String sQueryParser) {
        if (vIndexNames != null && vIndexNames.size() > 0) {
            m_sLastError = "INDEXARGUMENT is not supported by this search engine.";
            return null;
        }
        if (Utilities.goodString(sQueryParser)) {
            m_sLastError = "QUERYPARSER is not supported by this search engine.";
            return null;
        }
        Path p = existingIndex(sIndex);
        if (p == null)
            return null;
        try (Directory dir = FSDirectory.open(p); DirectoryReader reader = DirectoryReader.open(dir)) {
            QueryParser qp = new QueryParser(sm_sText, new StandardAnalyzer());
            Query q = qp.parse(sWhat);
            if (Utilities.goodString(sRelevance))
                q = new BooleanQuery.Builder().add(q, BooleanClause.Occur.MUST)
                        .add(qp.parse(sRelevance), BooleanClause.Occur.SHOULD).build();
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs td = searcher.search(q, m_nMaxResults > 0 ? m_nMaxResults : Math.max(1, reader.maxDoc()));
            m_nTotalMatches = (int) td.totalHits.value;
            FSearchSet fss = new FSearchSet();
            for (ScoreDoc sd : td.scoreDocs) {
                Document d = searcher.storedFields().document(sd.doc);
                fss.addBasicSearchResult(d.get(sm_sEntry), d.get(sm_sDetail), d.get(sm_sDate), String.valueOf(sd.score));
            }
            return fss;
        } catch (ParseException | IOException e) {
            m_sLastError = e.getMessage();
            return null;
        }
    }

    // A date as the database writes it (yyyy-mm-dd hh:mm:ss) as Lucene writes dates (yyyyMMddHHmmss).
    public String dateToNativeFormat(String sDate) {
        Calendar cal = ftUtil.dbDateFromDate(sDate);
        return cal == null ? null : DateTools.dateToString(cal.getTime(), DateTools.Resolution.SECOND);
    }

    public int setMaxResults(int nMax) {
        m_nMaxResults = nMax;
        return 1;
    }

    public int setSearchMode(int nMode) {
        m_sLastError = "TYPE is not supported by this search engine.";
        return ftErrors.unsupportedSearchFunction;
    }

    public int setCharSet(String sCharSet) {
        try {
            if (!Utilities.goodString(sCharSet) || Charset.isSupported(sCharSet))
                return 1;
        } catch (IllegalArgumentException e) {
        }
        m_sLastError = "Invalid character set specification.";
        return ftErrors.badCharSet;
    }

    public String getLastError() {
        return m_sLastError;
    }

    public int getTotalMatchCount() {
        return m_nTotalMatches;
    }

    public String getIDAttributeValue() {
        return sm_sID;
    }

    public String getVersion() {
        return getProperty("ft.version");
    }

    public String getEngineVersion() {
        return Version.LATEST.toString();
    }
}
