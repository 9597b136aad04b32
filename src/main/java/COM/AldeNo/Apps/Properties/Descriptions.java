package COM.AldeNo.Apps.Properties;

import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.properties.Description;
import com.fatwire.cs.core.properties.DescriptionList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the base class for the actual property-description classes that will map a .properties file name to a set of descriptions. 
 * Here, for example, 'jtable' might have a mapped value of a description explaining the use of the jtable.property file.
 * <p>
 * An 'EMPTY' descriptions object is returned when no matching description class is found.
 */
public class Descriptions
{
	/**
	 * Prefixes are tried in this order and the first loadable class wins; the empty prefix tries
	 * the bare name last.
	 */
	private static final String[] m_asPackage = {  
		"com.fatwire.apps.properties.",
		"com.divine.apps.properties.",
		"com.openmarket.apps.properties.",
		"COM.AldeNo.Apps.Properties.",
		""
	};

	private static final String PROPEDITOR_DESCRIPTIONS = "propeditor-descriptions.properties";

	/**
	 * Fallback when no class matches; it registers no descriptions.
	 */
	private static class Empty extends Descriptions {}

   /**
    * Shared by all instances. Every getDescriptions, getDescriptionsForDB and getEmpty call clears
    * both, so only the latest file's descriptions remain. The TreeSet keeps properties() sorted.
    */
   private static Set m_list = new TreeSet();
   private static final Map<String,Description> m_map = new HashMap<String,Description>();
	public static final String user = "User Defined";
	public boolean EnableFlushServer(){return true;}
	public boolean m_bDBChanged=false;
	private static final String nomsg="No information supplied.";
	public static final Descriptions getEmpty(){m_list.clear();m_map.clear();return new Empty();}
	protected void initTheVector(){}
	public void initTheVector(String type, boolean bChanged) {};
	protected void initDBVector(){}
	public void setOracleDefaults(boolean bWipePropsFirst){};
	public void setMSSqlDefaults(boolean bWipePropsFirst) {};
	public void setSybaseDefaults(boolean bWipePropsFirst){};
	public void setDB2Defaults(boolean bWipePropsFirst) {};
	public void setSqlAnywhereDefaults(boolean bWipePropsFirst) {};
	public static final int getNumProps(){return m_map.size();}
	
	/**Lower-cases the filename, and if bStrip = true also strips the extension,
	* then returns the file part of the resulting spec.
	*@param fname - File name or path of the properties file
	*@param bStrip - if bStrip is true the extension is removed from fname before taking the file part.
	*@return - the file part of fname
	*/
	public static final String getPropertyFile(String fname,boolean bStrip)
	{
		  // Lower-cased first, because class lookup uses this name.
		  fname=fname.toLowerCase();
		  if(bStrip)fname=ftUtil.nameMinusExtension(fname);
		  return ftUtil.fileFromSpec(fname);
	}
	
	/**Takes the filename in fname and call the method getPropertyFile(fname,true)
	 * finds the class that represents the file in question and returns
	 * an instance of the associated class description file.
	 */
	public static final Descriptions getDescriptions(String fname)
	{
		Descriptions result=null;

		m_list.clear();
		m_map.clear();
		String propFileName = getPropertyFile(fname,true);
		
		try
		{			
			int length = m_asPackage.length;
			
			// swap the "-" in the filename with an underscore so they can be assigned
			// to classes.
			 String 
			 	fname2 = propFileName.replace('-','_');
			for (int i = 0;i < length && result == null; i++)
			{
				try
				{	
					Class c = Class.forName(m_asPackage[i] + fname2);
					// ClassNotFoundException moves on to the next prefix; any other Exception or
					// Error ends the search and falls through to Empty.
					result = (Descriptions) c.newInstance();
				}
				catch (ClassNotFoundException e1)
				{
					// do nothing
				}
			}	
		}
		catch (Exception e)
		{
		}
		catch (Error error)
		{
		}
		
		if (result == null)
		{
			result = new Descriptions.Empty();
		}
		else	
		{
			// Only a found class gets initTheVector; Empty never does.
			result.initTheVector();
		}
				
		Properties propDescriptionLists;				
		// A classpath resource takes precedence; the directory of fname is consulted only when the
		// resource is absent.
		if ( (propDescriptionLists = ftUtil.getResourceAsProperties(PROPEDITOR_DESCRIPTIONS)) != null) {
			log().trace("Loading property description classes from " + PROPEDITOR_DESCRIPTIONS);
			populateDescForFile(propFileName, propDescriptionLists);
		} 
		else {   // try finding the file in the directory of fname
			String propDescFile = ftUtil.pathFromSpec(fname)+File.separator+PROPEDITOR_DESCRIPTIONS;
			FileInputStream fis = null;
			try {				
					fis = new FileInputStream(new File(propDescFile)); 
					if (fis != null) {
						propDescriptionLists = new Properties();
						propDescriptionLists.load(fis);
						populateDescForFile(propFileName, propDescriptionLists);
					}
			}
			catch (FileNotFoundException fe) {
				//Ignore as the file may not be present
			}
			catch (IOException ioe) {
				log().error("Unable to find " + PROPEDITOR_DESCRIPTIONS + " file in current directory" + ioe.getMessage());
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					}
					catch (IOException ce) {
					}
				}
			}
		} 		
		
		return result;
	}
	
	private static void populateDescForFile(String propFileName, Properties propDescriptionLists) {		
		Enumeration propNames = propDescriptionLists.propertyNames();
		while (propNames.hasMoreElements()) {
			String descriptionListClassName = propNames.nextElement().toString();
			String propertyFile = propDescriptionLists.getProperty(descriptionListClassName);
			log().trace("Found property description class " + descriptionListClassName + " for file " + propertyFile);
			try {
				if (propFileName.equalsIgnoreCase(getPropertyFile(propertyFile,true))) {
					DescriptionList dl = (DescriptionList)Class.forName(descriptionListClassName).newInstance();
					// A name mismatch is only logged; its descriptions are still added.
					if (!propFileName.equalsIgnoreCase(getPropertyFile(dl.name(),true))) {
						log().error("Property file configuration error: " + descriptionListClassName + " does not provide descriptions for " + propertyFile + " but in fact provides descriptions for " + dl.name() + ".  Check configuration.");
					}
					Iterator it = dl.iterator();
					while (it.hasNext()) {						
						Description pd = (Description)it.next();
						addit(pd.name(), pd.description(), pd.defaultValue(), pd.category());
					}
				}
			}
			catch (ClassNotFoundException cnf) {
				log().error("ClassNotFoundException registering property descriptions: " + cnf.toString() + ".  Check the configuration file for an invalid class name.");
			}
			catch (InstantiationException i) {
				log().error("InstantiationException registering property descriptions: " + i.toString());
			}
			catch (IllegalAccessException ia) {
				log().error("IllegalAccessException registering property descriptions: " + ia.toString());
			}
		}
	}
	
	private static Log log() {
		return LogFactory.getLog("com.fatwire.logging.cs");
	}
	
	/**
	 * Searches only this package and calls initDBVector. Unlike getDescriptions, it returns null
	 * on failure.
	 */
	public static final Descriptions getDescriptionsForDB(String fname)
	{
		String t = getPropertyFile(fname,true);
		// swap the "-" in the filename with an underscore
		t=t.replace('-','_');
		m_list.clear();
		m_map.clear();
		try
		{
			Class c = Class.forName("COM.AldeNo.Apps.Properties."+t);
			Descriptions d = (Descriptions) c.newInstance();
			d.initDBVector();
			return d;
		}
		catch (Exception e){}
		catch (Error er){}
		return null;
	}

   public static final Iterator properties(){return m_list.iterator();}
   
	public static final String findcategory(String s)
	{
		// Unknown names get nomsg, as in finddesc and finddef, so callers cannot tell a missing
		// entry from that text.
		String result=nomsg;
		Description ds;
		if((ds=m_map.get(s))!=null)
				result=ds.category();
		return result;
	}

	public static final String finddesc(String s)
	{
		String result=nomsg;
		Description ds;
		if((ds=m_map.get(s))!=null)
				result=ds.description();
		return result;
	}
	
	public static final String finddef(String s)
	{
		String result=nomsg;
		Description ds;
		if((ds=m_map.get(s))!=null)
			result=ds.defaultValue();
		return result;
	}
	
	public String[] passwords(){return null;}
	
	public String decrypt(String sInput)
	{
		return ( ftCrypto.decrypt( sInput ) );
	}

	public String encrypt(String sInput)
	{
		return ( ftCrypto.encrypt( sInput ) );
	}
	
	protected final static void addit(String property, String description, String value, String category)
	{
		// The name enters the sorted list once, while a later call replaces its description.
		if(!m_map.containsKey(property))m_list.add(property);
		m_map.put(property,new Description(property,description,value,category));
	}
		
	protected final static void setDefault(String property,String value)
	{
		Description ds;
		// Unknown properties are ignored; the existing description and category are kept.
		if((ds=m_map.get(property))!=null)m_map.put(property,new Description(property,ds.description(),value,ds.category()));
	}
}
