/*
 * run takes the ICS context and a StringBuffer and returns an int.
 */
package COM.AldeNo.Interfaces;

public interface IJSPObject {
	int run(ICS ics, StringBuffer buffer);

  boolean reloadIfChanged();

  void release();
  
  public String getErrorMsg();

}
