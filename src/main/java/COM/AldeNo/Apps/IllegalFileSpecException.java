/*
 * Checked exception that carries only a caller-supplied message string.
 */
package COM.AldeNo.Apps;

class IllegalFileSpecException extends Exception 
{
  IllegalFileSpecException(String m) 
  {
    super(m);
  }
}
