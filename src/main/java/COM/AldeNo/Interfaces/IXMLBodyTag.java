package COM.AldeNo.Interfaces;

import COM.AldeNo.XML.Template.Seed;

/** A body tag whose start and end tags are reported to the implementing class.
 * 
 */
public interface IXMLBodyTag extends Seed
{

  int EVALUATE_COMPLETE = 0;
  int EVALUATE_BODY = 1;

  /** This method is called for the end tag encountered in the body.
  * @param ics interface
  * @param endtagname end tag name 
  * @param argslist argument list (FTValList)
  * @return int
  */
  int endTag(ICS ics, String endtagname, FTValList argslist);

/** Returns true if the identifier string for this IXMLBodyTag is case sensitive.
  * @return true if case sensitive
  */
  boolean isCaseSensitive();

  /** 
  * @return true if replacement is required
  */
  boolean isReplaceRequired();

  void setIXMLBodyTagParent(IXMLBodyTag parent);

  /** This method is called for the start tag encountered in the body.
  * @param ics cs interface 
  * @param starttag start tag
  * @param argslist list of key names (FTValList) 
  * @param body body
  * @return int
  */
  int startTag(ICS ics, String starttag, FTValList argslist, String body);

  @Override
  String Execute(FTValList args, FTValList vars);

}
