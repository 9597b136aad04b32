/*
 * Named, string-keyed store. Its put overloads take no expiry, a Calendar or a Date. put, get and
 * remove return Object, and keySet exposes the keys.
 */
package COM.AldeNo.Interfaces;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/** Synchronized, named hash with optional expiration of entries.
 * 
 */
public interface ISyncHash {
  
  String getName();
  Object put(String pkey, Object obj) throws NullPointerException;
  Object put(String pkey, Object obj, Calendar expires);
  Object put(String pkey, Object obj, Date expires);
  Object get(String pkey);
  void clear();
  Object remove(String pkey);
  int size();
  Set keySet();
}
