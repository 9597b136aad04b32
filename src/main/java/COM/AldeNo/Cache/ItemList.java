package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Item List maintains a list of items that are rendered on that page.
 * 
 */
public class ItemList implements IItemList {
    static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

    private boolean bInited = false;
    private String mPageKey = null;

    /**
     * Keyed by item key and blob key; recording the same key again replaces the earlier entry.
     */
    private Map mItems;
    private Map mBlobs;

    // set from the cs.recordBlobInventory property
    private static boolean bPopBlobs = true;

    

    /**
     * Called before a template/element/uttemplate/utelement is invoked. Use
     * this to sest up state information.
     * 
     * @param ics
     *            the current ics context
     * @return false if there is error in request begin activities
     */
    public boolean requestStart(ICS ics) {

        // Each call starts empty maps, so anything recorded before a later requestStart is
        // dropped. The record methods need this to have run first, or the maps are still null.
        mItems = new HashMap();
        mBlobs = new HashMap();

        // The flag is static, so this call changes it for every ItemList. new Boolean(String) is
        // true only for "true" in any case; a missing property gives false.
        bPopBlobs = new Boolean(ics.GetProperty("cs.recordBlobInventory"))
                .booleanValue();

        // for storing item information
        if (!bInited) {
            mPageKey = ics.pageURL();
            bInited = true;
        }

        return true;
    }

    /**
     * Called after a template/element/uttemplate/utelement is invoked. Use this
     * to clean up state information.
     * 
     * @param ics
     *            the current ics context
     * @param bSuccess
     *            indicates if the current chie invocation was successful or
     *            not
     * @return false if there is an error in request end activities
     */
    public boolean requestEnd(ICS ics, boolean bSuccess) {
        return true;
    }

    /**
     * Creates a AccessedItem object for an item sent in and stores it in memory
     * 
     * @param ics
     *            (CS)ics the current ics context
     * @param sItemKey
     *            item key of the item accessed
     * @param sItemDate
     *            modified date of the currently accessed item
     * @param mStartDate
     *            start date of an item
     * @param mExpiryDate
     *            end date
     * @return boolean false if the item was already recorded
     */

    public boolean recordItem(ICS ics, String sItemKey, String sItemDate, String mStartDate, String mExpiryDate) {
        boolean bRes = false;
        AccessedItem citem = null;

        String sqlMStartDate = null;
        String sqlMExpiryDate = null;

        if(Utilities.goodString(mStartDate)){
            sqlMStartDate = mStartDate;
        }
        if(Utilities.goodString(mExpiryDate)){
           sqlMExpiryDate = mExpiryDate;
        }

        // With a start or end date and a usable item date, all are stored. With neither date, the
        // item date is stored if usable, otherwise just the key. With a date but no usable item
        // date, the item date is stored as null.
        if ((sqlMStartDate!=null || sqlMExpiryDate!=null) && Utilities.goodString(sItemDate)) {
            citem = new AccessedItem(sItemKey, sItemDate, sqlMStartDate, sqlMExpiryDate);
        }else if (sqlMStartDate==null && sqlMExpiryDate==null){
            if (Utilities.goodString(sItemDate)) {
                citem = new AccessedItem(sItemKey, sItemDate);
            } else {
                citem = new AccessedItem(sItemKey);
            }
        }else{
            citem = new AccessedItem(sItemKey, null, sqlMStartDate, sqlMExpiryDate);
        }

        // A duplicate still replaces the stored item; only the return value reports that it was
        // already there.
        if (mItems.put(sItemKey, citem) != null) {
            log.debug("Item " + sItemKey + " already recorded for " + mPageKey);
        } else {
            log.debug("Recording item " + sItemKey + " for " + mPageKey);
            bRes = true;
        }
        
        return bRes;
    }

    /**
     * Creates a AccessedItem object for an item sent in and stores it in memory
     * 
     * @param ics
     *            (CS)ics the current ics context
     * @param sItemKey
     *            item key of the item accessed
     * @param sItemDate
     *            modified date of the currently accessed item
     * @return boolean false if the item was already recorded
     */

    public boolean recordItem(ICS ics, String sItemKey, String sItemDate) {
        boolean bRes = false;
        AccessedItem citem = null;

        if (Utilities.goodString(sItemDate)) {
            citem = new AccessedItem(sItemKey, sItemDate);
        } else {
            citem = new AccessedItem(sItemKey);
        }

        if (mItems.put(sItemKey, citem) != null) {
            log.debug("Item " + sItemKey + " already recorded for " + mPageKey);
        } else {
            log.debug("Recording item " + sItemKey + " for " + mPageKey);
            bRes = true;
        }

        return bRes;
    }

    /**
     * Creates a AccessedItem object for an item sent in and stores it in memory
     * 
     * @param ics
     *            (CS)ics the current ics context
     * @param sItemKey
     *            item key of the item accessed
     * @return boolean false if the item was already recorded
     */
    public boolean recordItem(ICS ics, String sItemKey) {
        // simple passthrough to the other recordItem()
        return recordItem(ics, sItemKey, null);
    }

    /*
     * @see COM.AldeNo.Interfaces.IItemList#recordBlob(COM.AldeNo.Interfaces.ICS,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean recordBlob(ICS ics, String sItemKey, String sBlobKey,
            String sBlobDate) {
        // When recording is off this returns true without storing anything.
        if (!bPopBlobs) {
            // NOOP when disabled by property
            return true;
        }
        boolean bRes = false;

        // A blob is recorded only after its item; otherwise this returns false.
        AccessedItem item = (AccessedItem) mItems.get(sItemKey);
        if (item == null) {
            log.warn("Blob " + sBlobKey
                    + " cannot be recorded. ItemID " + sItemKey
                    + " has not been recorded as a dependency on the page!");
            return bRes;

        }

        AccessedItem bitem = new AccessedItem(sItemKey, sBlobKey, sBlobDate);

        // A repeated blob key replaces the earlier entry even when it was recorded against another
        // item, and this still returns true.
        if (mBlobs.put(sBlobKey, bitem) != null) {
            log.debug("Blob " + sBlobKey
                    + " is already recorded against ItemId " + sItemKey);
        } else {
            log.debug("Recording Blob " + sBlobKey + " against ItemId "
                    + sItemKey);
        }
        return true;
    }

    /*
     * @see COM.AldeNo.Interfaces.IItemList#recordBlob(COM.AldeNo.Interfaces.ICS,
     *      java.lang.String, java.lang.String)
     */
    public boolean recordBlob(ICS ics, String sItemKey, String sBlobKey){
        if( !bPopBlobs)
        {
            // NOOP when disabled by property
            return true;
        }
        boolean bRes = false;

        AccessedItem item = (AccessedItem) mItems.get(sItemKey);
        if (item == null) {
            log.debug("Blob " + sBlobKey
                    + " cannot be recorded. ItemID " + sItemKey
                    + " not found!");
            return bRes;

        }

        AccessedItem bitem = new AccessedItem(sItemKey, sBlobKey, null);

        if (mBlobs.put(sBlobKey, bitem) != null) {
            log.debug("Blob " + sBlobKey
                    + " is already recorded against ItemId " + sItemKey);
        } else {
            log.debug("Recording Blob " + sBlobKey + " against ItemId "
                    + sItemKey);
        }
        return true;
    }

    /*
     * @see COM.AldeNo.Interfaces.IItemList#getBlobList()
     */
    public Iterator getBlobList() {
        // Iterates the current map in HashMap order; a later requestStart swaps in new maps, and
        // this iterator keeps the old one.
        return mBlobs.values().iterator();
    }

    /*
     * @see COM.AldeNo.Interfaces.IItemList#getList()
     */
    public Iterator getList() {
        return mItems.values().iterator();
    }
    
}
