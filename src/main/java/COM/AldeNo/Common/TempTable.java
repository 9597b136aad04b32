package COM.AldeNo.Common;

import COM.AldeNo.ContentServer.ContentCatalog;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Tree.TemporaryTreeTable;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Addendum to the ftCatalogEngine class to allow a table to contain temporary
 * information e.g. having to validate sets of parents in a hierarchical
 * database.
 * <p/>
 * When it exists in a real database, the table is created, dropped and so on
 * but whether or not the data persists across database calls depends entirely
 * on the database implementation.
 * <p/>
 * The ftValList from the calling element should contain tablename & tablekey,
 * indicating the TempTable to create, against a parent named 'parenttablename'.
 * If the parent is not found or cannot be grabbed, the creation of this table
 * fails.
 *
 */
public class TempTable extends ContentCatalog {
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");

	@Override
	public boolean tempTable() {
		return (true);
	}

	/**
	 * Create a temp table instance.
	 * 
	 */
	public TempTable(ftAppLogic app, String name) {
		super(app, name);
		cachesize = -1;
		cachetimeout = -1;

		log.debug("Instance of temporary table " + name);
	}

	/**
	 * Using a parent table to use as a model, create a table to use in our
	 * hierarchy validation efforts.
	 * 
	 * @param dbtParent database table of the parent to replicate
	 * @return List of Column definitions to facilitate table creation
	 */
	private final List cloneSchema(ftDBTable dbtParent) {
		List result = new ArrayList();
		boolean bSingleKey = dbtParent.keys().size() < 2;
		int nCount = dbtParent.getColumnCount();
		for (int ni = 0; ni < nCount && result != null; ni++) {
			String sColName = dbtParent.getColName(ni);
			String sColSQL = dbtParent.sqlFromCol(sColName, bSingleKey);
			if (ftUtil.goodString(sColSQL))
				result.add(ftSchemaMap.map(app, sColName, sColSQL));
			else
				if (!sColName.equals(app.getContentKey())) {
					result = null;
					log
					    .error("Cannot create temporary table because no schema found for column "
					        + sColName);
				}
		}

		if (result != null && !bSingleKey)
			// parent was a multiple-column key, so create a combined key
			// to guarantee uniqueness for the children of the common parent
			result.add(new TableConstraintDefinition(app,
			    1, dbtParent.getKey()));

		return (result);
	}

	/**
	 * Creates the temporary table with the schema of the table named by
	 * 'parenttablename'; the passed column list is replaced by that schema.
	 */
	@Override
	public final boolean createTable(List oList, boolean bAddToSysCatalog) {
		boolean result = false;
		String sNewUpload = null;
		String sOldUpload = null;
		String sNewACL = null;
		String sOldACL = null;

		log.debug("Attempt to create temporary table " + getName());

		String sParentTable = app.param("parenttablename");
		if (ftUtil.goodString(sParentTable)) {
			ftSysInfo si = app.getSysInfo();
			boolean bGrabbed = false;

			// by setting a value for tablename, we trick the system into
			// grabbing the parent table as if it had been given in the tag.
			String sOldTableName = app.param("tablename");
			app.addNewVariable("tablename", sParentTable);
			ftDBTable dbtParent = app.getCatEngine().newTable(sParentTable);
			if (dbtParent != null && dbtParent.grab())
				bGrabbed = true;

			app.addNewVariable("tablename", sOldTableName); // reset initial

			if (!bGrabbed) {
				ftStatusCode estatus = new ftStatusCode();
				if (dbtParent != null)
					dbtParent.destroy();

				estatus.setCommand("createtable");
				estatus.setError(ftErrors.notable);
				estatus.setResult(false);
				estatus.setReason("Unable to locate catalog information "
				    + sParentTable);
				app.dump(estatus.getString());

				return (false);
			}

			// if we pass in a value for metadata, then the callers of
			// SystemInfo will look for all trace of the table in this session,
			// until metadata is no longer set.
			String sSessionID = app.iRequestObject.getSessionId();
			if (ftUtil.goodString(sSessionID))
				app.addNewVariable("metadata", sSessionID);

			// does the calling context want to restrict access?
			sOldACL = ftUtil.safeString(app.param("aclList"));
			// the temp table gets the parent's ACLs, plus SiteGod
			String sParentACL=null;
			 try{
			  sParentACL=si.getTableACL(sParentTable);
			 }catch(Exception e){
				 
			 }
			sParentACL=ftUtil.safeString(sParentACL);
			StringBuilder sbACL=new StringBuilder(sParentACL);
			if(sParentACL.indexOf("SiteGod")==-1 && sParentACL.length()>0){
				sbACL.append(",").append("SiteGod");
			}
			sNewACL = sbACL.toString();
			app.addNewVariable("aclList", sNewACL);
			
			if (dbtParent.tree()) {
				// create the schema expected of any tree table
				TemporaryTreeTable tt = new TemporaryTreeTable(app, getName());
				result = tt.createTable(new ArrayList());
				tt.destroy();
			} else {
				// create schema replicating schema of parent table
				oList = cloneSchema(dbtParent);
				if (oList != null)
					try {
						sNewUpload = si.getDocBase(sParentTable);
					} catch (Exception exception) {
						log
						    .error(
						        "Exception getting document base for parent table "
						            + sParentTable, exception);
						oList = null;
					}
				if (oList != null) {
					// create the table with the same upload directory as the
					// parent. As with metadata, the presence of uploadDir in
					// the call will cause further calls via SystemInfo to use
					// the new directory.
					if (ftUtil.goodString(sNewUpload)) {
						sOldUpload = app.param("uploadDir");
						app.addNewVariable("uploadDir", sNewUpload);
					}
					result = super.createTable(oList, true);
				}
			}

			if (dbtParent != null)
				dbtParent.destroy();
		}

		// whether or not the parent was found, remove metadata
		app.nukeVariable("metadata");
		if (ftUtil.goodString(sNewUpload)) {
			// but leave in place anything that was there already
			if (ftUtil.goodString(sOldUpload))
				app.addNewVariable("uploadDir", sOldUpload);
			else
				app.nukeVariable("uploadDir");
		}
		if (sNewACL != null) {
			if (ftUtil.goodString(sOldACL))
				app.addNewVariable("aclList", sOldACL);
			else
				app.nukeVariable("aclList");
		}

		return (result);
	}

	@Override
	public final boolean autoKey() {
		return (true);
	}

	@Override
	public final String getKey() {
		return (app.param("tablekey"));
	}
}
