/*
 * Builds a string-to-string parameter table from name=value tokens, given either as separate
 * strings or packed into one string separated by '&'. Each token goes through ftUtil.arguments
 * with '=', and its first two elements become the key and the value. Any exception while reading
 * or storing that pair is printed, and the token is skipped.
 */
package COM.AldeNo.Apps.Util;

import COM.AldeNo.Util.ftUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
* handle the parameter table
*/
public class FParams extends Hashtable{
	public FParams(){
	}
	public FParams(String[] args){
		for(int i=0;i<args.length;i++){
			Vector v = ftUtil.arguments(args[i],'=');
			try{
				String name = (String) v.elementAt(0);
				String val = (String)v.elementAt(1);
				// A repeated name replaces the earlier value, so the last occurrence wins.
				put(name,val);
			}catch(Exception e){
				System.out.println("Error adding param "+e.getMessage());
			}
		}
	}
	public FParams(String stuff){
		// If ftUtil.goodString rejects the input, the table stays empty.
		if(!ftUtil.goodString(stuff))return;
		Vector args = ftUtil.arguments(stuff,'&');
		int l = args.size();
		for(int i=0;i<l;i++){
			Vector v = ftUtil.arguments((String)args.elementAt(i),'=');
			try{
				String name = (String) v.elementAt(0);
				String val = (String)v.elementAt(1);

				put(name,val);
			}catch(Exception e){
				System.out.println("Error adding param "+e.getMessage());
			}
		}
	}
}
