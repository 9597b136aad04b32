package COM.AldeNo.Interfaces;

/** Implemented to pass along notifications to the caller. These methods
  *  provide for the communication of state information for a single transaction.
  *  That is, every transaction could have an instance of an object that implemented this interface.
 */

public interface INotify {
  
  public void    release(); 
  public void    fetched();
  
  public void    reorder();
}
