/*
 * Abort flag that starts false and that setAbortPending turns on; no method here turns it off
 * again.
 */
package COM.AldeNo.CatalogManager;

class MirrorStatus {
	protected boolean m_bAbortPending = false;

	public MirrorStatus() {

	}

	public boolean abortPending() {
		return m_bAbortPending;
	}

	public void setAbortPending() {
		m_bAbortPending = true;
	}
}
