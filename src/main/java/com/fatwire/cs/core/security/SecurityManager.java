package com.fatwire.cs.core.security;

import java.util.List;
import java.util.Map;

/**
 * The privileges of groups on objects: for an action on an object, the groups allowed.
 */
public interface SecurityManager {

	boolean anyGroupHasPrivilege(List<String> groups, ActionEnum action, CSObject object) throws SecurityException;

	boolean hasPrivilege(String group, ActionEnum action, CSObject object) throws SecurityException;

	void setPrivilege(List<String> groups, ActionEnum action, CSObject object) throws SecurityException;

	List<String> getGroups(ActionEnum action, CSObject object) throws SecurityException;

	List<Map<String, Object>> listAllConfigs() throws SecurityException;

	List<Map<String, Object>> listAllConfigs(CSObject object) throws SecurityException;

	void delete(CSObjectTypeEnum type, String name);
}
