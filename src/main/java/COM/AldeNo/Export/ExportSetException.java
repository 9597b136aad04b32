/*
 * Checked exception that carries only a message, thrown for instance by removal during a loop.
 */
package COM.AldeNo.Export;

public class ExportSetException extends Exception
{

	public ExportSetException(String s) 
	{
		super(s);
	}

}
