/*
 * Holds parallel arrays of argument names with their text and file values, plus separate date
 * argument names and values, and a validity flag; setters and getters hand the arrays over by
 * reference.
 */
package COM.AldeNo.Search;

public class ArgSet {
    String[] saArgNames = null;
    String[] saTextValues = null;
    String[] saFileValues = null;
    String[] saDateArgNames = null;
    String[] saDateArgValues = null;

    /**
     * Starts true; SetError clears it and ClearError restores it, so IsValid reports whether a
     * conflict was flagged.
     */
    boolean bValidArgs = true;

    public ArgSet() {}

    public void setArgNames(String[] sa) { saArgNames = sa; }

    public void setTextValues(String[] sa) { saTextValues = sa; }

    public void setFileValues(String[] sa) { saFileValues = sa; }

    public void setDateArgNames(String[] sa) { saDateArgNames = sa; }

    public void setDateArgValues(String[] sa) { saDateArgValues = sa; }

    public String[] ArgNames() { return saArgNames; }

    public String[] TextValues() { return saTextValues; }

    public String[] FileValues() { return saFileValues ; }

    public String[] DateArgNames() { return saDateArgNames; }

    public String[] DateArgValues() { return saDateArgValues; }

    public void SetError() { bValidArgs = false; }

    public void ClearError() { bValidArgs = true; }

    public boolean IsValid() { return bValidArgs; }
}
