/*
 * A checked, package-private exception, built from a message or by wrapping another exception.
 */
package COM.AldeNo.Apps.Install;

class CSWarBuilderException extends Exception
{
	CSWarBuilderException(String msg)
	{
		super(msg);
	}

	CSWarBuilderException(Exception e)
	{
		super(e);
	}
}
