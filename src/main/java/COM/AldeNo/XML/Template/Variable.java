/*
 * Sets, removes or increments a named variable, session variable or counter. newVar fixes the kind
 * and action from the tag code; execute evaluates the name and value through the inherited
 * argument handling, then calls the matching app method.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftHTML;

import com.ms.xml.om.Element;

public class Variable extends CArgument
{
  int                iType;
  boolean            bSession  = false;
  boolean            bRemove   = false;
  boolean            bUpdate   = false;

  protected static final int svar = 1;

  protected static final int var  = 2;

  protected static final int counter = 3;

  /**
   * Maps each tag code to a kind, a remove flag and an update flag. INCCOUNTER is the only update
   * case, and any unlisted code returns null.
   */
  public static final xmlTag newVar(Element e, int type)
  {
    switch (type) {
      case xmltags.SETVAR :
        return new Variable(e, var, false, false);
      case xmltags.SETSSVAR :
        return new Variable(e, svar, false, false);
      case xmltags.REMOVESSVAR :
        return new Variable(e, svar, true, false);
      case xmltags.REMOVEVAR :
        return new Variable(e, var, true, false);
      case xmltags.SETCOUNTER :
        return new Variable(e, counter, false, false);
      case xmltags.REMOVECOUNTER :
        return new Variable(e, counter, true, false);
      case xmltags.INCCOUNTER :
        return new Variable(e, counter, false, true);
    }
    return null;
  }

  protected Variable(Element e, int type, boolean remove, boolean update)
  {
    super(e);
    iType = type;
    bRemove = remove;
    bUpdate = update;
    // Only svar sets bSession, which later picks scope 2 instead of 1 for the variable set and
    // remove calls.
    if (type == var)
      name = "Var";
    else if (type == svar) {
      name = "SSVar";
      bSession = true;
    } else if (type == counter)
      name = "Counter";
  }

  public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
  {
    sexecute(app, owner);

    FStringBuffer name = new FStringBuffer();
    FStringBuffer value = null;
    // A removal needs no value, so value stays null and is passed as null to the four-argument
    // execute.
    if (!bRemove)
      value = new FStringBuffer();
    execute(app, owner, name, value);

    if (bRemove) {
      if (iType == counter)
        app.removeCounter(name.toString());
      else
        app.killAVariable(name.toString(), bSession ? 2 : 1);
    } else if (bUpdate) {
      // INCCOUNTER passes the evaluated value to incrementCounter. When that returns false, a
      // message is written to the output, wrapped by ftHTML.comment unless debug logging is on;
      // for a counter named hits it reads "Illegal counter syntax/value: hits".
      boolean bRes = app.incrementCounter(name.toString(), value.toString());
      if (!bRes) {
        String s = "Illegal counter syntax/value: " + name;
        if (!log.isDebugEnabled()) s = ftHTML.comment(s);
        writeStream(owner, s);
      }
    } else {
      // Counters go to setCounter. Other kinds go to newVariableValue, with scope 2 for session
      // variables and 1 otherwise.
      if (iType == counter)
        app.setCounter(name.toString(), value.toString());
      else
        app.newVariableValue(name.toString(), value.toString(), bSession ? 2 : 1);
    }
    return true;
  }
}
