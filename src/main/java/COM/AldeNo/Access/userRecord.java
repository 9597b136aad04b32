package COM.AldeNo.Access;

/**
 * Creates a user record.
 */

public class userRecord {
  /**
   * Plain holder for one user; fields start as "" rather than null.
   */
  public String user = "";
  public String passwd = "";
  public String acl = "";
  public String id = "";
}
