/*
 * Immutable description of one column: its name, type code, size and nullability, plus two flags
 * worked out once from the name.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.ftUtil;

class Field {
    protected final String name;
    protected final int type;
    protected final int size;
    protected final boolean bnull;
    protected final boolean m_bUploadFile;
    protected final boolean m_bUploadMeta;

    protected Field(String n, int t, int size, boolean bnull, int iMaxVarCharSize) {
        name = n;
        type = t;
        this.size = size;
        this.bnull = bnull;
        // A file upload column needs ftUtil.isFieldUpload to accept the name, type 30 and a size
        // no larger than iMaxVarCharSize. Metadata columns look like "urlphoto_size".
        m_bUploadFile = (ftUtil.isFieldUpload(name)) &&
                        (type == 30) &&
                        (size <= iMaxVarCharSize);
        m_bUploadMeta = (name.startsWith("url") &&
                         (name.endsWith("_type") ||
                          name.endsWith("_file") ||
                          name.endsWith("_size") ||
                          name.endsWith("_folder")));
    }
}
