package COM.AldeNo.Security.Context;

/**
 * SecurityContextConfigImpl is the security context configuration implementation
 * it offers access to the name of the credential store
 * 
 */
public class SecurityContextConfigImpl implements SecurityContextConfig
{
    private String credentialStore = "";

    public void setCredentialStore(String credentialStore)
    {
        this.credentialStore = credentialStore;
    }

    public String getCredentialStore()
    {
        return credentialStore;
    }
}
