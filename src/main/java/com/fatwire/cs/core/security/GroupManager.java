/*
 * Manages the groups that privileges are given to: groups are added and updated as Group objects,
 * but removed, fetched and checked by name.
 */
package com.fatwire.cs.core.security;

import java.util.List;

/**
 * The groups that privileges are given to.
 */
public interface GroupManager {

	List<Group> list() throws SecurityException;

	void addGroups(List<Group> groups) throws SecurityException;

	void removeGroups(List<String> groups) throws SecurityException;

	List<Group> getGroups(List<String> groups) throws SecurityException;

	void updateGroup(Group group) throws SecurityException;

	boolean exist(String group) throws SecurityException;
}
