package COM.AldeNo.Apps;

public class JavaVersionChk {
  
  public static void chkVersion(String strJDKVersion) 
  {
    boolean bVersionTooLow = false;
    String strSystemVersion = "";

    try 
     {
  	strSystemVersion = System.getProperty("java.version");
	// Only the first three characters are parsed as a number, e.g. "1.8.0_292" gives 1.8 and
	// "11.0.2" gives 11. A shorter value is used whole; a non-numeric value exits with 1.
	String strVersion = strSystemVersion.substring(0,Math.min(3, strSystemVersion.length()));

	// If no JDK Ver passed in
	if (strJDKVersion == null)
		strJDKVersion = "1.5";

	double dbJDKVersion = Double.parseDouble(strJDKVersion);
	double dbSystemVersion = Double.parseDouble(strVersion);
       
	// true means the running version is below the required one; the finally block then exits with
	// 1.
	if (dbSystemVersion >= dbJDKVersion)
		bVersionTooLow = false;	
	else 
		bVersionTooLow = true;
   	
     }
    catch (Exception ex) 
     {
      System.out.println("Exception in Java Version Check " + ex);
      System.exit(1);
     }
    finally 
     {
      if (bVersionTooLow)
       {
        System.out.println("JDK Version is Less than " + strJDKVersion);
        System.exit(1);
       }
      else
        System.out.println("JDK Version is " + strSystemVersion);
     }
   }

  public static void main (String [] args)
  {
     chkVersion("1.5");
  }

}
