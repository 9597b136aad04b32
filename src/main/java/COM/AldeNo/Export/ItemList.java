/*
 * Makes the cache package's ItemList available in the export package without adding any members.
 */
package COM.AldeNo.Export;

public class ItemList extends COM.AldeNo.Cache.ItemList {


}
