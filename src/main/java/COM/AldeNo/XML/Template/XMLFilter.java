/*
 * Implements a tag that runs an XML parse as a filter. The constructor reads the tag's attributes
 * and checks that a source and a filter are given. execute resolves those attributes, publishes
 * the output file and the filter through variables, and passes the source text to XMLParser. When
 * RUN is true and the parse succeeds, the result is either streamed from the output file or
 * wrapped in an FTCS document and evaluated.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.XMLParser;

import com.ms.xml.om.Element;

/**
 * <pre>
 * attributes:
 *	FILE        ID of file to parse
 *	STR
 *	VERIFY      T/F
 * OPTIONAL
 *	FILTERSTR   String for filter
 *	FILTERFILE  ID of filter document
 *	OUTFILE     File ID of filtered result file
 * NOTASK
 *	RUN         T/F (false)
 *	RUNOUT      Variable to put result
 * </pre>
 */
public class XMLFilter extends xmlTag {
    /**
     * Raw attribute values are kept unresolved so that variable replacement happens again on each
     * execution.
     */
    String ffile;
    String fstr;
    String verify;
    String filterfile;
    String filterstr;
    String outfile;
    String run;
    String runout;
    static final String newline = "\n";

    public XMLFilter(Element e) {
        super(e);
        ffile = getAtt("FILE");
        fstr = getAtt("STR");
        verify = getAtt("VERIFY");
        filterfile = getAtt("FILTERFILE");
        filterstr = getAtt("FILTERSTR");
        outfile = getAtt("OUTFILE");
        run = getAtt("RUN");
        runout = getAtt("RUNOUT");
        eError(verify, "XML Filter tag is not properly defined.");
        // This check runs only while OK is still true after the VERIFY check; a source needs
        // either STR or FILE.
        if ((OK) && (ftUtil.emptyString(fstr)) && (ftUtil.emptyString(ffile)))
            eError(fstr, "XML Filter has no source.");

        // A filter needs FILTERFILE or FILTERSTR; when both are given, execute uses FILTERFILE.
        if ((OK) && (ftUtil.emptyString(filterfile)) && (ftUtil.emptyString(filterstr))) {
            eError(fstr, "XML Filter has no filter specified.");
        }
        name = ("XMLFilter " + ffile + " " + fstr + " " + verify);
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        // VERIFY and RUN count as true only when, after replacement, they are exactly the
        // lowercase text "true"; "True" or an empty value is false.
        boolean bVerify = "true".equals(doSimpleReplace(owner, verify, bs));
        boolean bRun = "true".equals(doSimpleReplace(owner, run, bs));
        String srunout = app.doStandardReplace(runout, bs);

        String xml = null;
        // FILE takes precedence over STR. An unreadable file leaves xml null and records
        // filenotfound; the empty-source check below then handles it.
        if (ftUtil.goodString(ffile)) {
            String f = app.doStandardReplace(ffile, bs);
            if ((xml = ftUtil.readFile(f)) == null) {
                app.setError(ftErrors.filenotfound);
            }
        }
        else {
            xml = app.doStandardReplace(fstr, bs);
        }

        if (ftUtil.emptyString(xml)) {
            toss(owner, "XML Filter has no source.");
        }
        String outputfile = null;
        // An OUTFILE that is present but empty gets a generated name: the cs.xmlfolder property, a
        // new ID and ".html". For example, ID 123 gives a path ending in "123.html". When OUTFILE
        // is absent, XMLFilteredFile is not set.
        if (outfile != null) {
            if (ftUtil.emptyString(outfile)) {
                outputfile = app.getProperty("cs.xmlfolder") + app.genID() + "." + "html";

            }
            else
            {
                outputfile = app.doStandardReplace(outfile, bs);
            }

            app.newVariableValue("XMLFilteredFile", outputfile, 1);
        }


        // Only one of XMLFilterFile or XMLFilterString is set, chosen the same way as the source:
        // a non-empty FILTERFILE wins.
        if (ftUtil.goodString(filterfile)) {
            String f = app.doStandardReplace(filterfile, bs);
            app.newVariableValue("XMLFilterFile", f, 1);
        }
        else {
            String f = app.doStandardReplace(filterstr, bs);
            app.newVariableValue("XMLFilterString", f, 1);
        }

        XMLParser xmlp = new XMLParser(app);
        boolean bRes = xmlp.parse(xml, bVerify);

        if ((bRes) && (bRun)) {
            try {
                // A non-empty XMLFilteredString parameter is used instead of the output file. It
                // is wrapped in an FTCS root with the DTD declaration so that evalElementString
                // receives a whole document.
                String element = app.param("XMLFilteredString");
                if (ftUtil.emptyString(element)) {
                    writeStream(owner, ftUtil.readFile(outputfile));
                }
                else {
                    StringBuilder bf = new StringBuilder("<?XML VERSION='1.0' ?>");
                    bf.append("\n");
                    bf.append("<!DOCTYPE FTCS SYSTEM ");
                    bf.append(ftUtil.quote);
                    bf.append("aldeno_cs.dtd");
                    bf.append(ftUtil.quote);
                    bf.append(">");
                    bf.append("\n");
                    bf.append("<FTCS Version=\'1.2\'>");
                    bf.append("\n");
                    bf.append(element);
                    bf.append("\n");
                    bf.append("</FTCS>");
                    bf.append("\n");

                    String x = app.evalElementString(bf.toString());
                    // The evaluated text goes to the variable named by RUNOUT if one resolves to a
                    // non-empty name, and to the output stream otherwise.
                    if (!ftUtil.emptyString(srunout))
                        app.newVariableValue(srunout, x, 1);
                    else
                        writeStream(owner, x);
                }
            }
            catch (Exception e)
            {
            }
        }
        // Every path that ends normally returns true; problems are reported through setError.
        return true;
    }
}
