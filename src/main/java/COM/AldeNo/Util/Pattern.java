package COM.AldeNo.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class Pattern {
    protected static final String m_sWildCard = "*";
    private final String[] m_asToken;

    private Pattern(final String[] asToken) {
        m_asToken = asToken;
    }

    /**
     * Compiles the given expression into a pattern. Fake pattern:
     * <ul>
     * <li>Supports searching for literal string being equivalent to "contains"
     * </li>
     * <li>Supports "*" usage:
     * <ul>
     * <li>"*string"</li>
     * <li>"string*"</li>
     * <li>"*string*"</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * @throws IllegalArgumentException
     *             if the expression yields no tokens or more than three
     */
    public static final Pattern compile(final String sRegex) throws Exception {
        final List oList = new ArrayList();
        // Returning delimiters keeps each "*" as its own token, so "*abc*" yields three tokens:
        // "*", "abc", "*".
        final Enumeration enumeration = new StringTokenizer(sRegex, m_sWildCard,
                true);
        while (enumeration.hasMoreElements()) {
            final String sToken = (String) enumeration.nextElement();
            oList.add(sToken);
        }
        // An empty expression yields no tokens, and "a*b*c" yields five; both are rejected.
        if (oList.isEmpty() || (oList.size() > 3)) {
            throw new IllegalArgumentException("Pattern " + sRegex
                    + " not yet supported.");
        }
        return new Pattern((String[]) oList.toArray(new String[oList.size()]));
    }

    /**
     * Each call builds a new Matcher over the same shared token array.
     */
    public final Matcher matcher(final String sInput) {
        return new Matcher(m_asToken, sInput);
    }

}
