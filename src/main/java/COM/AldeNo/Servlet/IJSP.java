package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IJSPObject;

/**
 * Common methods for registered JSPs
 */
public interface IJSP extends IJSPObject
{
	/**
	 * @return URI by which this JSP can be invoked
	 */
	public String getPage();

	/**
	 * Notification that this JSP is being used
	 */
	public void use();

	/**
	 * Notification that use of this JSP is complete
	 */
	public void done();
}
