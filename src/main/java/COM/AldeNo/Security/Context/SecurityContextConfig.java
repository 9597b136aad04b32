package COM.AldeNo.Security.Context;

/**
 * SecurityContextConfig is the base security context configuration interface it
 * offers access to the name of the credential store
 * 
 */
public interface SecurityContextConfig
{
    String getCredentialStore();
}
