package COM.AldeNo.Interfaces;

/** IProperties returns property values by name.
 * 
 */
public interface IProperties {
  String   GetProperty(String pname);
}
