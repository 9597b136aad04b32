/*
 * Immutable name and description of a Group: the constructor stores both as given, null included,
 * and the getters return them unchanged.
 */
package COM.AldeNo.Access;

import com.fatwire.cs.core.security.Group;

/**
 * A group as read from FW_CSGroups.
 */
public class GroupImpl implements Group {
	private final String name;
	private final String description;

	public GroupImpl(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
