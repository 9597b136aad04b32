package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.common.ImportQueryBuilder;
import COM.AldeNo.Apps.Install.util.DatabaseUtil;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.TableParser;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports a catalog file, or all catalog files of a directory, into the server's tables.
 *
 * <p>The {@link #exec()} does the actual work performed.
 */
class ImportCatalog extends Command {

	protected String m_sFileDirectory;

	/**
	 * The account name to use if performing the sent commands as a specified user.
	 */
	protected String m_sUsername;

	/**
	 * The account password to use if performing the sent commands as a specified user.
	 */
	protected String m_sPassword;

	/**
	 * Specify a server-side path where the files will be relative to.
	 */
	protected String m_sUploadDirectory;

	/**
	 * Specify an ACL list.
	 */
	protected String m_sACLList;

	/**
	 * Specify a table key for this import.
	 */
	protected String m_sRootKey;

	/**
	 * The full qualified path to a file that contains a list of properties. This file is to be used to support the merging of entries against earlier
	 * imports.
	 */
	protected String m_sMergePropertyFile;

	/**
	 * The full qualified path to a file that contains a list of properties. This file is to be used to support the future table merging
	 * functionality.
	 */
	protected String m_sPropertyFile;
	/**
	 * The temporary table.
	 */
	protected String m_sTempTable;

	/**
	 * The character encoding used to read the catalog files.
	 */
	protected String m_sCharacterEncoding;

	/**
	 * Should the table be created.
	 */
	protected boolean m_bCreateTable;

	/**
	 * Should table creation errors be ignored.
	 */
	protected boolean m_bIgnoreCreateTableErrors = false;

	/**
	 * Indicates to foreign table methods that this is the table begin imported to.
	 */
	protected boolean m_bForeignTable;

	private String installDir;

	protected boolean _doImport = true;
	protected boolean _ignoreErrors = false;
	protected boolean _immediateCommit = true;

	public TableData m_TableData = null;

	protected String sCatalog = null;
	protected String sCatalogDir = null;
	protected String sTobeExcludedFiles = null;
	protected String sTobeIncludedFiles = null;

	/**
	 * These counters are volatile because they are written during doIt and addRows.
	 */
	protected volatile int m_nRowCount = 0;
	protected volatile int m_nCurrentRow = 0;
	protected int m_nMaxRowsPerPost = 100;

	/**
	 * Used for matching tables records for commits and rollbacks. A table that has a set of rows inserted into it will have a matching table name in
	 * this private vector.
	 */
	protected Vector m_vParent;

	/**
	 * Used for matching tables records for commits and rollbacks. A table that has a set of rows inserted into it will have a matching temp table name in
	 * this private vector.
	 */
	protected Vector m_vChild;

	/**
	 * Used for matching tables records for commits and rollbacks. A table that has a set of rows inserted into it will have a matching key record in
	 * this private vector.
	 */
	protected Vector m_vTableKey;

	protected Map _notImportedFiles;

	protected boolean isConfigDone = false;
	static final int success = 0;
	static final int failure = -1;
	static final int rowfailed = -2;
	static final String _fileExtension = "_file";
	static final String _typeExtension = "_type";
	static final String _sizeExtension = "_size";
	static final String _aldenoIniFile = "aldeno.ini";
	static final String _forceLowerPropertyName = "cc.forcelower";
	static final String _dbTypePropertName = "cc.dbtype";
	/**
	 * The trailing space is part of the content type sent with each file.
	 */
	static final String _sOctetStream = "application/octet-stream ";
	static final String _sEncoding = ";charset=";
	static final String _parsedFileExt = "*.html";
	protected String _nowait = "false";

	private ImportWorker importthread = null;
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	/* ------------------------------------------------------------------- */
	/* init()                                                              */
	/* ------------------------------------------------------------------- */
	/**
	 * This method is responsible for getting the parameters passed to the command and scrubbing them.
	 */
	@Override
	public void init() {
		super.init();
		cmdStatus.setCommand(getCommandName());

		/*
		 * Create the vectors for parent table/childtable pairs. This will allow for commits and rollbacks.
		 */
		m_vParent = new Vector();
		m_vChild = new Vector();
		m_vTableKey = new Vector();
		_notImportedFiles = new HashMap();

		// The account name comes from an install property, while the password comes from the
		// command parameters.
		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");

		m_sPassword = (String) params.get("PASSWORD");
		sCatalog = (String) params.get("CATALOGFILE");
		sCatalogDir = (String) params.get("CATALOGDIRECTORY");
		sTobeExcludedFiles = (String) params.get("EXCLUDEFILES");
		sTobeIncludedFiles = (String) params.get("INCLUDEFILES");

		setFileDirectory((String) params.get("LOCALDATADIRECTORY"));

		setUploadDirectory((String) params.get("ELEMENTDIRECTORY"));
		setCreateOption((String) params.get("CREATETABLE"));
		setMergePropertyFile((String) params.get("MERGEPROPERTYFILE"));

		String sACL = (String) params.get("ACL");
		// A blank ACL becomes the empty string, which is still sent as aclList.
		if (Utilities.goodString(sACL))
			setACLList(sACL);

		else
			setACLList(null);

		String sEncoding = (String) params.get("ENCODING");

		if (Utilities.goodString(sEncoding))
			setCharacterEncoding(sEncoding);

		if (params.get("DOIMPORT") != null)
			setImportOption((String) params.get("DOIMPORT"));

		if (params.get("IMMEDIATECOMMIT") != null)
			setImmediateCommit((String) params.get("IMMEDIATECOMMIT"));

		if (params.get("IGNOREERRORS") != null)
			setIgnoreErrors((String) params.get("IGNOREERRORS"));

		if (params.get("NOWAIT") != null)
			_nowait = (String) params.get("NOWAIT");
		if (params.get("INSTALLDIR") != null)
			installDir = (String) params.get("INSTALLDIR");
	}

	@Override
	public void verify() {
		if (!_doImport) {
			return;
		}

	}

	/* ------------------------------------------------------------------- */
	/* exec()                                                              */
	/* ------------------------------------------------------------------- */

	@Override
	public void exec() {
		// With DOIMPORT false the command does nothing and leaves cmdStatus as init set it.
		if (!_doImport) {
			return;
		}
		// Success reports error code 1 and failure reports -300. The reason text names the file
		// when CATALOGFILE was given and the directory otherwise.
		if (doImport()) {
			cmdStatus.setError(ftErrors.success);
			cmdStatus.setResult(true);
			if (Utilities.goodString(sCatalog)) {
				cmdStatus.setReason("sucessfully imported catalog " + sCatalog);
				log.info(getCommandName() + " Sucessfully imported catalog " + sCatalog);
			} else {
				cmdStatus.setReason("sucessfully imported catalog " + sCatalogDir);
				log.info(getCommandName() + " Sucessfully imported catalog " + sCatalogDir);
			}

		} else {
			cmdStatus.setError(-300);
			cmdStatus.setResult(false);
		}
		// This clears the create flag, root key, property files, ACL list and encoding. A later
		// exec on the same instance, without a new init, runs with those defaults.
		resetState();
	}

	/**
	 * When both CATALOGFILE and CATALOGDIRECTORY exist, only the file is imported. A path that
	 * does not exist counts the same as no path given.
	 */
	protected boolean doImport() {
        boolean bRC = true;
        boolean isFile = true, isDirectory = true;
		if (Utilities.goodString(sCatalog)) {
			File catalogFile = new File(sCatalog);
			if (!catalogFile.exists()) {
				log.debug(getCommandName() + " File Not found " + sCatalog);
				isFile = false;
			} 
		} else {
			isFile = false;
		}

		log.debug(getCommandName() + " CATALOG Directory TO IMPORT " + sCatalogDir);
		log.debug(getCommandName() + " CATALOG File TO IMPORT " + sCatalog);

		if (Utilities.goodString(sCatalogDir)) {
			File catalogDir = new File(sCatalogDir);
			if (!catalogDir.exists()) {
				log.debug(getCommandName() + " Directory Not found " + sCatalogDir);
				isDirectory = false;
			}
		} else {
			isDirectory = false;
		}

		if (!isFile && !isDirectory) {
			log.error(getCommandName()
					+ " Nothing is found to import so exiting this command. Make sure file has read permission");
			cmdStatus.addParam("file", "No file is found to import");
			cmdStatus.addParam("directory", "No directory is found to import");
			return false;
		}
		if (isFile)
			bRC = importCatalogFile();
		else if (isDirectory)
			bRC = importCatalogDirectory();

		// Failed files are only recorded by importCatalogDirectory. With IGNOREERRORS true, the
		// overall result is turned back to success after each failure is logged.
		if (!bRC && _notImportedFiles.size() > 0) {
			Iterator it = _notImportedFiles.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				log.error(getCommandName() + " Importing file= " + pairs.getKey() + " fail due to error "
						+ pairs.getValue());
				if (!_ignoreErrors)
					cmdStatus.setResult(false);
			}
			if (_ignoreErrors)
				bRC = true;
		}
		return bRC;
	}

	public boolean importCatalogFile() {
		boolean bRC = true;
		log.debug(getCommandName() + " Going to read this file " + sCatalog);
		String sTableData = Utilities.readFile(sCatalog, m_sCharacterEncoding);

		if (sTableData == null) {

			log.error(getCommandName() + "importCatalogFile: problem reading catalog file. " + sCatalog);
			cmdStatus.setError(ftErrors.filenotread);
			bRC = false;
		}
		if (bRC) {
			TableParser parser = new TableParser();

			m_TableData = parser.Parse(sTableData);

			if (m_TableData == null) {
				log.error(getCommandName() + "importCatalogFile: problem parsing catalog file. " + sCatalog);
				cmdStatus.setError(-304);
				bRC = false;
			} else if (_nowait.compareToIgnoreCase("false") == 0) {
				bRC = doIt(m_TableData, true);
			} else {
				try {
					importthread = new ImportWorker(this);
					importthread.start();
				} catch (Exception e) {
					log.error(getCommandName() + " command..exec() " + e.getStackTrace());
				}
			}
		}
		// doIt has returned by now, so the parsed table is dropped. addRows reads m_TableData, so
		// it must stay set for the whole doIt call.
		m_TableData = null;

		return bRC;
	}

	/**
	 * Runs the steps for one table in this order: server config check, optional table creation,
	 * temp table creation, row posts into the temp table, queueing, then commit or rollback. Each
	 * step sends the list through CatalogManager and reads the result from GetErrno.
	 */
	protected synchronized boolean doIt(TableData td, boolean bCommitImmediate) {
		boolean bRC = true;
		log.debug(getCommandName() + " Going to import " + td.getRowCount());
		m_nCurrentRow = 0;
		m_nRowCount = 0;

		FTValList list = new FTValList();
		BoolStatus bsTransactionSafe = new BoolStatus();
		BoolStatus bsColumnsLowerCase = new BoolStatus();
		StringBuffer sbRemoteDatabaseType = new StringBuffer();

		// The server config is checked once per instance. Once isConfigDone is true, later tables
		// skip the check, and with it the mixed-case column test.
		if (!isConfigDone) {
			bRC = checkServerConfig(bsTransactionSafe, bsColumnsLowerCase, sbRemoteDatabaseType, list);
			ics.CatalogManager(list);

			if (ics.GetErrno() < 0) {
				bRC = false;
				log.error(getCommandName() + "checkServerConfig: Problem verifying config. Error number="
						+ ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());

			}
			list.removeAll();

		}

		if (bRC && !isConfigDone) {
			// A server that forces column names to lower case cannot take a catalog with
			// mixed-case column names, so the whole table is refused.
			if (bsColumnsLowerCase.value && td.m_bMixedCaseColumnNames) {
				log.error(getCommandName() + "importCatalogFile: problem parsing catalog file. Error number="
						+ ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());
				bRC = false;
			} else {
				isConfigDone = true;
			}
		}

		m_sRootKey = td.getHeader(0);
		log.debug(getCommandName() + " m_sRootKey " + m_sRootKey);
		log.debug(getCommandName() + " bRC " + bRC + " td.getTableTypeString() " + td.getTableTypeString()
				+ " m_bCreateTable " + m_bCreateTable);

		// A table is created only when the create option is on and the table type string is not
		// "yes". Tree tables go to TreeManager and all others go to CatalogManager.
		if (bRC && m_bCreateTable && !"yes".equals(td.getTableTypeString())) {
			bRC = createTable(list, td);

			if ("tree".equals(td.getTableTypeString()))
				ics.TreeManager(list);
			else
				ics.CatalogManager(list);

			if (ics.GetErrno() < 0) {
				bRC = false;

				// Error number -22 is accepted and reset to 0, so the import goes on as if
				// creation had succeeded.
				if (ftErrors.tableAreadyExists == ics.GetErrno()) {
					bRC = true;
					//	ignore error
					ics.SetErrno(0);
					cmdStatus.setError(ics.GetErrno());
					cmdStatus.setResult(true);

				} else {
					log.error(getCommandName() + "createTable: Error creating the table. Error number="
							+ ics.GetErrno());
					cmdStatus.setError(ics.GetErrno());
					cmdStatus.setResult(false);
				}
				// IGNOREERRORS, or the ignore-creation-errors flag, overrides any creation failure,
				// including one already logged as an error.
				if (_ignoreErrors || m_bIgnoreCreateTableErrors)
					bRC = true;
			}
			list.removeAll();
		}

		if (bRC) {
			// A table with no rows ends here as a success. No temp table is created and nothing is
			// queued for commit.
			if ((m_nRowCount = td.getRowCount()) < 1) {
				return true;
			}
			StringBuffer sbTempTable = new StringBuffer();
			bRC = createTemporaryTable(list, td, sbTempTable);
			log.debug(getCommandName() + " Going to create temprary table " + sbTempTable + " bRC" + bRC);
			ics.CatalogManager(list);

			if (ics.GetErrno() < 0) {
				bRC = false;
				log.error(getCommandName() + "createTemporaryTable: Error creating the temp table. Error number="
						+ ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());
			}
			list.removeAll();

			if (bRC) {
				m_sTempTable = sbTempTable.toString();
			}
		}

		if (bRC) {
			// post the rows to the temp table
			boolean bContinue = true;
			m_nRowCount = td.getRowCount();
			// Each post carries at most m_nMaxRowsPerPost rows. With 100 rows per post and 5000
			// posts, at most 500,000 rows are sent per table.
			int postLimit = 5000, count = 0; // maximum number of posts
			while (m_nCurrentRow < m_nRowCount && bContinue) {
				count++;
				BoolStatus bsDidRollback = new BoolStatus();
				// addRows fills the list from m_TableData, not from td. The two must be the same
				// table.
				bContinue = addRows(list, bsDidRollback);
				if (!bContinue)
					log.warn(getCommandName() + "Error adding the rows");

				// A failed row stops posting after this packet, but the rows already placed in the
				// list are still sent.
				if (bsDidRollback.value) {
					bContinue = false;
					log.debug(getCommandName() + "Value set to false " + bsDidRollback.value);
				}
				// This must come after addRows. It sets tablename to the temp table and ftcmd to
				// replacerows, so the rows land in the temp table.
				finishPostPacket(td, list);
				ics.CatalogManager(list);
				if (ics.GetErrno() < 0) {
					bRC = false;
					log.error(getCommandName() + "Error import the table. Error Number=" + ics.GetErrno());
					cmdStatus.setError(ics.GetErrno());
				}
				list.removeAll();
				if (m_nCurrentRow >= m_nRowCount) {
					bContinue = false;
				}
				if (count == postLimit) {
					bContinue = false;
				}

			}
			// The table is queued even when posting failed, so the rollback below can find its
			// temp table.
			queueTable(td);

			List<String> queries = ImportQueryBuilder.getQueryList(td.getTableName(), m_sTempTable,
					getTableColumnList(td));
			if (queries != null && queries.size() > 0) {
				DatabaseUtil dutil = new DatabaseUtil(installDir);
				if (!dutil.executeQuery(queries))
					bRC = false;
				dutil = null;
			}

			// With bCommitImmediate false, the table stays queued in the three vectors. A later
			// call with true commits every queued table in one message.
			if (bCommitImmediate && bRC) {
				bRC = sendCommitToServer(list);
				ics.CatalogManager(list);

				if (ics.GetErrno() < 0) {
					bRC = false;
					log.error(getCommandName() + "sendCommitToServer: Error commiting the table. Error number="
							+ ics.GetErrno());
					cmdStatus.setError(ics.GetErrno());
				} else
					clearTableLists();

				list.removeAll();
			}

			// Rollback names every queued temp table, not only this one, and then empties the
			// vectors.
			if (bCommitImmediate && !bRC && (!bRC && m_vChild.size() > 0)) {
				sendRollbackToServer(list);
				ics.CatalogManager(list);

				if (ics.GetErrno() < 0) {
					bRC = false;

					log.error(getCommandName() + "sendRollbackToServer: Error during the rollback. Error number="
							+ ics.GetErrno());
					cmdStatus.setError(ics.GetErrno());
				}

				list.removeAll();
				clearTableLists();
			}
		}

		return bRC;
	}

	//Imports list of html file under given local html folder
	public boolean importCatalogDirectory() {
		boolean bRC = true;

		// Lists the files matching "*.html" under sCatalogDir. An empty listing fails the command
		// with error -310.
		Vector listOffile = Utilities.directoryList(sCatalogDir, _parsedFileExt, false, -1);
		int _numberOfFilestoImport = listOffile.size();

		if (_numberOfFilestoImport <= 0) {
			log.error(getCommandName() + "directoryList: does not find any html or htm file under " + sCatalogDir);
			cmdStatus.setError(-310);
			cmdStatus.addParam("file", "No html file found to import");
			return false;
		}
		boolean isIncludeTrue = false;
		// The include list is used only when INCLUDEFILES is longer than one character. A
		// one-character value disables the include list and, since it is not null, the exclude
		// list as well.
		if (sTobeIncludedFiles != null && sTobeIncludedFiles.length() > 1)
			isIncludeTrue = true;
		Iterator it = listOffile.iterator();
		int count = 1;
		String _stringToRemove = ".html";
		while (it.hasNext()) {
			String fileToImport = (String) it.next();
			String path = Utilities.pathFromSpec(fileToImport);
			String file = Utilities.fileFromSpec(fileToImport);
			// Every occurrence of the literal text ".html" is removed. For example, "prices.html"
			// becomes "prices".
			String fileNameWithOutExt = file.replace(_stringToRemove, "");

			// Upload files named in a catalog are read from the folder beside it with the same
			// base name. For example, "dir/prices.html" reads from "dir/prices".
			setFileDirectory(path + "/" + fileNameWithOutExt);
			boolean _includeThis = false;
			if (isIncludeTrue) {
				// Names are separated by ':' and compared case-insensitively with the file name,
				// extension included.
				Vector fileVector = Utilities.words(sTobeIncludedFiles, ":");
				Iterator fileList = fileVector.iterator();
				while (fileList.hasNext()) {
					String fileToRemove = (String) fileList.next();
					if (file.equalsIgnoreCase(fileToRemove)) {
						_includeThis = true;
					}
				}
			} else if (sTobeIncludedFiles == null) {
				boolean _excludeThis = false;
				if (sTobeExcludedFiles != null) {
					Vector fileVector = Utilities.words(sTobeExcludedFiles, ":");
					Iterator fileList = fileVector.iterator();
					while (fileList.hasNext()) {
						String fileToRemove = (String) fileList.next();
						if (file.equalsIgnoreCase(fileToRemove)) {
							_excludeThis = true;
						}
					}
				}

				if (_excludeThis) {
					log.debug(getCommandName() + " Skipping the excluded file. " + fileToImport);
					continue;
				}
			}

			if (isIncludeTrue && !_includeThis) {
				log.debug(getCommandName() + " Skipping the not included file. " + fileToImport);
				continue;
			}

			log.debug(getCommandName() + "importCatalogFile: going to read file. " + fileToImport);
			String sTableData = Utilities.readFile(fileToImport, m_sCharacterEncoding);

			if (sTableData == null) {

				log.error(getCommandName() + "importCatalogDirectory: error reading catalog file. " + fileToImport);
				cmdStatus.setError(ftErrors.filenotread);
				bRC = false;
			}
			if (bRC) {
				TableParser parser = new TableParser();

				m_TableData = parser.Parse(sTableData);

				if (m_TableData == null) {
					log.error(getCommandName() + "importCatalogFile: problem parsing catalog file. " + fileToImport);
					cmdStatus.setError(-304);
					bRC = false;
				}

				boolean _sendCommit = true;
				// With IMMEDIATECOMMIT false, only the file whose count equals the listing size
				// sends the commit here. Anything still queued when the loop ends is committed after it.
				if (!_immediateCommit) {
					if (_numberOfFilestoImport == count)
						_sendCommit = true;
					else
						_sendCommit = false;
				}

				// The && skips doIt when this file failed to parse or bRC is already false.
				bRC = bRC && doIt(m_TableData, _sendCommit);
				if (!bRC) {

					log.error(getCommandName() + " importCatalogFile: error importing the file. " + fileToImport);
					// Records the failed path with the current status error id, so doImport can
					// log it later.
					_notImportedFiles.put(fileToImport, new Integer(cmdStatus.getErrorID()).toString());
					if (!_ignoreErrors) {
						cmdStatus.setResult(false);
						cmdStatus.setReason(" Error importing the file " + fileToImport);
					}
				} else {
					log.info(getCommandName() + " successfully imported file. " + fileToImport);
				}
				// With IGNOREERRORS true, one file's failure does not stop the files after it.
				if (_ignoreErrors)
					bRC = true;

				count++;
			}
			m_TableData = null;
		}

		if (bRC && !_immediateCommit && m_vParent.size() > 0) {
			FTValList list = new FTValList();
			sendCommitToServer(list);
			ics.CatalogManager(list);
			if (ics.GetErrno() < 0) {
				bRC = false;
				log.error(getCommandName() + "sendCommitToServer: Error commiting the tables. Error number="
						+ ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());
			} else
				clearTableLists();
			list.removeAll();
		}

		return bRC;
	}

	/**
	 * Returns success, rowfailed or failure. Parameter names are the column header followed by the
	 * row's slot in the post, so "price" becomes "price0", "price1" and so on. Slots restart at 0
	 * for each post.
	 */
	private int addRow(TableData td, int nRowInPOST, int nCurrentRow, FTValList list) {
		int errorcode = 0;

		// This clears any flag set by setForeignTable before the row's columns are built.
		m_bForeignTable = false;

		try {
			int nColumnCount = td.getColumnCount();

			for (int nColumn = 0; nColumn < nColumnCount; nColumn++) {
				String sValue = td.getCell(nCurrentRow, nColumn);
				String sDigit = Integer.toString(nRowInPOST);
				String sColumnName = td.getHeader(nColumn);
				String sParamName = sColumnName + sDigit;
				// For upload columns, the cell holds a path relative to m_sFileDirectory. The file
				// content is sent as a BLOB, and any folder part of that path goes along with the
				// row.
				if (!m_bForeignTable && ftDBTable.isFieldUpload(sColumnName)) {
					if (ftUtil.goodString(sValue)) {
						String sFileName = ftUtil.fileName(m_sFileDirectory, sValue);
						addFile(sParamName, sValue, sFileName, list);
						// sValue holds the file's relative path; pass its folder along with the row
						String subfolder = ftUtil.pathFromSpec(sValue);

						if (ftUtil.goodString(subfolder)) {
							String stemp = sColumnName + sDigit + ftDBTable.filefolder();

							list.setValString(stemp, subfolder);
						}
					}
				} else if (td.fieldIsDateTime(nColumn)) {
					// Empty date cells are left out of the list, and so are the empty ordinary
					// cells below.
					if (sValue.length() != 0) {
						String sNewVal = null;

						sNewVal = sValue;

						if (sNewVal.length() == 0) {
							log.warn(getCommandName() + "addRow: " + "Invalid date format. " + "[" + sValue + "]"
									+ " row ignored. " + " Of this table" + td.getTableName());
							errorcode = rowfailed;
							return errorcode;
						}
						list.setValString(sParamName, sNewVal);
					}
				} else {
					if (sValue.length() > 0) {
						list.setValString(sParamName, sValue);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while building the row makes it count as failed, with code -1.
			log.warn(getCommandName() + "Error adding the rows" + e.toString());
			errorcode = -1;
		}

		return errorcode;
	}

	/**
	 * A failed row still advances m_nCurrentRow but takes no slot, so slot numbers stay
	 * contiguous. Returns false only when no row in this packet succeeded.
	 */
	private synchronized boolean addRows(FTValList list, BoolStatus bsDidRollback) {
		boolean bRowAdded = false;
		int nPOSTRow = 0;

		while (nPOSTRow < m_nMaxRowsPerPost && m_nCurrentRow < m_nRowCount) {
			int nRC = addRow(m_TableData, nPOSTRow, m_nCurrentRow, list);
			if (nRC == success) {
				bRowAdded = true;
				nPOSTRow++;
			} else {
				if (bsDidRollback != null) {
					bsDidRollback.value = true;
				}

				log.warn(getCommandName() + " Adding row number " + m_nCurrentRow + " failed");
			}
			m_nCurrentRow++;
			if (m_nCurrentRow >= m_nRowCount)
				break;
		}

		return bRowAdded;
	}

	private void finishPostPacket(TableData td, FTValList list) {
		// doIt normally sets the root key already; this falls back to the first column header.
		if (!ftUtil.goodString(m_sRootKey)) {
			m_sRootKey = td.getHeader(0);
		}

		if (ftUtil.goodString(m_sRootKey)) {
			list.setValString("tablekey", m_sRootKey);
		}
		if (m_sMergePropertyFile != null) {
			list.setValString("inimerge", m_sMergePropertyFile);
		}
		if (m_sPropertyFile != null) {
			list.setValString("inifile", m_sPropertyFile);
		}
		list.setValString("ftcmd", "replacerows");
		if (m_sUsername != null) {
			list.setValString("authusername", m_sUsername);
		}
		if (m_sPassword != null) {
			list.setValString("authpassword", m_sPassword);
		}
		list.setValString("tablename", m_sTempTable);
	}

	/* ------------------------------------------------------------------- */
	/* setFileDirectory(String sFileDirectory)                             */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets the working file directory. Useful for creating elements, as read from from a file rather then putting them in at run time.
	 *
	 * @param sFileDirectory
	 *            where files will be coming from.
	 */
	public void setFileDirectory(String sFileDirectory) {
		m_sFileDirectory = (sFileDirectory != null) ? sFileDirectory : "";
	} // setFileDirectory

	/* ------------------------------------------------------------------- */
	/* setUploadDirectory(String sUploadDirectory)                         */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets the server-side working directory for the files of an element being inserted into the system.
	 *
	 * @param sUploadDirectory
	 *            where to put files relative to.
	 */
	public void setUploadDirectory(String sUploadDirectory) {
		m_sUploadDirectory = (sUploadDirectory != null) ? sUploadDirectory : "";
	} // setUploadDirectory

	/* ------------------------------------------------------------------- */
	/* setACLList(String sACLList)                                         */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets the actual ACLs on the insert to server.
	 *
	 * @param sACLList
	 *            of the element being created.
	 */
	public void setACLList(String sACLList) {
		m_sACLList = (sACLList != null) ? sACLList : "";

	} // setACLList

	/* ------------------------------------------------------------------- */
	/* setCreateTable(boolean bCreateTable)                                */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets whether the table should be created.
	 *
	 * @param bCreateTable
	 *            true to create the table before importing.
	 */
	public void setCreateTable(boolean bCreateTable) {
		m_bCreateTable = bCreateTable;
	} // setCreateTable

	/* ------------------------------------------------------------------- */
	/* setCharacterEncoding(String sEncoding)                              */
	/* ------------------------------------------------------------------- */
	/**
	 * Set a character encoding for a Locale.
	 *
	 * @param sEncoding
	 *            the string representation of a encoding.
	 */
	public void setCharacterEncoding(String sEncoding) {
		m_sCharacterEncoding = (sEncoding != null) ? sEncoding : "";

	} // setCharacterEncoding

	/* ------------------------------------------------------------------- */
	/* setForeignTable(String sPrimaryKey)                                 */
	/* ------------------------------------------------------------------- */
	/**
	 * Specifies a "foreign" table, logically not linked via the Primary Key, together with the key to use.
	 *
	 * @param sPrimaryKey
	 *            a string representation of the key to be used.
	 */
	public void setForeignTable(String sPrimaryKey) {
		m_bForeignTable = true;
		m_sRootKey = sPrimaryKey;
	} // setForeignTable

	/* ------------------------------------------------------------------- */
	/* setMergePropertyFile(String sInput)                                 */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets a property file that should be used to influence future table merging when importing data.
	 *
	 * @param sInput
	 *            a string that points to the property file to be used for the merge.
	 */
	public void setMergePropertyFile(String sInput) {
		m_sMergePropertyFile = sInput;
	} // setMergePropertyFile

	/* ------------------------------------------------------------------- */
	/* setPropertyFile(String sInput)                                      */
	/* ------------------------------------------------------------------- */
	/**
	 * Sets a property file that should be used that influence future table importing to future tense.
	 *
	 * @param sInput
	 *            a string that points to the property file to be used.
	 */
	public void setPropertyFile(String sInput) {
		m_sPropertyFile = sInput;
	} // setPropertyFile

	/* ------------------------------------------------------------------- */
	/* setIgnoreTableCreateErrors(boolean bIgnore)                         */
	/* ------------------------------------------------------------------- */
	/**
	 * <p>
	 * Should all errors detected including table creater errors be ignored?
	 *
	 * <p>
	 * This switch is dangerous, as it ignore a value that could help debugging!
	 *
	 * @param bIgnore
	 *            true to ignore table creation errors.
	 */
	public void setIgnoreTableCreateErrors(boolean bIgnore) {
		m_bIgnoreCreateTableErrors = bIgnore;
	}

	/* ------------------------------------------------------------------- */
	/* addFile(String sParam, String sValue, String sFile, FTValList list) */
	/* ------------------------------------------------------------------- */
	/**
	 * Add a file to the parameter stack.
	 *
	 * @param sParam
	 *            the element column name.
	 * @param sValue
	 *            the value of that column.
	 * @param sFile
	 *            the file to be associated with that column.
	 * @return bRC a false return code indicates the the method could not process the request properly.
	 */
	public boolean addFile(String sParam, String sValue, String sFile, FTValList list) {
		try {
			log.debug(getCommandName() + " addFile -- Adding file to import " + sFile);
			File f = new File(sFile);
			// A missing file returns false and adds nothing to the list.
			if (!f.exists())
				return false;

			// The length is cast to int. A file longer than that range wraps, the allocation then
			// throws, and the catch returns false.
			int nFileLength = (int) f.length();

			// A zero-length file adds no parameters and still returns true.
			if (nFileLength != 0) {
				byte[] bData = new byte[nFileLength];
				FileInputStream fis = new FileInputStream(sFile);
				DataInputStream is = new DataInputStream(fis);

				try {
					is.readFully(bData);
				} finally {
					is.close();
					fis.close();
				}

				list.setValBLOB(sParam, bData);

				String fileName = Utilities.fileFromSpec(sValue);

				list.setValString(sParam + _fileExtension, fileName);
				// The size is sent in whole kilobytes, rounded down, with a floor of 1. For
				// example, 100 bytes gives 1, 1500 gives 1 and 3000 gives 2.
				int size = bData.length / 1024;
				if (size == 0)
					size = 1;

				list.setValInt(sParam + _sizeExtension, size);

				// Gives e.g. "application/octet-stream ;charset=UTF-8". A null encoding is
				// appended as the text "null".
				list.setValString(sParam + _typeExtension, _sOctetStream + _sEncoding + m_sCharacterEncoding);
			}
			return true;
		} catch (Exception e) {
			log.error(getCommandName() + " addFile Error copying file" + e.toString());
			return false;
		}
	} // addFile

	/* ------------------------------------------------------------------- */
	/* checkServerConfig()                                                 */
	/* ------------------------------------------------------------------- */
	/**
	 * Check the server configuration to determine things like DB capabilies.
	 *
	 * @return bRC a boolean return code.
	 */
	protected boolean checkServerConfig(BoolStatus bsTransactionSafe, BoolStatus bsColumnsLowerCase,
			StringBuffer sbDatabaseType, FTValList list) {
		boolean bRC = true;

		list.setValString("ftcmd", "mirrorgetconfig");

		if (m_sUsername != null) {
			list.setValString("authusername", m_sUsername);
		}
		if (m_sPassword != null) {
			list.setValString("authpassword", m_sPassword);
		}

		// The version is always "3", so transactions are reported whenever the ini values are
		// present.
		String sVersion = Integer.toString(3);
		String sLowerCase = null;
		String sDBType = null;
		// This local installDir hides the field set from INSTALLDIR and comes from the install
		// property instead.
		String installDir = helper.getOmiiProperty("CSInstallDirectory");
		String sPropFile = ftUtil.osSafeSpec(installDir + "/" + _aldenoIniFile);

		// With no ini file, bRC stays true and the status objects keep their defaults, so
		// lower-casing is off.
		if (ftUtil.fileExists(sPropFile)) {
			try {
				FileInputStream fis = new FileInputStream(sPropFile);
				Properties props = new Properties();

				try {
					props.load(fis);
				} finally {
					fis.close();
				}

				sDBType = props.getProperty(_dbTypePropertName);
				sLowerCase = props.getProperty(_forceLowerPropertyName);
			} catch (IOException ex) {
				bRC = false;
			}
		}

		// All three values must be non-empty, or the status objects are left unchanged.
		if (ftUtil.goodString(sVersion) && ftUtil.goodString(sLowerCase) && ftUtil.goodString(sDBType)) {
			bRC = true;
			boolean bTransactions = false;
			boolean bLowerCase = false;
			try {
				int i = Integer.parseInt(sVersion);

				if (i >= 2)
					bTransactions = true;

			} catch (Exception e) {
				log.error(getCommandName() + " checkServerConfig" + e.toString());
			}
			// Only the exact lower-case "true" turns on forced lower-case columns.
			if ("true".equals(sLowerCase))
				bLowerCase = true;

			bsTransactionSafe.value = bTransactions;
			bsColumnsLowerCase.value = bLowerCase;
			sbDatabaseType.append(sDBType);
		}

		return bRC;
	} // checkServerConfig

	/* ------------------------------------------------------------------- */
	/* clearTableLists()                                                   */
	/* ------------------------------------------------------------------- */
	/**
	 * Clear the rollback and commit lists that are used for post insert restore functions.
	 */
	public void clearTableLists() {
		m_vParent.removeAllElements();
		m_vChild.removeAllElements();
		m_vTableKey.removeAllElements();
	}

	/* ------------------------------------------------------------------- */
	/* resetState()                                                        */
	/* ------------------------------------------------------------------- */
	/**
	 * Clear the state variables of the class. (Useful for foreign table, merge table, and ignore table creation errors.)
	 */
	public void resetState() {
		m_bCreateTable = false;
		m_bForeignTable = false;
		m_sRootKey = null;
		m_sMergePropertyFile = null;
		m_sPropertyFile = null;
		m_sUploadDirectory = "";
		m_sACLList = "";
		m_sCharacterEncoding = null;
	}

	private boolean createTable(FTValList list, TableData td) {
		boolean ret = true;

		int nColumnCount = td.getColumnCount();
		boolean _uploadColumnExist = false; //used to check if element directory is needed for this element

		// A tree sends only its name. Tables send colnameN and colvalueN pairs from the headers
		// and schema, starting at index 0.
		if ("tree".equals(td.getTableTypeString())) {
			list.setValString("ftcmd", "createtree");
			list.setValString("treename", td.getTableName());
		} else {
			list.setValString("tablename", td.getTableName());
			for (int nColumn = 0; nColumn < nColumnCount; nColumn++) {
				String sColnum = Integer.toString(nColumn);
				String sParamName = "colname" + sColnum;
				String sColumnName = td.getHeader(nColumn);
				if (ftDBTable.isFieldUpload(sColumnName))
					_uploadColumnExist = true;
				list.setValString(sParamName, td.getHeader(nColumn));

				sParamName = "colvalue" + sColnum;
				list.setValString(sParamName, td.getSchema(nColumn));
			}

			if (ftUtil.goodString(m_sRootKey)) {
				list.setValString("tablekey", m_sRootKey);
			}
			if (m_bForeignTable) {
				list.setValString("ftcmd", "foreigncreatetable");
			} else {
				list.setValString(ftSysInfo.systemTable(), td.getTableTypeString());
				list.setValString("ftcmd", "createtable");
			}
		}

		// The upload directory is sent only when some column is an upload column; otherwise the
		// platform file separator is sent. Trees always get the separator.
		if (_uploadColumnExist)
			list.setValString("uploadDir", m_sUploadDirectory);
		else
			list.setValString("uploadDir", System.getProperty("file.separator"));

		list.setValString("aclList", m_sACLList);

		if (m_sMergePropertyFile != null) {
			list.setValString("inimerge", m_sMergePropertyFile);
		}

		if (m_sPropertyFile != null) {
			list.setValString("inifile", m_sPropertyFile);
		}
		if (m_sUsername != null) {
			list.setValString("authusername", m_sUsername);
		}
		if (m_sPassword != null) {
			list.setValString("authpassword", m_sPassword);
		}

		return ret;
	}

	/* ------------------------------------------------------------------- */
	/* queueTable(TableData td)                                            */
	/* ------------------------------------------------------------------- */
	/**
	 * Make the relationship between the parent and child tables for future commit and rollback operations.
	 *
	 * @param td
	 *            the table data class that represents the current table being processed.
	 */
	protected void queueTable(TableData td) {
		// The three vectors are parallel, so index i in each describes the same table and they
		// must grow together. new String throws NullPointerException if the temp table or root key
		// is null.
		m_vParent.addElement(new String(td.getTableName()));
		m_vChild.addElement(new String(m_sTempTable));
		m_vTableKey.addElement(new String(m_sRootKey));
	}

	/* ------------------------------------------------------------------- */
	/* sendCommitToServer()                                                */
	/* ------------------------------------------------------------------- */
	/**
	 * Move rows from the temp table to the real parent. This is called post insert-update completion.
	 *
	 * @param list
	 *            the list of parameters that need to be sent to the server.
	 */
	public boolean sendCommitToServer(FTValList list) {
		boolean bRC = true;

		// The commit names each queued pair as tablenameN, childtablenameN and tablekeyN. With
		// nothing queued, the list is left empty and true is returned.
		int nTableCount = m_vParent.size();

		if (nTableCount > 0) {
			for (int ni = 0; ni < nTableCount; ni++) {
				String sTemp = (String) m_vParent.elementAt(ni);
				list.setValString("tablename" + Integer.toString(ni), sTemp);
				sTemp = (String) m_vChild.elementAt(ni);
				list.setValString("childtablename" + Integer.toString(ni), sTemp);
				sTemp = (String) m_vTableKey.elementAt(ni);
				list.setValString("tablekey" + Integer.toString(ni), sTemp);
			}
			list.setValString("ftcmd", "committables");
			list.setValString("aclList", m_sACLList);
			if (m_sUsername != null) {
				list.setValString("authusername", m_sUsername);
			}
			if (m_sPassword != null) {
				list.setValString("authpassword", m_sPassword);
			}
		}
		return bRC;
	}

	/* ------------------------------------------------------------------- */
	/* sendRollbackToServer()                                              */
	/* ------------------------------------------------------------------- */
	/**
	 * Remove temporary tables that were created in the process of inserting data. This is done only on errors to the database.
	 *
	 * @param list
	 *            the list of parameters that need to be sent to the server.
	 */
	public boolean sendRollbackToServer(FTValList list) {
		// Returns false when nothing was queued, and the list is then left empty.
		boolean bRC = false;

		int nTableCount = m_vChild.size();
		if (nTableCount > 0) {
			for (int ni = 0; ni < nTableCount; ni++) {
				String sTemp = (String) m_vChild.elementAt(ni);
				list.setValString("tablename" + Integer.toString(ni), sTemp);
				bRC = true;
			}
			list.setValString("ftcmd", "rollbacktables");
			list.setValString("aclList", m_sACLList);
			if (m_sUsername != null) {
				list.setValString("authusername", m_sUsername);
			}
			if (m_sPassword != null) {
				list.setValString("authpassword", m_sPassword);
			}
			clearTableLists();
		}
		return bRC;
	}

	private boolean createTemporaryTable(FTValList list, TableData td, StringBuffer sbTableNameReturn) {
		list.setValString("parenttablename", td.getTableName());
		list.setValString("ftcmd", "createtemptable");
		list.setValString("aclList", m_sACLList);
		if (ftUtil.goodString(m_sRootKey)) {
			list.setValString("tablekey", m_sRootKey);
		}
		if (m_sUsername != null) {
			list.setValString("authusername", m_sUsername);
		}
		if (m_sPassword != null) {
			list.setValString("authpassword", m_sPassword);
		}
		boolean ret = false;
		// The temp table name is "tt" followed by a generated id. An empty id leaves no table name
		// in the list and returns false.
		String sTempTableName = ics.genID(false);
		if (ftUtil.goodString(sTempTableName)) {
			sTempTableName = "tt" + sTempTableName;
			list.setValString("tablename", sTempTableName);
			ret = true;

			sbTableNameReturn.append(sTempTableName);
		}
		return ret;
	}

	/**
	 * "true" creates the table and "false" leaves the flag as it is. Any other value, null
	 * included, creates the table and also sets the ignore-creation-errors flag.
	 */
	public void setCreateOption(String sCreateOption) {
		if ("true".equalsIgnoreCase(sCreateOption)) {
			setCreateTable(true);
		} else if (!"false".equalsIgnoreCase(sCreateOption)) {
			setCreateTable(true);
			setIgnoreTableCreateErrors(true);
		}
	}

	/**
	 * Values other than "true" or "false", in any case, leave the current setting. The same holds
	 * for the two setters below.
	 */
	public void setImportOption(String sDoImport) {
		if ("true".equalsIgnoreCase(sDoImport))
			_doImport = true;
		else if ("false".equalsIgnoreCase(sDoImport))
			_doImport = false;
	}

	public void setImmediateCommit(String sImmediateCommit) {
		if ("true".equalsIgnoreCase(sImmediateCommit))
			_immediateCommit = true;
		else if ("false".equalsIgnoreCase(sImmediateCommit))
			_immediateCommit = false;
	}

	public void setIgnoreErrors(String sIgnoreErrors) {
		if ("true".equalsIgnoreCase(sIgnoreErrors))
			_ignoreErrors = true;
		else if ("false".equalsIgnoreCase(sIgnoreErrors))
			_ignoreErrors = false;
	}

	@Override
	public String getCommandName() {
		return "ImportCatalog";
	}

	private List<String> getTableColumnList(TableData td) {
		List<String> ret = new ArrayList<String>();
		int coulmnCount = td.getColumnCount();
		for (int nColumn = 0; nColumn < coulmnCount; nColumn++) {
			ret.add(td.getHeader(nColumn));
		}
		return ret;
	}

	// Worker for the NOWAIT import; it currently does no work
	class ImportWorker extends Thread {

		ImportCatalog im = null;

		public ImportWorker(ImportCatalog parent) {
			im = parent;
		}

		@Override
		public void run() {
		}

	}

}
