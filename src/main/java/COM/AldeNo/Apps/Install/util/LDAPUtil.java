package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: LDAPUtil
 * Provides a method to get the default password of a user from a
 * static table, and helpers to read ACLs, roles, publications and
 * users from CS.
 * </p>
 */
public class LDAPUtil
{

  /**
   * Maps user names to default passwords. Keys match exactly and case-sensitively, and the table
   * is filled once in the static block below.
   */
  static Map<String, String> _userpwd = new HashMap<String, String>();
  static Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
  /**
   * Filled once in the static block. isAdminUser matches only these three names, exactly and
   * case-sensitively.
   */
  static List<String> adminUsers = null;


  static
  {
    _userpwd.put("DefaultReader", "SomeReader");
    _userpwd.put("firstsite", "firstsite");
    _userpwd.put("Connie", "firstsite");
    _userpwd.put("Conrad", "firstsite");
    _userpwd.put("Desiree", "firstsite");
    _userpwd.put("Napoleon", "firstsite");
    _userpwd.put("Arthur", "firstsite");
    _userpwd.put("Martha", "firstsite");
    _userpwd.put("Rose", "firstsite");
    _userpwd.put("Mark", "firstsite");
    _userpwd.put("Mary", "firstsite");
    _userpwd.put("user_author", "user");
    _userpwd.put("user_approver", "user");
    _userpwd.put("user_designer", "user");
    _userpwd.put("user_sitebuilder", "user");
    _userpwd.put("Coco", "hello");
    _userpwd.put("Bobo", "hello");
    _userpwd.put("Flo", "hello");
    _userpwd.put("Joe", "hello");
    _userpwd.put("Moe", "hello");
    _userpwd.put("user_checker", "user");
    _userpwd.put("user_editor", "user");
    _userpwd.put("editor", "xceleditor");
    _userpwd.put("mirroruser", "mirroruser");
    _userpwd.put("user_marketer", "user");
    _userpwd.put("user_pricer", "user");
    _userpwd.put("user_expert", "user");
    _userpwd.put("user_analyst", "user");

    adminUsers = new ArrayList<String>();
    adminUsers.add("ContentServer");
    adminUsers.add("fwadmin");
    adminUsers.add("SatelliteServer");

  }

  /**
   * Returns a default password for this user. The password is taken from
   * the static table; users not in the table get their username as password.
   * @param username
   * @return defaultAdminPassword A password that would be assigned for this
   * user
   */
  public static String getDefaultPassword(String username)
  {
    String _pwd = null;
    // A name that is not in the table is its own password: "Coco" gives "hello" and "jdoe" gives
    // "jdoe". A null name finds no entry, so null is returned.
    if (_userpwd.get(username) != null)
    {
      _pwd = _userpwd.get(username);
    }
    else
    {
      _pwd = username;
    }

    return _pwd;
  }

  public static boolean isAdminUser(String username)
  {
    // Uses List.contains, so "fwadmin" matches but "FWAdmin" does not.
    return adminUsers.contains(username);
  }

  /**
   * Returns the base DN. If a base DN is given it is returned as is,
   * otherwise the part of the people parent DN after its first
   * comma is returned (the whole DN if it has no comma).
   * @param sBaseDN
   * @param sPeopleParentDN
   * @return
   */
   public static String getBaseDN(String sBaseDN, String sPeopleParentDN)
   {
	   if( sBaseDN != null ) {
		   return sBaseDN;
	   } else {
		   // "ou=People,dc=example,dc=com" gives "dc=example,dc=com". With no comma, indexOf is -1
		   // and the whole people parent DN is returned.
		   return sPeopleParentDN.substring(sPeopleParentDN.indexOf(",")+1);
	   }
   }
   
  /**
   * Checks if the file exists at dir.
   * If not appends an error, else reads the values from the
   * Properties file and returns them back to wizards
   * for further use.
   * @throws IOException
   *
   */
  public static List<String> loadUserInput(String dir,
                                           String filename,
                                           StringBuffer errors) throws IOException
  {
    List<String> rows = new ArrayList<String>();
    Properties p = new Properties();
    String strfilename = dir + "/" + filename;
    strfilename = ftUtil.osSafeSpec(strfilename);
    if (!new File(strfilename).exists())
    {
      // A missing file is reported through errors, not thrown, and an empty list is returned. An
      // empty file also gives an empty list, so callers must check errors.
      errors.append("ERROR: Can't perform the operation. Either the ini directory specified "
                    + "is incorrect or there is nothing to rollback.");
      return rows;
    }

    FileInputStream fin = new FileInputStream(strfilename);
    p.load(fin);
    fin.close();
    // Property names come back in hashtable order, so the values are sorted by the "0", "1", ...
    // index that storeUserInput wrote.
    Enumeration e = p.propertyNames();
    Map<Integer, String> sorted = new TreeMap<Integer, String>();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      String value = p.getProperty(key);
      sorted.put(Integer.valueOf(key), value);
    }
    rows.addAll(sorted.values());
    return rows;
  }


  /**
   * This method stores the user input values as properties.
   * @param rows
   * @return
   */
  public static boolean storeUserInput(String dir,
                                       String filename,
                                       StringBuffer errors,
                                       List<String> rows) throws IOException
  {
    boolean status = true;
    Properties p = new Properties();
    // Each key is the list index as a string. Null entries are skipped and leave a gap, so ["a",
    // null, "c"] is stored as 0=a and 2=c.
    for (int i = 0; i < rows.size(); i++)
    {
      String value = rows.get(i);
      if (value != null)
        p.setProperty(new Integer(i).toString(), value);
    }

    // An existing file is replaced.
    FileOutputStream fout = new FileOutputStream(dir + "/" + filename);
    p.store(fout,
            "These are user input values needed if he decided to rollback later");
    fout.close();
    // Always true. Write failures surface as IOException.
    return status;
  }


  /**
   * This method retrieves all the ACLs in CS.
   * @param ics
   * @return
   */
  public static List<String> getAcls(ICS ics)
  {
    List<String> _ret = new ArrayList<String>();
    IList fields = null;
    StringBuffer errstr = new StringBuffer();
    // A null result yields an empty list.
    fields = ics.SelectTo("SystemAcl", "*", null, null, -1, null, true, errstr);
    if (fields != null)
    {
      int x = 0;
      for (; x < fields.numRows(); x++)
      {

        try
        {
          String id = fields.getValue("aclname");
          _ret.add(id);

        }
        catch (NoSuchFieldException e)
        {
          // A row without the column is logged and left out, and the loop goes on.
          log.error("LDAPUtil getAcls " + e.toString());
        }
        // advance to the next row
        fields.moveToRow(1, 0);
      }
    }

    return _ret;
  }


  /**
   * This method retrieves all the roles in CS.
   * @param ics
   * @return
   */
  public static List<String> getRoles(ICS ics)
  {
    List<String> _ret = new ArrayList<String>();
    IList fields = null;
    StringBuffer errstr = new StringBuffer();
    fields = ics.SelectTo("CCRoles", "*", null, null, -1, null, true, errstr);
    if (fields != null)
    {
      int x = 0;
      for (; x < fields.numRows(); x++)
      {

        try
        {
          String id = fields.getValue("id");
          _ret.add(id);

        }
        catch (NoSuchFieldException e)
        {
          log.error("LDAPUtil --getRoles--" + e.toString());
        }
        // Runs after every row, also after a failed read.
        fields.moveToRow(1, 0);
      }
    }

    return _ret;
  }

  /*
   * This fetches all the publications from CS as id to name
   */
  public static Map<String, String> getPublications(ICS ics)
  {

    Map<String, String> _ret = new HashMap<String, String>();
    IList fields = null;
    StringBuffer errstr = new StringBuffer();
    fields = ics.SelectTo("Publication", "*", null, null, -1, null, true,
                          errstr);
    if (fields != null)
    {
      int x = 0;
      for (; x < fields.numRows(); x++)
      {

        try
        {
          // A later row with the same id replaces the earlier name.
          _ret.put(fields.getValue("id"), fields.getValue("name"));

        }
        catch (NoSuchFieldException e)
        {
          log.error("LDAPUtil --getPublications--" + e.toString());
        }
        fields.moveToRow(1, 0);
      }
    }

    return _ret;

  }


  /**
   * This method retrieves the users based on the roles.
   * @param ics
   * @return
   */
  public static Map<String, List> getUsersByRoles(ICS ics, List<String> roles,
                                                  Map<String, String> publicatons, boolean isPortal)
  {

    // Keys are "<publication name>-<role>", such as "SiteA-Editor", and values are lists of short
    // user names.
    Map<String, List> _ret = new HashMap<String, List>();

    IList fields = null;
    StringBuffer errstr = new StringBuffer();

    for (String role : roles)
    {

      Set<String> pubKeys = publicatons.keySet();
      Iterator<String> keyIt = pubKeys.iterator();

      while (keyIt.hasNext())
      {
        String key = keyIt.next();

        // The query names pubid and acl in its field list, so these variables are set just before
        // it runs. Each query then sees the current publication and role.
        ics.SetVar("pubid", key);
        ics.SetVar("acl", role);

        fields = ics.SelectTo("UserPublication", "*", "pubid,acl", null, -1,
                              null, true, errstr);
        if (fields != null)
        {
          // A new list is made for each pair. A pair whose query returns null gets no entry.
          List<String> users = new ArrayList<String>();
          int x = 0;
          for (; x < fields.numRows(); x++)
          {

            try
            {
              String name = fields.getValue("username");
              // "cn=jdoe,ou=People" gives "cn=jdoe", then "jdoe". A name without "=" is kept
              // as it is.
              name = name.split(",")[0]; // remove any dc's or
              // cn's etc
              String[] parts = name.split("=");
              name = parts[parts.length > 1 ? 1 : 0];

              // The values are unused. A row missing either column throws here before the name is
              // added, so that row is skipped.
              fields.getValue("acl");
              fields.getValue("pubid");

              users.add(name);

            }
            catch (NoSuchFieldException e)
            {
              log.error("LDAPUtil --getUsersByRoles--" + e.toString());
            }
            fields.moveToRow(1, 0);
          }

          // Two publications with the same name and role share a key, and the later list replaces
          // the earlier one.
          String rolesyntext = publicatons.get(key) + "-" + role;
          _ret.put(rolesyntext, users);

        }
      }

    }

    return _ret;
  }

}
