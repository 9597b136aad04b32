package COM.AldeNo.Util;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * This class is able to handle simple versioning. The version should be in
 * the format "#.#.#.#.#", with one to five dot-separated numbers. See
 * <code>initializeVersion</code> for more information.
 */
public class IntegerVersion extends Version
{
  /**
   * Creates a version object from a string of dot-separated numbers and parses
   * it into its version parts. Parse errors are logged, not thrown.
   * @param sVersion A String needing to be parsed as a version string
   */
  public IntegerVersion(String sVersion)
  {
    // Parse errors are logged, not thrown. Fields parsed before the failing part keep their values
    // and the rest stay 0.
    try
    {
      initializeVersion(sVersion);
    }
    catch (Exception exception)
    {
      LogFactory.getLog("com.fatwire.logging.cs").error("IntegerVersion(): Exception caught initializing version", exception);
    }
  }

  /**
   * Parses the given string for the various parts of a version string.
   * Mainly they are the rev numbers split by periods:
   * <br><b>m_nVersionMajor</b> - the first rev number, eg 2 in (2.8.7.2)
   * <br><b>m_nVersionMinor</b> - the second rev number, eg 8 in (2.8.7.2)
   * <br><b>m_nVersionMaint</b> - the third rev number, eg 7 in (2.8.7.2)
   * <br><b>m_nVersionPatch</b> - the fourth rev number, eg 2 in (2.8.7.2)
   * <br><b>m_nVersionInternal</b> - the internal rev number, eg 932 in (2.8.7.2.932)
   *
   * @param sVersion A String that needs to be parsed
   */
  public void initializeVersion(String sVersion)
  {
      Vector v = ftUtil.arguments(sVersion, ".");
      // With no parts every field keeps its current value, which is 0 for a new object.
      if(v.isEmpty())return;
      int iSize = v.size();

      // More than five parts matches no case and sets nothing. Cases 1 to 3 leave patch and
      // internal untouched, and case 4 leaves internal untouched. A re-initialised object can
      // therefore keep old values there.
      switch(iSize)
      {
        case 1:
          m_nVersionMajor = Integer.parseInt((String)v.elementAt(0));
          m_nVersionMinor = 0;
          m_nVersionMaint = 0;
          break;
        case 2:
          m_nVersionMajor = Integer.parseInt((String) v.elementAt(0));
          m_nVersionMinor = Integer.parseInt((String) v.elementAt(1));
          m_nVersionMaint = 0;
          break;
        case 3:
          m_nVersionMajor = Integer.parseInt((String) v.elementAt(0));
          m_nVersionMinor = Integer.parseInt((String) v.elementAt(1));
          m_nVersionMaint = Integer.parseInt((String) v.elementAt(2));
          break;
        case 4:
          m_nVersionMajor = Integer.parseInt((String) v.elementAt(0));
          m_nVersionMinor = Integer.parseInt((String) v.elementAt(1));
          m_nVersionMaint = Integer.parseInt((String) v.elementAt(2));
          m_nVersionPatch = Integer.parseInt((String) v.elementAt(3));
          break;
        case 5:
          m_nVersionMajor = Integer.parseInt((String) v.elementAt(0));
          m_nVersionMinor = Integer.parseInt((String) v.elementAt(1));
          m_nVersionMaint = Integer.parseInt((String) v.elementAt(2));
          m_nVersionPatch = Integer.parseInt((String) v.elementAt(3));
          m_nVersionInternal = Integer.parseInt((String) v.elementAt(4));
          break;
      }
  }

  /**
   * Always prints five parts: "2.8" becomes "2.8.0.0.0".
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(m_nVersionMajor);
    sb.append('.');
    sb.append(m_nVersionMinor);
    sb.append('.');
    sb.append(m_nVersionMaint);
    sb.append('.');
    sb.append(m_nVersionPatch);
    sb.append('.');
    sb.append(m_nVersionInternal);
    return sb.toString();
  }

  /**
   * Get the internal version number for the version.
   * @return The internal version number
   */
  public int getVersionInternal()
  {
    return m_nVersionInternal;
  }

  /**
   * Get the major version number for the version
   * @return The major version number
   */
  public int getVersionMajor()
  {
    return m_nVersionMajor;
  }

  /**
   * Get the minor version number for the version
   * @return The minor version number
   */
  public int getVersionMinor()
  {
    return m_nVersionMinor;
  }

  /**
   * Get the maintenance version number for the version
   * @return The maintenance version number
   */
  public int getVersionMaint()
  {
    return m_nVersionMaint;
  }

  /**
   * Get the version patch number for the version
   * @return The version patch number
   */
  public int getVersionPatch()
  {
    return m_nVersionPatch;
  }

  /**
   * Any other type is compared by string text, which is lexicographic: "10.0.0.0.0" sorts before
   * "9.0.0.0.0".
   */
  public int compareTo(Object o)
  {
    int nRC;
    if (o instanceof IntegerVersion)
    {
      nRC = compareIntegerVersions((IntegerVersion)o);
    }
    else
    {
      nRC = toString().compareTo(o.toString());
    }
    return nRC;
  }

  public int compareIntegerVersions(IntegerVersion vVersion)
  {
    int result;
    if ((result = getVersionMajor() - vVersion.getVersionMajor()) == 0)
    {
      if ((result = getVersionMinor() - vVersion.getVersionMinor()) == 0)
      {
        if ((result = getVersionMaint() - vVersion.getVersionMaint()) == 0)
        {
          if ((result = getVersionPatch() - vVersion.getVersionPatch()) == 0)
          {
            result = getVersionInternal() - vVersion.getVersionInternal();
          }
        }
      }
    }
    return result;
  }

  protected int m_nVersionMajor;
  protected int m_nVersionMinor;
  protected int m_nVersionMaint;
  protected int m_nVersionPatch;
  protected int m_nVersionInternal;
}
