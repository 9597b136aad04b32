/*
 * Re-encrypts configuration values named by "file:keyword" entries. For each entry it loads the
 * file through UpdateConfigFile relative to the base path and reads the keyword's value. When
 * SecurityCrypto does not report that value as encrypted, it passes it through
 * Utilities.decryptString, then encryptString, and writes the result back before saving.
 */
package COM.AldeNo.Security.Context;

import COM.AldeNo.Interfaces.Utilities;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;
import com.fatwire.security.common.UpdateConfigFile;

import java.util.ArrayList;

/**
 * UpgradeConfigValues tool re-encrypts the listed configuration values
 * ("file:keyword") that are not yet encrypted with the current scheme.
 * 
 */
public class UpgradeConfigValues
{
    private UpdateConfigFile helper = new UpdateConfigFile();

    public void upgradeValues(String basePath, ArrayList<String> items) throws Exception
    {
        helper.setBasePath(basePath);
        SecurityBasis basis = SecurityBasis.getInstance();
        SecurityCrypto crypto = basis.getSecurityCrypto();

        // load found files as stored in the list
        for (String item : items)
        {
            // An entry with other than exactly one colon is skipped; for example, "a.ini:x:y"
            // splits into three tokens.
            String[] tokens = (item.split(":"));

            if (tokens.length != 2)
                continue;

            String configFile = tokens[0];
            String keyword = tokens[1];

            if (helper.loadConfiguration(configFile))
            {
                String value = helper.findValue(keyword);

                if (( value != null ) && !crypto.isEncrypted(value))
                {
                    String password = Utilities.decryptString(value);
                    password = Utilities.encryptString(password);
                  
                    helper.substitute(keyword, password);
                }
                // The file is saved whenever it loaded, even when nothing was substituted.
                helper.saveConfiguration();
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add("aldeno_xcel.ini:xcelerate.batchpass");
        list.add("aldeno_xcel.ini:xcelerate.batchpass");

        UpgradeConfigValues uc = new UpgradeConfigValues();
        // The base path comes from the first argument; running with none throws
        // ArrayIndexOutOfBoundsException.
        uc.upgradeValues(args[0], list);
    }
}
