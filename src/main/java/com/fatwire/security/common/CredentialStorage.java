package com.fatwire.security.common;

/**
 * A store of user credentials outside the catalogs, as handed out by SecurityBasis and the
 * security contexts. None is configured (see SecurityBasis.getCredentialStorage).
 */
public interface CredentialStorage {
}
