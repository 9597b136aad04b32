/*
 * Declares JSP handling: deploying a JSP from a file or raw bytes with an IntStatus, running it
 * into a StringBuffer, and turning error codes into text.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Util.IntStatus;

public interface IFTJSPManager {
	public int runJSP(IFTRequest ic, IJSPObject jspObject, StringBuffer sb);
	public IJSPObject deployJSPFile(String jspname, String sFile, IntStatus istatus);
	public IJSPObject deployJSPData(byte[] data, String jspName, String etag, IntStatus istatus);
	public String getError(int errorCode);
	public boolean fileCheck();
}
