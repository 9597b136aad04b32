package COM.AldeNo.Apps.Install.Security;

/**
 * One permission line inside a grant block. Equality and hash cover type, target, actions and
 * comment.
 */
public class CSPermission {

	private String target;
	private String actions;
	private String type;
	private String comment;

	/**
	 * @return target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @return actions
	 */
	public String getActions() {
		return actions;
	}

	/**
	 * @return permission type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the comment.
	 * 
	 * @return String
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param t
	 *            permission type
	 */
	public CSPermission(String t) {
		this(t, null, null);
	}

	/**
	 * @param t
	 *            permission type
	 * @param tgt
	 *            target
	 * @param act
	 *            actions
	 */
	public CSPermission(String t, String tgt, String act) {
		this(t, tgt, act, null);
	}

	/**
	 * @param t
	 *            permission type
	 * @param tgt
	 *            target
	 * @param act
	 *            actions
	 * @param note
	 *            comment, may be null
	 */
	public CSPermission(String t, String tgt, String act, String note) {
		// Values are stored as given. When note is null, comment stays null and StrPolicyWriter
		// writes no comment line for this permission.
		this.target = tgt;
		actions = act;
		type = t;
		if (note != null)
			comment = CSSecMessages.comments + note;
	}

	/**
	 * @see ICSPolicyWriter
	 * @param cw
	 */
	public void write(ICSPolicyWriter cw) {
		cw.write(this);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CSPermission))
			return false;

		final CSPermission csPermission = (CSPermission) o;

		if (actions != null ? !actions.equals(csPermission.actions)
				: csPermission.actions != null)
			return false;
		if (comment != null ? !comment.equals(csPermission.comment)
				: csPermission.comment != null)
			return false;
		if (target != null ? !target.equals(csPermission.target)
				: csPermission.target != null)
			return false;
		if (!type.equals(csPermission.type))
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (target != null ? target.hashCode() : 0);
		result = 29 * result + (actions != null ? actions.hashCode() : 0);
		result = 29 * result + type.hashCode();
		result = 29 * result + (comment != null ? comment.hashCode() : 0);
		return result;
	}
}
