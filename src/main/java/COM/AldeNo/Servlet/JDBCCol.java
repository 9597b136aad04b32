package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IDBCol;

/**
 * Immutable column description built by JDBCResult. index is the 1-based JDBC column number.
 */
public class JDBCCol implements IDBCol {
	private final int displaySize, index;
	private final String name;
	private final boolean nullable;
	private final int type;

	JDBCCol(final int _displaySize, final int _index, final boolean _nullable,
			final int _type, final String _name) {
		super();
		this.displaySize = _displaySize;
		this.index = _index;
		this.nullable = _nullable;
		this.type = _type;
		this.name = _name;
	}

	// (non-Javadoc)
	// @see COM.AldeNo.Interfaces.IDBCol#GetColSize()
	public final int GetColSize(){
		return displaySize;
	}

	// (non-Javadoc)
	// @see COM.AldeNo.Interfaces.IDBCol#GetColType()
	public final int GetColType(){
		// This is translated to the AldeNo code by getFTType, while GetType returns the raw
		// java.sql.Types value.
		return JDBCResult.getFTType(type);
	}

	public final int GetType(){
		return type;
	}

	public final boolean ColAllowsNull(){
		return nullable;
	}

	public final String GetName(){
		return name;
	}

	public final int getIndex(){
		return index;
	}
}
