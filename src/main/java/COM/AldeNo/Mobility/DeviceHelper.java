/*
 * Static helpers behind mobile device detection and site-plan selection, all working through ICS
 * SQL queries and streamed text. Device group rows that are active, not voided, category 'm' and
 * listed in AssetPublication become either CSDeviceGroup objects with FilterHelper filters, or XML
 * built by DeviceGroupsEditor and streamed back. Other helpers get a device suffix from the
 * DeviceService found through ServiceLocator, build request URLs, and trace site name to site id
 * to site plan ids to the plan tied to a device group suffix. When no plan matches, the plan named
 * "Default" is used. Two static fields, the Desktop group priority and the fallback device, are
 * filled lazily on first use and kept after that.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.CSDeviceGroup;
import COM.AldeNo.Mobility.Device.CSDeviceResolver;
import COM.AldeNo.Mobility.Device.DeviceGroupsEditor;
import COM.AldeNo.Mobility.Device.SitesDevice;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.mobility.ServiceLocator;
import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceGroup;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceHelper {
	/**
	 * Table names
	 */
	public static final String DEVICE_GROUP_TABLENAME = "DeviceGroup";
	/**
	 * Table names used to build the user agent, site id, site plan membership and site plan
	 * queries below.
	 */
	private static final String DEVICE_TABLENAME = "Device";
	private static final String PUBLICATION_TABLENAME = "Publication";
	private static final String ASSETPUBLICATION_TABLENAME = "AssetPublication";
	private static final String SITEPLAN_TABLENAME = "SitePlan";

	/**
	 * Field names
	 */
	public static final String NAME_FLD = "name";
	public static final String ID_FLD = "id";
	public static final String ACTIVE_FLD = "active";
	public static final String SUFFIX_FLD = "devicegroupsuffix";
	public static final String DEVICENAME_FLD = "devicenamelist"; 
	public static final String USERAGENT_FLD = "useragent";
	public static final String CAPABILTIES_FLD = "capabilities";
	public static final String SCREENDIMENSIONS_FLD = "screendimensions";
	public static final String CUSTOMFILTERS_FLD = "customfilters";
	public static final String PRIORITY_FLD = "priority";
	public static final String DOMAINNAME_FLD = "priority";

	/**
	 * The SitePlan column holding a semicolon-separated list of device group ids; getSitePlanID
	 * splits it on ";" and compares each entry with DeviceGroup ids.
	 */
	public static final String SITEPLAN_DEVICEGROUPS_FLD = "devicegroups";
	/**
	 * Together with DEFAULT_DEVICEGROUP_NAME this id marks the fallback device built by
	 * getDefaultDevice and recognised by isDefaultDevice.
	 */
	public static final String UNKNOWN_DEVICE = "Unknown device";
	/**
	 * Priority of the Desktop group as a string, null until getDefaultdeviceGroupPriority finds a
	 * row; once set it is returned without querying again.
	 */
	private static String DEFAULT_DEVICEGROUP_PRIORITY = null;
	/**
	 * Fallback device built on the first getDefaultDevice call and returned as is on later calls;
	 * volatile so a device stored by one thread is visible to others.
	 */
	private static volatile SitesDevice defaultDevice = null;
	public static final String DEFAULT_DEVICEGROUP_NAME = "Desktop";
	public static final String DEFAULT_SITEPLAN_NAME = "Default";
	/**
	 * Request variable read by isPreviewOrInsite, compared case-insensitively with PREVIEW and
	 * INSITE.
	 */
	public static final String RENDERMODE = "rendermode";
	public static final String PREVIEW = "preview";
	public static final String INSITE = "insite";
	
	public static final String USER_AGENT_PARAM = "useragent";
	public static final String DEVICE_ID_PARAM = "deviceid";
	
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	
	protected static final String SystemInfo = "SystemInfo";

	/**
	 * Looks in SystemInfo for a row whose tblname is DeviceGroup, which is taken as proof that the
	 * device group table exists.
	 */
	protected static final String tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + DEVICE_GROUP_TABLENAME + "'";

	/**
	 * True only when the query returns at least one row; a null result counts as the table being
	 * absent.
	 */
	public static boolean isDeviceGroupExist(ICS ics) {
		boolean ret = false;
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}

	
	/**
	 * Builds one CSDeviceGroup per joined row, in the order the query returns them, and returns an
	 * empty list when the table is absent or nothing matches.
	 */
	public static List<DeviceGroup> getDeviceGroupList(ICS ics) {
		List<DeviceGroup> list = new ArrayList<DeviceGroup>();
		// Returns before querying DeviceGroup, so a site without that table gets an empty list
		// instead of an SQL error.
		if(!isDeviceGroupExist(ics)){
			return list;
		}
		// The join with AssetPublication yields one row, and so one list entry, per matching
		// AssetPublication row; ordering by priority then name keeps the list in priority order.
		String selectSQL = "select dg.name,devicegroupsuffix,dg.useragent,dg.screendimensions,dg.capabilities,dg.customfilters,dg.devicenamelist,dg.priority from DeviceGroup dg,AssetPublication ap where dg.active='Y' and dg.status!='VO' and dg.category='m' and dg.id=ap.assetid order by priority, dg.name";
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList(DEVICE_GROUP_TABLENAME));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			try {
				// IList rows are 1-based, so the cursor is placed on row 1 before the loop and
				// moved on after each row.
				int nomRows = result.numRows();
				int count = 1;
				result.moveTo(count);
				String name = null;
				String suffix = null;
				String devicenamelist = null;
				String useragent = null;
				String capabilities = null;
				String screendimensions = null;
				String customfilters = null;
				String priority = null;
				while (count <= nomRows) {
					name = result.getValue("name");
					suffix = result.getValue("devicegroupsuffix");
					devicenamelist = result.getValue("devicenamelist");
					useragent = result.getValue("useragent");
					capabilities = result.getValue("capabilities");
					screendimensions = result.getValue("screendimensions");
					customfilters = result.getValue("customfilters");
					priority = result.getValue("priority");
					
					// convert to device group filters.
					DeviceGroupFilter capFilter = FilterHelper.getDefaultFiltersFromCapabilities(capabilities);
					DeviceGroupFilter userAgentFilter = FilterHelper.getDefaultFiltersFromUseragent(useragent);
					DeviceGroupFilter devicenamelistFilter = FilterHelper.getDefaultFiltersFromDeviceNameList(devicenamelist);
					DeviceGroupFilter screendimensionsFilter = FilterHelper.getDefaultFiltersFromScreendimensions(screendimensions);
					List<DeviceGroupFilter> customfiltersFilter = FilterHelper.getCustomfilters(customfilters);
					// Default filters are added in a fixed order (user agent, capabilities, screen
					// dimensions) and nulls are skipped; the device name filter is set on its own,
					// and custom filters go to a separate list.
					List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();

					if(userAgentFilter!=null){
						defaultFilters.add(userAgentFilter);
					}
					
					if(capFilter!=null){
						defaultFilters.add(capFilter);
					}
					if(screendimensionsFilter!=null){
						defaultFilters.add(screendimensionsFilter);
					}
					
					CSDeviceGroup deviceGroup = new CSDeviceGroup(name, suffix);
					deviceGroup.getDefaultFilters().addAll(defaultFilters);

					if(customfiltersFilter!=null){
						deviceGroup.getCustomFilters().addAll(customfiltersFilter);
					}

					// Set even when FilterHelper returned null for an empty device name list.
					deviceGroup.setDeviceNameFilter(devicenamelistFilter);
					
					// The priority is set only for a non-blank numeric value; a parse failure is
					// logged and the group keeps whatever priority CSDeviceGroup starts with.
					if(ftUtil.goodString(priority)){
						try{
						deviceGroup.setPriorty(Integer.parseInt(priority));
						}catch(Exception e){
							log.error("Error parsing the pariority "+priority,e);

						}
					}

					list.add(deviceGroup);
					count++;
					result.moveTo(count);
				}
			} catch (Exception e) {
				// Any failure inside the loop ends it; groups already built are still returned and
				// later rows are dropped.
				log.error("  Error loading the device groups ",e);
			}

			
		}
		return list;

	}

	/**
	 * Returns null when the service finds no device or the device has no group; otherwise returns
	 * the suffix of its group.
	 */
	public static String getDeviceSuffix(ICS ics, String userAgent) {
		String ret = null;
		DeviceService deviceService = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
		Device device = deviceService.getDevice(userAgent, ics);
		if (null != device) {
			CSDeviceGroup grp = (CSDeviceGroup) device.getDeviceGroup();
			if (grp != null) ret = grp.getSuffix(); 
		}
		return ret;
	}

	public static void getDeviceUrl(ICS ics, String userAgent) {
		String ret = getDeviceSuffix(ics, userAgent);
		// Records the DEVICE_DETECTION item with the cache manager for the current request before
		// output is streamed.
		CacheManager.RecordItem(ics, "DEVICE_DETECTION");

		// A missing suffix streams "suffix=" with an empty value, so the caller always gets the
		// key.
		ics.StreamText("suffix=" + ((ret == null) ? "" : ret));
	}

	public static String getRedirectUrl(ICS ics, String url, String suffix) {
		CSDeviceResolver resolver = new CSDeviceResolver();
		// Delegates URL building to a new CSDeviceResolver for each call.
		return resolver.getDeviceUrl(url, ics, suffix, true);
	}

	public static void streamRedirectUrl(ICS ics, String url, String suffix) {
		String ret = getRedirectUrl(ics, url, suffix);
		// Same cache recording as getDeviceUrl, then the resolved URL is streamed as plain text.
		CacheManager.RecordItem(ics, "DEVICE_DETECTION");
		ics.StreamText(ret);
	}
	
	
	  /**
	   * check if the catalog entry for the given pagename exists and is registered.
	   * @param ics
	   * @param pagename
	   * @return
	   */
	  public static boolean isCatalogExist(ICS ics,String pagename)  {
		  try{
		  	PageData data = null;
		  	// The registration flag is returned only when PageData exists; a null ics, an unknown
		  	// pagename or any exception gives false.
		  	if(ics!=null && (data=ics.getPageData(pagename))!=null){
		  		return data.isRegistered();
		  	}else{
		  		return false;
		  	}
		  }catch(Exception exp){
			  log.error("Error retrieving the PageData for pagename "+pagename,exp);
			  return false;			  
		  }
	  }

	/**
	 * Uses the same row filter as getDeviceGroupList but without the SystemInfo check or any
	 * ordering, and returns XML rather than objects.
	 */
	public static String getDeviceGroupListAsXML(ICS ics) throws NoSuchFieldException {
		String list = null;
		DeviceGroupsEditor editor = new DeviceGroupsEditor(null);

		Map<String, String> nameMaps = new HashMap<String, String>();
		Map<String, String> fieldsMaps = new HashMap<String, String>();
		final String selectSQL = "select dg.name,devicegroupsuffix,dg.useragent,dg.screendimensions,dg.capabilities,dg.customfilters,dg.devicenamelist,dg.priority from DeviceGroup dg,AssetPublication ap where dg.active='Y' and dg.status!='VO' and dg.category='m' and dg.id=ap.assetid";
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList(DEVICE_GROUP_TABLENAME));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			try {
				int nomRows = result.numRows();
				int count = 1;
				result.moveTo(count);
				String name = null;
				String suffix = null;
				String devicenamelist = null;
				String useragent = null;
				String capabilities = null;
				String screendimensions = null;
				String customfilters = null;
				String priority = null;
				String deviceGroupName = null;
				while (count <= nomRows) {
					name = result.getValue("name");
					suffix = result.getValue("devicegroupsuffix");
					devicenamelist = result.getValue("devicenamelist");
					useragent = result.getValue("useragent");
					capabilities = result.getValue("capabilities");
					screendimensions = result.getValue("screendimensions");
					customfilters = result.getValue("customfilters");
					priority = result.getValue("priority");

					// The first row seen for a name wins and later rows with that name are
					// ignored. Fields are stored under keys such as "Tablet_useragent" or
					// "Tablet_priority".
					if ((deviceGroupName = nameMaps.get(name)) == null) {
						nameMaps.put(name, name);
						fieldsMaps.put(name + "_" + USERAGENT_FLD, useragent);
						fieldsMaps.put(name + "_" + SUFFIX_FLD, suffix);
						fieldsMaps.put(name + "_" + DEVICENAME_FLD, devicenamelist);
						fieldsMaps.put(name + "_" + CAPABILTIES_FLD, capabilities);
						fieldsMaps.put(name + "_" + PRIORITY_FLD, priority);
						fieldsMaps.put(name + "_" + CUSTOMFILTERS_FLD, customfilters);
						fieldsMaps.put(name + "_" + SCREENDIMENSIONS_FLD, screendimensions);

					}
					count++;
					result.moveTo(count);
				}

				// HashMap values have no defined order, so groups reach the editor in no
				// particular order.
				Collection<String> devicegroupNames = nameMaps.values();
				if(devicegroupNames!=null){
					Iterator<String> iterator = devicegroupNames.iterator();
					while(iterator.hasNext()){
						name = iterator.next();
						suffix = fieldsMaps.get(name + "_" + SUFFIX_FLD);
						devicenamelist = fieldsMaps.get(name + "_" + DEVICENAME_FLD);
						useragent = fieldsMaps.get(name + "_" + USERAGENT_FLD);
						capabilities = fieldsMaps.get(name + "_" + CAPABILTIES_FLD);
						screendimensions = fieldsMaps.get(name + "_" + SCREENDIMENSIONS_FLD);
						customfilters = fieldsMaps.get(name + "_" + CUSTOMFILTERS_FLD);
						priority = fieldsMaps.get(name + "_" + PRIORITY_FLD);						
						editor.addDeviceGroup(name, suffix, null, priority, devicenamelist, useragent, capabilities, screendimensions, customfilters);
					}

				}

			} catch (NoSuchFieldException e) {
				// A missing column is rethrown to the caller as a new NoSuchFieldException.
				throw new NoSuchFieldException();
			}

		}
		// With no rows, this is the editor's output with no groups added.
		return editor.toString();

	}

	
	/**
	 * Streams an XML list of SiteCatalog pagenames whose root element belongs to a Template asset
	 * found in AssetPublication, one pagename element per row.
	 */
	public static void getSiteCatalogAsXML(ICS ics) throws NoSuchFieldException {
		StringBuilder str =  new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
		str.append("<").append("sitecatalg").append(">");
		String selectSQL = "select pagename from SiteCatalog where rootelement in (select t.rootelement from Template t,AssetPublication ap where t.id=ap.assetid)";
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList("SiteCatalog"));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			try {
				int nomRows = result.numRows();
				int count = 1;
				String pagename = null;
				result.moveTo(count);
				while (count <= nomRows) {
					pagename = result.getValue("pagename");
					str.append("<").append("pagename").append(">").append(pagename).append("</").append("pagename").append(">");
					count++;
					result.moveTo(count);
				}
			} catch (NoSuchFieldException e) {
				throw new NoSuchFieldException();
			}
		}
		// The root element is closed even when the query returned nothing, so the result is always
		// a complete document.
		str.append("</").append("sitecatalg").append(">");
		ics.StreamText(str.toString().trim());
	}

	public static void getDeviceGroupsAssets(ICS ics) throws JAXBException {
		try {
			// Any failure while building the XML is logged and nothing is streamed.
			ics.StreamText(getDeviceGroupListAsXML(ics).trim());
		} catch (Exception ex) {
			log.error("  Error streaming the devicegroup ",ex);

			
		}
	}

	/**
	 * will generate the request url.
	 * @param protocol
	 * @param hostname
	 * @param port
	 * @param pathInfoAndqueryString
	 * @return
	 */
	public static String getRequestUrl(String protocol,String hostname,String port,String pathInfoAndqueryString) {
		StringBuilder sb = new StringBuilder();

		if ("80".equalsIgnoreCase(port) || "443".equalsIgnoreCase(port)) {
			sb.append(protocol + "://").append(hostname).append(pathInfoAndqueryString);
		} else {
			sb.append(protocol + "://").append(hostname).
			append(":").
			append(port).
			append(pathInfoAndqueryString);
		}

		return sb.toString();
	}

	/**
	 * will generate the request url.
	 * @param protocol
	 * @param hostname
	 * @param port
	 * @param pathinfo
	 * @param queryString
	 * @return
	 */
	public static String getRequestUrl(String protocol,String hostname,String port,String pathinfo,String queryString) {
		StringBuilder sb = new StringBuilder();

		if ("80".equalsIgnoreCase(port) || "443".equalsIgnoreCase(port)) {
			sb.append(protocol + "://").append(hostname).append(pathinfo).append("?").append(queryString!=null?queryString:"");
		} else {
			sb.append(protocol + "://").append(hostname).
			append(":").
			append(port).
			append(pathinfo).
			append("?").append(queryString!=null?queryString:"");
		}

		return sb.toString();
	}

	
	/**
	 * A user agent counts as internal when it contains "Apache-HttpClient" or "Java/"; a null
	 * agent gives false.
	 */
	public static boolean isInternalRequest(String userAgent) {
		boolean internalRequest = false;
		System.out.println(" userAgent "+userAgent);
		if(userAgent==null) return internalRequest;
		
		if (userAgent.indexOf("Apache-HttpClient") >= 0) {
			internalRequest = true;
		} else if (userAgent.indexOf("Java/") >= 0) {
			internalRequest=true;
		}
		return internalRequest;
	}

	public static boolean isPreviewOrInsite(ICS ics) {
		// False for a null ics; otherwise true when rendermode equals preview or insite, ignoring
		// case.
		return (ics!=null) && (PREVIEW.equalsIgnoreCase(ics.GetVar(RENDERMODE)) || INSITE.equalsIgnoreCase(ics.GetVar(RENDERMODE))) ;
	}

	/**
	 * Returns the user agent only when exactly one Device row has this id; no id, no row or
	 * several rows give null.
	 */
	public static String getDevicUserAgent(ICS ics, String _id) {
		String userAgent = null;
		if(ics == null) return userAgent;
		if(Utilities.goodString(_id)){
			// Single quotes in the id are doubled, so O'x is matched as the SQL literal 'O''x'.
			String sql = "Select " + USERAGENT_FLD + " from " + DEVICE_TABLENAME + " where " + ID_FLD + " = '" + _id.replace("'", "''") + "'";
			IList uaList = ics.SQL(DEVICE_TABLENAME, sql, "uaList", -1, true, true, new StringBuffer());
			if(null != uaList && uaList.hasData()){
				int numRows = uaList.numRows();
				if(numRows == 1){
					uaList.moveTo(1);
					try {
						userAgent = uaList.getValue(USERAGENT_FLD);
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
		return userAgent;
	}

	/**
	 * Matches only the shape getDefaultDevice builds: id "Unknown device" with a group named
	 * Desktop, both compared ignoring case.
	 */
	public static boolean isDefaultDevice(Device device){
		return (device==null?false:(UNKNOWN_DEVICE.equalsIgnoreCase(device.getId()) 
				&& device.getDeviceGroup()!=null 
				&& DEFAULT_DEVICEGROUP_NAME.equalsIgnoreCase(device.getDeviceGroup().getName())));
	}
	
	/**
	 * Returns the cached value when set. Otherwise it queries the non-voided Desktop row, opening
	 * its own ICS through Factory when none is given; if that fails it returns null. An empty
	 * result leaves the cache null, so the next call queries again.
	 */
	public static String getDefaultdeviceGroupPriority(ICS ics){
		if(DEFAULT_DEVICEGROUP_PRIORITY!=null){
			return DEFAULT_DEVICEGROUP_PRIORITY;
		}

		if(ics == null){
			try {
				ics = Factory.newCS();
			} catch (Exception e) {
				return null;
			}
		}
		String sql = "Select "+PRIORITY_FLD+" from "+DEVICE_GROUP_TABLENAME+" where "+NAME_FLD+" = '"+DEFAULT_DEVICEGROUP_NAME+"' and status != 'VO'";
		IList idList = ics.SQL(DEVICE_GROUP_TABLENAME, sql, "idList", -1, true, true, new StringBuffer());
		if(null != idList && idList.hasData()){
			// moveTo returns false past the last row and ends the loop; when several rows match,
			// the last row's priority is kept.
			for(int i = 1; idList.moveTo(i++);){
				try {
					DEFAULT_DEVICEGROUP_PRIORITY = idList.getValue(PRIORITY_FLD);
				} catch (NoSuchFieldException e) {
				}
			}
		}
		return DEFAULT_DEVICEGROUP_PRIORITY;
	}
	
	/**
	 * Builds the fallback device once: id "Unknown device", user agent "genericUA", an empty map,
	 * and a Desktop group with an empty suffix.
	 */
	public static Device getDefaultDevice(ICS ics){
		if(defaultDevice!=null){
			return defaultDevice;
		}
		String genericUA = "genericUA";
		SitesDevice device = new SitesDevice(UNKNOWN_DEVICE, genericUA, new HashMap());
		CSDeviceGroup defaultDeviceGroup = new CSDeviceGroup(DEFAULT_DEVICEGROUP_NAME,"");
		// Loads the Desktop priority first when not yet cached; failures while creating an ICS are
		// swallowed, and the group then keeps its starting priority.
		if(DEFAULT_DEVICEGROUP_PRIORITY==null){
			if(ics == null){
				try {
					ics = Factory.newCS();
					getDefaultdeviceGroupPriority(ics);
				} catch (Exception e) {
				}
			}else{
				getDefaultdeviceGroupPriority(ics);
			}
		}
		// A non-numeric stored priority is logged and left unset, but the device is still built
		// and cached.
		if(DEFAULT_DEVICEGROUP_PRIORITY!=null){
			try{
			defaultDeviceGroup.setPriorty(Integer.parseInt(DEFAULT_DEVICEGROUP_PRIORITY));
			}catch(NumberFormatException e){
				log.error("Error parsing the pariority "+DEFAULT_DEVICEGROUP_PRIORITY,e);
			}
		}
		device.setDeviceGroup(defaultDeviceGroup);
		defaultDevice = device;
		return defaultDevice;
	}
	
	/**
	 * Returns null for a null ics or blank siteID. A blank suffix, no matching group, a site with
	 * no plans, or no plan linked to the group all fall back to the site's plan named Default.
	 */
	public static String getSitePlanID(ICS ics, String siteID, String deviceGroupSuffix) {
		if (ics == null || !Utilities.goodString(siteID)) {
			return null;
		}
		
		if(!Utilities.goodString(deviceGroupSuffix)) {
			 return  _getDefaultSitePlanID(ics, siteID);
		}
		
		// Collects the ids of every non-voided device group with this suffix; a plan matches when
		// it lists any one of them.
		String dgsql = "Select "+ID_FLD+" from "+DEVICE_GROUP_TABLENAME+" where "+SUFFIX_FLD+" = '"+deviceGroupSuffix.replace("'", "''")+"' and status != 'VO'";
		IList dgList = ics.SQL(DEVICE_GROUP_TABLENAME, dgsql, "dgList", -1, true, true, new StringBuffer());
		List<String> deviceGroupList = null;
		if(dgList == null || !dgList.hasData()){
			return  _getDefaultSitePlanID(ics, siteID); 
		}
		int numOfRows = dgList.numRows();
		int j = 1;
		deviceGroupList = new ArrayList<String>();
		while(j<=numOfRows){
			dgList.moveTo(j++);
			try {
				deviceGroupList.add(dgList.getValue(ID_FLD));
			} catch (NoSuchFieldException e) {
			}
		}
		
		
		String sitePlansInCurrentSite = getSitePlanIDsForSite(ics, siteID);
		if(!Utilities.goodString(sitePlansInCurrentSite) ||  deviceGroupList == null || deviceGroupList.size() <= 0) {
			return  _getDefaultSitePlanID(ics, siteID);
		}
		
		// The site's plan ids go straight into the IN clause as a comma-separated list, such as
		// "11,12".
		String spsql = "Select "+ID_FLD+","+SITEPLAN_DEVICEGROUPS_FLD+" from "+SITEPLAN_TABLENAME+" where status != 'VO' and id in("+sitePlansInCurrentSite+")";
		IList spList = ics.SQL(SITEPLAN_TABLENAME, spsql, "spList", -1, true, true, new StringBuffer());
		if(spList == null || !spList.hasData()){
			return  _getDefaultSitePlanID(ics, siteID);
		}
		int rows = spList.numRows();
		int j1 = 1;
		// The first plan in row order whose list shares an id wins. Example: group ids ["101"] and
		// a plan devicegroups value of "100;101" return that plan's id.
		while(j1<=rows){
			spList.moveTo(j1++);
			try {
				if(Utilities.goodString(spList.getValue(SITEPLAN_DEVICEGROUPS_FLD))
						&& _contains(spList.getValue(SITEPLAN_DEVICEGROUPS_FLD).split(";"), deviceGroupList)){
					return spList.getValue(ID_FLD);
				}
			} catch (NoSuchFieldException e) {
			}
		}
		return  _getDefaultSitePlanID(ics, siteID);
	}
	
	/**
	 * True at the first array entry found in the list; a null array gives false.
	 */
	private static boolean _contains(String[] arr, List list){
		if(arr!=null){
			for(String s : arr){
				if(list.contains(s)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getSiteID(ICS ics, String siteName) {
		String siteID = null;
		// A null siteName becomes the text null inside the quotes, so it looks up a site literally
		// named null; exactly one matching row is needed for an id to come back.
		String sql = "Select "+ID_FLD+" from "+PUBLICATION_TABLENAME+" where "+NAME_FLD+" = '"+(siteName == null ? null : siteName.replace("'", "''"))+"'";
		IList uaList = ics.SQL(PUBLICATION_TABLENAME, sql, "uaList", -1, true, true, new StringBuffer());
		if(null != uaList && uaList.hasData()){
			int rows = uaList.numRows();
			if(rows == 1){
				uaList.moveTo(1);
				try {
					siteID = uaList.getValue(ID_FLD);
				} catch (NoSuchFieldException e) {
				}
			}
		}
		return siteID;
	}
	
	/**
	 * Returns the id of the site's plan named Default, ignoring case, or null when the site has no
	 * plans or none has that name.
	 */
	private static String _getDefaultSitePlanID(ICS ics, String siteID) {
		if (ics == null || siteID == null) {
			return null;
		}
		String sitePlansInCurrentSite = getSitePlanIDsForSite(ics, siteID);
		if(sitePlansInCurrentSite != null && sitePlansInCurrentSite.length() > 0) {
			String spsql = "select "+NAME_FLD+","+ID_FLD+" from "+SITEPLAN_TABLENAME+" where id in("+sitePlansInCurrentSite+")";
			IList splist = ics.SQL(SITEPLAN_TABLENAME, spsql, "splist", -1, true, true, new StringBuffer());
			if(splist != null && splist.hasData()){
				int numOfRows = splist.numRows();
				int j = 1;
				while(j<=numOfRows){
					splist.moveTo(j++);
					try {
						if(DEFAULT_SITEPLAN_NAME.equalsIgnoreCase(splist.getValue(NAME_FLD))) {
							return splist.getValue(ID_FLD);
						}
					} catch (NoSuchFieldException e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Callers must pass a non-null siteID, since toString dereferences it. Builds a
	 * comma-separated list of the SitePlan asset ids published to the site, or null when no rows
	 * match.
	 */
	public static String getSitePlanIDsForSite(ICS ics, String siteID) {
		String sql = "select assetid from "+ASSETPUBLICATION_TABLENAME+" where assettype='"+SITEPLAN_TABLENAME+"' and pubid='"+siteID.toString().replace("'", "''")+"'";
		IList list = ics.SQL(ASSETPUBLICATION_TABLENAME, sql, "list", -1, true, true, new StringBuffer());
		StringBuffer sitePlansInCurrentSite = null;
		if(list != null && list.hasData()) {
			sitePlansInCurrentSite = new StringBuffer();
			int rows = list.numRows();
			int i = 1;
			while(i<=rows) {
				list.moveTo(i++);
				try {
					sitePlansInCurrentSite.append(list.getValue("assetid")).append(",");
				} catch (NoSuchFieldException e) {
				
				}
			}
			// Drops the trailing comma, turning "11,12," into "11,12"; if every read failed the
			// buffer stays empty and "" is returned, which callers treat as having no plans.
			if(sitePlansInCurrentSite.length()>0) {
				int lastCommaIndex = sitePlansInCurrentSite.lastIndexOf(",");
				sitePlansInCurrentSite.replace(lastCommaIndex, lastCommaIndex + 1, "");
			}
			
			return sitePlansInCurrentSite.toString();
		}
		return (sitePlansInCurrentSite==null?null:sitePlansInCurrentSite.toString());
	}
}
