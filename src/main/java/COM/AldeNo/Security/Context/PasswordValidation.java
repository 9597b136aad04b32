package COM.AldeNo.Security.Context;

/**
 * PasswordValidation returns success from validation and a possible override
 * value - when the authentication succeeds, if the configuration says to
 * convert credentials, update to the returned string as the new access password
 */
public class PasswordValidation
{
    private boolean success;
    private String override;

    public PasswordValidation(boolean success, String override)
    {
        this.success = success;
        this.override = override;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getOverride()
    {
        return override;
    }
}
