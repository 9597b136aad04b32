package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;

import com.fatwire.cs.core.db.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Provides helper methods for item lists
 *
 */
public class ItemHelper {

    /**
     * Gets the earliest date of a list of items
     *
     * @param iitemlist the list of items to parse
     * @param etime the date returned when no item date in the future is earlier
     * @return Date earliest future start or end date of the itemlist, or etime
     *
     */
    public static Date getEarliestDate(IItemList iitemlist, Date etime) {
        // Only start and end dates later than now count; now is read afresh for each check. A null
        // list returns etime. etime must be non-null whenever any item has a future date. Example:
        // etime 12:00, now 10:00, end 11:00, start 09:00 returns 11:00.
        Date _earliestDate = etime;
        List<Date> list = new ArrayList<Date>();

        if (iitemlist != null) {
            for (Iterator itemIterator = iitemlist.getList(); itemIterator.hasNext(); ) {
                IItem oIItem = (IItem)itemIterator.next();

                Date itemdate = null;

                if (oIItem.getEndDate() != null) {
                    itemdate = Util.parseJdbcDate(oIItem.getEndDate());
                }
                if (itemdate != null && itemdate.after(new Date())) {
                    list.add(itemdate);
                }

                itemdate = null;
                if (oIItem.getStartDate() != null) {
                    itemdate = Util.parseJdbcDate(oIItem.getStartDate());
                }
                if (itemdate != null && itemdate.after(new Date())) {
                    list.add(itemdate);
                }
            }
        }


        if (list.size() > 0) {
            for (Date date : list) {
                if (_earliestDate.after(date)) {
                    _earliestDate = date;
                }
            }
        }
        return _earliestDate;
    }
}
