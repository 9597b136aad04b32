package COM.AldeNo.Util;

/**
 * Used by PostConnection to create PostConnector so we can time out if
 * necessary.
 */
class PostConnectThread extends Thread {
    protected PostConnection m_pc;

    public PostConnectThread(final PostConnection pc) {
        m_pc = pc;
    }

    @Override
    public void run() {
        // Runs on its own thread so the caller can give up after a join timeout.
        PostConnector.connect(m_pc);
    }
}
