package COM.AldeNo.Util;

import COM.AldeNo.Util.Https.HttpsSocket;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class PostConnector {

  // connector for POST and HTTPS operations

public static void connect ( final PostConnection pc )
   {
	   try {

		   if (pc.m_bSecure)
			{
			   Socket s;
			   if (ftUtil.goodString(pc.m_sTargetServerName)){
				   s =  HttpsSocket.create(pc.m_sTargetServerName,  pc.m_nTargetPort, pc.m_sServer,
							pc.m_nPort);

			   }
			   else{
				   s =  HttpsSocket.create(pc.m_sServer, pc.m_nPort);
			   }
			   // If either socket creation throws, setSocket is never reached here; the
			   // exception handler below clears the connection's socket instead.
			   pc.setSocket(s);
			}
		else
			{
			// Non-secure requests open a plain socket to getServer() on getProxyPort(), not on
			// m_nPort.
			Socket s = new Socket ( pc.getServer(), pc.getProxyPort() );
			pc.setSocket(s);

		   }


	   }
	   // if the SSL classes are not available, a NoClassDefFoundError is thrown
	   catch ( NoClassDefFoundError err )
	   {
		   final Log _log = LogFactory.getLog("com.fatwire.logging.cs");
		   _log.error("\nProblem invoking SSL protocol - NoClassDefFoundError",  err);
	   }
	   // any other connection problem is logged and the connection's socket is cleared

	   catch ( Exception e )
	   {
		   final Log _log = LogFactory.getLog("com.fatwire.logging.cs");
		   _log.error("\nProblem opening connection socket", e);
		   pc.setSocket(null);
	   }

   }
}
