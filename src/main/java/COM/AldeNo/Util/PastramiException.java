/*
 * A checked exception that carries only a message, passed unchanged to Exception.
 */
package COM.AldeNo.Util;

public class PastramiException extends Exception 
{
    public PastramiException(String str)
    {
        super(str);
    }
}
