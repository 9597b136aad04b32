/*
 * An object table keyed by a generated id, or by the pair (id, version) when a version column is
 * present. The bVersion flag is set by getKey or grab when the version column is found, and
 * nothing here clears it again. createTable and allocateRow both branch on that flag, so they
 * assume one of those two calls has run first. createTable replaces any caller-supplied id or
 * version columns with its own definitions, and allocateRow assigns ids to new rows.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ColumnElement;
import COM.AldeNo.Sql.TableConstraintDefinition;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectCatalog extends ftDBTable
{
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
	
	@Override
	public final boolean systemt() { return false; }
	@Override
	public boolean object() { return true; }
	@Override
	public boolean autoKey() { return true; }

	public static final String id() { return "id"; }
	public static final String version() { return "version"; }
	private static final String compositeKeys() { return id() + "," + version(); }

	private boolean bVersion = false;

	@Override
	public final String getKey()
	{
		ensureCols();

		// Finding the version column switches the table to composite-key mode for the rest of its
		// life.
		final int i = findCol(version());

		if ( i>=0 ) {
			bVersion = true;
		}

		if ( bVersion ) {
			return compositeKeys();
		} else {
			return id();
		}
	}

	@Override
	public final boolean grab()
	{
		final boolean b = super.grab();

		final int i = findCol(version());

		if ( i>=0 ) {
			bVersion = true;
		}

		return b;
	}

	public ObjectCatalog(ftAppLogic app, String name)
	{
		super(app, name);

		addColName(id(), -1);

		// The version column is requested only when the app parameter "version" is exactly "yes".
		if ("yes".equals(app.param(version()))) {
			addColName(version(), -1);
		}
	}

	@Override
	public final boolean createTable(List oList)
	{
		// Columns that use the reserved id name are always dropped. A column using the version
		// name is dropped only in versioned mode; otherwise it stays in the caller's definition.
		for (Iterator iterator = oList.iterator(); iterator.hasNext();) {
			final ColumnElement oColumnElement = (ColumnElement)iterator.next();
			
			if (oColumnElement.contains(id())) {
				log.debug("Reserved column name " + id() + " used in creation of table " + getName());
				iterator.remove();
			} else if (oColumnElement.contains(version())) {
				log.debug("Reserved column name " + version() + " used in creation of table " + getName());
				if (bVersion) {
					iterator.remove();
				}
			}
		}
		
		// In versioned mode, id BIGINT and version INTEGER, both NOT NULL, are placed at positions
		// 0 and 1, and a primary key over "id,version" is appended. Otherwise id alone becomes the
		// primary key at position 0.
		if (bVersion) {
			oList.add(0, new ColumnDefinition(app, id(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(1, new ColumnDefinition(app, version(), Types.INTEGER, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new TableConstraintDefinition(app, TableConstraintDefinition.SQL_PRIMARYKEY, compositeKeys()));
		} else {
			oList.add(0, new ColumnDefinition(app, id(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		}

		return super.createTable(oList, true);
	}

	@Override
	public final boolean allocateRow(Map oMap)
	{
		boolean result = false;
		
		// A fresh id is assigned when the table is unversioned or the map has no id. It comes from
		// "oldId" if present, otherwise from genID, and is also published as "newid". A versioned
		// row that already has an id, for example {id:5, version:2}, must also carry a version, or
		// it is rejected with false.
		if ((!bVersion) || (!oMap.containsKey(id())))
		{
			final String sId;
			if (oMap.containsKey("oldId")) {
				// The "oldId" value is cast to String, so any other type throws
				// ClassCastException.
				sId = (String)oMap.get("oldId");
			} else {
				sId = app.genID();
			}
			if (sId != null) {
				oMap.put(id(), sId);
				app.addNewVariable("newid", sId);
				app.getValOut().setValString("newid", sId);
				result = super.allocateRow(oMap);
			} else {
				log.error("Unable to generate an object id for table " + getName());
			}
		}
		else if (!oMap.containsKey(version()))
		{
			log.error("No version input for versioned object table " + getName());
		}
		else
		{
			result = super.allocateRow(oMap);
		}
		
		return result;
	}
}
