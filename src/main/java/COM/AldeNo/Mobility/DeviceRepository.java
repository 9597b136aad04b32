package COM.AldeNo.Mobility;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftErrors;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.mobility.ServiceLocator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages the DeviceRepository object.
 *
 */
public class DeviceRepository extends ftDBTable {
	
	/**
	 * Instantiates a new device repository.
	 *
	 * @param ics the ics
	 */
	public DeviceRepository(ICS ics)
	{
		// The ICS must be a CS, because its manager is passed on as the ftAppLogic of the main
		// constructor.
		this(((CS)ics).getManager());
	}
	public String getKey() {
		return "id";
	}

	/** The ics. */
	protected ICS ics;
	
	/** The Constant storageTable. */
	public static final String storageTable = "DeviceRepository";
	
	/** The Constant name. */
	static final protected String name = "DefaultWURFL";
	
	/** The lookup sql. */
	protected String lookupSQL;
	
	/** The table exist sql. */
	protected String tableExistSQL;
	
	/** The Constant _NAME_FLD: a repository is named by its type (DeviceRepositoryType.getName()), kept in the type column. */
	protected static final String _NAME_FLD = "type";
	
	/** The Constant URLREPOSITORY. */
	private static final String URLREPOSITORY = "urlrepository";
	
	/** The Constant TRUE. */
	private static final String TRUE = "T";
	
	/** The Constant FALSE. */
	private static final String FALSE = "F";

	
	/** The Constant SystemInfo. */
	protected static final String SystemInfo = "SystemInfo";
	
	/** The storage dir. */
	private final String storageDir;


	/** The Constant _TYPE_FLD. */
	protected static final String _TYPE_FLD = "type";
	
	/** The Constant _ACTIVE_FLD. */
	protected static final String _ACTIVE_FLD = "active";

	/** Log for CS-Device logging */
	static Log log = LogFactory.getLog("com.fatwire.logging.cs.device");

	/**
	 * Instantiates a new device repository.
	 *
	 * @param app the app
	 */
	public DeviceRepository(ftAppLogic app) {
		// The super call must come first; ics is then taken from app before any table work.
		super(app, storageTable);
		this.ics = app.getICS();
		if (app.getCatEngine() == null)
			app.getSysTable(storageTable);
		// The table's files live in a DeviceRepository directory under the xcelerate.defaultbase
		// path from aldeno_xcel.ini. buildRepositoryObjects resolves folders under the same
		// directory.
		String filepath = ics.GetProperty("xcelerate.defaultbase","aldeno_xcel.ini",true);
		storageDir = Utilities.fileName(filepath, storageTable);
		tableExistSQL="SELECT * from SystemInfo where tblname='DeviceRepository'";
		// A failure here is only logged at info level. ensureTable below tries again while the
		// catalog still lacks the table.
		try {
			createTbl();	
		}catch(Exception ex) {
			log.info(ex);
		}
		this.app = app;
		// These are the same four columns that createTable defines.
		addColName("id", -1);
		addColName("type", -1);
		addColName(URLREPOSITORY, 30);
		addColName("active", -1);
		ensureTable();
	}

	/**
	 * Ensure table.
	 */
	private void ensureTable() {
		// Creation is retried only while GetCatalogType reports -1 for the table; errors are
		// logged, not thrown.
		if (app.getICS().GetCatalogType(storageTable)==ICS.NoSuchCatalog) {
			log.info("FW_InvalidationMemory table not found. Creating.");
			try {
				createTbl();
			} catch (Exception ex) {
				log.error(ex);
			}
		}
	}

	/**
	 * Creates the tbl.
	 *
	 * @throws Exception the exception
	 */
	public void createTbl() throws Exception	{
		// Existence is decided by the SystemInfo row, so an existing table is never created again.
		if(!isTableExist())
		{
			List colDefList = new ArrayList();
		    createTable(colDefList);
		}
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Common.ftDBTable#createTable(java.util.List)
	 */
	public final boolean createTable(List colDefList) {
		// storageDir is published as uploadDir, and the ACL list is set empty, before the table is
		// created.
		app.addNewVariable("uploadDir", storageDir);
		app.addNewVariable("aclList", "");	
		// id is the key; type and urlrepository hold up to 255 characters, and active holds the
		// "T"/"F" flag.
		colDefList.add(new ColumnDefinition(app, "id", Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		colDefList.add(new ColumnDefinition(app, "type", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		colDefList.add(new ColumnDefinition(app, URLREPOSITORY, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		colDefList.add(new ColumnDefinition(app, "active", Types.VARCHAR, new Integer(2), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		return super.createTable(colDefList);
	}
	
	/**
	 * Checks if is table exist.
	 *
	 * @return true, if is table exist
	 */
	protected boolean isTableExist() {
		boolean ret = false;
		// The query takes no parameters; SystemInfo is named as the table the statement reads.
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);
		// A null result counts as a missing table.
		if(null!=result && result.hasData()) {
			ret = true;
		}
		return ret;
	}


	/**
	 * Call catalog manager.
	 *
	 * @param lst the lst
	 * @throws Exception 
	 */
	protected void callCatalogManager(
			FTValList lst) throws Exception {
		int result=0;
		ics.ClearErrno();
		// A false return, or any errno other than 0 or -101, ends in an exception that names the
		// errno.
		if(!ics.CatalogManager(lst))	{
			result = ics.GetErrno();
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
		}
		
		result=ics.GetErrno();
		if(0!=result && ftErrors.norows!=result) {
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
		}
	}
	
	/**
	 * Save values.
	 *
	 * @param type the type
	 * @param file the file
	 * @param value the value
	 */
	public void save(String type, String file, byte[] value)   {
		// Bytes passed in take precedence; the file is read only when no bytes were given.
		if (null==value)
			if (null!=file)
				value = Utilities.readByteFile(file);
		if (null!=value) {
			String typeId = getIdForType(type); 
			// Patch XMLs are stored inactive. Every other type is stored active and then becomes
			// the only active type.
			String activeFieldValue = DeviceRepositoryType.WURFLPATCHXML.getName().equals(type)?FALSE:TRUE;
			String verb = 
				Utilities.goodString(typeId)?"updaterow":"addrow";
			FTValList lst = new FTValList();
			lst.setValString(_TYPE_FLD, type);
			lst.setValBLOB(URLREPOSITORY, value);
			lst.setValString("urlrepository_file", Utilities.fileFromSpec(file));
			lst.setValString(_ACTIVE_FLD, activeFieldValue);
			lst.setValString("ftcmd", verb);	
			if ("updaterow".equals(verb)) {
				ConditionalExpression oConditionalExpression=new ConditionalExpression();
				// The update matches on type, so every row of this type receives the new content.
				oConditionalExpression.add(new ComparisonCondition(qualified("type"), Operator.EQUAL, type));
				updateRow(oConditionalExpression, lst, "updaterow");
			} else {
				lst.setValString(getKey(),ics.genID(true));		
				if (!grabbed) grab();
				insertRow(lst);
			}
			// Saving a patch never switches off the current main repository.
			if (!DeviceRepositoryType.WURFLPATCHXML.getName().equals(type))
				deactivateAllOtherTypes(type);
		} else  {
			// Without data, the call only reactivates the existing row of the type. If no row
			// exists, it returns without flushing the cache.
			String typeId = getIdForType(type);
			if (null==typeId) return;
			String verb = Utilities.goodString(typeId)?"updaterow":"addrow";
			FTValList lst = new FTValList();
			lst.setValString(_ACTIVE_FLD, TRUE);
			lst.setValString("ftcmd", verb);
			if ("updaterow".equals(verb))
				lst.setValString("id", typeId);
			lst.setValString("tablename", storageTable);		
			try {
				// If the catalog manager fails, the error is logged, deactivateAllOtherTypes is
				// skipped, and the cache is still flushed.
				callCatalogManager(lst);
		  		deactivateAllOtherTypes(type);
			} catch (Exception ex) {
				log.error("Error met accessing DeviceRepository",ex);
			}
		}
		flushCache(ics);
	}

	/**
	 * Flush the iCS Cache after the DeviceRepository table is updated
	 *
	 * @param ics the ics instance
	 */
	public static void flushCache(ICS ics) {
		// Runs only when the FW_InvalidationMemory table exists or EHCache is off; otherwise
		// nothing is flushed.
		if (ICS.NoSuchCatalog!=ics.GetCatalogType("FW_InvalidationMemory") || !CacheHelper.USEEHCACHE)	{
			DeviceCacheOverObjectCache.clear();
			// A ContentServer manager relinks the device image when an active repository exists.
			// Any other manager flushes through a SystemSatellite wrapper instead.
			if (((CS)ics).getManager() instanceof ContentServer) {
				// Building a DeviceRepository here runs the table checks in its constructor.
				if (new DeviceRepository(ics).getActiveRepository()!=null) {
					IMobilityUtils srv = (IMobilityUtils) ServiceLocator.getService("IMobilityUtils", IMobilityUtils.class); 
			        srv.relinkDeviceImage(ics);
				}
				CacheManager cm = new CacheManager(ics);
				List<String> ids = new ArrayList<String>();
				ids.add("DEVICE_DETECTION");
				// Pages with the DEVICE_DETECTION id are selected, then flushed on the CS engine
				// and on the SS engines.
				cm.setPagesByID(ics,ids.toArray(new String[0]));
				cm.flushCSEngine(ics, 2);
				cm.flushSSEngines(ics);
			} else {
		        CacheManager cm = new CacheManager(ics,new SystemSatellite(((CS)ics).getManager()));
				List<String> ids = new ArrayList<String>();
				ids.add("DEVICE_DETECTION");
				cm.setPagesByID(ics,ids.toArray(new String[0]));
		        cm.flushCSEngine(ics, 2);	
		        cm.flushSSEngines(ics);
			}
			if (CacheHelper.USEEHCACHE) {
			    // With EHCache, the invalidation is also recorded and stamped with the current
			    // time.
			    InvalidationData data = new InvalidationData(Arrays.asList(new String[]{"DEVICE_DETECTION"}), System.currentTimeMillis());
		  		EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
		  		invalidationMemory.addInvalidations(data);
			}
		} 
	}

	/**
	 * Removes the object by name.
	 *
	 * @param name the name
	 */
	public void remove(String name) {
		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		// With a blank name, no condition is added to the delete.
		if(Utilities.goodString(name))
			oConditionalExpression.add(new ComparisonCondition(qualified(_NAME_FLD), Operator.EQUAL, name));
		deleteRow(oConditionalExpression, true);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Common.ftDBTable#killCacheHash()
	 */
	public boolean killCacheHash()	{
		// Any cache reset of this table also clears the device detection caches.
		boolean ret = super.killCacheHash();
		flushCache(ics);
		return ret;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Common.ftDBTable#systemt()
	 */
	public boolean systemt() {
		return false;
	}

	/**
	 * Network Repositories.
	 *
	 * @return the all
	 */
	public List<DeviceRepositoryObject> getAll() {
		List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
		// A missing table yields an empty list, not an error.
		if (!isTableExist()){
				return ret;
		}

		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		
		IDBResult oIDBResult=null;
	    FResultSet oFResultSet=null;
		try {
			// Query errors are logged and the rows built so far are returned. The result is
			// released in every case.
			if((oIDBResult=selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null))!=null)
				oFResultSet=new FResultSet(app, oIDBResult, true, -1, this);
			
			buildRepositoryObjects(ret, oFResultSet);
		}
		catch (Exception ex)	 {
			log.error(ex);
		}
		finally	{
			if(oIDBResult!=null)
				oIDBResult.Release();
		}
		return ret;
	}
	
	/**
	 * Return a list of patches.
	 *
	 * @return the all patches
	 */
	public List<DeviceRepositoryObject> getAllPatches()
	{
		return getDeviceRepositoryObjects(DeviceRepositoryType.WURFLPATCHXML.getName());
	}
	
	/**
	 * Returns List of DeviceRepositoryObject for the type of repository. 
	 *
	 * @param deviceRepositoryType Device repository type
	 * @return List of device repository objects
	 */
	public List<DeviceRepositoryObject> getDeviceRepositoryObjects(
			String deviceRepositoryType) {
		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		
		oConditionalExpression.add(new ComparisonCondition(qualified(_TYPE_FLD), Operator.EQUAL, deviceRepositoryType));
		List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
		
		IDBResult oIDBResult=null;
	    FResultSet oFResultSet=null;
		try
		{
			if((oIDBResult=selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null))!=null)
				oFResultSet=new FResultSet(app, oIDBResult, true, -1, this);
			
			buildRepositoryObjects(ret, oFResultSet);
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		finally
		{
			if(oIDBResult!=null)
				oIDBResult.Release();
		}
		return ret;
	}
	
	/**
	 * Builds the repository objects.
	 *
	 * @param ret the ret
	 * @param result the result
	 */
	private void buildRepositoryObjects(List<DeviceRepositoryObject> ret, IList result) {
		try {
			// Rows are 1-based, so the loop runs from 1 to numRows inclusive.
			for (int i=1; i<=result.numRows(); i++) {
				result.moveTo(i);
				final String id = result.getValue("id");
				final String spec = result.getValue(URLREPOSITORY); 
				// A null spec gives a null file name and the bare storage directory as the folder.
				final String file = (null!=spec)?Utilities.fileFromSpec(spec):null;
				// The folder is the spec with the file name removed, resolved under storageDir.
				final String folder = (null!=spec)? Utilities.fileName(storageDir, spec.replace(file, "")):storageDir;
				final byte[] bytes = result.getFileData(URLREPOSITORY);
				final String type = result.getValue(_TYPE_FLD);
				final String active = result.getValue(_ACTIVE_FLD);
				
				ret.add(new DeviceRepositoryObject() {
					public String getId() {
						return id;
					}
					public String getType() {
						return type;
					}
					
					public String getFolder() {
						return folder;
					}
					
					public String getFileName() {
						return file;
					}
					public byte[] getFileData() {
						return bytes;
					}
					public boolean getActive() {
						// Only the exact value "T" counts as active.
						return TRUE.equals(active);
					}
				});
			}
			
					} catch (NoSuchFieldException e) {
			log.error("Error met accessing DeviceRepository",e);
		}
	}
	
	/**
	 * Gets the named object.
	 *
	 * @param name the name
	 * @return the named object
	 */
	public DeviceRepositoryObject get(final String name) {
		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		oConditionalExpression.add(new ComparisonCondition(qualified(_NAME_FLD), Operator.EQUAL, name));
		
		List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
		
		IDBResult oIDBResult=null;
	    FResultSet oFResultSet=null;
		try {
			if((oIDBResult=selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null))!=null)
				oFResultSet=new FResultSet(app, oIDBResult, true, -1, this);
			buildRepositoryObjects(ret, oFResultSet);
		}
		catch (Exception ex)	{
			log.error(ex);
		}
		finally	{
			if(oIDBResult!=null)
				oIDBResult.Release();
		}
		// Returns the first match, or null when no row matches.
		return (ret.size() > 0) ? ret.get(0) : null;
	}

	/**
	 *  Deactivate all other types.
	 *
	 * @param type the type
	 */
	public void deactivateAllOtherTypes(String type) {
		// The type is quote-escaped before it goes into the literal. Every row of any other type,
		// patches included, is set inactive.
		String updateAllActiveToFalse = "UPDATE " + storageTable + " SET " + _ACTIVE_FLD + "='"+FALSE+"' WHERE type!='" + escapeSql(type) +"'";
		int error = 0; 
		ics.SQL(storageTable, updateAllActiveToFalse , "update", -1, true, new StringBuffer());
		ics.RegisterList("update", null);
		error = ics.GetErrno();
		// Errno -502 is accepted like 0; any other value is logged, not thrown.
		if (0!=error && ftErrors.invalidList!=error) {
			log.error("Error met accessing DeviceRepository "+error);
		}
	}

	/**
	 * Gets the active repository.
	 *
	 * @return the active repository
	 */
	public DeviceRepositoryObject getActiveRepository() {
		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		oConditionalExpression.add(new ComparisonCondition(qualified(_ACTIVE_FLD), Operator.EQUAL, TRUE));
		List<DeviceRepositoryObject> ret = new ArrayList<DeviceRepositoryObject>();
		
		IDBResult oIDBResult=null;
	    FResultSet oFResultSet=null;
		try
		{
			if((oIDBResult=selectTo(oConditionalExpression, "*", true, storageTable, null, -1, null))!=null)
				oFResultSet=new FResultSet(app, oIDBResult, true, -1, this);
			buildRepositoryObjects(ret, oFResultSet);
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		finally
		{
			if(oIDBResult!=null)
				oIDBResult.Release();
		}
		// Returns the first active row, or null when none is active.
		return (ret.size() > 0) ? ret.get(0) : null;
	}
	
	/**
	 * Returns the id of the row stored for the repository type.
	 *
	 * @param deviceRepositoryType the device repository type
	 * @return the id for type
	 */
	public String getIdForType(String deviceRepositoryType) {
		String countOfTypeSQL = "SELECT "+getKey()+" as typeid FROM " +storageTable + " WHERE type='" + escapeSql(deviceRepositoryType) +"'";
		int error = 0; 
		ics.SQL(storageTable, countOfTypeSQL , "select", -1, true, new StringBuffer());
		error = ics.GetErrno();
		// -502 and -101 are accepted; other errors are only logged, and the list is still read.
		if (0!=error && ftErrors.invalidList!=error && ftErrors.norows!=error) {
			log.error("Error met accessing DeviceRepository "+error);
		}
		IList list = ics.GetList("select");
		String typeid = null;
		// No row yields null. save treats null as "insert" when it has data and as "nothing to
		// activate" when it has none.
		if(list.numRows()==0)
			return typeid;
		// With several rows of the type, only the first row's id is returned.
		list.moveTo(1);
		try {
			typeid = list.getValue("typeid");
		} catch (NoSuchFieldException e) {
			typeid = null;
		}
		ics.RegisterList("select", null);
		return typeid;
	}

	/**
	 * Escapes single quotes for use inside a SQL string literal.
	 *
	 * @param value the value
	 * @return the escaped value
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes, so "it's" becomes "it''s"; null stays null.
		return null == value ? null : value.replace("'", "''");
	}

	
	/**
	 * Delete list of repositories by ids.
	 *
	 * @param ids the ids, separated by ';'
	 */
	public void delete(String ids) {
		if (null==ids) return;
		// Ids are separated by ';', so "12;34" deletes two rows. String.split drops trailing empty
		// parts, so "12;" deletes one.
		String[] deleteIds = ids.split(";");
		for (int i=0; i<deleteIds.length; i++)
			if (Utilities.goodString(deleteIds[i]))
				deleteRowById(deleteIds[i]);
	}
	
	/**
	 * Delete single row by id.
	 *
	 * @param id the id
	 */
	public void deleteRowById(String id) {
		ConditionalExpression oConditionalExpression=new ConditionalExpression();
		if(Utilities.goodString(id))
			oConditionalExpression.add(new ComparisonCondition(qualified("id"), Operator.EQUAL, id));
		deleteRow(oConditionalExpression, true);
	}
	
	/**
	 * Return empty WURFLPatchXML object
	 *
	 * @return the empty device repository object
	 */
	public DeviceRepositoryObject getEmptyDeviceRepositoryObject() {
		// Placeholder for a new patch: id "-1", no file data, inactive.
		return new DeviceRepositoryObject() {
			public String getId() {return "-1";}
			public String getType() { return DeviceRepositoryType.WURFLPATCHXML.getName();}
			public String getFolder() {return "";}
			public String getFileName() {return "";}
			public byte[] getFileData() {return null;}
			public boolean getActive() {  return false;	}
		};
	}	
}
