package COM.AldeNo.Apps.Install;

/**
 * ProductCheckBox contains information for an individual checkbox
 */
class ProductCheckBox {
    CSInstallActionSet ias; // pointer to action set for this checkbox
    String sText;           // text to display in checkbox
    String sHashKey;        // hash key used to find install actions in hashtable
    /**
     * New checkboxes start enabled and unselected.
     */
    boolean bEnabled = true;
    boolean bSelected = false;
    /**
     * Stores the arguments as given; bEnabled and bSelected keep their defaults.
     */
    ProductCheckBox(String text, String hashkey, CSInstallActionSet actionset) {
        sText = text;
        sHashKey = hashkey;
        ias = actionset;
    }
}
