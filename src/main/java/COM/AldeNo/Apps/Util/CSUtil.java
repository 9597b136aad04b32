/*
 * Runs an operating-system command and returns its standard output as one string, logging each
 * output line at info level and any failure at error level under the
 * "com.fatwire.logging.cs.install" category.
 */
package COM.AldeNo.Apps.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSUtil
{
	public static String executeCommand(String systemCommand)
	{
		String execCommandResult=null;

		try
		{
			Runtime runtime=Runtime.getRuntime();
			Process process;

			// Runtime.exec splits the string on whitespace, so arguments that contain spaces
			// cannot be passed through this method.
			process=runtime.exec(systemCommand);
			// Reads to end of stream, so this blocks until the process closes its output; standard
			// error is not read.
			execCommandResult=getProcessOutput(process);
			process.destroy();
		}
		catch (IOException ex)
		{
			Log log = LogFactory.getLog("com.fatwire.logging.cs.install"); 
			log.error(classID + "executeCommand, " + "exception caught: " +ex.getMessage());
        }

		// Returns null when exec itself throws.
		return execCommandResult;
    }

	private static String getProcessOutput(Process process)
	{
        String s = null;

		try
		{
			StringBuffer outputBuffer = new StringBuffer();
			BufferedReader dis = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while ((s = dis.readLine()) != null)
			{
				// Lines are joined with no separator, so output lines "a" and "b" come back as
				// "ab".
				outputBuffer.append(s);
				Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
				log.info(s);
			}
			s = outputBuffer.toString();
		}
		catch(Exception e)
		{
			Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
			log.error(classID + "getProcessOutput, " + "exception caught: " + e.getMessage());
		}
		// If reading fails partway, s still holds the last line read (or null), not the buffered
		// text.
		return s;
	}

	private static String classID="CSUtil";
}
