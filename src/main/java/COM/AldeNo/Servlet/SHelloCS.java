/*
 * Serves a fixed HTML diagnostic page that lists FBuild's versions, the current time, the JVM's
 * file.encoding, user.timezone and java.version, followed by a status block from ftStatusCode that
 * describes a successful install test.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SHelloCS extends HttpServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException
	{
		res.setContentType("text/html");
	    res.setHeader("HOST_SERVICE", "AldeNoContentServer:11.1.1.8.0");
		try
		{
			PrintWriter out = res.getWriter();
			out.println("<html><head><title>Hello World!</title></head>");
			out.println("<body><b>Welcome to Oracle WebCenter Sites 11gR1</b><br>");
			out.println("<br><font color='blue'>");
	        //get all versions to report up
			Iterator iterator = (new FBuild()).getVersions().iterator();
	        while(iterator.hasNext()) {
	            // A version text may span several lines; each "\n" becomes "<br>\n" so the line
	            // breaks also show in the browser.
	            out.println(ftUtil.replaceAll(iterator.next().toString(), "\n", "<br>\n"));
	        }
			out.println("</font><hr>");
			out.println( (new Date()).toString());
			out.println("<br><br> View source to see embedded status<br><br>");
			out.println("<br> file.encoding="+System.getProperty("file.encoding"));
			out.println("<br> user.timezone="+System.getProperty("user.timezone"));
			out.println("<br> java.version="+System.getProperty("java.version"));
		
				//debug information
			ftStatusCode code = new ftStatusCode();
			code.setReason("Success");
			code.setError(0);
			code.setCommand("Test CS jar install");
			code.setResult("It worked!");
			code.addParam("test", "true");
			out.println(code.getString());
			out.println("</body></html>");
			out.flush();
		} catch(Exception e)
		{
			// Any failure, including a writer error, is rethrown as a ServletException that
			// carries only the original message.
			throw new ServletException(e.getMessage());
		}
	}

}
