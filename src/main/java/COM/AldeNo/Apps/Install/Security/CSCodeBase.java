/*
 * Models one grant entry of a Java policy file. The constructor builds the grant clause from an
 * optional signer and code base URL, and a "//" comment line. Permissions are added in order. The
 * writer passed to write calls back into its CSCodeBase overload to render the entry. Equality and
 * hashing cover all five fields.
 */
package COM.AldeNo.Apps.Install.Security;

import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.List;

public class CSCodeBase {
	private String comment;
	private String grant;
	private String url;
	private String certificates;
	/**
	 * Keeps insertion order, which is the order the permissions are written in.
	 */
	private List permissions = new ArrayList();

	/**
	 * Returns the code base URL.
	 * 
	 * @return String
	 */
	public String getURL() {
		return url;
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
	 * Returns the grant clause.
	 * 
	 * @return String
	 */
	public String getGrant() {
		return grant;
	}

	/**
	 * Returns the certificates.
	 * 
	 * @return String
	 */
	public String getCertificates() {
		return certificates;
	}

	/**
	 * @param p
	 */
	public void addPermission(CSPermission p) {
		permissions.add(p);
	}

	/**
	 * @return the permissions of this code base
	 */
	public List getAllPermissions() {
		// Returns the live list, not a copy, so changes through it alter this entry's equality and
		// hash.
		return permissions;
	}

	/**
	 * @param cw
	 */
	public void write(ICSPolicyWriter cw) {
		// Double dispatch: the writer picks its CSCodeBase overload and reads this entry through
		// the getters.
		cw.write(this);
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CSCodeBase))
			return false;

		final CSCodeBase csCodeBase = (CSCodeBase) o;

		if (certificates != null ? !certificates
				.equals(csCodeBase.certificates)
				: csCodeBase.certificates != null)
			return false;
		if (comment != null ? !comment.equals(csCodeBase.comment)
				: csCodeBase.comment != null)
			return false;
		// The constructor always sets grant, so it is compared without a null check.
		if (!grant.equals(csCodeBase.grant))
			return false;
		if (!permissions.equals(csCodeBase.permissions))
			return false;
		if (url != null ? !url.equals(csCodeBase.url) : csCodeBase.url != null)
			return false;

		return true;
	}

	/**
	 * Uses the same fields as equals, with multiplier 29, so equal entries hash alike.
	 */
	public int hashCode() {
		int result;
		result = (comment != null ? comment.hashCode() : 0);
		result = 29 * result + grant.hashCode();
		result = 29 * result + (url != null ? url.hashCode() : 0);
		result = 29 * result
				+ (certificates != null ? certificates.hashCode() : 0);
		result = 29 * result + permissions.hashCode();
		return result;
	}

	public CSCodeBase(String u, String note, String cert) {
		StringBuffer grantbuf = new StringBuffer();
		grantbuf.append(CSSecMessages.GRANT);
		grantbuf.append(CSSecMessages.space);
		// The signer part comes first and is added only when goodString accepts cert; otherwise
		// certificates stays null.
		if (ftUtil.goodString(cert)) {
			grantbuf.append(CSSecMessages.SIGNEDBY);
			grantbuf.append(CSSecMessages.space);
			grantbuf.append(CSSecMessages.quote);
			grantbuf.append(cert);
			grantbuf.append(CSSecMessages.quote);
			certificates = cert;
		}
		// With only u = "file:/app" the grant reads grant codeBase "file:/app"; when u is
		// rejected, url stays null.
		if (ftUtil.goodString(u)) {
			grantbuf.append(CSSecMessages.CODEBASE);
			grantbuf.append(CSSecMessages.space);
			grantbuf.append(CSSecMessages.quote);
			grantbuf.append(u);
			grantbuf.append(CSSecMessages.quote);
			url = u;
		}
		grant = grantbuf.toString();
		// String concatenation turns a null note into "//null".
		comment = CSSecMessages.comments + note;
	}
}
