/*
 * Pairs a rule status code with the output text the rule produced.
 */
package COM.AldeNo.XML;

class RuleResult
{
  public int status;
  public String s;

  RuleResult(int status, String s)
  {
    this.status = status;
    this.s = s;
  }

}
