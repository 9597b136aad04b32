/*
 * Implements GotoRow, which moves a named list to the row given by ROWNUM through IList.moveToRow.
 * The row number and list name are resolved on each run. A missing list records nonCSList, and a
 * refused move records nosuchrow.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class gotorow extends List {
    private static final String m_sTagName = "GOTOROW";

    String number;

    gotorow(Element e) {
        super(e);
        // ROWNUM is read only when the List superclass left OK true.
        if (OK) {
            number = getAtt("ROWNUM");
            name = ("GotoRow " + listname + " " + number);
            eError(number, "Tag is invalid:");
        }
    }

    public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop,
            FTRuntimeError {

        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String num = app.doStandardReplace(number, bs);
        String lname = app.doStandardReplace(listname, bs);

        int iRow;
        // The row must be non-empty and getInt must give zero or more, so "-1" is rejected. An
        // invalid number is only logged at debug level and records no error code.
        if (ftUtil.goodString(num) && (iRow = getInt(num)) >= 0) {
            IList oIList;
            if ((oIList = app.getList(lname)) != null) {
                if (!oIList.moveToRow(IList.gotorow, iRow)) {
                    log.debug("Unable to go to row " + iRow
                            + " in list " + lname + " for tag " + m_sTagName);
                    app.setError(ftErrors.nosuchrow);
                }
            } else {
                log.debug("No such list " + lname + " for tag "
                        + m_sTagName);
                app.setError(ftErrors.nonCSList);
            }
        } else {
            log.debug("Invalid or missing row number " + num
                    + " specified for tag " + m_sTagName);
        }

        return true;
    }
}
