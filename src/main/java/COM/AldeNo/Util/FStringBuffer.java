package COM.AldeNo.Util;

/**
 * A growable string, like StringBuffer, with the searching and replacing the template and
 * variable code does on it.
 */
public class FStringBuffer
{
	private final StringBuilder m_sb;

	public FStringBuffer()
	{
		m_sb = new StringBuilder();
	}

	/**
	 * A null string gives an empty buffer.
	 */
	public FStringBuffer(String s)
	{
		m_sb = new StringBuilder(s == null ? "" : s);
	}

	/**
	 * The bytes are read in the platform's default charset, as getBytes writes them.
	 */
	public FStringBuffer(byte[] ab)
	{
		m_sb = new StringBuilder(new String(ab));
	}

	public FStringBuffer append(String s)
	{
		m_sb.append(s);
		return this;
	}

	public FStringBuffer append(char c)
	{
		m_sb.append(c);
		return this;
	}

	public FStringBuffer append(char[] ac)
	{
		m_sb.append(ac);
		return this;
	}

	public FStringBuffer append(int n)
	{
		m_sb.append(n);
		return this;
	}

	public FStringBuffer append(StringBuffer sb)
	{
		m_sb.append(sb);
		return this;
	}

	public FStringBuffer append(FStringBuffer fb)
	{
		m_sb.append(fb.m_sb);
		return this;
	}

	public void prepend(String s)
	{
		m_sb.insert(0, s);
	}

	public int length()
	{
		return m_sb.length();
	}

	public void setLength(int n)
	{
		m_sb.setLength(n);
	}

	public char charAt(int i)
	{
		return m_sb.charAt(i);
	}

	public String substring(int nStart)
	{
		return m_sb.substring(nStart);
	}

	public String substring(int nStart, int nEnd)
	{
		return m_sb.substring(nStart, nEnd);
	}

	public int indexOf(char c)
	{
		return m_sb.indexOf(String.valueOf(c));
	}

	public int indexOf(String s)
	{
		return m_sb.indexOf(s);
	}

	public int indexOf(String s, int nFrom)
	{
		return m_sb.indexOf(s, nFrom);
	}

	public int indexOf(FStringBuffer fb)
	{
		return m_sb.indexOf(fb.toString());
	}

	/**
	 * The index of the first character at or after nFrom that is one of sChars, or -1.
	 */
	public int indexOfAny(String sChars, int nFrom)
	{
		for (int i = Math.max(nFrom, 0); i < m_sb.length(); i++)
		{
			if (sChars.indexOf(m_sb.charAt(i)) >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * Replaces the nLength characters from nStart with s.
	 */
	public void replaceSegment(int nStart, int nLength, String s)
	{
		m_sb.replace(nStart, nStart + nLength, s);
	}

	/**
	 * Replaces every sWhat found at or after nOffset with sWith. The search goes on after each
	 * replacement, so a sWith that holds sWhat is not replaced again. bs.value and the return
	 * tell whether anything was replaced.
	 */
	public boolean replaceAll(int nOffset, String sWhat, String sWith, BoolStatus bs)
	{
		bs.value = false;
		if (sWhat.length() > 0)
		{
			for (int i = m_sb.indexOf(sWhat, nOffset); i >= 0; i = m_sb.indexOf(sWhat, i + sWith.length()))
			{
				m_sb.replace(i, i + sWhat.length(), sWith);
				bs.value = true;
			}
		}
		return bs.value;
	}

	public boolean replaceAll(int nOffset, FStringBuffer fbWhat, String sWith, BoolStatus bs)
	{
		return replaceAll(nOffset, fbWhat.toString(), sWith, bs);
	}

	public boolean replaceAll(String sWhat, String sWith, BoolStatus bs)
	{
		return replaceAll(0, sWhat, sWith, bs);
	}

	public boolean replaceAll(String sWhat, String sWith)
	{
		return replaceAll(0, sWhat, sWith, new BoolStatus());
	}

	/**
	 * Replaces only the first sWhat with sWith. bs.value and the return tell whether it was found.
	 */
	public boolean replaceString(String sWhat, String sWith, BoolStatus bs)
	{
		int i = m_sb.indexOf(sWhat);
		bs.value = (i >= 0 && sWhat.length() > 0);
		if (bs.value)
			m_sb.replace(i, i + sWhat.length(), sWith);
		return bs.value;
	}

	/**
	 * The text in the platform's default charset.
	 */
	public byte[] getBytes()
	{
		return toString().getBytes();
	}

	public String toString()
	{
		return m_sb.toString();
	}
}
