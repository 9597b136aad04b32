/*
 * Holds the text pieces used to write policy files: keywords, permission class names, punctuation,
 * action lists, header and tail markers, and path scope options. generatePolicyPath turns a file
 * path into policy syntax. It drops one trailing separator, replaces each / or \ with ${/}, then
 * appends a suffix chosen by option.
 */
package COM.AldeNo.Apps.Install.Security;

public class CSSecMessages {

	public static final String GRANT = "grant";

	public static final String CODEBASE = "codeBase";

	public static final String SIGNEDBY = "signedBy";

	/**
	 * In policy syntax a trailing "-" covers every file and subdirectory below the directory, here
	 * the user's home.
	 */
	public static final String USERHOMEDIRS = "${user.home}${/}-";

	public static final String JAVAHOMEDIRS = "${java.home}${/}-";

	public static final String tab = "\t";

	public static final String newline = "\n";

	public static final String comments = "//";

	public static final char semicolon = ';';

	public static final char quote = '\"';

	public static final char comma = ',';

	public static final char space = ' ';

	public static final char openbrace = '{';

	public static final char closebrace = '}';

	public static final String PERMISSION = "permission";

	public static final String ALLPERMISSION = "java.security.AllPermission";

	public static final String AWTPERMISSION = "java.awt.AWTPermission";

	public static final String FILEPERMISSION = "java.io.FilePermission";

	public static final String NETPERMISSION = "java.net.NetPermission";

	public static final String PROPERTYPERMISSION = "java.util.PropertyPermission";

	public static final String RUNTIMEPERMISSION = "java.lang.RuntimePermission";

	public static final String SOCKETPERMISSION = "java.net.SocketPermission";

	public static final String rw = "read,write";

	public static final String r = "read";

	public static final String rwd = "read,write,delete";

	public static final String header = "//CS Installer policy file begin";

	public static final String tail = "//CS Installer policy file end";

	/**
	 * These option fields are not final, but generatePolicyPath matches the literals 0 to 3.
	 * Changing these values breaks that mapping.
	 */
	public static int NOOP = 0;

	public static int CLASSESONLY = 1;

	public static int ALLFILES = 2;

	public static int ALLSUBDIRS = 3;

	/**
	 * Policy expansion of the file separator, so generated paths work on any platform.
	 */
	public static final String policyslash = "${/}";

	/*
	 * prevents instantiation of this class.
	 */
	private CSSecMessages() {
		super();
	}

	/**
	 * Example: "C:\app\" with option 3 becomes "C:\app", then "C:${/}app", then "C:${/}app${/}-".
	 * A null path throws from the StringBuffer constructor, which is outside the try.
	 */
	public static String generatePolicyPath(String path, int option) {
		StringBuffer sbf = new StringBuffer(path);
		try {
			int len = sbf.length();
			// An empty path makes charAt(-1) throw. That exception is caught and printed, and the
			// empty string is returned.
			if (sbf.charAt(len - 1) == '\\' || sbf.charAt(len - 1) == '/') {
				sbf.deleteCharAt(len - 1);
			}
			// must replace all slashes with policy slash
			for (int i = 0; i < sbf.length();) {
				switch (sbf.charAt(i)) {
					case '/' :
						sbf.replace(i, i + 1, policyslash);
						// Advances past the four inserted characters instead of rescanning them.
						i += policyslash.length();
						break;
					case '\\' :
						sbf.replace(i, i + 1, policyslash);
						i += policyslash.length();
						break;
					default :
						i++;

				}
			}
			switch (option) {
				case 0 : // leave it alone
					break;
				case 1 :
					sbf.append(policyslash);
					break;
				case 2 :
					sbf.append(policyslash);
					sbf.append('*');
					break;
				case 3 :
					sbf.append(policyslash);
					sbf.append('-');
					break;
				// Any other option, like 0, adds no suffix.
				default :
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbf.toString();
	}
}
