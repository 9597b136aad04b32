package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.sql.Types;
import java.util.List;
import java.util.Map;

public class SystemRemoteAlias extends ftDBTable {

  static final String id_field="id";
  static final String ownerid_field="ownerid";
  static final String satellite_field="satellite";
  static final String path_field="path";

  protected boolean seedir() {return false;}
  public boolean systemt() {return true;}
  public final String getKey() {return id_field;}
  public boolean autoKey() {return true;}

  public SystemRemoteAlias(ftAppLogic app) {
    super(app, "SystemRemoteAlias");
    addColName(id_field,-1);
    addColName(ownerid_field,-1);
    addColName(satellite_field,-1);
    addColName(path_field,-1);
  }

  public boolean updateDB() {return true;}

  public boolean recreate() {
    return super.recreate();
  }

  public final boolean createTable(List oList) {
    oList.add(new ColumnDefinition(app, id_field, Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
    // ownerid is the only nullable column; satellite and path are declared NOT NULL.
    oList.add(new ColumnDefinition(app, ownerid_field, Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
    oList.add(new ColumnDefinition(app, satellite_field, Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
    oList.add(new ColumnDefinition(app, path_field, Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
    boolean bRC = super.createTable(oList);
    // grab() runs only when the superclass reports that the table was created.
    if (bRC) {
      grab();
    }
    return bRC;
  }

  public final boolean allocateRow(Map oMap) {
    // Any id already in the map is overwritten, so callers cannot choose the key.
    oMap.put(id_field,app.genID());
    return super.allocateRow(oMap);
  }

}
