package COM.AldeNo.XML.Post;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.LogFile;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.XML.Template.XMLEval;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityLogin;
import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * An object of this class is able to post one or more xml files to xml page hosted on an application server.
 * The files to be posted along with information about how the files are to be posted are specified in
 * the passed in command line parameters.  See doIt for details about
 * how to specify the files to be posted and how the posting is to be done.
 *
 */
public class XMLPost
{
  private static final String m_sPropertyPrefix = "xmlpost.";

  /** the name of the property that specifies the file filter to be used when selecting XML files to post from a directory */
  public static final String m_sPropertyFileNameFilter     = m_sPropertyPrefix + "xmlfilenamefilter";

  /** the name of the property that specifies the url of the xml page to post to */
  public static final String m_sPropertyUrl                = m_sPropertyPrefix + "url";

  /** the name of the property that specifies the read/socket read timeout in seconds for posting the XML file */
  public static final String m_sPropertyTimeout            = m_sPropertyPrefix + "timeout";

  /** the name of the property that specifies the host to use as a proxy when posting */
  public static final String m_sPropertyProxyHost          = m_sPropertyPrefix + "proxyhost";

  /** the name of the property that specifies the port to use as a proxy when posting */
  public static final String m_sPropertyProxyPort          = m_sPropertyPrefix + "proxyport";

  /** the name of the property that specifies the number of additional arguments to be passed when posting */
  public static final String m_sPropertyArgumentCount      = m_sPropertyPrefix + "numargs";

  /** the name of the property that specifies the prefix used when naming additional pairs of data when posting */
  public static final String m_sPropertyArgumentNamePrefix = m_sPropertyPrefix + "argname";

  /** the name of the property that specifies the prefix used when valuing additional pairs of data when posting */
  public static final String m_sPropertyArgumentValuePrefix = m_sPropertyPrefix + "argvalue";

  /** the name of the property that specifies the success keyword to look for in the xml page's result */
  public static final String m_sPropertySuccess            = m_sPropertyPrefix + "success";

  /** the name of the property that specifies the failure keyword to look for in the xml page's result */
  public static final String m_sPropertyFailure            = m_sPropertyPrefix + "failure";

  /** the name of the property that specifies the logfile to log messages to when posting */
  public static final String m_sPropertyLogFile            = m_sPropertyPrefix + "logfile";

  /** the name of the property that specifies whether to delete the file after a successful post */
  public static final String m_sPropertyDeleteFile         = m_sPropertyPrefix + "deletefile";

  /** the default response content type, used when cs.contenttype is not set */
  public static final String m_sDefaultContentType         = "text/html; charset=UTF-8";

  /** the "post" prefix used for most of the deprecated property names. */
  private static final String m_sPropertyPrefixDeprecated  = "post";

  /** the name of the property that specifies the file filter to be used when selecting XML files to post from a directory - for backward compatibility */
  private static final String m_sPropertyFileNameFilterDeprecated     = "xml" + "filenamefilter";

  /** the name of the property that specifies the url of the xml page to post to - for backward compatibility */
  private static final String m_sPropertyUrlDeprecated                = m_sPropertyPrefixDeprecated + "url";

  /** the name of the property that specifies the host to use as a proxy when posting - for backward compatibility */
  private static final String m_sPropertyProxyHostDeprecated	      = "proxyhost";

  /** the name of the property that specifies the port to use as a proxy when posting - for backward compatibility */
  private static final String m_sPropertyProxyPortDeprecated	      = "proxyport";

  /** the name of the property that specifies the number of additional arguments to be passed when posting - for backward compatibility */
  private static final String m_sPropertyArgumentCountDeprecated      = m_sPropertyPrefixDeprecated + "numargs";

  /** the name of the property that specifies the prefix used when naming additional pairs of data when posting - for backward compatibility */
  private static final String m_sPropertyArgumentNamePrefixDeprecated = m_sPropertyPrefixDeprecated + "argname";

  /** the name of the property that specifies the prefix used when valuing additional pairs of data when posting - for backward compatibility */
  private static final String m_sPropertyArgumentValuePrefixDeprecated = m_sPropertyPrefixDeprecated + "argvalue";

  /** the name of the property that specifies the success keyword to look for in the xml page's result - for backward compatibility*/
  private static final String m_sPropertySuccessDeprecated            = m_sPropertyPrefixDeprecated + "success";

  /** the name of the property that specifies the failure keyword to look for in the xml page's result - for backward compatibility*/
  private static final String m_sPropertyFailureDeprecated            = m_sPropertyPrefixDeprecated + "failure";

  /** the name of the property that specifies the logfile to log messages to when posting - for backward compatibility*/
  private static final String m_sPropertyLogFileDeprecated            = m_sPropertyPrefixDeprecated + "logfile";

  /** the name of the property that specifies whether to delete the file after a successful post - for backward compatibility*/
  private static final String m_sPropertyDeleteFileDeprecated         = m_sPropertyPrefixDeprecated + "deletefile";

  public static final String m_sYes = "y";


  String configFile;
  String sourceName;
  Properties postProperties;
  boolean m_bDeprecatedPrefix;
  Vector postData;
  String elementData;

  String postURL = null;
  String proxyHost = null;
  String successReturn = null;
  String errorReturn = null;
  LogFile postLogFile = null;
  boolean postDeleteFile = false;
  FTValList m_valCookies = null;
  int proxyPort = -1;
  int postTimeout = 0;


  protected String lookForParam( String sPrefix, String params[] )
  {
    String sRC = null;

    for( int ni = 0; ni < params.length; ni++ )
      if( params[ni].startsWith( sPrefix ) )
      {
        sRC = params[ni].substring( sPrefix.length() );
        break;
      }

    return sRC;
  }


  protected boolean parseParameters(String params[])
  {
    boolean rc = true;
    sourceName = lookForParam( "-s", params );
    configFile = lookForParam( "-c", params );

    if( sourceName == null || configFile == null )
      {
	rc = false;
	System.out.println("usage: xmlpost -ssource(directory or file) -cconfigfile");
      }
    return rc;
  }

  protected String attributeString( Element e )
    {
      String s = "";
      Enumeration attributes = e.getAttributes();
      while (attributes.hasMoreElements())
	{
	  Attribute a = (Attribute)attributes.nextElement();
	  s = s + " " + a.getName().getName() + "=" + "\"" + a.getValue().toString() + "\"";
	}
      return s;
    }

  protected String tagStartString( Element e )
    {
      Name tagName = e.getTagName();
      String s = "<" + tagName.getName();
      if (e.numAttributes() != 0)
	{
	  s = s + attributeString(e);
	}
      s = s + ">";
      return s;
    }

  protected String tagEndString( Element e )
    {
      Name tagName = e.getTagName();
      return "</" + tagName.getName() + ">";
    }

  protected void getElementData( Element e, boolean doWrap )
    {
      int type = e.getType();
      int numChildren = e.numElements();
      // CDATA, text and whitespace nodes are appended as is
      if ((type != Element.CDATA) && (type != Element.PCDATA) && (type != Element.WHITESPACE))
	{
	  if ((numChildren == 0) && doWrap)
	    {
	      elementData += tagStartString(e) + tagEndString(e);
	    }
	  else if (numChildren != 0)
	    {
	      if(doWrap)
		elementData += tagStartString(e);
	      Enumeration children = e.getElements();
	      while (children.hasMoreElements())
		{
		  Element child = (Element)children.nextElement();
		  getElementData(child,true);
		}
	      if (doWrap)
		{
		  elementData += tagEndString(e);
		}
	    }
	}
      else
	{
	  elementData += e.getText();
	}
    }

  protected SavedElement findElement( String name )
  {
    for (int i = 0; i < postData.size(); i++)
      {
	SavedElement se = (SavedElement)postData.elementAt(i);
	if (se.name.equalsIgnoreCase(name))
	  {
	    return se;
	  }
      }
    return null;
  }

  protected void saveElementData( Element e )
  {
    String tagName = e.getTagName().getName();
    SavedElement se;
    elementData = "";
    getElementData(e, false);
    if ((se = findElement(tagName)) != null)
      {
	Vector v = se.value;
	v.addElement(elementData);
      }
    else
      {
	Vector v = new Vector();
	v.addElement(elementData);
	se = new SavedElement(tagName, v);
	postData.addElement(se);
      }
  }


  // Saves the data of every element whose "post<tag>" property is "y",
  // then recurses into the child elements.
  protected void addElementToPost( Element e )
  {
    String tagName = e.getTagName().getName();
    String p = "post" + tagName;
    p = getTrimmedProperty(p);
    if (m_sYes.equalsIgnoreCase(p))
      {
	saveElementData(e);
      }

    int numChildren = e.numElements();
    if (numChildren == 0)
      {
	return;
      }
    Enumeration children = e.getElements();
    while (children.hasMoreElements())
      {
	Element child = (Element)children.nextElement();
	// only element nodes are descended into
	if (child.getType() == Element.ELEMENT)
	  {
	    addElementToPost(child);
	  }
      }
    return;
  }

  void logMessage(String s)
    {
      if (postLogFile != null)
	{
	  postLogFile.write(s);
	}
    }

  protected String trimValue( String name, String value )
    {
      // Retrieve properties for process
      boolean trim = true;
      String p = "notrim" + name;
      p = getTrimmedProperty(p);
      if (m_sYes.equalsIgnoreCase(p))
	{
	  trim = false;
	}
      int len;

      if (trim)
	{
	  value = value.trim();
	}
      p = "trunc" + name;
      Integer val = getIntProperty(p);
      if (val == null)
	{
	  return value;
	}
      len = val.intValue();
      if (value.length() > len)
	{
	  value = value.substring(0,len);
	}
      return value;
    }

  protected void postSavedElements( String baseDir, boolean bLastPost ) throws XMLPostException
  {
    FormPoster fp = new FormPoster();

    boolean skipExternalAuthProvider = false;
    for (StackTraceElement ste : Thread.currentThread().getStackTrace())
      if (ste.getClassName().startsWith("COM.AldeNo.Common"))
      {
        String method = ste.getMethodName();
        if (method.equals("processElement") || method.equals("CallElement"))
          skipExternalAuthProvider = true;
      }

    try
    {
      fp.setAction("POST");
    }
    catch (Exception e)
    {
      // Impossible
      throw new IllegalStateException("Impossible error setting method in FormPoster: " + e);
    }

    // The cs.contenttype may or may not exist. If not use the default.
    // If the cs.contenttype parameter does exist but the value is "" then use
    // the default value. If it exists with a non empty value use that.
    String postContentType = getProperty( "cs.contenttype", "" );
    if (Utilities.goodString( postContentType))
    {
      fp.addTextValue("cs.contenttype", postContentType);
    }
    else
    {
      logMessage("No Response Content-Type specified. Using default of : " + m_sDefaultContentType);
      fp.addTextValue( "cs.contenttype", m_sDefaultContentType);
    }

    fp.setTimeout(postTimeout);
    if (proxyHost != null)
    {
      fp.setProxy(proxyHost);
    }
    if (proxyPort != -1)
    {
      fp.setProxyPort(proxyPort);
    }
    if (postLogFile != null)
    {
      fp.setLog(postLogFile);
    }

    String s, argName, argValue, authUsername = null, authPassword = null;
    Integer I = getIntProperty( m_sPropertyArgumentCount, m_sPropertyArgumentCountDeprecated );
    if (I != null)
    {
      int numArgs = I.intValue();
      for (int i = 1; i <= numArgs; i++)
      {
        argName = getProperty( m_sPropertyArgumentNamePrefix + i, m_sPropertyArgumentNamePrefixDeprecated + i );
        argValue = getProperty( m_sPropertyArgumentValuePrefix + i, m_sPropertyArgumentValuePrefixDeprecated + i );
        if( argName != null && argName.equalsIgnoreCase( "authusername" ) )
        {
          authUsername = argValue;
        }
        else if( argName != null && argName.equalsIgnoreCase( "authpassword" ) )
        {
          authPassword = argValue;
        }
        else if ((argName != null) && (argValue != null))
        {
          fp.addTextValue(argName, argValue);
        }
      }
    }
    String value;
    int numElements = postData.size();
    for (int i = 0; i < numElements; i++)
    {
      SavedElement se = (SavedElement)postData.elementAt(i);
      boolean bFileRef = false;
      String fileRef = getTrimmedProperty( "file" + se.name);
      if( m_sYes.equalsIgnoreCase( fileRef ) )
      {
        bFileRef = true;
      }
      Vector v = se.value;
      s = getTrimmedProperty("multi" + se.name);
      boolean bCombine = ((s == null) || s.equalsIgnoreCase("combine"));
      if( !bFileRef && bCombine )
      {
        String combined = "";
        for( int j = 0; j < v.size(); j++ )
        {
          combined = (j > 0) ? combined + "," + (String)v.elementAt(j) : (String)v.elementAt(j);
        }
        combined = trimValue( se.name, combined );
        logMessage( "Added Text for Name: " + se.name + " Value: " + combined );
        fp.addTextValue( se.name, combined );
      }
      else
      {
        int seed = 0;
        Integer startSeed = getIntProperty( "seed" + se.name);
        if( startSeed != null )
        {
          seed = startSeed.intValue();
        }
        int nSize = v.size();
        for( int j=0; j < nSize; j++ )
        {
          String name = se.name + seed;
          seed++;
          value = trimValue(name, (String)v.elementAt(j));
          if (bFileRef)
          {
            // if there is a single file then use the default name
            if( (nSize == 1) && bCombine )
            {
              name = se.name;
            }
            addFile(fp, baseDir, name, value);
          }
          else
          {
            logMessage("Added Text for Name: " + name + " Value: " + value);
            fp.addTextValue(name, value);
          }
        }
      }
    }
    if (bLastPost)
    {
      fp.addTextValue( "killsession", "true" );
    }

    if (m_valCookies != null)
    {
      fp.setCookies(m_valCookies);
    }

    if( authUsername != null ){
      try{
        String[] tokens = postURL.split("/");
        String baseUrl = tokens[0] +"//" +tokens[2] + "/" + tokens[3] + "/cssl";
        FormPoster fpx=new FormPoster();
        fpx.setAction("POST");
        fpx.setURL(baseUrl);
        SecurityLogin securityLogin = new SecurityLogin();
        Map<String, Object> secureParms = securityLogin.secureLogin(baseUrl, "cse.public_key.pem", authUsername.toCharArray(), authPassword.toCharArray(), false, false);
        for (Map.Entry<String, Object> entry : secureParms.entrySet()){
          fpx.addTextValue(entry.getKey(), (String)entry.getValue());
        }
        if (!fpx.post())
        {
          logMessage("Failure executing post operation! Consult aldeno.txt for details.");
          throw new XMLPostException("Failure executing post operation!  Consult aldeno.txt & xmlpost log file for details.", -608);
        }
        if (m_valCookies == null)
        {
          m_valCookies = FormPoster.findAllCookies(fpx.getResponse());
        }
      }
      catch(Exception ex){
        logMessage("Failure executing post operation! Consult aldeno.txt for details.");
        throw new XMLPostException("Failure executing post operation! " + ex + " Consult aldeno.txt & xmlpost log file for details.", -608);
      }
    }

    if (m_valCookies != null)
    {
      fp.setCookies(m_valCookies);
    }

    if (authUsername != null)
    {
      fp.addTextValue("authusername", authUsername);
      SecurityBasis basis = SecurityBasis.getInstance();
      fp.addTextValue("authpassword", basis.encryptAuthpassword(authPassword));
    }

    fp.setURL(postURL);
    if (!fp.post())
    {
      logMessage("Failure executing post operation! Consult aldeno.txt for details.");
      throw new XMLPostException("Failure executing post operation!  Consult aldeno.txt & xmlpost log file for details.", -608);
    }
    s = fp.getResponse();

    //check for cookies if none have been set
    if (m_valCookies == null)
    {
      m_valCookies = FormPoster.findAllCookies(s);
    }
    if (s.indexOf(errorReturn) != -1)
    {
      logMessage("File data post failed! Consult aldeno.txt for details.");
      logMessage(s);
      throw new XMLPostException("Post response indicates failure.  Consult aldeno.txt & xmlpost log file for details.", 1, s);
    }
    if (s.indexOf(successReturn) != -1)
    {
      logMessage("File data successfully posted");
      s=s.trim();
      logMessage(s);
    }
    else
    {
      logMessage("Post response indicates neither success nor failure. Consult aldeno.txt for details.");
      logMessage(s);
      throw new XMLPostException("Post response indicates neither success nor failure.  Consult aldeno.txt & xmlpost log file for details.", 1, s);
    }
  }


  // TODO: should think about security for the local file/directory access
  protected void addFile( FormPoster fp, String baseDir, String name, String value ) throws XMLPostException {
    String lowerValue = value.toLowerCase();

    if( !lowerValue.startsWith( "http://" ) && !lowerValue.startsWith( "https://" ))
    {
      logMessage("Added File for Name: " + name + " Value: " + value );
      File uploadFile = new File( value );
      if (!uploadFile.isAbsolute() )
      {
        uploadFile = new File( baseDir, value );
        try
        {
          value = uploadFile.getCanonicalPath();
        }
        catch (IOException e)
        {
          throw new XMLPostException("Unable to add file for post", e, -300);
        }
      }
      fp.addFile(name, value, value);
    }
    else
    {
      logMessage( "Added URL for Name: " + name + " Value: " + value );
      fp.addURL( name, value );
    }

    return;
  }


  /**
   * Post an XML file.
   *
   * @param fileName the name of the file to post
   * @throws XMLPostException if anything goes wrong; check #ftStatusCode
   */
  protected void xmlPostFile( String fileName, boolean bLastPost ) throws XMLPostException
  {
    File postFile = new File( fileName );
    String baseDir = postFile.getParent();

    if( !postFile.exists() )
    {
      logMessage("Source file not found: " + fileName);
      logMessage("usage: xmlpost -ssource(directory or file) -cconfigfile");
      throw new XMLPostException( "File not found: " + fileName, ftErrors.filenotfound );
    }


    logMessage("Start file post: " + fileName);

    InputStream oInputStream;
    FileInputStream fileStream = null;

    try
    {
      fileStream = new FileInputStream( fileName );
      oInputStream = XMLEval.getInputStream( fileStream, null, false, false );
    }
    catch( Exception e )
    {
      if( fileStream != null )
      {
        try
        {
          fileStream.close();
        }
        catch( IOException ioe )
        {
          System.err.println( ioe );
        }
      }
      logMessage("Problem reading file: " + fileName + "\r\n" + e.toString());
      throw new XMLPostException( "Failure reading file: " + fileName, e, ftErrors.filenotread );
    }

    Document parsedFile = new Document();
    try
    {
      parsedFile.load( oInputStream );
    }
    catch (ParseException e)
    {
      parsedFile.reportError(e, System.out);
      logMessage("Problem parsing file: " + fileName + "\r\n" + e.toString());
      throw new XMLPostException( "Failed to parse XML file " + fileName, e, ftErrors.xmlparsefailed );
    }
    finally
    {
      if( oInputStream != null )
      {
        try
        {
          oInputStream.close();
        }
        catch( IOException e )
        {
          System.err.println( e );
          e.printStackTrace( System.err );
        }
      }
    }
    Element e = parsedFile.getRoot();
    postData = new Vector();
    addElementToPost(e);
    postSavedElements( baseDir, bLastPost );
    if (postDeleteFile)
    {
      logMessage("Deleting file: " + fileName);
      Utilities.deleteFile(fileName);
    }
    logMessage("End file post: " + fileName);
  }


  /**
   * Post a list of XML files.
   *
   * @param fileList the name of the file list to post
   * @throws XMLPostException if anything goes wrong; check #ftStatusCode
   */
  protected void xmlPostFileList( String fileList ) throws XMLPostException
  {
    FileInputStream f = null;

    try
    {
      f = new FileInputStream( new File( fileList ) );
      Properties list = new Properties();
      list.load( f );

      String s = list.getProperty("numfiles");
      logMessage("Need to check for: " + s + " files");

      if (s != null)
      {
        s = s.trim();
        int numfiles=Integer.parseInt(s);
        for (int i = 1; i <= numfiles; i++)
        {
          String fn = "file"+i;
          s = list.getProperty(fn);
          if (s != null)
          {
            xmlPostFile(s, i == numfiles);
          }
          else
          {
            logMessage("Filename for property: " + fn + " not found");
          }
        }
      }
    }
    catch( IOException e )
    {
      logMessage("Unable to load file list: " + fileList);
      throw new XMLPostException( "Unable to load file list: " + fileList, e, ftErrors.filenotread );
    }
    finally
    {
      try
      {
        if( f != null )
        {
          f.close();
        }
      }
      catch( IOException ioe )
      {
        System.err.println( ioe );
        ioe.printStackTrace( System.err );
      }
    }
  }

  /**
   * Post a directory of XML files.
   *
   * @param directory the name of the directory to post
   * @throws XMLPostException if anything goes wrong; check #ftStatusCode
   */
  protected void xmlPostDirectory( String directory ) throws XMLPostException
  {
    File dir = new File(directory);
    String filenameFilter = getProperty( m_sPropertyFileNameFilter, m_sPropertyFileNameFilterDeprecated, ".xml" );
    if ((filenameFilter != null) && (filenameFilter.length() > 0))
    {
      String[] files = dir.list(new XMLPostFilenameFilter(filenameFilter));
      for (int i = 0; i < files.length; i++)
      {
        String fileName = directory + System.getProperty("file.separator") + files[i];
        xmlPostFile(fileName, i == files.length - 1);
      }
    }
    else
    {
      logMessage("You must specify the value of " + m_sPropertyFileNameFilter + " in the configuration file");
      throw new XMLPostException( m_sPropertyFileNameFilter + " is not set", ftErrors.badparams );
    }
  }


  /**
   * Post a source. This can either be a file, a directory, or a file list (*.lst) that is treated just like a property file.
   *
   * @param source the name of the file/directory/list to post
   * @throws XMLPostException if anything goes wrong; check #ftStatusCode
   */
  protected void xmlPostFromSource( String source ) throws XMLPostException
  {
    String s = getProperty( m_sPropertyUrl, m_sPropertyUrlDeprecated );
    if( s == null )
    {
      throw new XMLPostException( "No URL specified", ftErrors.badparams );
    }
    postURL = s;
    s = getProperty( m_sPropertyProxyHost, m_sPropertyProxyHostDeprecated );
    if (s != null)
    {
      proxyHost = s;
    }
    Integer I = getIntProperty( m_sPropertyProxyPort, m_sPropertyProxyPortDeprecated );
    if (I != null)
    {
      proxyPort = I.intValue();
    }
    I = getIntProperty( m_sPropertyTimeout );
    if (I != null)
    {
      postTimeout = I.intValue() * 1000;
    }
    else
    {
      postTimeout = 0;
    }
    successReturn = getProperty( m_sPropertySuccess, m_sPropertySuccessDeprecated, "Success" );
    errorReturn = getProperty( m_sPropertyFailure, m_sPropertyFailureDeprecated, "Error" );
    String logFile = getProperty( m_sPropertyLogFile, m_sPropertyLogFileDeprecated );
    if (logFile != null)
    {
      postLogFile = new LogFile(logFile);
      if (postLogFile.isError())
      {
        System.out.println("Failed to create logfile: session will not be logged!");
        postLogFile = null;
      }
    }
    s = getProperty( m_sPropertyDeleteFile, m_sPropertyDeleteFileDeprecated );
    if (m_sYes.equalsIgnoreCase(s))
    {
      postDeleteFile = true;
    }

    File f = new File(source);
    if( f.exists() )
    {
      if (f.isDirectory())
      {
        logMessage("Posting from directory: " + source);
        xmlPostDirectory(source);
      }
      else
      {
        if (source.endsWith(".lst"))
        {
          logMessage("Posting from file list: " + source);
          xmlPostFileList(source);
        }
        else
        {
          xmlPostFile(source, true);
        }
      }
    }
    else
    {
      logMessage("Source file/folder not found: " + source);
      logMessage("usage: xmlpost -ssource(directory or file) -cconfigfile");
      throw new XMLPostException( "File not found: " + source, ftErrors.filenotfound );
    }
  }



  public void doIt( String params[] ) throws XMLPostException
  {
    if( !parseParameters(params) )
    {
      return;
    }

    FileInputStream fis = null;

    postProperties = new Properties();
    try
    {
      fis = new FileInputStream( new File( configFile ) );
      postProperties.load( fis );
    }
    catch( IOException ioe )
    {
      throw new XMLPostException( "Unable to load property file: " + configFile, ioe, ftErrors.filenotread );
    }
    finally
    {
      try
      {
        if( fis != null )
        {
          fis.close();
        }
      }
      catch( IOException ioe )
      {
        System.err.println( ioe );
        ioe.printStackTrace( System.err );
      }
    }

    m_bDeprecatedPrefix = postProperties.getProperty(m_sPropertyUrl) == null;

    if( sourceName != null )
    {
      xmlPostFromSource( sourceName );
    }
  }


  protected String getTrimmedProperty(String property, String def)
    {
      String value = postProperties.getProperty(property, def);
      if (value != null)
	{
	  value = value.trim();
	}
      return value;
    }

  protected String getTrimmedProperty(String property)
    {
      String value = postProperties.getProperty(property);
      if (value != null)
	{
	  value = value.trim();
	}
      return value;
    }

  protected Integer getIntProperty(String property)
    {
      String value = getTrimmedProperty(property);
      if (value == null)
	{
	  return null;
	}
      try
	{
	  return new Integer(value);
	}
      catch (NumberFormatException e)
	{
	  logMessage("Illegal property value. Integer expected. [" + property + "] = [" + value + "].");
	  return null;
	}
    }


    /**
     * Get a property value from the post class's properties. The name with the
     * xmlpost prefix is used, or the deprecated name if xmlpost.url is not set
     * in the configuration file.
     *
     * @param sName - the name of the property (with prefix if it contains one)
     * @param sNameDeprecated - the deprecated name of the property
     * @param def   - The default value of the property
     * @return String  - The value of the property or the default value if nothing is set
     */
    private String getProperty(String sName, String sNameDeprecated, String def)
      {
	String result;

	if( m_bDeprecatedPrefix )
	{
	  if( (result = postProperties.getProperty( sNameDeprecated, def )) != null )
	  {
	    result = result.trim();
	  }
	}
	else
	{
	  if( (result = postProperties.getProperty( sName, def )) != null )
	  {
	    result = result.trim();
	  }
	}

	return result;
    }
      
    private String getProperty(String sName, String sNameDeprecated)
      {
	String result;

	if( m_bDeprecatedPrefix )
	{
	  if( (result = postProperties.getProperty( sNameDeprecated )) != null )
	  {
	    result = result.trim();
	  }
	}
	else
	{
	  if( (result = postProperties.getProperty( sName )) != null )
	  {
	    result = result.trim();
	  }
	}

	return result;
    }


  /**
     * Get an integer property value from the post class's properties. The name with the
     * xmlpost prefix is used, or the deprecated name if xmlpost.url is not set
     * in the configuration file.
     *
     * @param sName - the name of the property (with prefix if it contains one)
     * @param sNameDeprecated - the deprecated name of the property
     * @return Integer  - The value of the property or null if nothing is set
     * @throws XMLPostException in case the property has a non-integer value
     */
    private Integer getIntProperty(String sName,String sNameDeprecated) throws XMLPostException
      {
	String value = getProperty(sName,sNameDeprecated);
	if (value == null)
	{
	  return null;
	}
	try
	{
	  return new Integer(value);
	}
	catch (NumberFormatException e)
	{
	  String msg = "Illegal property value. Integer expected. [" + sName + " or " + sNameDeprecated + "] = [" + value + "].";
	  logMessage(msg);
	  throw new XMLPostException( msg, e, ftErrors.badparams );
	}
      }

    public static class XMLPostException extends Exception {
      private final int errno;
      private final String response;
      private final ftStatusCode codes;

      private XMLPostException(String msg, int errno) {
        this(msg, null, errno, null);
      }

      private XMLPostException(String msg, Throwable cause, int errno) {
        this(msg, cause, errno, null);
      }

      private XMLPostException(String msg, int errno, String response) {
        this(msg, null, errno, response);
      }

      private XMLPostException(String msg, Throwable cause, int errno, String response) {
        super(msg, cause);
        this.errno = errno;
        this.response = response;
        if (response == null) {
          codes = null;
        } else {
            this.codes = new ftStatusCode();
            this.codes.setFromData(response);
          }
      }
      public int getErrno()
      {
        return errno;
      }

      public String getResponse()
      {
        return response;
      }

      public ftStatusCode getStatusCodes()
      {
        return codes;
      }
    }
}
