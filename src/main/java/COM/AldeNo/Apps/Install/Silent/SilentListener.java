package COM.AldeNo.Apps.Install.Silent;

/**
 * Receives action notifications carrying an integer level.
 */

public interface SilentListener {
	/**
	 * Called with an integer level for each action.
	 */
	public void actionPerformed(int nLevel);
}
