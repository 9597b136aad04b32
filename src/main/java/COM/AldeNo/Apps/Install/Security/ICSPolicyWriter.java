package COM.AldeNo.Apps.Install.Security;

/**
 * Visitor: each model class's write(cw) calls back the matching overload here. getContents returns
 * what has built up so far.
 */
public interface ICSPolicyWriter {

	/**
	 * <p>
	 * visitor pattern
	 */
	public abstract void write(CSCodeBase cb);
	/**
	 * <p>
	 * visitor pattern
	 */
	public abstract void write(CSPermission p);
	/**
	 * <p>
	 * visitor pattern
	 */
	public abstract void write(CSPolicyFile f);

	public String getContents();
}
