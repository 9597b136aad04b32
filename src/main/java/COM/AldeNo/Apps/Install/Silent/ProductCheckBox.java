package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;

/**
 * This is a class used to store checkbox parameters
 */
class ProductCheckBox {
	
	CSInstallActionSet ias;

	String sText;

	String sHashKey;

	/**
	 * Starts enabled and unselected. The constructor sets only text, key and action set.
	 */
	boolean bEnabled = true;

	boolean bSelected = false;

	ProductCheckBox(String text, String hashkey,
			CSInstallActionSet actionset) {
		sText = text;
		sHashKey = hashkey;
		ias = actionset;
	}
}
