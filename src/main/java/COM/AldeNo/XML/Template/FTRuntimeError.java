package COM.AldeNo.XML.Template;

/**
 * FTRuntimeError class, generated when the wrong conditions are recognized.
 */
public class FTRuntimeError extends Exception
{
    public FTRuntimeError(String s)
    {
        // The message is passed unchanged to Exception.
        super(s);
    }
} // FTRuntimeError
