package COM.AldeNo.Interfaces;

/** Provides access to the Content Server instance.
 * 
 */
public interface IPS {
  ICS GetICSObject();
}
