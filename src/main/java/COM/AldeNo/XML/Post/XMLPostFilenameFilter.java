package COM.AldeNo.XML.Post;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters the files based on the extension
 */
class XMLPostFilenameFilter implements FilenameFilter
{
  private String _filter;

  /*
   * constructor
   */
  public XMLPostFilenameFilter(String fileExt)
  {
    _filter = fileExt;
  }

  /**
   * Checks for the extension
   * @param dir directory where the file is found
   * @param name of the file
   */
  @Override
  public boolean accept(File dir, String name)
  {
    if ((_filter != null) && (_filter.length() > 0))
    {
	  File file = new File(dir, name);
	  if (file.isFile())
	  {
		// allow either case, perform comparison after conversion to consistent case 
		return name.toLowerCase().endsWith(_filter.toLowerCase());
	  }
    }
    return false;
  }
}
