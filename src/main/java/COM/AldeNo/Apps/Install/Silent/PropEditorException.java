/*
 * Checked exception carrying only a message; thrown when a property file name ends in neither .ini
 * nor .properties.
 */
package COM.AldeNo.Apps.Install.Silent;

class PropEditorException extends Exception{
	PropEditorException(String m)
	{
		super(m);
	}
}
