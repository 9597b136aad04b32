package COM.AldeNo.Common;

import java.io.Writer;

/**
 * Writer whose text goes straight into the answer of an app logic.
 */
public class CSWriter extends Writer
{
	private final ftAppLogic m_app;

	public CSWriter(ftAppLogic app)
	{
		m_app = app;
	}

	public void write(char[] ac, int nOffset, int nLength)
	{
		m_app.streamResult(new String(ac, nOffset, nLength));
	}

	// the answer belongs to the app: nothing is held here and closing leaves it open
	public void flush()
	{
	}

	public void close()
	{
	}
}
