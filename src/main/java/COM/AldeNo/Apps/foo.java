package COM.AldeNo.Apps;

/**
 * Checked exception carrying only a message text.
 */
class foo extends Exception 
{
  foo(String m) 
  {
    super(m);
  }
}
