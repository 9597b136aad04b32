package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FTValList class - used to pass string data in the AldeNo WEB system.  Internally uses
 * Hashtable class with some overrides.
 */
public class FTValList extends Hashtable {
    private static final Log getLog() { return LogFactory.getLog("com.fatwire.logging.cs");}
    /**
     * this override traps comparisons to non-FTValList objects
     * @param rvList object to compare to
     * @see Hashtable
     * @return boolean true if both objects are equal, false otherwise
     */
    @Override
	public synchronized boolean equals(Object rvList) {
        if (rvList instanceof FTValList)
            return super.equals(rvList);
        else
            return false;
    }

    /**
     * constructor - creates a new empty FTValList object
     */
    public FTValList() {
        super(32);
    }
    /**
     * constructor - creates a new empty FTValList object
     * @param size the initial size of the HashTable
     */
    public FTValList(int size) {
        super(size);
    }

    /**
     * count the number of name/value pairs in the FTValList
     * @return int the current number of name/value pairs
     */
    public final int count() {
        return super.size();
    }

    /**
     * get an enumeration of the FTValLists keys
     * @return Enumeration Java enumeration of the keys
     * @see Enumeration
     */
    @Override
	public Enumeration keys() {
        return super.keys();
    }

    /**
     * get an enumeration of the FTValLists keys
     * @return Enumeration Java enumeration of the string keys
     * @see Enumeration
     */
    public Enumeration sortedKeys() {
        Vector v = new Vector(this.count());
        Enumeration h = keys();
        while(h != null && h.hasMoreElements())
            v.addElement(h.nextElement());
        return ftUtil.sortStrings(v).elements();
    }

    /**
     * get an enumeration of the FTValLists keys sorted alphabetically
     * @return Enumeration Java enumeration of the string keys
     * @see Enumeration
     */
    public Enumeration alphaSortedKeys() {
        Vector v = new Vector(this.count());
        Enumeration h = keys();
        while(h != null && h.hasMoreElements())
            v.addElement(h.nextElement());
        return ftUtil.sortAlpha(v).elements();
    }

    public Vector keysVector() {
        Vector v = new Vector(this.count());
        Enumeration h = keys();
        while(h != null && h.hasMoreElements())
            v.addElement(h.nextElement());
        return v;
    }

    public FTVAL getVal(String key) {
        return (FTVAL)super.get(key);
    }

    /**
     * add a key, object pair into the current instance of FTValList
     * @param key String the key to associate with the value
     * @param obj Object the value to associate with the key name
     */
    @Override
	public final Object put(Object key, Object obj) {
         Object oret = null;
         FTVAL ret;
         if(obj instanceof FTVAL) ret = (FTVAL)super.put(key,(FTVAL)obj);
         else ret = (FTVAL)super.put(key,new FTVAL(obj));
          if(ret != null) oret = ret.GetObj();
          return oret; 
    }

    public int setVal(String name, FTVAL obj) {
        try {
            super.put(name,obj);
            return 0;
        } catch(Exception e) { return -1; }
    }

    public int setVal(String name, int vt, Object obj) {
        try {
            super.put(name,new FTVAL(vt,obj));
            return 0;
        } catch(Exception e) { return -1; }
    }

    public void removeAll() {
        super.clear();
    }

    public int removeVal(String elementName) {
        try {
            super.remove(elementName);
            return 0;
        } catch(Exception e) { return -1; }
    }

    public int getValInt(String key) {
        FTVAL v;
        if ((v = (FTVAL)super.get(key)) != null)
            return v.GetInt();
        else
            return 0;
    }

    public int setValInt(String key, int val)
    {
        try {
            super.put(key,new FTVAL(val));
            return 0;
        }
        catch (Exception e)
        {
            getLog().error(key + " setValInt exception " + e.toString(),e);
            return -1;
        }
    }

    @Override
	public Object get(Object key) {
        Object ret = null;
        try {
            FTVAL v;
            if ((v = (FTVAL)super.get(key)) != null)
                ret = v.GetObj();
        } catch(Exception e) {}
        return ret;
    }

    @Override
	public Object remove(Object key) {
        Object ret = null;
        try {
           FTVAL v;
            if ((v = (FTVAL)super.remove(key)) != null)
                ret = v.GetObj();
         } catch(Exception e) {}
        return ret;
    }

    public int setValString(String key, String val)
    {
     if(key == null)
     {
         return -1;
     }
      try {
          FTVAL v = new FTVAL(val);
          super.put(key,v);
          return 0;
      } catch (NullPointerException np)
      {
          StringBuilder errmsg = new StringBuilder() ;
          errmsg.append("java.lang.NullPointerException in FTValList.setValString(String,String)") ;
          errmsg.append(" [" + key + "]=[" + val + "]") ;
          String msg = np.getMessage();
          if (msg != null) errmsg.append(" (").append(msg).append(')') ;
          getLog().error(errmsg.toString());
      }
      catch (Exception e)
      {
          getLog().error(key + " setValString exception " + e.toString(),e);
      }
      return -1;
    }

    public String getValString(String key)
    {
        FTVAL v;
        String ret = null;
        if((v = (FTVAL)super.get(key)) != null) ret = v.getString();
        return ret;
    }

    public byte[] getValBLOB(String key) {
        FTVAL v;
        byte[] ret = null;
        if ((v = (FTVAL)super.get(key)) != null)
            ret = v.getBlob();
        return ret;
    }


    public int getValBLOBSize(String key) {
        int ret = 0;
        byte[] b;
        if ((b = getValBLOB(key)) != null)
            ret = b.length;
        return ret;
    }

    public final int setValBLOBFile(String key,String fileName)
    {
        if(fileName == null)
        {
            return -1;
        }
        File f = new File(ftUtil.osSafeSpec(fileName));
        super.put(key,new FTVAL(f));
        return 0;
    }

    public final int setValBLOB(String key,byte[] b)
	{
        int rc = -1;
		try
		{
			if(b != null)
			{
                super.put(key,new FTVAL(b));
				rc = 0;
			}
		}
		catch (Exception e)
		{
			getLog().error(key + " setValBlob exception " + e.toString(),e);
		}
        return rc;
	}

    public final int setValBLOB(String key,byte[] b,int size)
	{
        int rc = -1;
		if(b != null)
		{
			if(b.length == size)
                rc = setValBLOB(key,b);
			else if(b.length > size)
			{
				byte[] data = new byte[size];
				System.arraycopy(b, 0, data, 0, size);
				rc =  setValBLOB(key,data);
			}
			else getLog().warn("invalid size specified for blob " + key);
		}
        return rc;
	}
    /**
     * performs a shallow copy (cloning the Hashtable element only)
     *
     * @return  a new FTValList instance with a copy of the current name/value pairs
     * @see     Object#clone()
     */
    public final FTValList copy() {
        return (FTValList)this.clone();
    }

    public int parse(String inputParam) {
        return parse(inputParam, false);
    }

    public int parse(final String inputParam, final boolean bEncodeParams) {
        ftUtil.seedTo(inputParam,this,bEncodeParams);
        return this.count();
    }

}
