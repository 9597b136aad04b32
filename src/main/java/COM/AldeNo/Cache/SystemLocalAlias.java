package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.sql.Types;
import java.util.List;
import java.util.Map;

public class SystemLocalAlias extends ftDBTable {

  static final String id_field="id";
  static final String description_field="description";
  static final String name_field="name";
  static final String path_field="path";

  protected boolean seedir() {return false;}
  public boolean systemt() {return true;}
  public final String getKey() {return id_field;}
  public boolean autoKey() {return true;}

  public SystemLocalAlias(ftAppLogic app) {
    super(app, "SystemLocalAlias");
    addColName(id_field,-1);
    addColName(description_field,-1);
    addColName(name_field,-1);
    addColName(path_field,-1);
  }

  public boolean updateDB() {return true;}

  /**
   * The name index from createTable is deleted before super.recreate() runs.
   */
  public boolean recreate() {
    deleteIndex(name_field);
    return super.recreate();
  }

  public final boolean createTable(List oList) {
    oList.add(new ColumnDefinition(app, id_field, Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
    // name and description hold up to 255 characters, path up to 2000; only description may be
    // null.
    oList.add(new ColumnDefinition(app, name_field, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
    oList.add(new ColumnDefinition(app, path_field, Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
    oList.add(new ColumnDefinition(app, description_field, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
    boolean bRC = super.createTable(oList);
    // grab() and the name index run only when the superclass reports that the table was created.
    if (bRC) {
      grab();
      createIndex(name_field,false);
    }
    return bRC;
  }

  public final boolean allocateRow(Map oMap) {
    // Any id already in the map is overwritten, so callers cannot choose the key.
    oMap.put(id_field,app.genID());
    return super.allocateRow(oMap);
  }

}
