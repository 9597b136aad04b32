/*
 * Callback contract with one method that receives an integer action code.
 */
package COM.AldeNo.Apps.Install;

public interface SilentListener
{
	public void actionPerformed(final int action);
}
