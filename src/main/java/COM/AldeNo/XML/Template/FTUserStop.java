package COM.AldeNo.XML.Template;

/**
 * FTUserStop class indicating that the user has performed an interrupt, and so
 * rendering must stop.
 */
public class FTUserStop extends Exception
{
    public FTUserStop(String s)
    {
        // The message is passed unchanged to Exception.
        super(s);
    }
}
