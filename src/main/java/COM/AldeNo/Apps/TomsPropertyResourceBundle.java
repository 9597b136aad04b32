package COM.AldeNo.Apps;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

class TomsPropertyResourceBundle extends PropertyResourceBundle
{
	public TomsPropertyResourceBundle(InputStream is)
	throws IOException
	{
		super(is);
	}

	// Same functionality as getString, but it returns the caught exception's message instead of bombing out
	public String getAString(String s)
	{
		try
		{	
			return(super.getString(s));
		}
		catch(Exception e)
		{
			// A missing key returns the exception message, then ":" and the key, so the gap shows
			// in the UI.
			return(e.getMessage() + ":" + s);
		}
	}
}
