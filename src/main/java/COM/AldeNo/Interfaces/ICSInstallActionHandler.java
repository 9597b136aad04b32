/*
 * Declares an install-action contract keyed by a String action: each method takes that action, and
 * doAction takes separate indata and outdata Hashtables.
 */
package COM.AldeNo.Interfaces;

import java.util.Hashtable;

public interface ICSInstallActionHandler {
	public String[] fetchSupportedActions();
	public boolean validateParameters(String s, Hashtable hashtable);
	public boolean doAction(String s, Hashtable indata, Hashtable outdata);
	public String getActionDisplayName(String s, Hashtable hashtable);
	public boolean executeActionImmediately(String s, Hashtable hashtable);
}
