/*
 * A content table whose key column is the property "cc.<table name>Key" when that is non-empty,
 * and otherwise the application's content key. The constructor registers that column when the name
 * is usable.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Util.ftUtil;

public class ContentCatalog extends ftDBTable
{
	@Override
	public final boolean systemt() { return false; }

	public String content() { return app.getContentKey(); }
	public static String url() { return "url"; }

	private String key = null;
	@Override
	public String getKey() {

		// The key is resolved once and then reused, so later property changes are not seen by this
		// instance.
		if ( key == null ) {
			final String keyOverride = app.getProperty("cc."+getName()+"Key");
			if (! ftUtil.emptyString(keyOverride)) {
				key = keyOverride;
			} else {
				key = content();
			}
		}

		return key;

	}

	public ContentCatalog(ftAppLogic app, String name)
	{
		super(app, name);
	
		// key column name, added only if present
		final String k = getKey();
		// If neither source yields a usable name, no key column is registered.
		if (ftUtil.goodString(k)) {
			addColName(k, -1);
		}
	}
}
