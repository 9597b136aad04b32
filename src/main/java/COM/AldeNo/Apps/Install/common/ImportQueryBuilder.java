/*
 * Builds the SQL that replaces a table's rows with those staged in a temporary table. Each table
 * maps to key columns, found first by exact lowercase name and then by name suffix. The key
 * columns join the two tables, so rows matching a staged row by key or by id are deleted. All
 * listed columns are then copied from the staging table, which is finally emptied. Tables with no
 * known key columns get no statements.
 */
package COM.AldeNo.Apps.Install.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportQueryBuilder {
    
    /**
     * Exact lowercase table name to comma-separated key columns; checked before any suffix match.
     */
    private static HashMap<String, String> specialtables = null;
    /**
     * Table name suffix to key columns, used only when no exact entry exists.
     */
    private static HashMap<String, String> exttables = null;
    static{
        specialtables = new HashMap<String, String>();
        exttables  = new HashMap<String, String>();
        specialtables.put("template_map","cs_siteid,cs_ownerid,cs_key");
        specialtables.put("template_tname","cs_ownerid");
        specialtables.put("template_thumb","cs_ownerid");
        specialtables.put("template_subtypes","ownerid");
        specialtables.put("template_composition","cs_ownerid,cs_slotname");
        specialtables.put("template_cargs","ownerid,argument");
        specialtables.put("template_argvals","ownerid");
        specialtables.put("template_argvals","ownerid");
        specialtables.put("template_arg","ownerid,argument");
        specialtables.put("template_dim","cs_ownerid,cs_dimensionid");
        // assettypes subtype table
        specialtables.put("assetsubtypes","pubid,assettype,subtype");
        // CSElement related..
        specialtables.put("cselement_map","cs_siteid,cs_ownerid,cs_key");
        specialtables.put("cselement_composition","cs_ownerid,cs_slotname");
        specialtables.put("cselement_cargs","ownerid,argument");
        specialtables.put("cselement_argvals","ownerid");
        specialtables.put("cselement_argvals","ownerid");
        specialtables.put("cselement_arg","ownerid,argument");
        specialtables.put("cselement_dim","cs_ownerid");
        specialtables.put("cselement_dimp","cs_ownerid,cs_dimensionparentid");
        specialtables.put("siteentry_dim","cs_ownerid");
        // named subtypes
        specialtables.put("assocnamed_subtypes","ownerid,subtype");
        // attribute argument tables
        specialtables.put("content_a_args","attributeid");
        specialtables.put("document_a_args","attributeid");
        specialtables.put("media_a_args","attributeid");
        specialtables.put("pattributes_args","attributeid");
        specialtables.put("product_a_args","attributeid");
        specialtables.put("sparkcontentattrib_args","attributeid");
        specialtables.put("sparkdocattrib_args","attributeid");
        specialtables.put("cattributes_args","attributeid");
        // Asset Collections
        specialtables.put("advcols_types","ownerid");
        specialtables.put("advcols_manrec","ownerid");
        specialtables.put("advcols_sspec","ownerid");
        // Dimension set
        specialtables.put("dimensionset_edim","cs_ownerid,cs_dimensionid");
        specialtables.put("rulemap", "cs_ownerid,cs_key");
        specialtables.put("rulesetdef", "name");
        specialtables.put("indexsourcemetadataconfig","name");
        // Tables matched by name suffix
        exttables.put("_extension", "ownerid");
        exttables.put("_dim", "cs_ownerid");
        exttables.put("_dimp", "cs_ownerid,cs_dimensionparentid");
        exttables.put("_tattr", "ownerid");
        exttables.put("_rmap", "ownerid");
        exttables.put("_tgroup", "ownerid");
        exttables.put("_tfilter", "ownerid");
        
        exttables.put("_amap", "ownerid");
        exttables.put("_root", "rootid");
        
        exttables.put("_args", "ownerid");

        // group tables
        exttables.put("_group", "parentid,childid");
        exttables.put("_mungo", "cs_ownerid");
    }

    /**
     * Returns the statements in the order they must run: delete by key match, delete by id,
     * insert, then clear the staging table. Both tables need an id column and every name in
     * tableColumns.
     */
    public static List<String> getQueryList(final String tablebame, final String temptable,final  List<String> tableColumns) {
        List<String> list = new ArrayList<String>();
        String tableName = tablebame.toLowerCase();
        String columnList = getIndexedColumns(tableName);
        // An unmapped table yields an empty list, so the caller runs nothing for it.
        if(columnList == null) {
            return list;
        }
        String[] columnNames = columnList.split(",");
        StringBuffer wBuffer  = new StringBuffer();
        int k = 1;
        // The key columns are joined with " and ", none after the last; for "template_dim" and
        // "tmp" this gives template_dim.cs_ownerid=tmp.cs_ownerid and
        // template_dim.cs_dimensionid=tmp.cs_dimensionid.
        for(String names : columnNames) {
            wBuffer.append(tableName).append(".").append(names).append("=").append(temptable).append(".").append(names);
            if(k != columnNames.length) {
                wBuffer.append(" and ");
            }
            k++;
        }
        findOwnerIdCoumnName(tableColumns);
        // Removes existing rows that share key values with any staged row, even when their ids
        // differ, so the insert cannot duplicate a key.
        StringBuffer deleteQuery = new StringBuffer("delete from ");
        deleteQuery.append(tablebame);
        deleteQuery.append(" where id");
        deleteQuery.append(" in ( select ").append(tablebame).append(".").append("id");
        deleteQuery.append(" from ").append(temptable).append(",").append(tablebame);
        deleteQuery.append(" where ").append(wBuffer).append(" ) ");
        list.add(deleteQuery.toString());
        // Removes rows whose id matches a staged id, covering rows whose key values changed.
        StringBuffer deleteIdQuery = new StringBuffer("delete from ");
        deleteIdQuery.append(tablebame);
        deleteIdQuery.append(" where id");
        deleteIdQuery.append(" in ( select id from ").append(temptable);
        deleteIdQuery.append(" ) ");
        list.add(deleteIdQuery.toString());
        // Uses the same comma list for target and source, so staged columns are copied by name in
        // the caller's order; for columns a, b this gives insert into t ( a,b ) select a,b from
        // tmp.
        StringBuffer insertQuery = new StringBuffer("insert into ");
        insertQuery.append(tablebame).append(" ( ");
        StringBuffer buffNames = new StringBuffer();
        int j = 1;
        for (String name : tableColumns) { 
            buffNames.append(name);
            if(j != tableColumns.size()) {
                buffNames.append(",");
            }
            j++;
        }
        insertQuery.append(buffNames).append(" ) select ").append(buffNames);
        insertQuery.append(" from ").append(temptable);
        list.add(insertQuery.toString());
        // Empties the staging table so it can be reused for the next table.
        StringBuffer cleanTempTableQuery = new StringBuffer("delete from ");
        cleanTempTableQuery.append(temptable);
        list.add(cleanTempTableQuery.toString());
        return list;
    }

    
    /**
     * Scans columns in list order and returns the first one equal, ignoring case, to cs_ownerid,
     * attributeid, rootid, parentid or name, otherwise ownerid.
     */
    private static String findOwnerIdCoumnName(List<String> tableColumns) {
        String ownerIdCoumnName  = "ownerid";
        for(String name : tableColumns)  {
            if(name.equalsIgnoreCase("cs_ownerid")) {
                ownerIdCoumnName = "cs_ownerid";
                break;
            }else if(name.equalsIgnoreCase("attributeid")) {
                ownerIdCoumnName = "attributeid";
                break;
            }else if (name.equalsIgnoreCase("rootid")) {
                ownerIdCoumnName = "rootid";
                break;
            }else if (name.equalsIgnoreCase("parentid")) {
                ownerIdCoumnName = "parentid";
                break;
            }else if (name.equalsIgnoreCase("name")) {
                ownerIdCoumnName = "name";
                break;
            }
        }
        return ownerIdCoumnName;
    }

    /**
     * An exact entry wins over a suffix, so template_dim gets "cs_ownerid,cs_dimensionid" rather
     * than the "_dim" value. No suffix here ends with another, so at most one can match and map
     * order does not matter; for example "foo_extension" gives "ownerid".
     */
    private static String getIndexedColumns(final String tableName) {
        if(specialtables.get(tableName) != null) {
            return specialtables.get(tableName);
        }
        String columnString = null;
        for(String key : exttables.keySet()) {
            if(tableName.endsWith(key)) {
                columnString = exttables.get(key);
                break;
            }
        }
        return columnString;
    }
}
