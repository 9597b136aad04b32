/*
 * Runs revision-tracking operations on one tracked table: history queries, status checks, lock,
 * commit, release, retrieve and rollback of revisions, plus table administration such as start or
 * stop tracking, forced unlock, revision delete and the version limit. Each public method first
 * checks that a current user is set, then checks a privilege number on m_Trackee through
 * accEngine.hasprivs: 1 for history, 2 for lock, commit and release, 32 for audit, retrieve and
 * rollback, 64 for administration. It then fills a RevisionTrackingRecord with query bits, select
 * bits and ordering and hands it to m_TrackerTable. Every public method ends in a finally that
 * calls destroyTrackee, which releases and nulls m_Trackee and m_TrackerTable, so those two
 * objects serve a single operation. Any RevisionTrackingInfo a method creates is destroyed in the
 * same finally, and any exception other than RevisionTrackingError is rethrown as
 * RevisionTrackingError.EXCEPTION.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftUtil;

/**
 * The fields m_strCurUser, m_Trackee, m_TrackerTable, tblname, app and accEngine are not declared
 * here; they come from RevisionTrackingEngine, which receives the constructor arguments.
 */
class CSAssetEngine extends RevisionTrackingEngine {
    protected CSAssetEngine(String tablename, ftAppLogic app, AccessEngine accEngine, String curUser) {
        super(tablename, app, accEngine, curUser);
    }

    /**
     * Returns the history rows of the tracked table that match the asset, version, annotation,
     * locker and creator values in params. Columns 2, 3, 4 and 7 are always selected. Locker (5)
     * and creator (6) are added only for a caller with audit privilege 32, or for a caller who
     * filtered on that same column. Example: locker equal to the current user and no creator means
     * no audit is required, and without privilege 32 only column 5 is added.
     */
    @Override
    public RTResultSet Query(FTValList params) throws RevisionTrackingError {
        // Declared outside the try so the catch and finally blocks can destroy it.
        RevisionTrackingInfo info = null;

        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(1, m_Trackee)) {
                throw RevisionTrackingError.HISTORY_USER(m_Trackee.getName());
            }
            info = new RevisionTrackingInfo(app);
            // grab must succeed before isTracked is asked; a failed grab is reported as an
            // uninitialised system.
            if (!info.grab()) {
                throw RevisionTrackingError.SYSTEM_NOTINIT;
            }
            if (!info.isTracked(tblname)) {
                throw RevisionTrackingError.HISTORY_NOTTRACKED(tblname);
            }
            RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();
            // This is the same direction the 'Last' version choice uses below; 'First' reverses
            // it.
            queryRecord.OrderVersion(false);
            queryRecord.m_SelectBits.set(2);
            queryRecord.m_SelectBits.set(3);
            queryRecord.m_SelectBits.set(4);
            queryRecord.m_SelectBits.set(7);
            // Stays -1 unless the version parameter resolves to First or Last; in those cases it
            // is set to 1 and passed to QueryResults, so only the top row of the chosen direction
            // comes back.
            int limit = -1;

            String value = params.getValString("asset");
            if (ftUtil.goodString(value)) {
                queryRecord.m_strAsset = value;
                queryRecord.m_QueryBits.set(2);
            }
            // Asset ordering is added on top of the version ordering set earlier; a First or Last
            // version may change the version direction after this line.
            queryRecord.OrderAsset(true);
            value = params.getValString("version");
            if (ftUtil.goodString(value)) {
                // Num becomes an exact version filter (bit 4) and Date a date filter (bit 3).
                // First and Last add no filter and rely on the ordering plus limit 1. Any other
                // type adds nothing.
                VersionType type = VersionType.typeFromString(value);
                if (type == VersionType.First) {
                    limit = 1;
                    queryRecord.OrderVersion(true);
                } else if (type == VersionType.Last) {
                    limit = 1;
                    queryRecord.OrderVersion(false);
                } else if (type == VersionType.Num) {
                    queryRecord.m_strVersionNum = value;
                    queryRecord.m_QueryBits.set(4);
                } else if (type == VersionType.Date) {
                    queryRecord.m_strVersionDate = value;
                    queryRecord.m_QueryBits.set(3);
                }
            }
            value = params.getValString("annotation");
            if (ftUtil.goodString(value)) {
                queryRecord.m_strAnnotation = value;
                queryRecord.m_QueryBits.set(7);
            }
            // Audit privilege is needed whenever the query could expose another user's rows: a
            // locker or creator naming someone else, or no locker or creator filter at all.
            boolean bAuditRequired = false;
            boolean bHasAudit;
            boolean bFoundLocker = false;
            boolean bFoundCreator = false;
            value = params.getValString("locker");
            if (ftUtil.goodString(value)) {
                bFoundLocker = true;
                if (!value.equals(m_strCurUser)) {
                    bAuditRequired = true;
                }
                queryRecord.m_strLocker = value;
                queryRecord.m_QueryBits.set(5);
            }
            value = params.getValString("creator");
            if (ftUtil.goodString(value)) {
                bFoundCreator = true;
                if (!value.equals(m_strCurUser)) {
                    bAuditRequired = true;
                }
                queryRecord.m_strCreator = value;
                queryRecord.m_QueryBits.set(6);
            }
            // With neither filter the query spans every user's records, so audit is forced even
            // for a caller looking only for their own rows.
            if (!bFoundLocker && !bFoundCreator) {
                bAuditRequired = true;
            }
            bHasAudit = accEngine.hasprivs(32, m_Trackee);
            // Resets the application error code to 0 right after the audit privilege lookup,
            // before the code decides whether lacking that privilege is an error.
            app.setError(0);
            if (bAuditRequired && !bHasAudit) {
                throw RevisionTrackingError.HISTORY_USER_AUDIT(m_Trackee.getName());
            }
            // A non-auditor who filtered on locker sees the locker column but not the creator
            // column, and the reverse for creator.
            if (bHasAudit || bFoundLocker) {
                queryRecord.m_SelectBits.set(5);
            }
            if (bHasAudit || bFoundCreator) {
                queryRecord.m_SelectBits.set(6);
            }
            return m_TrackerTable.QueryResults(queryRecord, limit);
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
        }
    }

    /**
     * Needs no privilege check. With no current user it reports NoAccess, and any exception from
     * the tracker lookup is reported as None instead of being thrown.
     */
    @Override
    public RevisionTrackingStatus GetStatus(String strAsset) {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                return RevisionTrackingStatus.NoAccess;
            }
            return m_TrackerTable.GetStatus(strAsset, m_strCurUser);
        } catch (Exception e) {
            return RevisionTrackingStatus.None;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 2. If the asset has no tracked row yet, the first call records one with
     * creator "SYSTEM", locker the current user and an empty annotation, so that call locks and
     * starts tracking in one step. Otherwise the latest row must report NotLocked. Any other
     * status, including UserLocked when the caller already holds the lock, throws LOCK_USER with
     * that status.
     */
    @Override
    public void Lock(String strAsset) throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(2, m_Trackee)) {
                throw RevisionTrackingError.LOCK_USER(strAsset, RevisionTrackingStatus.NoAccess);
            }
            RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

            queryRecord.m_strAsset = strAsset;
            queryRecord.m_QueryBits.set(2);
            queryRecord.OrderVersion(false);
            // Only columns 1 and 5 are fetched; they are what GetStatus and LockRecord use on the
            // returned record.
            queryRecord.m_SelectBits.set(1);
            queryRecord.m_SelectBits.set(5);

            // A null result means no tracked row exists for the asset; the query record is
            // replaced by the fetched row otherwise.
            queryRecord = m_TrackerTable.QueryRecord(queryRecord);
            if (queryRecord == null) {
                queryRecord = new RevisionTrackingRecord();
                queryRecord.m_strAsset = strAsset;
                queryRecord.m_strCreator = "SYSTEM";
                queryRecord.m_strLocker = m_strCurUser;
                queryRecord.m_strAnnotation = "";
                // The trackee must grab the current source data before TrackRecord can copy it
                // into the tracker table.
                if (!m_Trackee.grab()) {
                    throw RevisionTrackingError.TRACK_GRABSOURCE(tblname);
                }
                m_TrackerTable.TrackRecord(queryRecord, m_Trackee);
                // Drops the tracker's cached lookups and refreshes the tracking info after the
                // write, so later reads in this table object do not see the old lock state.
                m_TrackerTable.killCacheHash();
                m_TrackerTable.updateTrackingInfo();
                return;
            }
            RevisionTrackingStatus status = queryRecord.GetStatus(m_strCurUser);

            if (status != RevisionTrackingStatus.NotLocked) {
                throw RevisionTrackingError.LOCK_USER(strAsset, status);
            }
            // Only the locker is changed on the fetched latest-version row; the row's other
            // fetched values are passed to LockRecord as they are.
            queryRecord.m_strLocker = m_strCurUser;
            m_TrackerTable.LockRecord(queryRecord);
            m_TrackerTable.killCacheHash();
            m_TrackerTable.updateTrackingInfo();
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 2 and a latest row locked by the current user (UserLocked). Writes a new
     * version with the current user as creator. The locker is the current user when bCheckout is
     * true, so the asset stays checked out, and "DefaultReader" otherwise. It then trims old
     * versions against the table's version limit.
     */
    @Override
    public void Commit(String strAsset, String strAnnotation, boolean bCheckout) throws RevisionTrackingError {
        RevisionTrackingInfo info = null;
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(2, m_Trackee)) {
                throw RevisionTrackingError.COMMIT_USER(strAsset, RevisionTrackingStatus.NoAccess);
            }
            RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

            queryRecord.m_strAsset = strAsset;
            queryRecord.m_QueryBits.set(2);
            queryRecord.OrderVersion(false);
            queryRecord.m_SelectBits.set(1);
            queryRecord.m_SelectBits.set(5);
            // Fetched before the new version is written; this row is what UnlockRecord releases at
            // the end.
            queryRecord = m_TrackerTable.QueryRecord(queryRecord);
            if (queryRecord == null) {
                throw RevisionTrackingError.COMMIT_NOASSET(strAsset, m_TrackerTable.getName());
            }
            RevisionTrackingStatus status = queryRecord.GetStatus(m_strCurUser);

            if (status != RevisionTrackingStatus.UserLocked) {
                throw RevisionTrackingError.COMMIT_USER(strAsset, status);
            }
            RevisionTrackingRecord commitRecord = new RevisionTrackingRecord();

            commitRecord.m_strAsset = strAsset;
            commitRecord.m_strCreator = m_strCurUser;
            commitRecord.m_strLocker = bCheckout ? m_strCurUser : "DefaultReader";
            commitRecord.m_strAnnotation = strAnnotation;
            if (!m_Trackee.grab()) {
                throw RevisionTrackingError.TRACK_GRABSOURCE(tblname);
            }
            // TrackRecord returns the asset's version count, which the trimming check below
            // compares with the table limit.
            int numVersions = m_TrackerTable.TrackRecord(commitRecord, m_Trackee);

            m_TrackerTable.killCacheHash();
            m_TrackerTable.updateTrackingInfo();
            info = new RevisionTrackingInfo(app);
            // -1 means the limit could not be read and is an error; 0 disables trimming. Example:
            // limit 5 and a count of 5 deletes one row, selected with the same ordering that
            // 'First' uses.
            int maxVersions = info.getTableVersions(tblname);

            if (maxVersions == -1) {
                throw RevisionTrackingError.COMMIT_CHECKVERSIONS(tblname);
            }
            if (maxVersions > 0 && numVersions >= maxVersions) {
                RevisionTrackingRecord deleteRecord = new RevisionTrackingRecord();

                deleteRecord.m_strAsset = strAsset;
                deleteRecord.m_QueryBits.set(2);
                deleteRecord.OrderVersion(true);
                m_TrackerTable.DeleteRecord(deleteRecord);
            }
            // With a limit of exactly 1 the unlock of the previous row is skipped; any other limit
            // unlocks it.
            if (maxVersions != 1) {
                m_TrackerTable.UnlockRecord(queryRecord);
            }
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
            if (info != null) {
                info.destroy();
            }
        }
    }

    /**
     * Requires privilege 2 and a UserLocked latest row. It passes a selector for the latest
     * version, with the grabbed trackee, to RestoreRecord, then clears the cache and unlocks the
     * row fetched before the restore.
     */
    @Override
    public void Release(String strAsset) throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(2, m_Trackee)) {
                throw RevisionTrackingError.RELEASE_USER(strAsset, RevisionTrackingStatus.NoAccess);
            }
            RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

            queryRecord.m_strAsset = strAsset;
            queryRecord.m_QueryBits.set(2);
            queryRecord.OrderVersion(false);
            queryRecord.m_SelectBits.set(1);
            queryRecord.m_SelectBits.set(5);
            queryRecord = m_TrackerTable.QueryRecord(queryRecord);
            if (queryRecord == null) {
                throw RevisionTrackingError.RELEASE_NOASSET(strAsset, m_TrackerTable.getName());
            }
            RevisionTrackingStatus status = queryRecord.GetStatus(m_strCurUser);

            if (status != RevisionTrackingStatus.UserLocked) {
                throw RevisionTrackingError.RELEASE_USER(strAsset, status);
            }
            RevisionTrackingRecord restoreRecord = new RevisionTrackingRecord();

            restoreRecord.m_strAsset = strAsset;
            restoreRecord.m_QueryBits.set(2);
            restoreRecord.OrderVersion(false);
            if (!m_Trackee.grab()) {
                throw RevisionTrackingError.RESTORE_GRABSOURCE(tblname);
            }
            // The restore runs before the unlock; if it throws, the asset stays locked by the
            // user.
            m_TrackerTable.RestoreRecord(restoreRecord, m_Trackee);
            m_TrackerTable.killCacheHash();
            m_TrackerTable.updateTrackingInfo();
            m_TrackerTable.UnlockRecord(queryRecord);
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires the audit privilege 32 rather than a lock. Any status other than None is accepted,
     * so the asset may be unlocked or locked by someone else. The selected revision is returned
     * through the tracker under the given list name.
     */
    @Override
    public RetrievedResultSet RetrieveRevision(String strAsset, String strVersion, String listName)
            throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(32, m_Trackee)) {
                throw RevisionTrackingError.RETRIEVEREVISION_USER(strAsset, RevisionTrackingStatus.NoAccess);
            }
            RevisionTrackingStatus status = m_TrackerTable.GetStatus(strAsset, m_strCurUser);

            if (status == RevisionTrackingStatus.None) {
                throw RevisionTrackingError.RETRIEVEREVISION_NOASSET(strAsset, m_TrackerTable.getName());
            }
            RevisionTrackingRecord retrieveRecord = new RevisionTrackingRecord();

            retrieveRecord.m_strAsset = strAsset;
            retrieveRecord.m_QueryBits.set(2);
            IntStatus nVersion = new IntStatus();
            // nVersion receives a number parsed from strVersion; the selector below still uses
            // strVersion itself.
            VersionType type = VersionType.typeFromString(strVersion, nVersion);

            if (type == VersionType.First) {
                retrieveRecord.OrderVersion(true);
            } else if (type == VersionType.Last) {
                retrieveRecord.OrderVersion(false);
            } else if (type == VersionType.Num) {
                retrieveRecord.m_strVersionNum = strVersion;
                retrieveRecord.m_QueryBits.set(4);
            } else if (type == VersionType.Date) {
                // For a date, the record carries the date value and descending date ordering but
                // sets no date query bit; Query and DeleteRevision set bit 3 for a date.
                retrieveRecord.OrderDate(false);
                retrieveRecord.m_strVersionDate = strVersion;
            }
            if (!m_Trackee.grab()) {
                throw RevisionTrackingError.RETRIEVEREVISION_GRABSOURCE(tblname);
            }
            return m_TrackerTable.RetrieveRevision(retrieveRecord, m_Trackee, listName);
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 32 and also requires the caller to hold the lock: None throws NOASSET and
     * every other status except UserLocked throws ROLLBACK_USER. The version selector is built as
     * in RetrieveRevision. Unlike Release, it neither clears the cache nor unlocks afterwards.
     */
    @Override
    public void Rollback(String strAsset, String strVersion) throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(32, m_Trackee)) {
                throw RevisionTrackingError.ROLLBACK_USER(strAsset, RevisionTrackingStatus.NoAccess);
            }
            RevisionTrackingStatus status = m_TrackerTable.GetStatus(strAsset, m_strCurUser);

            if (status == RevisionTrackingStatus.None) {
                throw RevisionTrackingError.ROLLBACK_NOASSET(strAsset, m_TrackerTable.getName());
            }
            if (status != RevisionTrackingStatus.UserLocked) {
                throw RevisionTrackingError.ROLLBACK_USER(strAsset, status);
            }
            RevisionTrackingRecord rollbackRecord = new RevisionTrackingRecord();

            rollbackRecord.m_strAsset = strAsset;
            rollbackRecord.m_QueryBits.set(2);
            IntStatus nVersion = new IntStatus();
            VersionType type = VersionType.typeFromString(strVersion, nVersion);

            if (type == VersionType.First) {
                rollbackRecord.OrderVersion(true);
            } else if (type == VersionType.Last) {
                rollbackRecord.OrderVersion(false);
            } else if (type == VersionType.Num) {
                rollbackRecord.m_strVersionNum = strVersion;
                rollbackRecord.m_QueryBits.set(4);
            } else if (type == VersionType.Date) {
                rollbackRecord.OrderDate(false);
                rollbackRecord.m_strVersionDate = strVersion;
            }
            if (!m_Trackee.grab()) {
                throw RevisionTrackingError.ROLLBACK_GRABSOURCE(tblname);
            }
            m_TrackerTable.RestoreRecord(rollbackRecord, m_Trackee);
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires administrator privilege 64. The table must not already be tracked; the tracker
     * table is created from the grabbed source before the table is registered with its version
     * limit and storage value.
     */
    @Override
    public void TrackTable(int nVersions, String strStorage) throws RevisionTrackingError {
        RevisionTrackingInfo info = null;
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(64, m_Trackee)) {
                throw RevisionTrackingError.TRACKTABLE_USER(tblname);
            }
            info = new RevisionTrackingInfo(app);
            // Here isTracked is asked before info.grab, the reverse of Query and SetVersions.
            if (info.isTracked(tblname)) {
                throw RevisionTrackingError.TRACKTABLE_ALREADYTRACKED(tblname);
            }
            if (!m_Trackee.grab()) {
                throw RevisionTrackingError.TRACKTABLE_GRABSOURCE(tblname);
            }
            if (!info.grab()) {
                throw RevisionTrackingError.SYSTEM_NOTINIT;
            }
            if (!m_TrackerTable.createTrackerTable(m_Trackee)) {
                throw RevisionTrackingError.TRACKTABLE_CREATETRACKER(tblname);
            }
            // Registration comes last, so a failed tracker-table creation leaves the table
            // unregistered.
            info.trackTable(tblname, nVersions, strStorage);
        } catch (RevisionTrackingError revError) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 64 and a tracked table. It grabs the tracker table itself rather than the
     * source, deletes it and only then removes the registration. If the delete fails, the table
     * stays registered.
     */
    @Override
    public void UnTrackTable() throws RevisionTrackingError {
        RevisionTrackingInfo info = null;
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(64, m_Trackee)) {
                throw RevisionTrackingError.UNTRACKTABLE_USER(tblname);
            }
            info = new RevisionTrackingInfo(app);
            if (!info.isTracked(tblname)) {
                throw RevisionTrackingError.UNTRACKTABLE_NOTTRACKED(tblname);
            }
            if (!m_TrackerTable.grab()) {
                throw RevisionTrackingError.UNTRACKTABLE_GRABTRACKER(m_TrackerTable.getName());
            }
            if (!info.grab()) {
                throw RevisionTrackingError.SYSTEM_NOTINIT;
            }
            if (!m_TrackerTable.deleteTable(m_Trackee, false)) {
                throw RevisionTrackingError.UNTRACKTABLE_DELETETRACKER(m_TrackerTable.getName());
            }
            info.untrackTable(tblname);
        } catch (RevisionTrackingError revError) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
        }
    }

    /**
     * A forced unlock for administrators: the latest row is unlocked whoever holds it, with no
     * status check. The call fails only if the asset has no tracked row.
     */
    @Override
    public void UnlockRecord(String strAsset) throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(64, m_Trackee)) {
                throw RevisionTrackingError.UNLOCKRECORD_USER(tblname);
            }
            RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

            queryRecord.m_strAsset = strAsset;
            queryRecord.m_QueryBits.set(2);
            queryRecord.OrderVersion(false);
            queryRecord.m_SelectBits.set(1);
            queryRecord = m_TrackerTable.QueryRecord(queryRecord);
            if (queryRecord == null) {
                throw RevisionTrackingError.UNLOCKRECORD_NOASSET(strAsset, m_TrackerTable.getName());
            }
            m_TrackerTable.UnlockRecord(queryRecord);
            m_TrackerTable.killCacheHash();
            m_TrackerTable.updateTrackingInfo();
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 64. The asset's existence and lock state are not checked first; the
     * selector is built as in Query, with a date given as filter bit 3, and passed to
     * DeleteRecord.
     */
    @Override
    public void DeleteRevision(String strAsset, String strVersion) throws RevisionTrackingError {
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(64, m_Trackee)) {
                throw RevisionTrackingError.DELETEREVISION_USER(tblname);
            }
            RevisionTrackingRecord deleteRecord = new RevisionTrackingRecord();

            deleteRecord.m_strAsset = strAsset;
            deleteRecord.m_QueryBits.set(2);
            // Uses the one-argument typeFromString; RetrieveRevision and Rollback use the form
            // with an IntStatus.
            VersionType type = VersionType.typeFromString(strVersion);

            if (type == VersionType.First) {
                deleteRecord.OrderVersion(true);
            } else if (type == VersionType.Last) {
                deleteRecord.OrderVersion(false);
            } else if (type == VersionType.Num) {
                deleteRecord.m_strVersionNum = strVersion;
                deleteRecord.m_QueryBits.set(4);
            } else if (type == VersionType.Date) {
                deleteRecord.m_strVersionDate = strVersion;
                deleteRecord.m_QueryBits.set(3);
            }
            m_TrackerTable.DeleteRecord(deleteRecord);
            m_TrackerTable.killCacheHash();
            m_TrackerTable.updateTrackingInfo();
        } catch (RevisionTrackingError revError) {
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            destroyTrackee();
        }
    }

    /**
     * Requires privilege 64 and a tracked table. A false return from setTableVersions throws an
     * error carrying the table name, the info table name and the requested count. Commit reads
     * this value back as its trimming limit.
     */
    @Override
    public void SetVersions(int nVersions) throws RevisionTrackingError {
        RevisionTrackingInfo info = null;
        try {
            if (!ftUtil.goodString(m_strCurUser)) {
                throw RevisionTrackingError.SYSTEM_NOUSER;
            }
            if (!accEngine.hasprivs(64, m_Trackee)) {
                throw RevisionTrackingError.SETVERSIONS_USER(tblname);
            }
            info = new RevisionTrackingInfo(app);
            if (!info.grab()) {
                throw RevisionTrackingError.SYSTEM_NOTINIT;
            }
            if (!info.isTracked(tblname)) {
                throw RevisionTrackingError.SETVERSIONS_NOTTRACKED(tblname);
            }
            if (!info.setTableVersions(tblname, nVersions)) {
                throw RevisionTrackingError.SETVERSIONS_UPDATE(tblname, info.getName(), Integer.toString(nVersions));
            }
        } catch (RevisionTrackingError revError) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw revError;
        } catch (Exception e) {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
            throw RevisionTrackingError.EXCEPTION;
        } finally {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
        }
    }

    /**
     * The tblname parameter hides the field of the same name, so the check uses the caller's
     * table. It returns true only when that table is tracked and info.grab succeeds, and returns
     * false on any Exception. It also tears down the trackee like every other method.
     */
    @Override
    public boolean UpdateTimes(String tblname, boolean bUpdated) {
        RevisionTrackingInfo info = null;
        try {
            info = new RevisionTrackingInfo(app);
            if (!info.isTracked(tblname)) {
                return false;
            }
            if (!info.grab()) {
                throw RevisionTrackingError.SYSTEM_NOTINIT;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (info != null) {
                info.destroy();
            }
            destroyTrackee();
        }
    }

    /**
     * The null checks and the nulling make repeated calls harmless; each method calls this in its
     * catch and again in finally.
     */
    void destroyTrackee() {
        if (m_Trackee != null) {
            m_Trackee.destroy();
        }
        m_Trackee = null;
        if (m_TrackerTable != null) {
            m_TrackerTable.destroy();
        }
        m_TrackerTable = null;
    }
}
