package COM.AldeNo.XML.Post;

/**
 * Main driver.
 */
public class XMLPostMain
{
  /**
   * Handles command-line invocation of the driver, displaying any error messages.
   * Parameters:
   * SourceFile: The file, directory or file list to be posted. Look for the -s prefixed parameter
   * PropertyFile: The location of the property file that specifies further attributes about this operation. Look for the -c prefixed parameter
   *
   * @param args array of command-line parameters
   */
  public static void main( String[] args )
  {
    XMLPost post = new XMLPost();

    try
    {
      post.doIt( args );
    }
    catch( Exception e )
    {
      System.err.println( e.toString() );
    }

    return;
  }
}
