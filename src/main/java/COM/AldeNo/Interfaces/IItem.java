/*
 * Five String getters: id, time, blob key, start date, end date.
 */
package COM.AldeNo.Interfaces;

public interface IItem {

	String getID();

	String getTime();

	String getBlobKey();

	String getStartDate();

	String getEndDate();

}
