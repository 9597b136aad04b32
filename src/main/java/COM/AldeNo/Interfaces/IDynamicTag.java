/*
 * Extends Seed with a start and end tag pair returning int codes, of which EVALUATE_COMPLETE is 0
 * and EVALUATE_BODY 1.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.XML.Template.Seed;

public interface IDynamicTag extends Seed {

  public static final int EVALUATE_COMPLETE = 0;

  public static final int EVALUATE_BODY = 1;

  int startTag(ICS ics, String name, FTValList vl, String body);

  int endTag(ICS ics, String name, FTValList vl);

  boolean isReplaceRequired();

  void setParent(IDynamicTag parent);

  boolean isCaseSensitive();
}
