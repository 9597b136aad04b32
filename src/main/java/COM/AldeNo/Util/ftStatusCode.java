package COM.AldeNo.Util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The status of a command: result, error id, command, reason and named parameters. Servlets print
 * it into their answer with getString(), clients read it back from the answer with setFromData().
 * One status is one block
 * <pre>
 * "\r\n&lt;!--FTCS result=true&amp;errno=0&amp;command=login&amp;reason=Success name=value&amp;name=value--&gt;"
 * </pre>
 * where every name and value is URL-encoded (UTF-8), so no '&amp;', '=' or "--&gt;" of its own is left
 * inside; a value keeps its blanks, so a result such as "It worked!" stays readable in the page
 * (the installer looks for it there). The parameter part is left out when there are none. An answer may hold several
 * blocks: setFromData makes the first one current, setNextError moves to the next.
 */
public class ftStatusCode
{
	private static final String PREFIX = "<!--FTCS";
	private static final String SUFFIX = "-->";

	private String m_sResult = "";
	private int m_nError = 0;
	private String m_sCommand = "";
	private String m_sReason = "";
	private final Hashtable m_htParams = new Hashtable();

	// blocks read by setFromData that setNextError has not reached yet
	private Vector m_vNext = new Vector();

	public ftStatusCode()
	{
	}

	/**
	 * The result is true when nError is 0, and false otherwise.
	 */
	public ftStatusCode(String sCommand, int nError)
	{
		this(sCommand, nError, "");
	}

	/**
	 * The result is true when nError is 0, and false otherwise.
	 */
	public ftStatusCode(String sCommand, int nError, String sReason)
	{
		setCommand(sCommand);
		setError(nError);
		setReason(sReason);
		setResult(nError == 0);
	}

	public void setResult(boolean bResult)
	{
		m_sResult = bResult ? "true" : "false";
	}

	public void setResult(String sResult)
	{
		m_sResult = ftUtil.safeString(sResult);
	}

	/**
	 * True only for the result "true"; a result text such as "success" counts as false.
	 */
	public boolean getResult()
	{
		return "true".equals(m_sResult);
	}

	public String getStrResult()
	{
		return m_sResult;
	}

	public void setError(int nError)
	{
		m_nError = nError;
	}

	public int getErrorID()
	{
		return m_nError;
	}

	public void setCommand(String sCommand)
	{
		m_sCommand = ftUtil.safeString(sCommand);
	}

	public String getCommand()
	{
		return m_sCommand;
	}

	public void setReason(String sReason)
	{
		m_sReason = ftUtil.safeString(sReason);
	}

	public String getReason()
	{
		return m_sReason;
	}

	public void addParam(String sName, String sValue)
	{
		m_htParams.put(sName, sValue);
	}

	/**
	 * Replaces the parameters with a copy of the map's entries.
	 */
	public void setParams(Map mParams)
	{
		m_htParams.clear();
		m_htParams.putAll(mParams);
	}

	public Map getParams()
	{
		return m_htParams;
	}

	public Hashtable getParamHash()
	{
		return m_htParams;
	}

	/**
	 * The current status as one block.
	 */
	public String getString()
	{
		StringBuilder sb = new StringBuilder("\r\n");
		sb.append(PREFIX).append(" result=").append(encodeValue(m_sResult));
		sb.append("&errno=").append(m_nError);
		sb.append("&command=").append(encodeValue(m_sCommand));
		sb.append("&reason=").append(encodeValue(m_sReason));
		char c = ' ';
		for (Enumeration e = m_htParams.keys(); e.hasMoreElements(); c = '&')
		{
			Object oName = e.nextElement();
			sb.append(c).append(encode(oName.toString())).append('=').append(encodeValue(m_htParams.get(oName).toString()));
		}
		return sb.append(SUFFIX).toString();
	}

	public String toString()
	{
		return getString();
	}

	/**
	 * Reads the first block found in sBlock. On false the status is left as it was.
	 */
	public boolean setFromString(String sBlock)
	{
		int i = sBlock.indexOf(PREFIX);
		int j = i < 0 ? -1 : sBlock.indexOf(SUFFIX, i);
		if (j < 0)
			return false;
		String s = sBlock.substring(i + PREFIX.length(), j).trim();
		// the parameter part starts at the blank before the first '=' after the reason's
		int k = s.indexOf('=', s.indexOf("&reason=") + 8);
		k = k < 0 ? -1 : s.lastIndexOf(' ', k);
		try
		{
			Hashtable htFields = decodePairs(k < 0 ? s : s.substring(0, k));
			Hashtable htParams = decodePairs(k < 0 ? "" : s.substring(k + 1));
			int nError = Integer.parseInt((String) htFields.get("errno"));
			setResult((String) htFields.get("result"));
			setError(nError);
			setCommand((String) htFields.get("command"));
			setReason((String) htFields.get("reason"));
			setParams(htParams);
		}
		catch (Exception e)
		{
			// not a status block (no number for errno, bad encoding)
			return false;
		}
		return true;
	}

	/**
	 * Reads all blocks of sData and makes the first readable one current. Returns false, leaving
	 * the status as it was, when there is none.
	 */
	public boolean setFromData(String sData)
	{
		Vector v = new Vector();
		if (sData != null)
		{
			int i = sData.indexOf(PREFIX);
			int j;
			while (i >= 0 && (j = sData.indexOf(SUFFIX, i)) >= 0)
			{
				j += SUFFIX.length();
				v.add(sData.substring(i, j));
				i = sData.indexOf(PREFIX, j);
			}
		}
		m_vNext = v;
		return setNextError();
	}

	/**
	 * Makes the next readable block of the data given to setFromData current. Returns false,
	 * leaving the current status, when there is none left.
	 */
	public boolean setNextError()
	{
		while (!m_vNext.isEmpty())
		{
			if (setFromString((String) m_vNext.remove(0)))
				return true;
		}
		return false;
	}

	private static String encode(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String encodeValue(String s)
	{
		return encode(s).replace('+', ' ');
	}

	private static Hashtable decodePairs(String sPairs)
	{
		Hashtable ht = new Hashtable();
		StringTokenizer st = new StringTokenizer(sPairs, "&");
		while (st.hasMoreTokens())
		{
			String s = st.nextToken();
			int i = s.indexOf('=');
			ht.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return ht;
	}
}
