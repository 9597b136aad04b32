package COM.AldeNo.Util;

import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class Utils {

	public static String cleanString(final String value) {
		if (null == value) {
			return value;
		}
		try {
			// Only the decoded form is tested; the result is built from the raw value. If decoding
			// throws, the raw value is encoded.
			if (!StringUtils.containsAny(URLDecoder.decode(value, "utf-8"), "<>:;%?'")) {
				return value;
			}
			return EncodeString(value);
		} catch (Exception ex) {
			return EncodeString(value);
		}
	}
	
	public static String EncodeString(String input) {
	    StringBuffer sb = new StringBuffer();
	    for(int i=0; i<input.length();i++) {
	        char x = input.charAt(i);
	        if(x == '<' || x == '>' || x == '&' 
	        	|| x == '"' || x == '\'' || x < 0x20) {
	        	sb.append("&#");
	        	sb.append(Integer.toString(x));
	        	sb.append(";");
	        }
	        else {
	            sb.append(x);
	        }
	    }
	    return sb.toString();
	} 
}
