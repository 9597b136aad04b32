package COM.AldeNo.Util;

/**
 * Mutable holder for an int status value, for methods that need to hand back
 * a status in addition to their return value.
 */
public class IntStatus
{
  /**
   * Public and mutable so a callee can write the status back.
   */
  public int value;

  public IntStatus()
  {
    value = 0;
  }

  public IntStatus(int v)
  {
    value = v;
  }
}
