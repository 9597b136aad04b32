package COM.AldeNo.Util;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * This class is a simple class for writing to a file. Use this class when
 * it is necessary to write useful information to a log file for later viewing
 * or parsing. Each message is written with a timestamp and flushed
 * immediately.
 */

public class LogFile
{
  /**
   * A constructor which will set the log filename for the class.
   * @param fileName the name of the log file.
   */
  public LogFile(String fileName)
  {
    // On success setLogFile has already set logFileName. Setting it here again is harmless.
    if (!setLogFile(fileName))
    {
      errorOccurred = true;
    }
    else
    {
      logFileName = fileName;
      errorOccurred = false;
    }
    // just in case
    if(NL == null)
      NL = "\n";
  }

  /**
   * No file is open, so write returns false until setLogFile succeeds.
   */
  public LogFile()
  {
  }


  /**
   * Sets the file to which will be written. Use
   * <code>isError</code> to see if the file was set or not.
   * @param fileName A full path to the log file to use
   * @return <code>true</code> if the file was successfully opened or created
   * and it was ready for writing; <code>false</code> otherwise.
   */
  public synchronized boolean setLogFile(String fileName)
  {
    // An empty name is rejected before any previous file is closed, so the old file stays open.
    if (fileName.length() == 0)
    {
      errorOccurred = true;
      return false;
    }
    // close() nulls logFileName, which is why the name is assigned again afterwards.
    if (logFile != null)
      close();
    logFileName = fileName;
    try
    {
      // Opened in append mode, so existing log contents are kept.
      logFile = new FileWriter(fileName, true);
    }
    catch (IOException e)
    {
      if(e instanceof FileNotFoundException)
      {
        errorOccurred = true;
        return false;
      }
      errorOccurred = true;
      return false;
    }
    errorOccurred = false;
    return true;
  }

  /**
   * Close the current output file. Any unwritten data is flushed first.
   * This method sets the logFile and its name to null.
   */
  public synchronized void close()
  {
    try
    {
      // A null handle or a failing close is swallowed.
      logFile.close();
    }
    catch (Exception ignore)
    {
    }
    logFile = null;
    logFileName = null;
  }

  /**
   * Writes the string to the log file. If no log file has been set using
   * <code>setLogFile</code>, or the last call to <code>setLogFile</code>
   * returned <code>false</code> indicating an error occurred, this method will
   * return <code>false</code>.
   * @param msg the string to be written, preceded by a timestamp.
   * @return <code>true</code> if the message was successfully written;
   * <code>false</code> otherwise.
   */
  public synchronized boolean write(String msg)
  {
    if (logFile == null)
    {
      errorOccurred = true;
      return false;
    }
    try
    {
      // Each entry is a newline, "[date]", a newline, the message and a newline.
      logFile.write(NL + '[' + new Date() + ']' + NL + msg + NL);
      // move *all* errors out to file immediately.
      logFile.flush();
    }
    catch (IOException ioe)
    {
      errorOccurred = true;
      return false;
    }
    errorOccurred = false;
    return true;
  }

  /**
   * Was there an error writing the last message or on opening the file?
   */
  public boolean isError()
  {
    // Not synchronized. Reflects only the most recent open or write.
    return errorOccurred;
  }

  public String getName()
  {
    // Returns an empty string instead of null when no file is set.
    if(logFileName == null)
      return "";
    return logFileName;
  }
  /**
   * Handle for all writes
   */
  protected FileWriter logFile = null;
  /**
   * is there an error
   */
  protected boolean errorOccurred = false;
  /**
   * The file name
   */
  protected String logFileName = null;
  /**
   * New line character
   */
  protected String NL = System.getProperty("line.separator");

}
