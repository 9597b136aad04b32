/*
 * Static facade that hands file, zip, parsing, date, mail, POP3, crypto and file-lock work to
 * ftUtil, SMTP, Popmail, ftCrypto and ftFileLock. It adds a few local helpers built on
 * java.util.regex. Most methods are one-line delegates, so their results, errors and edge cases
 * come from the delegated class. Some wrappers turn results into int or boolean codes, and the
 * POP3, genID and parameter-parsing paths swallow exceptions. No instance state is kept.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.Popmail;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * General purpose utility methods.
 */
public class Utilities
{
  /**
   * Regex character class matching one backslash, slash, colon, asterisk, question mark, double
   * quote, less-than, greater-than or pipe.
   */
  private static final String REGEX_OS_RESERVED_CHARACTERS = "[\\\\/:*?\"<>|]"; 
  /**
   * isText applies this with matches(), so the whole content type must fit. Accepted values are
   * any text/ subtype, or a listed application/ subtype followed by anything, such as parameters.
   * Prefixes are case-sensitive.
   */
  private static final String TEXT_RESPONSE_REGEX = "(^text/.*)|" +
      "(^application/(atom\\+xml|ecmascript|json|javascript|postscript|rdf\\+xml|soap\\+xml|xhtml\\+xml|xml|xml-dtd|x-javascript|x-latex|x-json).*)";
  private static final String OS_SMART_REPLACEMENT = "__";

  // default key for the encrypt/decrypt methods without a key argument
  private static final byte[] userkey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Copied from ftMessage.product when the class loads. Being public and not final, any caller can
   * reassign it.
   */
  public static String product = ftMessage.product;
  public static String msgbody = "body";

  /**
   * Protected, so code outside the package and subclasses cannot create instances; every member is
   * static.
   */
  protected Utilities() {
  }

  public final static String osSafeSpec(String spec) {
	  return ftUtil.osSafeSpec(spec);
  }

  public final static String pathFromSpec(String spec)
  {
	  return ftUtil.pathFromSpec(spec);
  }

  public final static String fileFromSpec(String spec)
  {
	  return ftUtil.fileFromSpec(spec);
  }

  public final static File createTempFile(boolean bManageDelete) throws IOException
  {
	  return ftUtil.createTempFile(bManageDelete);
  }

  public final static String readFile(String spec, String sEncoding)
  {
    return ftUtil.readFile(spec, sEncoding);
  }

  public final static String readFile(String spec)
  {
	  return ftUtil.readFile(spec);
  }

  public final static byte[] readByteFile(String spec)
  {
	  return ftUtil.readByteFile(spec);
  }

  public final static boolean fileExists(String name)
  {
	  return ftUtil.fileExists(name);	  
  }

  public final static boolean readFile(String spec, OutputStream os) throws IOException
  {
	  return ftUtil.readFile(spec, os);
  }
  
  public final static String readURL(String url)
  {
	  return ftUtil.readURL(null, url, false);
  }

  public final static byte[] readByteURL(String spec)
  {
	  return ftUtil.readByteURL(null,spec,false);
  }

  public final static String fileName(String folder,String fname)
  {
	  return ftUtil.fileName(folder,fname);
  }

  public final static boolean writeFile(String fname, String str)
  {
	  return ftUtil.writeFile(fname,str);
  }

   public final static int unzipFile(String zip,String folder)  
  {
	  return ftUtil.unzip(zip,folder);
  }

  public static boolean zip2(Map<String, File> files, OutputStream out) throws Exception {
    return ftUtil.zip2(files, out);
  }

  public static int unzip2(String basedir, InputStream in) throws IOException {
    return ftUtil.unzip2(basedir, in);
  }

  public final static boolean zip(Map map, String file) throws Exception {
    return ftUtil.zip(map, file);
  }

  public final static boolean zipDirectory(String zipfile, String dirname, boolean recursive, String files) throws Exception {
    return ftUtil.zipDirectory(zipfile, dirname, recursive, files);
  }

  public final static boolean validateZip(String zip)
  {
	  // Calls ftUtil.unzip with "/" and a false flag, and counts only a result of 0 as a valid
	  // archive.
	  return ftUtil.unzip(zip, "/", false) == 0;
  }

  public final static boolean writeFile(String fname, byte[] bytes, int len)
  {
	  return ftUtil.writeFile(fname, bytes, len);
  }

  public final static boolean writeFile2(String fname, byte[] bytes, int len)
  {
	  return ftUtil.writeFile2(fname, bytes, len);
  }

  public final static int isFolder(String p)
  {
	  // Turns the boolean into an error code: 0 for a directory, ftErrors.pathnotfound otherwise.
	  // isFile follows the same rule for plain files.
	  return ftUtil.isDirectory(p) ? 0 : ftErrors.pathnotfound;
  }

  public final static int isFile(String p)
  {
	  return ftUtil.isFile(p) ? 0 : ftErrors.pathnotfound;
  }

  public final static boolean deleteFile(String fname)
  {
	  return ftUtil.deletefile(fname);
  }

  public final static int emptyFolder(String path,boolean bDelete)
  {
	  return ftUtil.emptyfolder(path, bDelete);
  }

  public static final boolean ensureFolder(String path) {
    // The result of ensureFolder is ignored and success is judged by checking isDirectory again,
    // so a folder that already existed also gives true.
    ftUtil.ensureFolder(path);
    return ftUtil.isDirectory(path);
  }

  public final static int emptyfolder(String path, String pattern)
  {
	  return ftUtil.emptyfolder(path, pattern);
  }

  public final static boolean appendFile(String fname, String str)
  {
	  return ftUtil.appendFile(fname, str);
  }

  public final static boolean appendFile(String fname, byte bytes[], int size)
  {
	  return ftUtil.appendFile(fname,bytes,size);
  }

  public final static String deBabble(String s)
  {
	  return ftUtil.deBabble(s);
  }

  public final static String replaceAll(String s, String rep, String with)
  {
	  // s comes back unchanged when ftUtil.goodString rejects either s or rep. A rejected
	  // replacement becomes "", so matches are removed.
	  if (!ftUtil.goodString(rep) || !ftUtil.goodString(s))
      return s;
	  if (!ftUtil.goodString(with))
      with = "";
	  return ftUtil.replaceAll(s, rep, with);
  }

  public final static String genID(ICS icsThread)
  {
	  // Hands ID generation to the caller's ICS, passing true.
	  return icsThread.genID(true);
  }

  public final static String genID()
  {
	  // Any exception from ftUtil.genID is discarded and null is returned, so callers must check
	  // for null.
	  try {
	    return ftUtil.genID();
	  } catch (Exception e) {}

      return null;
  }

  public final static Vector words(String str, int sep)
  {
	  return ftUtil.arguments(str, sep);
  }

  public final static Vector sortWords(Vector words)
  {
	  return ftUtil.sortStrings(words);
  }

  public final static Vector sortWordsAlpha(Vector words)
  {
	  return ftUtil.sortAlpha(words);
  }

  public final static Vector words(String cmd,String sep)
  {
	  return ftUtil.arguments(cmd, sep);
  }

  public final static boolean goodString(String s)
  {
	  return ftUtil.goodString(s);
  }

  public final static String stringFromList(List list)
  {
	  return ftUtil.stringFromList(list);
  }

  public static FTValList getParams(String in)
  {
    FTValList vl = new FTValList();
    // Fills a fresh FTValList without decoding; FTValList is accepted here as a Map.
    getParams(in, vl, false);
    return vl;
  }

  public static void getParams(String sInput, Map map, boolean bDecode)
  {
    try
    {
      // Exceptions are swallowed, so bad input gives the caller no signal and leaves whatever
      // entries seedTo added before failing.
      ftUtil.seedTo(sInput, map, bDecode);
    }
    catch(Exception e)
    {
      // parse errors are ignored
    }
  }
  
  public final static String jdbcDateFromCal(Calendar c)
  {
	  return ftUtil.dbDate(c);
  }

  public final static String jdbcTimeFrom(Calendar cal)
  {
	  return ftUtil.timeFromCalendar(cal);
  }

  public final static String sqlDate(Calendar cal)
  {
	  return ftUtil.sqlDate(cal);
  }
  
  public static Calendar calendarFromJDBCString(String s)
  {
	  return ftUtil.dbDateFromDate(s);
  }

  public final static boolean itemIsInList(Vector l, String s, boolean c)
  {
	  // ftUtil.ItemInList takes the string first and the list second, the reverse of this method's
	  // order.
	  return ftUtil.ItemInList(s, l, c);
  }

  public static Vector directoryList(String path, String filter, boolean recurse, int maxcount)
  {
	  return ftUtil.directoryList(path, filter, recurse, maxcount);
  }

  public static Vector directoryList(String path, String filter, boolean recurse, int maxcount,IDirectoryObserver ido)  
  {
	 return ftUtil.directoryList(path,filter,recurse,maxcount,ido);
  }

  public final static boolean sendMail(String from, String to, String sub, String replyto, String messagestr, String server, StringBuffer err)
  {
	  // Overloads without contenttype or charset pass null for them to SMTP.sendMail. The String[]
	  // versions do the same for several recipients.
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,null,null,err);
  }

  public final static boolean sendMail(String from, String to, String sub, String replyto, String messagestr, String server, String contenttype, StringBuffer err)
  {
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,contenttype,null,err);
  }

  public final static boolean sendMail(String from, String to, String sub, String replyto,String messagestr, String server, String contenttype, String charset, StringBuffer err)
  {
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,contenttype,charset,err);
  }

  public final static boolean sendMail(String from, String[] to, String sub, String replyto, String messagestr, String server, StringBuffer err)
  {
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,null,null, err);
  }

  public final static boolean sendMail(String from, String[] to, String sub, String replyto, String messagestr, String server, String contenttype, StringBuffer err)
  {
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,contenttype,null,err);
  }

  public final static boolean sendMail(String from, String[] to, String sub, String replyto, String messagestr, String server, String contenttype, String charset, StringBuffer err)
  {
	  return SMTP.sendMail(from,to,sub,replyto,messagestr,server,contenttype,charset,err);
  }

  public static Vector getPOP3Messages(String host, String user, String password, boolean bRemove)
  {
    try
    {
      // A new Popmail is made for each call. Any exception, including connection or login failure,
      // returns null rather than an empty Vector.
      Popmail pm = new Popmail();
      return pm.getMessages(host, user, password, bRemove);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public static Vector getPOP3Messages(String host, String user, String password, boolean bRemove, int ctimeout)
  {
    try
    {
      Popmail pm = new Popmail();
      // The timeout is set before getMessages so that it applies to this fetch.
      pm.setTimeout(ctimeout);
      return pm.getMessages(host, user, password, bRemove);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public final static boolean cryptoEnabled()
  {
	  return ftCrypto.enabled();
  }
  public final static String encryptPlatformString(String s)
  {
	  // Overloads without a key argument pass userkey; the overloads that take a key pass it
	  // straight to ftCrypto.
	  return ftCrypto.encryptPlatformStr(s,userkey);
  }

  public final static String encryptPlatformString(String s,byte key[])
  {
	  return ftCrypto.encryptPlatformStr(s,key);    
  }

  public final static String encryptString(String s)
  {
	  return ftCrypto.encrypt(s,userkey);
  }
  
  public final static String encryptString(String s,byte key[])
  {
	  return ftCrypto.encrypt(s,key);    
  }

  public static String decryptString(String s)
  {
	  return ftCrypto.decrypt(s,userkey);
  }
  public static String decryptString(String s,byte []key)
  {
	  return ftCrypto.decrypt(s,key);    
  }

  public static boolean lockFile(String file)
  {
    // Locking and unlocking both go through lockFileName, with true to lock and false to release.
    // Only FILELOCKSUCCESS counts as success.
    return ftFileLock.lockFileName(file, true) == ftFileLock.FILELOCKSUCCESS;
  }

  public static boolean unlockFile(String file)
  {
    return ftFileLock.lockFileName(file, false) == ftFileLock.FILELOCKSUCCESS;
  }

  public static boolean osIgnoreFileCase()
  {
	  return ftUtil.osIgnoreFileCase();
  }

  public static String stringFromValList(Map map)
  {
	  // Calls stringFromMap without encoding; the two-argument overload passes bEncode through.
	  return ftUtil.stringFromMap(map, false);
  }

  public static String stringFromValList(Map map, boolean bEncode)
  {
	  return ftUtil.stringFromMap(map, bEncode);
  }

  public static String keysFromMap(Map map)
  {
	  return ftUtil.argNamesFromList(map);
  }

  public static boolean fileLockLoadOK()
  {
	  return ftFileLock.checkLoadOk();
  }

  public static String getBLOBDir(String seed)
  {
	  return ftUtil.getBLOBDir(seed);
  }

  /**
   * Removes a trailing ",<digits>" that directly precedes the extension of the name.
   * @param name the name to strip
   * @return the name without the trailing ,0-9+
   */
  public static String getNameNoTrailingNumber(String name)
  {
    // A name of photo,12.jpg becomes photo.jpg. photo,12 has no extension and stays unchanged, and
    // so does a,1.tar.gz, because the kept extension may hold no dot. A null name throws
    // NullPointerException.
    return name.replaceFirst(",\\d+(\\.[^\\.]*)$", "$1");
  }

  public static String generateUUID()
  {
    // Random UUID in its standard 36-character hyphenated text form.
    return UUID.randomUUID().toString();
  }

  public static final boolean isAllowedHeader(final String headerStr)
  {
    return ftUtil.isAllowedHeader(headerStr);
  }

  /** This method returns the name of the temp folder.
   * @return name of the temp folder
   */
  public static final String tempFolder()
  {
    return ftUtil.tempFolder();
  }

  public static String handleOSCharacters(String input)
  {
    // Each reserved character becomes two underscores, so a:b?c turns into a__b__c.
    return input.replaceAll(REGEX_OS_RESERVED_CHARACTERS, OS_SMART_REPLACEMENT);
  }

  /**
   * isValidEmail checks whether an email address is valid or not; an empty address counts as valid.
   */
  public static final boolean isValidEmail(String email) {
    // Before the @ it allows letters, digits, dot, underscore, percent and hyphen. After it comes
    // a domain ending in a dot and 2 to 4 letters, so a five-letter final label fails.
    String emailRegex = "[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}";

    if (ftUtil.emptyString(email)) {
      return true;
    }
    try {
      // The pattern is compiled on every call. matches() needs the whole string to fit, so leading
      // or trailing spaces fail.
      Pattern pattern = Pattern.compile(emailRegex);
      Matcher matcher = pattern.matcher(email);
      return matcher.matches();
    } catch (Exception ex) {
      return false; // syntax error in the regular expression
    }
  }

  public static final boolean isText(String sContentType) {

    // The pattern is compiled on every call, and a null type makes matcher throw
    // NullPointerException. For example, text/html; charset=UTF-8 and application/json;x=1 match,
    // while image/png and application/octet-stream do not.
    Pattern pattern = Pattern.compile(TEXT_RESPONSE_REGEX);
    Matcher matcher = pattern.matcher(sContentType);
    return matcher.matches();
  }

  // true if createddate contains updateddate without its last character, or if either is missing
  public static final boolean equals(String createddate, String updateddate)
  {
	  // A missing value or an empty updateddate counts as equal.
	  if(createddate == null || updateddate == null || (updateddate.length()==0)) return true;
	  // Drops the last character of updateddate and looks for the rest anywhere in createddate.
	  // With createddate abcdef and updateddate abcx, it tests for abc and returns true. A
	  // one-character updateddate tests for the empty string, which is always found.
	  return createddate.contains(updateddate.substring(0, updateddate.length()-1));
  }
}
