package COM.AldeNo.Util;

import java.util.Comparator;

/**
 * Orders strings longest first, strings of equal length alphabetically. Replacing names in this
 * order, a longer name is replaced before a shorter one that begins it ("Variables.ab" before
 * "Variables.a"). Only equal strings compare as 0, so it serves sorted sets and maps.
 */
public class StringLengthComparator implements Comparator<String>
{
	public static final StringLengthComparator COMPARATOR = new StringLengthComparator();

	private StringLengthComparator()
	{
	}

	public int compare(String s1, String s2)
	{
		int n = s2.length() - s1.length();
		return (n != 0) ? n : s1.compareTo(s2);
	}
}
