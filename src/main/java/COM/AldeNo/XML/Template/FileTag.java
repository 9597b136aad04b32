package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

/**
 * FileTag Tag Implementation
 */
public class FileTag extends xmlTag
{
    
    String fname;
    /** The constructor */
    protected FileTag(com.ms.xml.om.Element e)
    {
        super(e);
        this.fname = getAtt("FILE");
        eError(fname, "Tag is invalid:");
    }

    /** Returns a FileTag subclass based on whether a save or delete is desired */
    public final static FileTag newTag(com.ms.xml.om.Element e, boolean bWrite)
    {
        // bWrite selects a save tag; otherwise a delete tag is built.
        if (bWrite)
            return new fileSave(e);
        return new fileDelete(e);
    }
    
    // prep work

    String prep(ContentServer app, XMLEval owner) throws FTUserStop,
            FTRuntimeError
    {
        // Runs first so a user interrupt is honoured before the file name is resolved.
        sexecute(app, owner); // perform as per user interrupt flag
        BoolStatus bs = new BoolStatus(true);
        return app.doStandardReplace(fname, bs);
    }
} // File Tag
