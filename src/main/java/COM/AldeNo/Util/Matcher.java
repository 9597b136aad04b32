/*
 * Tests whether an input string fits a pattern given as one to three tokens, where "*" as the
 * first token stands for a leading wildcard. Other token counts, including zero, never match.
 */
package COM.AldeNo.Util;

public class Matcher
{


    private final String[] m_asToken;
    private final String   m_sInput;


    protected Matcher(final String[] asToken,
                      final String   sInput)
    {
        super();

        m_asToken = asToken;
        m_sInput  = sInput;
    }


    public final boolean matches()
    {
        boolean result = true;

        switch (m_asToken.length)
        {
            // One token: "*" matches any input; anything else must equal the input exactly.
            case 1:
            {
                if (!m_asToken[0].equals("*"))
                {
                    result = m_asToken[0].equals(m_sInput);
                }
                break;
            }
            case 2:
            {
                // Two tokens: ["*", "x"] tests the suffix; otherwise only the first token is used,
                // as a prefix.
                if (m_asToken[0].equals("*"))
                {
                    result = m_sInput.endsWith(m_asToken[1]);
                }
                else
                {
                    result = m_sInput.startsWith(m_asToken[0]);
                }
                break;
            }
            case 3:
            {
                // Three tokens: ["*", "b", any] tests whether "b" occurs anywhere in the input.
                if (m_asToken[0].equals("*"))
                {
                    result = m_sInput.indexOf(m_asToken[1]) >= 0;
                }
                else
                {
                    // The middle token is ignored; the length test stops prefix and suffix from
                    // overlapping, e.g. "abc" with "ab" and "bc" fails because 3 < 4.
                    result =
                            m_sInput.startsWith(m_asToken[0])
                            && m_sInput.endsWith(m_asToken[2])
                            && m_sInput.length() >= (m_asToken[0].length() +
                                                     m_asToken[2].length());
                }
                break;
            }
            default:
            {
                result = false;
                break;
            }
        }
        return (result);
    }


}
