/*
 * Parses a template into an XML Document and runs it as a tree of xmlTag objects. loadString
 * parses text given directly. loadElement fetches a named element from the catalog, reusing a
 * cached Document unless the app is debugging, the root is compressed outside HTML output, or the
 * element is reported externally modified. Both paths feed the bytes through getInputStream, which
 * strips the declared encoding, rewrites the DOCTYPE line and re-encodes the text; findDocRoot
 * then sets ftdoc. run executes ftdoc, records failures in error and disposes of the lazily made
 * ftSQL.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.CatalogManager.ftSQL;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.parser.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLEval
{
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");

    private static final String m_sDocType = "<!DOCTYPE ";
    private static final String m_sEncoding = " encoding=\"";
    /**
     * Java charset name for UTF-16 with a byte-order mark; getInputStream re-encodes every
     * template into it before parsing.
     */
    private static final String ENCODING_UNICODE = "Unicode";
    private static final String ENCODING_UTF8 = "UTF-8";

    xmlTag                  ftdoc       = null;
    /**
     * Accumulates messages from parsing and running. Nothing in this class clears it, so repeated
     * loads on one instance keep appending.
     */
    FStringBuffer           error       = new FStringBuffer();
    FStringBuffer           results     = new FStringBuffer();
    ContentServer           app;
    ftSQL                   sysSQL      = null;

    private final ElementCatalog m_oElementCatalog;
    /**
     * The constructor obtains exactly one of m_templates and xmlTemplatesCache, chosen by
     * rsCacheOverInCache; the other stays null.
     */
    private ftTimedHashtable m_templates;
    private LinkedCache xmlTemplatesCache;
    private boolean rsCacheOverInCache;

    public final String     getError()
    {
        return error.toString();
    }

    public final String     getResults()
    {
        return results.toString();
    }

    protected final void appendError(String s)
    {
        error.append(s);
    }

    protected final void writeBytes(String s)
    {
        app.writeBytes(s);
    }

    protected final void dontCache()
    {
        app.forceNoCache();
    }

    protected final String getReference(String sTag)
    {
        return app.getReference(sTag);
    }

    protected final String doStandardReplace(String s, BoolStatus bs)
    {
        return app.doStandardReplace(s,bs);
    }

    protected final void replaceVars(FStringBuffer bf, BoolStatus bs)
    {
        app.replaceVariables(bf, bs);
    }

    protected final void replaceQueries(FStringBuffer bf, BoolStatus bs)
    {
        app.replaceQueryinfo(bf, bs);
    }

    protected final void writeBytes(FStringBuffer fbf)
    {
        app.writeBytes(fbf.toString());
    }

    protected final void writeBytes(StringBuffer bf)
    {
        app.writeBytes(bf.toString());
    }

    public static final String lookupClassName(String s)
    {
        return xmltags.getClass(s);
    }

    public XMLEval(ContentServer app, ElementCatalog elems)
    {
        this.app = app;
        // The flag is true unless the property reads exactly "false", so a null property selects
        // the LinkedCache.
        rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));
        m_oElementCatalog = elems;
        if (rsCacheOverInCache) {
            xmlTemplatesCache = elems.getXMLCache(true);
        } else {
            m_templates = elems.getXMLHash(true);
        }
    }

    public final Object getSQL()
    {
        // Created on first request and destroyed at the end of run, so each run gets its own
        // ftSQL.
        if (sysSQL == null) sysSQL = new ftSQL(app);
        return (Object) sysSQL;
    }

    public final boolean loadString(String sElement)
    {
        boolean result = false;
        Document oDocument;

        // The string is encoded with the platform charset and handed to init, which also patches
        // its DOCTYPE line against the app root. A parse failure sets ftErrors.xmlsyntax.
        if ((oDocument = init(sElement, new ByteArrayInputStream(sElement.getBytes()))) == null)
            app.setError(ftErrors.xmlsyntax);
        else
        {
            if ((ftdoc = findDocRoot(oDocument)) != null)
                result = true;
        }
        return result;
    }

    public final boolean loadElement(String sName)
    {
        Document oDocument = null;
        // While debugging, the caches are skipped both on read and on write, so every load
        // reparses.
        if (!app.isDebugging())
        {
            try
            {
                if (rsCacheOverInCache)
                {
                    if (null != xmlTemplatesCache)
                        oDocument = (Document)xmlTemplatesCache.get(sName);
                }
                else if (null != m_templates)
                    oDocument = (Document)m_templates.get(sName);
                if (null != oDocument)
                {
                    ftdoc = findDocRoot(oDocument);
                    // A cached document whose root is compressed is dropped when xmlTag.isHTML
                    // reports false, forcing a fresh parse from the catalog.
                    if (!xmlTag.isHTML(app) && ftdoc.compressed())
                        oDocument = null;
                    else if (app.checkFiles())
                    {	// verify the modified status of the element
                        // With checkFiles on, an element the catalog reports as externally
                        // modified is reparsed instead of served from cache.
                        if (m_oElementCatalog.isExternallyModified(sName))
                            oDocument = null;
                    }
                }
            } catch (Exception exception)
            {
                log.error("Exception attempting to get element " + sName + " from cache",
                    exception);
                // Any failure during the cache lookup, including a stored object that is not a
                // Document, falls back to loading from the catalog.
                oDocument = null;
            }
        }
        if (oDocument == null)
        {
            // The catalog stream is parsed, stored in whichever cache is active unless debugging,
            // and then passed to debugDump.
            if ((oDocument = init(sName, m_oElementCatalog.getElement(sName))) != null)
            {
                if (rsCacheOverInCache) {
                    if (null != xmlTemplatesCache && !app.isDebugging()) {
                        xmlTemplatesCache.put(sName, oDocument);
                    }
                } else {
                    if ( m_templates != null && !app.isDebugging() )
                        m_templates.put(sName, oDocument);
                }
                debugDump(oDocument);
            }
            else
                app.setError(ftErrors.xmlsyntax);
        }
        // The root is recomputed from the final document, so a failed load leaves ftdoc null and
        // returns false.
        ftdoc = (oDocument != null) ? findDocRoot(oDocument) : null;
        return ftdoc != null;
    }

    protected xmlTag findDocRoot(Document doc)
    {
        xmlTag result = null;
        try
        {
            Element e;
            //lock down doc (might be cached)
            synchronized (doc)
            {
                // Walks the elements in enumeration order. The update clause converts each element
                // with xmlTag.getTag, and the loop stops at the first non-null tag, leaving null
                // when none matches.
                for (ElementEnumeration enumeration = new ElementEnumeration(doc);
                    ((Enumeration)enumeration).hasMoreElements() && result == null; result = xmlTag.getTag(e))
                {
                    e = (Element)((Enumeration)enumeration).nextElement();
                }
            }
        } catch (Exception ex)
        {
            log.error("Exception in getting root:" + ex);
        }
        return result;
    }

    private Document init(String name, InputStream oInputStream)
    {
        Document doc = null;
        String msg = null;
        try
        {
            // The Document is built with an FTEFactory for this app. An Error or Exception
            // carrying a message is logged, and init returns null.
            doc = new Document(new FTEFactory(app));
        } catch (Error er)
        {
            msg = er.getMessage();
        } catch (Exception e)
        {
            msg = e.getMessage();
        }
        if (msg != null)
        {
            log.error("Internal error in XML engine:  " + name + " [" + msg + "]");
            return null;
        }
        doc.setLoadExternal(true);

        try
        {
            // Passing the app root as sPath means the second line is always run through patchDTD.
            // With bStandard false, a template that declares no encoding is decoded with the
            // platform charset.
            oInputStream = getInputStream(oInputStream, ftAppLogic.getRoot(), false,
                    log.isDebugEnabled());

            GregorianCalendar gcBefore = null;
            // Parse time is measured only when the time logger is at debug level; each parse then
            // adds its elapsed time and one count to the app's counters.
            if (LogFactory.getLog("com.fatwire.logging.cs.time").isDebugEnabled())
                gcBefore = new GregorianCalendar();

            doc.load(oInputStream);

            if (gcBefore != null)
            {
                GregorianCalendar gcAfter = new GregorianCalendar();
                long lDiff = ftUtil.deltaTime(gcBefore, gcAfter);
                app.perfXmlParseTime += lDiff;
                app.perfXmlParseTemplates++;
            }
        } catch (ParseException e)
        {
            // The document formats the parse error into a byte buffer, which is appended to error
            // along with the template name; init then returns null.
            ByteArrayOutputStream bf = new ByteArrayOutputStream();
            doc.reportError(e, bf);
            error.append("Failed to run template:").append(" ");
            error.append(name).append(" ").append(bf.toString());
            log.error(error);
            doc = null;
        } catch (Exception e)
        {
            error.append("General exception: ").append(" ");
            error.append(name).append(" ").append(e.toString());
            log.error(error);
            doc = null;
        }
        return doc;
    }

    /**
     * run doc.
     */
    public boolean run()
    {
        boolean result;
        try
        {
            // Runs the loaded root. FTUserStop counts as a normal finish and returns true, while
            // FTRuntimeError and other exceptions append their message to error and return false.
            result = ftdoc.execute(app, this);
        } catch (FTUserStop se)
        {
            result = true;
        } catch (FTRuntimeError re)
        {
            error.append("Runtime error " + re.getMessage());
            result = false;
        } catch (Exception e)
        {
            error.append("Exception running doc " + e.getMessage());
            log.error(error.toString());
            result = false;

        }
        if (sysSQL != null)
        {
            sysSQL.destroy();
            sysSQL = null;
        }
        return result;
    }

    /**
     * Buffers the whole template, rewriting the first line and, when sPath is given, the second,
     * then decodes it once and re-encodes it as UTF-16. Decoding uses the declared encoding if
     * there is one, otherwise UTF-8 when bStandard is set, otherwise the platform charset.
     */
    public static final InputStream getInputStream(InputStream oInputStream, String sPath,
            boolean bStandard, boolean bDebug) throws Exception
    {
        InputStream result;
        try
        {
            ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
            // Get the first line of the document ...
            String sLine = getLine(oInputStream);
            // If there is an encoding attribute in the <?xml ...?> tag ...
            int iOffset1, iOffset2;
            String sEncoding = null;
            // Example: for <?xml version="1.0" encoding="UTF-8"?>, iOffset1 is the space before
            // encoding and iOffset2 the closing quote. sEncoding becomes UTF-8 and the line
            // becomes <?xml version="1.0"?>.
            if ((iOffset1 = sLine.indexOf(m_sEncoding)) > 0
                    && (iOffset2 = sLine.indexOf('\"', iOffset1 + m_sEncoding.length())) > iOffset1)
            {
                // ... strip it out.
                sEncoding = sLine.substring(iOffset1 + m_sEncoding.length(), iOffset2);
                sLine = sLine.substring(0, iOffset1) + sLine.substring(iOffset2 + 1);
            }
            // Write the first line out to the stream.
            oOutputStream.write(sLine.getBytes());
            if (sPath != null)
            {
                // Get the second line of the document (assumed to be the
                // <!DOCTYPE...> tag).
                sLine = getLine(oInputStream);
                // Rewrite the <!DOCTYPE...> tag to load the DTD from the correct
                // location.
                sLine = patchDTD(sLine, sPath, bDebug);
                // Write this line out to the stream.
                oOutputStream.write(sLine.getBytes());
            }
            // Write out the rest of the file.
            ftUtil.writeFile(oOutputStream, oInputStream);
            // If there was an explicitly declared encoding ...
            if (sEncoding != null)
            {
              // ... use it.
              result = new ByteArrayInputStream(oOutputStream.toString(sEncoding).getBytes(ENCODING_UNICODE));
            }
            else if (bStandard)
            {
              // Otherwise, default to UTF8 when bStandard is set.
              result = new ByteArrayInputStream(oOutputStream.toString(ENCODING_UTF8).getBytes(ENCODING_UNICODE));
            }
            else
            {
              // Default to the platform default otherwise.
              result = new ByteArrayInputStream(oOutputStream.toString().getBytes(ENCODING_UNICODE));
            }
        }
        finally
        {
            // The stream is closed in finally, so the caller's stream is consumed and closed even
            // when rewriting fails.
            oInputStream.close();
        }
        return result;
    }

    /**
     * Reads one byte at a time up to and including the newline, so lines written back keep their
     * breaks. At end of input it returns an empty string, and the bytes are decoded with the
     * platform charset.
     */
    public static final String getLine(InputStream oInputStream) throws Exception
    {
        ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
        // Read bytes until we reach the end of file or newline.
        int c;
        do
        {
            if ((c = oInputStream.read()) != -1)
                oByteArrayOutputStream.write(c);
        } while (c != -1 && c != '\n');
        // Return the data.
        return oByteArrayOutputStream.toString();
    }

    /**
     * Rewrites a DOCTYPE line that names aldeno_cs.dtd without a file: or http: URL. Any other
     * line, or a line whose rewriting throws, is returned unchanged.
     */
    public static final String patchDTD(String data, String sPath, boolean bDebug)
    {
        try
        {
            int iDTD;
            // If this line is a <!DOCTYPE...> line and doesn't specify a URL ...
            if (data.startsWith(m_sDocType) && data.indexOf("file:") < 0
                    && data.indexOf("http:") < 0
                    && (iDTD = data.indexOf("aldeno_cs.dtd")) >= 0)
            {
                // ... and it references aldeno_cs.dtd ...
                String what = "aldeno_cs.dtd";
                String with;
                if (bDebug)
                {
                    // In debug mode, point at the DTD under the given path.
                    String approot = sPath;
                    try
                    {
                        File f = new File(approot);
                        approot = f.getCanonicalPath() + "/";
                    } catch (Exception e)
                    {
                    }
                    with = "file:///" + approot + "aldeno_cs.dtd";
                    with = with.replace('\\', '/');
                }
                else
                {
                    // Otherwise the external identifier is cut out. For <!DOCTYPE FTCS SYSTEM
                    // "aldeno_cs.dtd">, the cut runs from SYSTEM to one character past the file
                    // name, which is the closing quote, giving <!DOCTYPE FTCS >. Without SYSTEM,
                    // only the file name is blanked.
                    with = "";
                    int iSystem = data.indexOf("SYSTEM");
                    if (iSystem >= 0)
                        what = data.substring(iSystem, iDTD + "aldeno_cs.dtd".length() + 1);
                }
                data = ftUtil.replaceString(data, what, with);
            }
        } catch (Exception exception)
        {
        }
        return data;
    }

    /**
     * In app debugging mode, sets ftdoc and writes the debug source to the app's debug stream; if
     * no root tag is found it logs at info level and returns before the tree dump. With debug
     * logging on, it also logs the parsed tree.
     */
    protected void debugDump(Document doc)
    {
        if (app.isDebugging())
        {
            if ((ftdoc = findDocRoot(doc)) == null)
            {
                log.info("NON FTCS document (debug output)");
                return;
            }
            try
            {
                xmldebug.dumpDebugSource(app.getDebugElement(), doc, app.getDebugOutputStream());
            } catch (IOException e)
            {
                log.error("IOException dumping debug " + e.getMessage());
            } catch (Exception e)
            {
                log.error("Exception dumping debug " + e.getMessage());
            }
        }
        if (log.isDebugEnabled())
        {
            ftdoc = findDocRoot(doc);
            ByteArrayOutputStream bf = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bf);
            try
            {
                xmldebug.dumpTree(doc, os, "");
                log.debug("Parsed:\n" + bf.toString());
            } catch (Exception e)
            {
                log.debug("Exception dumping parsed structure " + e.getMessage());
            }
        }
    }

}
