package COM.AldeNo.Apps.Install.server;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Application object of the Install servlet. It hands the request's variables, with the request's
 * ICS under "ics", to InstallManager, which runs the installer's tests ("test" present) or the
 * named command, and returns InstallManager's answer as the page.
 */
public class InstallServer extends ftAppLogic
{
	public InstallServer(IFTRequest rqo)
	{
		super(rqo);
	}

	public final String alias()
	{
		return "InstallServer";
	}

	public void execute()
	{
		init();
		try
		{
			Hashtable htParams = new Hashtable();
			for (Enumeration e = paramKeys(); e.hasMoreElements();)
			{
				String sKey = (String) e.nextElement();
				String sValue = param(sKey);
				if (sValue != null)
					htParams.put(sKey, sValue);
			}
			// The commands find omii.ini under INSTALLDIR/ominstallinfo: the install folder is
			// the folder of aldeno.ini unless the request names one.
			if (htParams.get("INSTALLDIR") == null)
				htParams.put("INSTALLDIR", iRequestObject.getDiskRoot());
			ICS ics = getICS();
			if (ics != null)
				htParams.put("ics", ics);
			InstallManager im = new InstallManager();
			im.registerParameter(htParams);
			String sResult = im.execute();
			if (sResult != null)
				addToResults(sResult);
		}
		finally
		{
			closeConnections();
		}
	}
}
