/*
 * Carries out installer actions described by string-keyed parameter tables: copying, deleting and
 * creating files and folders, editing text and property files, configuring an unpacked web
 * archive, and calling server URLs to check them or to run named commands. Each public action
 * method reads its keys from a Hashtable, resolves variables in some of them through the
 * ResolveVariablesUtil given to the constructor, and returns true for success. A PLATFORM key that
 * does not match the running system also counts as success. Platform checks rely on static OS
 * state that isNT fills when the class loads. Command execution keeps a form poster and a login
 * flag across calls so that one login serves several commands, and IF handling splices the chosen
 * then or else action set into the manager's running set.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.command.CustomCommandManager;
import COM.AldeNo.Apps.Install.util.ResolveVariablesUtil;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FileCopy;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActionHandler {
	private static final String classID = "ActionHandler";
	private static final String Error = "##ERROR##";
	public static final int TIMEOUT = 30000;
	private ResolveVariablesUtil variableHandler = null;
	/**
	 * Status shared by readURL and executeCommand. Login calls write their outcome here and later
	 * steps read getResult from it, so the state left by one call's login carries into the next
	 * executeCommand.
	 */
	ftStatusCode ftStatus = new ftStatusCode();
	/**
	 * Shared by every instance and by the static helpers. Each constructor call and setLogger
	 * replace it, so static methods that log need one of those to have run first.
	 */
	private static Log log = null;

	/**
	 * Evaluated once when the class loads, and isNT also fills m_sOSName as a side effect.
	 * m_sOSName has no initializer of its own, so the value set here is not overwritten
	 * afterwards.
	 */
	private static boolean m_bOSNT = isNT();
	public static String m_sOSName;

	/**
	 * Created on the first executeCommand and reused afterwards, so a login made for one command
	 * serves the ones that follow.
	 */
	private FormPoster execFormPoster = null;
	/**
	 * True while execFormPoster holds a login. A failed command clears it after logging out, which
	 * forces a fresh login on the next call.
	 */
	private boolean execCommandLogin = false;

	private static final String SilentResponse = " Please correct the error condition and restart the silent install.";

	/**
	 * The resolver is used for every variable substitution below. Each construction also resets
	 * the shared static logger.
	 */
	public ActionHandler(ResolveVariablesUtil util) {
		this.variableHandler = util;
		log = LogFactory.getLog("com.fatwire.logging.cs.install");
	}

	/**
	 * Copies one file, a wildcard set of files, or a whole directory, depending on nAction and
	 * SOURCE. If BOOLEAN resolves to false, or PLATFORM does not match, the action is skipped and
	 * true is returned. IGNOREERRORS turns any failure into success.
	 */
	public boolean copyFileAction(int nAction, Hashtable htParams) {
		String sSource = (String) htParams.get("SOURCE");
		String sDest = (String) htParams.get("DESTINATION");
		String sPlatform = (String) htParams.get("PLATFORM");
		String sFileProtection = (String) htParams.get("FILEPROTECTION");
		String sBoolean = (String) htParams.get("BOOLEAN");
		String sDeleteIfExists = (String) htParams.get("DELETEIFEXISTS");

		boolean bIgnoreErrors = false;
		boolean bRC = false;
		boolean bFileCopy = true;
		boolean bDoCopy = true;
		boolean bDeleteIfExists = false;

		// Only SOURCE, DESTINATION and BOOLEAN get variable resolution; PLATFORM and
		// FILEPROTECTION are used as given.
		sSource = this.variableHandler.replaceVariables(sSource);
		sDest = this.variableHandler.replaceVariables(sDest);

		if (Utilities.goodString(sBoolean)) {
			sBoolean = this.variableHandler.replaceVariables(sBoolean);
			if ("false".equalsIgnoreCase(sBoolean)) {
				bDoCopy = false;
			}
		}

		if ((Utilities.goodString(sDeleteIfExists))
				&& ("true".equalsIgnoreCase(sDeleteIfExists))) {
			bDeleteIfExists = true;
		}

		if (bDoCopy) {
			if (runMethodForPlatform(sPlatform)) {
				if ("true".equalsIgnoreCase((String) htParams
						.get("IGNOREERRORS"))) {
					bIgnoreErrors = true;
				}

				try {
					String sNewDest = null;
					String sTemp = sSource.replace('\\', '/');
					String sFilename = "";
					String sSourceDir = "";
					int nIndex = sTemp.lastIndexOf('/');
					String sFileToCopy;
					if (nIndex != -1) {
						sNewDest = sDest;
						sFilename = sSource.substring(nIndex);
						sSourceDir = sSource.substring(0, nIndex);
						sNewDest = sNewDest + sFilename;
					} else {
						// With no separator at all, DESTINATION is the full target path and
						// sSourceDir stays empty, which rules out the wildcard branch.
						sNewDest = sDest;
					}

					if (nAction == Constants.m_nActionCopyFile) {
						// A star anywhere in the last path segment switches to pattern copying.
						// The leading slash is stripped to leave a pattern such as *.jar for the
						// directory listing.
						int nStar = sFilename.indexOf("*");

						if ((Utilities.goodString(sSourceDir)) && (nStar >= 0)) {
							bRC = true;
							String sTypeOfFile = "";
							if (sFilename.startsWith("/"))
								sTypeOfFile = sFilename.substring(1);
							else {
								sTypeOfFile = sFilename;
							}
							// The listing is not recursive. Each match is copied to DESTINATION
							// under its own name. One failed copy makes the result false but does
							// not stop the loop, and single-copy errors are logged only when
							// errors are not ignored.
							Vector vFilesToCopy = Utilities.directoryList(
									sSourceDir, sTypeOfFile, false, -1);
							int nVectorSize = vFilesToCopy.size();
							if (nVectorSize > 0) {
								boolean bCF = true;
								sFileToCopy = "";
								String sTheFile = "";
								for (int i = 0; i < nVectorSize; i++) {
									sFileToCopy = (String) vFilesToCopy
											.elementAt(i);
									sFileToCopy = sFileToCopy.replace('\\', '/');
									int nIndex2 = sFileToCopy.lastIndexOf('/');
									sTheFile = sFileToCopy.substring(nIndex2);
									if (bDeleteIfExists) {
										deleteFile(sDest + sTheFile);
									}
									bCF = copyFile(sFileToCopy, sDest
											+ sTheFile, !bIgnoreErrors);
									if (!bCF)
										bRC = false;
								}
							} else if (!bIgnoreErrors) {
								// An empty match set is a failure only without IGNOREERRORS; with
								// it, bRC keeps the true set before the listing.
								log.error("ActionHandlercopyFile()  Error: No files matched the expression "
										+ sTypeOfFile
										+ ".  No files were copied.");
								bRC = false;
							}
						} else {
							if (bDeleteIfExists) {
								deleteFile(sNewDest);
							}
							bRC = copyFile(sSource, sNewDest);
						}

						// Permissions are applied only on non-Windows systems and only after a
						// successful copy. The mode is appended to a plus sign, so FILEPROTECTION
						// x runs chmod +x on the target. The process is started but not waited
						// for.
						if ((bRC) && (!(m_bOSNT))
								&& (Utilities.goodString(sFileProtection))) {
							try {
								String sCommand = "chmod +"
										+ sFileProtection + " " + sNewDest;
								Runtime.getRuntime().exec(sCommand);
							} catch (Exception exception) {
								log
										.error(
												"ActionHandlercopyFileAction  Exception caught: ",
												exception);
							}
						}
					} else {
						// Any other nAction copies a directory tree. bFileCopy only picks the
						// wording of the error message in the catch block.
						bFileCopy = false;
						log.info("ActionHandlercopyFile()  Copying directory "
								+ sSource);
						sSource = ftUtil.osSafeSpec(sSource);
						sDest = ftUtil.osSafeSpec(sDest);

						// With DELETEIFEXISTS, each top-level file name found in the source is
						// first deleted from the destination. Existing copies are therefore
						// replaced rather than merged into.
						if (bDeleteIfExists) {
							Vector vFilesToCopy = Utilities.directoryList(
									sSource, "*.*", false, -1);

							int nVectorSize = vFilesToCopy.size();

							if (nVectorSize > 0) {
								sFileToCopy = "";
								String sTheFile = "";
								for (int i = 0; i < nVectorSize; i++) {
									sFileToCopy = (String) vFilesToCopy
											.elementAt(i);
									sFileToCopy = sFileToCopy.replace('\\', '/');
									nIndex = sFileToCopy.lastIndexOf('/');
									sTheFile = sFileToCopy.substring(nIndex);

									deleteFile(ftUtil.osSafeSpec(sDest
											+ sTheFile));
								}
							}
						}

						// Reaching the next line counts as success; only an exception marks the
						// directory copy as failed.
						FileCopy.copyFiles(sSource, sDest, "", true);

						bRC = true;
						if ((bRC) && (!(m_bOSNT))
								&& (Utilities.goodString(sFileProtection))) {
							try {
								// chmod -R applies the mode to the whole destination tree.
								String sCommand = "chmod -R +"
										+ sFileProtection + " " + sDest;
								Runtime.getRuntime().exec(sCommand);
							} catch (Exception exception) {
								log
										.error(
												"ActionHandlercopyFileAction:  Exception caught: ",
												exception);
							}
						}
					}
				} catch (Exception e) {
					if (!(bIgnoreErrors)) {
						String error1 = "copyFileAction.  ";
						String error2 = "";

						if (bFileCopy) {
							error2 = "Error in Copying File: ";
						} else {
							error2 = "Error in Copying Directory: ";
						}
						log.error("ActionHandler" + error1 + error2
								+ " Exception caught:", e);
					}
					bRC = false;
				}
				// IGNOREERRORS overrides every failure recorded above, including one set in the
				// catch block.
				if ((!(bRC)) && (bIgnoreErrors)) {
					bRC = true;
				}
			} else {
				bRC = true;
			}
		} else
			bRC = true;
		return bRC;
	}

	/**
	 * Ensures the archive named by NAME is unpacked next to itself, then applies one ACTION to the
	 * unpacked tree: ADD copies items in, REPLACETOKENS edits a file, and REMOVE deletes one. For
	 * /opt/app/web.war the folder is /opt/app/web. An existing folder is reused as is, so actions
	 * work on whatever earlier runs left there.
	 */
	public boolean configureWARFileAction(int nAction, Hashtable htParams) {

		boolean bRC = false;
		int nstatus = -1;

		String warFilePath = (String) htParams.get("NAME");
		String file = (String) htParams.get("FILE");
		String token = (String) htParams.get("TOKEN");
		String value = (String) htParams.get("VALUE");
		String action = (String) htParams.get("ACTION");
		String source = (String) htParams.get("SOURCE");
		String destinationFolder = (String) htParams.get("DESTINATION");
		String deleteFolderIfExists = (String) htParams.get("DELETEFOLDERIFEXISTS");

		String warFileName = ftUtil.fileFromSpec(warFilePath);

		log.info("Configuring " + warFileName);

		// check to see if this war is already exploded. If so, we do not need
		// to
		// explode it again.

		String warFolder = ftUtil.getFolderNameFromFilePath(warFilePath)
				+ File.separator + ftUtil.nameMinusExtension(warFileName);

		if (!ftUtil.isDirectory(warFolder)) {

			ftUtil.ensureFolder(warFolder);

			// now explode the war into its folder
			nstatus = ftUtil.unarchive(warFilePath, warFolder);
			// Only status 0 from unarchive counts as success; any other status stops the action
			// before ACTION is applied.
			if (nstatus == 0) {
				bRC = true;
			} else {
				log.error("Unable to explode and configure " + warFileName
						+ " to " + warFolder);
			}
		} else {
			bRC = true;
			log.info(warFolder + " already exist.");
		}

		if (bRC) {

			if ("ADD".equalsIgnoreCase(action)) {

				bRC = this._addItemsToWARFile(source, destinationFolder,
						deleteFolderIfExists, warFolder);

			} else if ("REPLACETOKENS".equalsIgnoreCase(action)) {

				bRC = this._replaceTokensInFileWithinWARFile(warFolder, file,
						token, value);

			} else if ("REMOVE".equalsIgnoreCase(action)) {

				bRC = this._removeFileFromWARFile(warFolder, file);

			} else {
				// An ACTION outside the three known values, including a missing one, fails the
				// whole action.
				bRC = false;
				log.error("Enter a valid value for ACTION in CONFIGUREWARFILE");
			}

		}

		return bRC;
	}
	
	/**
	 * Deletes a path relative to the unpacked folder when it is a regular file; a missing path or
	 * a directory is left alone. The result is true in every case.
	 */
	private boolean _removeFileFromWARFile(String warFolder, String file) {
		
		boolean bRC = true;
		String fileToRemove = warFolder + File.separator + file;
		fileToRemove = Utilities.osSafeSpec(fileToRemove);
		if (ftUtil.isFile(fileToRemove)) {
			if (ftUtil.fileExists(fileToRemove)) {
				ftUtil.deletefile(fileToRemove);
			}
			log.info("Removing "+fileToRemove);
		}
		
		return bRC;
	}

	/**
	 * Replaces every occurrence of token with value in a file of the unpacked tree, then writes
	 * the result back with the platform default charset. A path that is not a regular file is
	 * skipped and still reported as true. After a write error, the result depends only on the file
	 * still existing.
	 */
	private boolean _replaceTokensInFileWithinWARFile(String warFolder,
			String file, String token, String value) {

		boolean bRC = true;
		String fileToModifyPath = warFolder + File.separator + file;

		if (ftUtil.isFile(fileToModifyPath)) {

			fileToModifyPath = Utilities.osSafeSpec(fileToModifyPath);

			log.info("Configuring " + fileToModifyPath);

			String fisString = Utilities.readFile(fileToModifyPath);

			String replacedString = Utilities.replaceAll(fisString, token,
					value);

			try {
				// write the file with new modified variable
				FileOutputStream fos = new FileOutputStream(fileToModifyPath);
				fos.write(replacedString.getBytes());
				fos.close();
			} catch (IOException io) {
				log
						.error("ActionHandlerCONFIGUREWARFILE: Error replacing variables in the file "
								+ fileToModifyPath);
				log.error("ActionHandlerCONFIGUREWARFILE: IOException: ", io);
			}

			if (ftUtil.fileExists(fileToModifyPath)) {
				bRC = true;
			} else {

				log
						.error("ActionHandlerCONFIGUREWARFILE: File Not Found: "
								+ fileToModifyPath);
			}
		}

		return bRC;
	}

	/**
	 * DESTINATION is taken relative to the unpacked folder. A source directory has its contents
	 * copied into it, and a single source file is copied into it under its own name. The
	 * commons-io calls create the destination folder as needed.
	 */
	private boolean _addItemsToWARFile(String source, String destinationFolder,
			String deleteFolderIfExists, String warFolder) {

		boolean bRC = true;
		
		if (ftUtil.goodString(source) && ftUtil.goodString(destinationFolder)) {

			source = ftUtil.osSafeSpec(source);

			destinationFolder = warFolder + File.separator
					+ ftUtil.osSafeSpec(destinationFolder);

			try {
				File sourceFileObject = new File(source);
				File destinationFileObject = new File(destinationFolder);

				// Only the literal TRUE, in any case, empties the destination before copying.
				if (ftUtil.goodString(deleteFolderIfExists)
						&& ("TRUE".equalsIgnoreCase(deleteFolderIfExists))) {

					log.info("Cleaning " + destinationFolder);

					this.deleteDir(destinationFolder, true);
					
				}

				log.info("Copying " + source + " to " + destinationFolder);

				if (sourceFileObject.isDirectory()) {

					FileUtils.copyDirectory(sourceFileObject,
							destinationFileObject);

				} else if (sourceFileObject.isFile()) {
					
					FileUtils.copyFileToDirectory(sourceFileObject,
							destinationFileObject);

				} else {
					log.error("Invalid source: " + source + " specified in "+
							"CONFIGUREWARFILE");
					bRC = false;
				}

			} catch (IOException e) {
				log.error("CONFIGUREWARFILE: Error while copying files. " + e);
				bRC = false;
			}

		} else {

			bRC = false;
			log.error("Invalid value entered for SOURCE / DESTINATION in following tag CONFIGUREWARFILE");
		}

		return bRC;
	}
	

	/**
	 * Deletes a list of names from DIRECTORY. SOURCE is split on runs of semicolons and
	 * whitespace, so "a; b c" gives a, b and c. With TYPE Binary each name gets the platform's
	 * library extension: .dll on Windows, .so on the three named Unix systems, .a elsewhere.
	 * Whenever the method returns, it returns true.
	 */
	public boolean deleteFileListAction(int nAction, Hashtable htParams) {

		boolean bRC = true;
		String sSource = (String) htParams.get("SOURCE");
		String sDirectory = (String) htParams.get("DIRECTORY");
		String sFileType = (String) htParams.get("TYPE");
		String binaryfileExt="";
		String currentPlatform = getOSName();
		if(sFileType.equalsIgnoreCase("Binary")){
			if(isNT()){
				binaryfileExt=".dll";
			}else if(currentPlatform.startsWith("SunOS") || currentPlatform.startsWith("AIX") || currentPlatform.startsWith("Linux")){
				binaryfileExt=".so";
			}else{
				binaryfileExt=".a";
			}
		}
		String[] fileNames = sSource.split("[;\\s]+");
		try {
			for (int i=0; i< fileNames.length; i++){
				// The first exception ends the loop, so names after it are not tried; it is logged
				// only at info and debug level.
				deleteFile(sDirectory+File.separator+fileNames[i]+binaryfileExt);
			}
		} catch (Exception e) {
			log.info("Unable to find keyview binaries for cleanup");
			log.debug(e);
		}

		
		return bRC;
	}

	/**
	 * Deletes one file, which may be a wildcard pattern, when nAction is the delete-file code.
	 * Otherwise it empties the folder SOURCE through deleteDir, passing whether DELETEFOLDER is
	 * true as the second argument. SOURCE is used without variable resolution. A platform mismatch
	 * and IGNOREERRORS both yield true.
	 */
	public boolean deleteFileAction(int nAction, Hashtable htParams) {

		String sSource = (String) htParams.get("SOURCE");
		String sPlatform = (String) htParams.get("PLATFORM");
		String sDeleteFolder = (String) htParams.get("DELETEFOLDER");

		boolean bRC = false;

		if (runMethodForPlatform(sPlatform)) {
			try {
				if (nAction == Constants.m_nActionDeleteFile) {
					log.info("ActionHandlerdeleteFileAction()  Deleting file "
							+ sSource);
					bRC = deleteFile(sSource);
				} else {
					log.info("ActionHandlerdeleteFileAction()  Deleting directory "
							+ sSource);

					bRC = deleteDir(sSource, "true"
							.equalsIgnoreCase(sDeleteFolder));
				}
			} catch (Exception e) {
				log
						.error("ActionHandlerdeleteFileAction()  Exception caught: ",
								e);
				bRC = false;
			}

			if ((!(bRC))
					&& ("true".equalsIgnoreCase((String) htParams
							.get("IGNOREERRORS")))) {
				bRC = true;
			}
		} else {
			bRC = true;
		}
		return bRC;
	}

	/**
	 * DIRECTORY is resolved and created by createDirectory, which also returns true for an
	 * existing folder.
	 */
	public boolean createDirectoryAction(Hashtable htParams) {
		return createDirectory((String) htParams.get("DIRECTORY"));
	}

	/**
	 * Replaces each VAR in FILENAME with VALUE and rewrites the file; FILENAME is not
	 * variable-resolved here. With ALWAYSCHANGE false, a file that already contains VALUE is left
	 * untouched and true is returned, so rerunning the action does not apply it twice. Success is
	 * judged by the file existing after the write attempt.
	 */
	public boolean fileReplaceVarAction(Hashtable htParams) {
		String sFile = (String) htParams.get("FILENAME");
		String sVar = (String) htParams.get("VAR");
		String sValue = (String) htParams.get("VALUE");
		String sPlatform = (String) htParams.get("PLATFORM");
		String sAlwaysChange = (String) htParams.get("ALWAYSCHANGE");

		boolean bRC = false;

		if (runMethodForPlatform(sPlatform)) {

			sFile = Utilities.osSafeSpec(sFile);
			String fisString = Utilities.readFile(sFile);

			if ("false".equalsIgnoreCase(sAlwaysChange)) {
				int nIndexOfValue = fisString.indexOf(sValue);
				if (nIndexOfValue >= 0) {

					return true;
				}
			}

			String replacedString = Utilities.replaceAll(fisString, sVar,
					sValue);

			try {
				FileOutputStream fos = new FileOutputStream(sFile);
				fos.write(replacedString.getBytes());
				fos.close();
			} catch (IOException io) {
				log
						.error("ActionHandlerfileReplaceVarAction: Error replacing variables in the file "
								+ sFile);
				log.error("ActionHandlerfileReplaceVarAction: IOException: ", io);
			}
			if (ftUtil.fileExists(sFile))
				bRC = true;
			else
				log.error("ActionHandlerfileReplaceVarAction: File Not Found: "
						+ sFile);
		} else {
			bRC = true;
		}
		return bRC;
	}

	/**
	 * Appends a cc.null line to a property file whose ft.version is exactly 3.0 or 3.1. The value
	 * is empty for one database type and NULL for the other three known types; unknown types are
	 * logged. The raw text is read separately, so the original content is kept and the new line
	 * goes at the end. The result is true whenever the file exists at the end.
	 */
	public boolean upgradePropsAction(Hashtable htParams) {
		String sFile = (String) htParams.get("FILENAME");
		String sDatabaseType = (String) htParams.get("DBTYPE");
		boolean bRC = false;
		String props = "";
		String version = "";

		sFile = this.variableHandler.replaceVariables(sFile);
		sFile = Utilities.osSafeSpec(sFile);
		String sPropFileInput = Utilities.readFile(sFile);

		try {
			FileInputStream fis = new FileInputStream(sFile);

			Properties p = new Properties();
			p.load(fis);
			fis.close();

			version = p.getProperty("ft.version");
		} catch (IOException ioe) {
			log
					.error("ActionHandlerupgradePropsAction:  Error:  UpgradeProps could not load the property file ("
							+ sFile + ").");
		}

		// The alias value is folded into its base type before the version branches compare type
		// names.
		if ((ftUtil.goodString(sDatabaseType))
				&& (sDatabaseType.equalsIgnoreCase("OracleType2"))) {
			sDatabaseType = "Oracle";
		}

		if (Utilities.goodString(version)) {
			if (version.compareTo("3.0") == 0) {
				if ((sDatabaseType.compareToIgnoreCase("Oracle") == 0)
						|| (sDatabaseType.compareToIgnoreCase("OracleType2") == 0)) {
					props = props + "\n" + "cc.null=NULL\n";
				} else if (sDatabaseType.compareToIgnoreCase("db2") == 0) {
					props = props + "\n" + "cc.null=\n";
				} else if (sDatabaseType.compareToIgnoreCase("sybase") == 0) {
					props = props + "\n" + "cc.null=NULL\n";
				} else if (sDatabaseType.compareToIgnoreCase("sqlserver") == 0) {
					props = props + "\n" + "cc.null=NULL\n";
				} else {
					log
							.error("ActionHandlerupgradePropsAction:  Error setting properties:  Unknown Database Type.");
				}
			} else if (version.compareTo("3.1") == 0)
				if ((sDatabaseType.compareToIgnoreCase("Oracle") == 0)
						|| (sDatabaseType.compareToIgnoreCase("OracleType2") == 0)) {
					props = props + "\n" + "cc.null=NULL\n";
				} else if (sDatabaseType.compareToIgnoreCase("db2") == 0) {
					props = props + "\n" + "cc.null=\n";
				} else if (sDatabaseType.compareToIgnoreCase("sybase") == 0) {
					props = props + "\n" + "cc.null=NULL\n";
				} else if (sDatabaseType.compareToIgnoreCase("sqlserver") == 0) {
					props = props + "\n" + "cc.null=NULL\n";
				} else {
					log
							.error("ActionHandlerupgradePropsAction:  Error setting properties:  Unknown Database Type.");
				}
		}

		if (Utilities.goodString(props)) {
			String newPropertyFile = sPropFileInput + props;

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(sFile);
				fos.write(newPropertyFile.getBytes());
				fos.close();
			} catch (IOException ioe) {
				log
						.error(
								"ActionHandlerupgradePropsAction:  IOException caught: ",
								ioe);
				bRC = false;
			}
		} else {
			bRC = false;
		}

		if (ftUtil.fileExists(sFile)) {
			bRC = true;
		}

		return bRC;
	}

	/**
	 * Rebuilds the query string with each name and value form-encoded in the platform default
	 * charset. The part up to and including the question mark is kept as given, so x?a b=1&c=d
	 * becomes x?a+b=1&c=d. Parts with no equals sign are skipped, and a URL without a question
	 * mark is returned unchanged.
	 */
	public static String ensureURLEncode(String url) {
		StringBuffer res = new StringBuffer();
		int pageindex = url.indexOf("?");
		if (pageindex == -1)
			return url;
		String baseurl = url.substring(0, pageindex + 1);
		url = url.substring(pageindex + 1, url.length());
		Vector v = ftUtil.arguments(url, "&");
		for (int i = 0; i < v.size(); ++i) {
			String element = (String) v.elementAt(i);
			int index;
			if ((index = element.indexOf("=")) == -1)
				continue;
			res.append(URLEncoder.encode(element.substring(0, index)));
			res.append("=");
			res.append(URLEncoder.encode(element.substring(index + 1, element
					.length())));
			if (i + 1 < v.size())
				res.append("&");
		}

		return baseurl + res.toString();
	}

	/**
	 * Builds a query string from the map in its iteration order, resolving variables in each value
	 * and encoding names and values as UTF-8; for example, {a: "x y"} gives a=x+y. Every Java
	 * runtime must support UTF-8, so the empty catch blocks are not reached.
	 */
	public String ensureURLEncode(Map hArgs) {
		StringBuffer res = new StringBuffer();
		Iterator it = hArgs.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			String val = (String) hArgs.get(key);
			val = this.variableHandler.replaceVariables(val);
			try {
				res.append(URLEncoder.encode(key, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			res.append("=");
			try {
				res.append(URLEncoder.encode(val, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			if (it.hasNext())
				res.append("&");
		}
		return res.toString();
	}

	/**
	 * Logs in at HOSTURL, fetches URL with GET and, when TEXT is given, requires it to appear in
	 * the response. The session is logged out after any non-empty response. URL, HOSTURL and the
	 * credentials are used without variable resolution. Extra ARGUMENT entries are encoded and
	 * appended after an ampersand, so URL is expected to hold a query already.
	 */
	public boolean readURL(Hashtable htParams) {
		String sText = (String) htParams.get("TEXT");
		String sURL = (String) htParams.get("URL");
		String sUsername = (String) htParams.get("USERNAME");
		String sPassword = (String) htParams.get("PASSWORD");
		String sHost = (String) htParams.get("HOSTURL");
		String response = null;

		Map hmReadURLArgs = (HashMap) htParams.get("ARGUMENT");
		if (hmReadURLArgs != null) {
			StringBuffer sbf = new StringBuffer(sURL);
			if (!(sURL.endsWith("&"))) {
				sbf.append("&");
			}
			sbf.append(ensureURLEncode(hmReadURLArgs));
			sURL = sbf.toString();
		}

		boolean bRC = false;

		int index = -1;

		FormPoster myFormPoster = new FormPoster();
		myFormPoster.reset();
		myFormPoster.setURL(sHost);
		myFormPoster.login(true, this.ftStatus, sUsername, sPassword);

		myFormPoster.reset();
		// The login outcome is read from the shared status object, not from the poster, and reset
		// clears the poster between the login and the GET.
		if (this.ftStatus.getResult()) {
			myFormPoster.setURL(sURL);

			// Masking happens only after the real URL is handed to the poster, so the request
			// keeps the password while the log lines below do not show it.
			sURL = suppressPasswords(sURL);

			try {
				myFormPoster.setAction("GET");
			} catch (Exception e) {
				log.error("ActionHandlerreadURL: Invalid action set.  Exception caught: ", e);
			}
			myFormPoster.post();

			response = myFormPoster.getResponse();

			myFormPoster.reset();
			if (!(Utilities.goodString(response))) {
				log.error("ActionHandlerreadURL:  ReadURL failed for " + sURL
								+ " \n:: ERROR = No response was received from the server");
			} else if (sText != null) {
				index = response.indexOf(sText);

				if (index == -1) {
					log.error("ActionHandlerreadURL:  ReadURL failed for "
							+ sURL + " \n:: ERROR = Search String Not Found"
							+ "\nThe response that was received = \n"
							+ response);

					myFormPoster.setURL(sHost);
					myFormPoster.login(false, this.ftStatus, null, null);

				} else {
					log.info("ActionHandlerreadURL:  ReadURL success for "
							+ sURL);

					myFormPoster.setURL(sHost);
					myFormPoster.login(false, this.ftStatus, null, null);
					bRC = true;
				}
			} else {
				log.info("ActionHandlerreadURL:  ReadURL success for " + sURL);
				myFormPoster.setURL(sHost);
				myFormPoster.login(false, this.ftStatus, null, null);
				bRC = true;
			}
		} else {
			String fpError = myFormPoster.getLastErrorStr();
			log
					.error("ActionHandlerreadURL:  ReadURL failed for "
							+ sURL
							+ "\n:: ERROR = Could not connect to Web Server or Application Server."
							+ "\nThe response received = " + fpError);
		}

		// ERRORMESSAGE adds a caller-defined line to the log, but only when the read failed.
		if (!(bRC)) {
			String sErrorMessage = (String) htParams.get("ERRORMESSAGE");
			if (Utilities.goodString(sErrorMessage)) {
				// Variables are resolved when "Variables" appears anywhere in the message.
				if (sErrorMessage.indexOf("Variables") >= 0)
					sErrorMessage = this.variableHandler
							.replaceVariables(sErrorMessage);
				log.error("ActionHandlerreadURL:  " + sErrorMessage);
			}
		}

		return bRC;
	}

	
	
	/**
	 * Runs a named server command by POSTing to a URL built from the ARGUMENT map. The control
	 * keys URL, HOSTURL, USERNAME, PASSWORD, TEXT, ERRORMESSAGE and DISPLAYTEXT are taken out of a
	 * copy and resolved; every remaining entry becomes an encoded query parameter. A login is made
	 * once and reused across calls unless isLogin exempts the command. After a failed command the
	 * session is logged out, so the next call logs in again.
	 */
	public boolean executeCommand(Hashtable htParams) {
		String sText = null;
		String sErrorMessage = null;
		String sURL = null;
		String sUsername = null;
		String sPassword = null;
		String sHost = null;
		String sName = (String) htParams.get("NAME");
		String response = null;

		HashMap hmArgs = (HashMap) htParams.get("ARGUMENT");
		// The map is copied so that removing the control keys leaves the caller's table intact.
		Map hmReadURLArgs = (HashMap) hmArgs.clone();
		boolean _loginRequired = isLogin(sName);

		if (hmReadURLArgs != null) {
			log.debug("ActionHandler.ExecuteCommand:  "
					+ (String) hmReadURLArgs.get("DISPLAYTEXT"));

			if (hmReadURLArgs.get("DISPLAYTEXT") != null) {
				hmReadURLArgs.remove("DISPLAYTEXT");
			}
			if (hmReadURLArgs.get("URL") != null) {
				sURL = (String) hmReadURLArgs.get("URL");
				sURL = this.variableHandler.replaceVariables(sURL);
				hmReadURLArgs.remove("URL");
			}

			if (hmReadURLArgs.get("HOSTURL") != null) {
				sHost = (String) hmReadURLArgs.get("HOSTURL");
				sHost = this.variableHandler.replaceVariables(sHost);
				hmReadURLArgs.remove("HOSTURL");
			}
			if (hmReadURLArgs.get("USERNAME") != null) {
				sUsername = (String) hmReadURLArgs.get("USERNAME");
				sUsername = this.variableHandler.replaceVariables(sUsername);
				hmReadURLArgs.remove("USERNAME");
			}

			if (hmReadURLArgs.get("PASSWORD") != null) {
				sPassword = (String) hmReadURLArgs.get("PASSWORD");
				sPassword = this.variableHandler.replaceVariables(sPassword);
				hmReadURLArgs.remove("PASSWORD");
			}
			if (hmReadURLArgs.get("TEXT") != null) {
				sText = (String) hmReadURLArgs.get("TEXT");
				sText = this.variableHandler.replaceVariables(sText);
				hmReadURLArgs.remove("TEXT");
			}

			if (hmReadURLArgs.get("ERRORMESSAGE") != null) {
				sErrorMessage = (String) hmReadURLArgs.get("ERRORMESSAGE");
				sErrorMessage = this.variableHandler
						.replaceVariables(sErrorMessage);
				hmReadURLArgs.remove("ERRORMESSAGE");
			}

			// Missing URLs default to the Install and CatalogManager paths, appended directly to
			// the CSConnectString variable.
			if (sURL == null) {
				sURL = this.variableHandler.getVariable("CSConnectString")
						+ "Install";
			}
			if (sHost == null) {
				sHost = this.variableHandler.getVariable("CSConnectString")
						+ "CatalogManager";
			}

			StringBuffer sbf = new StringBuffer(sURL);
			if (!(sURL.endsWith("?"))) {
				sbf.append("?");
			}

			// determine if plugin call or file call
			String _file = (String) hmReadURLArgs.get("FILE");
			// A non-empty FILE argument names an action list; otherwise NAME is a single command.
			// FILE itself stays in the map, so it is also sent as a parameter.
			if ((_file != null) && (_file.length() > 0)) {
				sbf.append("ACTIONLISTNAME").append("=").append(sName);
			} else {
				sbf.append("COMMANDNAME").append("=").append(sName);
			}
			// Credentials are appended unencoded, ahead of the encoded remaining arguments. For
			// URL h/Install, NAME X, user u, password p and argument a=1, the result is
			// h/Install?COMMANDNAME=X&USERNAME=u&PASSWORD=p&a=1.
			sbf.append("&").append("USERNAME").append("=").append(sUsername);
			sbf.append("&").append("PASSWORD").append("=").append(sPassword);
			if (!(sURL.endsWith("&"))) {
				sbf.append("&");
			}

			sbf.append(ensureURLEncode(hmReadURLArgs));

			sURL = sbf.toString();

			hmReadURLArgs = null;
		}

		boolean bRC = false;

		int index = -1;

		if (this.execFormPoster == null) {
			this.execFormPoster = new FormPoster();
		}

		log.debug("ActionHandler sURL=" + suppressPasswords(sURL));

		boolean doLogin = true;
		this.execFormPoster.setURL(sHost);

		// Logs in only when the command needs it and no session is held. The flag then stays true
		// across calls until a failure branch clears it.
		if ((_loginRequired) && (!(_getLoggedIn()))) {
			this.execFormPoster.login(true, this.ftStatus, sUsername, sPassword);
			_setLoggedIn(this.ftStatus.getResult());
			this.execFormPoster.reset();
		}

		doLogin = this.ftStatus.getResult();

		// A command that needs no login is sent regardless of the status left by earlier calls.
		if ((!(this.ftStatus.getResult())) && (_loginRequired)) {
			String fpError = this.execFormPoster.getLastErrorStr();
			log
					.error("ActionHandlerExecuteCommand:  ExecuteCommand failed for "
							+ suppressPasswords(sURL)
							+ "\n:: ERROR = Could not connect to Web Server or Application Server."
							+ "\nThe response received = " + fpError);
		} else {
			this.execFormPoster.setURL(sURL);

			sURL = suppressPasswords(sURL);

			try {
				this.execFormPoster.setAction("POST");
			} catch (Exception e) {
				log.error("ActionHandler.ExecuteCommand: Invalid action set.  Exception caught: ", e);
			}

			// A false post result or an empty response is reported below as no response from the
			// server.
			boolean cmdStat = this.execFormPoster.post();

			ftStatusCode cmdStatus = new ftStatusCode();

			response = this.execFormPoster.getResponse();

			if ((Utilities.goodString(response)) && (cmdStat)) {
				// Only the tail from the last status marker is parsed, so page content before it
				// does not disturb setFromData.
				String res = processCommandResponse(response);
				log.debug("ActionHandler sProcssResponse= " + res);
				cmdStatus.setFromData(res);
				// Failure is detected three ways, checked in order: a negative error id, then a
				// false result, then the ##ERROR## marker anywhere in the full response. Each of
				// these logs out a held session.
				if (cmdStatus.getErrorID() < 0) {
					log
							.error("ActionHandlerExecuteCommand:  ExecuteCommand failed for "
									+ sURL
									+ "\nThe response that was received = \n"
									+ response);

					if ((_loginRequired) && (_getLoggedIn())) {
						this.execFormPoster.setURL(sHost);
						this.execFormPoster.login(false, this.ftStatus, null,
								null);
						_setLoggedIn(false);
						this.execFormPoster.reset();

					}
					bRC = false;
				} else if (!(cmdStatus.getResult())) {
					log
							.error("ActionHandlerExecuteCommand:  ExecuteCommand failed for "
									+ sURL
									+ "\nThe response that was received = \n"
									+ response);

					if ((_loginRequired) && (_getLoggedIn())) {
						this.execFormPoster.setURL(sHost);
						this.execFormPoster.login(false, this.ftStatus, null,
								null);
						_setLoggedIn(false);
						this.execFormPoster.reset();
					}
					bRC = false;
				} else if ((response != null)
						&& (response.indexOf("##ERROR##") >= 0)) {
					log
							.error("ActionHandlerExecuteCommand:  ExecuteCommand failed for "
									+ sURL
									+ "\nThe response that was received = \n"
									+ response);

					if ((_loginRequired) && (_getLoggedIn())) {
						this.execFormPoster.setURL(sHost);
						this.execFormPoster.login(false, this.ftStatus, null,
								null);
						_setLoggedIn(false);
						this.execFormPoster.reset();
					}
					bRC = false;
				} else {
					log.info("ActionHandler.ExecuteCommand:  ExecuteCommand success for "
							+ sURL);
					bRC = true;
				}

			} else {
				log
						.error("ActionHandler.ExecuteCommand:  ExecuteCommand failed for "
								+ sURL
								+ " \n:: ERROR = No response was received from the server");

				bRC = false;
			}
		}

		if ((!(bRC)) && (Utilities.goodString(sErrorMessage))) {
			if (sErrorMessage.indexOf("Variables") >= 0)
				sErrorMessage = this.variableHandler
						.replaceVariables(sErrorMessage);
			log.error("ActionHandlerExecuteCommand:  " + sErrorMessage);
		}

		return bRC;
	}
	/**
	 * Masks the SSPassword parameter, matched case-insensitively, in an ampersand-separated
	 * string: a=1&SSPassword=x becomes a=1&SSPassword=<hidden password value>. Parts that do not
	 * split into exactly two pieces on the equals sign pass through unchanged.
	 */
	private static String hideInstallerPassword(String url) {
		if (null == url) {
			return null;
		}
		StringBuilder res = new StringBuilder();
		String[] str = url.split("&");

		for (int i = 0; i < str.length; i++) {
			String s = str[i];
			String[] nameVal = s.split("=");
			if (null != nameVal && nameVal.length == 2) {
				String name = nameVal[0];
				if ("SSPassword".equalsIgnoreCase(name)) {
					s =name+"="+"<hidden password value>";
				}
			}
			res.append(s);
			if (i+1 < str.length) {
				res.append("&");
			}
		}
		return res.toString();
	}
	
	/**
	 * Three command names, compared case-insensitively, run without a login; all others need one.
	 */
	private boolean isLogin(String sName) {
		boolean required = true;
		if (sName.equalsIgnoreCase("initsystemserver")) {
			required = false;
		} else if (sName.equalsIgnoreCase("TESTLDAP")) {
			required = false;
		} else if (sName.equalsIgnoreCase("CLEANDATABASE")){
			required = false;
		}
		return required;
	}

	private void _setLoggedIn(boolean isLogin) {
		this.execCommandLogin = isLogin;
	}

	private boolean _getLoggedIn() {
		return this.execCommandLogin;
	}

	/**
	 * Sends an unauthenticated GET to URL with the TIMEOUT limit and builds a message from the
	 * outcome. A poster error, an HTTP status other than 200, or TEXT missing from the response
	 * all mean failure. The message is logged at info level for success and failure alike, and
	 * only the boolean reaches the caller.
	 */
	public boolean postURL(Hashtable htParams) {
		String sText = (String) htParams.get("TEXT");
		String sURL = (String) htParams.get("URL");
		String sUsername = (String) htParams.get("USERNAME");
		String sPassword = (String) htParams.get("PASSWORD");
		String response = null;

		int index = -1;

		boolean bRC = false;
		String sReturnString = "";

		FormPoster myFormPoster = new FormPoster();

		myFormPoster.reset();

		myFormPoster.setTimeout(TIMEOUT);
		myFormPoster.setURL(sURL);

		try {
			myFormPoster.setAction("GET");
		} catch (Exception e) {
			log.error("ActionHandlerpostURL: Invalid action set.  Exception caught: ", e);
			return false;
		}
		myFormPoster.post();

		response = myFormPoster.getResponse();
		if (!(Utilities.goodString(response))) {
			sReturnString = "postURL:  PostURL failed for "
					+ sURL
					+ " \n:: ERROR = No response was received from the server";
		} else {
			// Transport errors reported by the poster are classified first; the HTTP status is
			// consulted only when the poster reports success.
			int iFPError = myFormPoster.getLastError();
			String fpError = myFormPoster.getLastErrorStr();
			if (iFPError == FormPoster.ERRORSUCCESS) {
				int iHTTPSC = myFormPoster.getHTTPStatusCode();
				if (iHTTPSC != HttpURLConnection.HTTP_OK) {
					switch (iHTTPSC) {
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
						sReturnString = "postURL:  PostURL failed for "
								+ sURL
								+ " \n\n:: ERROR = Could not connect to Application Server"
								+ "\nPlease verify the following:\n1) The application server is running.\n2) The servlets have been registered/deployed properly. \n3)The web server plugin is configured properly."
								+ "\n\nThe response that was received = \n"
								+ response;
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						sReturnString = "postURL:  PostURL failed for "
								+ sURL
								+ " \n\n:: ERROR = Could not connect find the page specified."
								+ " \nPlease verify the following:\n1) The application server is running.\n2) The servlets have been registered/deployed properly. \n3)The web server plugin is configured properly."
								+ "\n\nThe response that was received = \n"
								+ response;
						break;
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						sReturnString = "postURL:  PostURL failed for "
								+ sURL
								+ " \n\n:: ERROR = Server Error."
								+ "\nPlease verify the following:\n1) The application server is running.\n2) The servlets have been registered/deployed properly. \n3)The web server plugin is configured properly."
								+ "\n\nThe response that was received = \n"
								+ response;
						break;
					default:
						sReturnString = "postURL:  PostURL failed for "
								+ sURL
								+ " \n\n:: ERROR = \nInstall was unable to run the HelloCS servlet."
								+ "\n\nPossible reasons for this failure are:  "
								+ "\n1) The web server is not running."
								+ "\n2) The application server is not running."
								+ "\n3) The web server plugin is not configured properly."
								+ "\n4) The servlets have not been properly registered."
								+ "\n\nThe response that was received = \n"
								+ response;
					}
				} else if (sText != null) {
					index = response.indexOf(sText);
					if (index == -1) {
						sReturnString = "postURL:  PostURL failed for "
								+ sURL
								+ " \n\n:: ERROR = The page was posted, but the success string was not found in the response."
								+ "\n\nThe response that was received = \n"
								+ response;
					} else {
						sReturnString = "postURL:  PostURL success for " + sURL;
						bRC = true;
					}
				} else {
					sReturnString = "postURL:  PostURL success for " + sURL;
					bRC = true;
				}
			} else {
				switch (iFPError) {
				case FormPoster.ERRORNOCONSERVER:
					sReturnString = "postURL:  PostURL failed for "
							+ sURL
							+ "\n\n:: ERROR = Could not connect to the Web Server."
							+ "\n\nThe response received = " + fpError;
					break;
				case FormPoster.ERRORTIMEOUT:
					sReturnString = "postURL:  PostURL failed for "
							+ sURL
							+ "\n\n:: ERROR = Could not connect to Web Server or Application Server."
							+ "\n\nThe response received = " + fpError;
					break;
				default:
					sReturnString = ".postURL:  PostURL failed for "
							+ sURL
							+ " \n\n:: ERROR = \nInstall was unable to run the HelloCS servlet."
							+ "\n\nPossible reasons for this failure are:  "
							+ "\n1) The web server is not running."
							+ "\n2) The application server is not running."
							+ "\n3) The web server plugin is not configured properly."
							+ "\n4) The servlets have not been properly registered."
							+ "\n\nThe response that was received = \n"
							+ response;
				}

			}

		}

		log.info("ActionHandler" + sReturnString);
		myFormPoster.reset();
		return bRC;
	}

	/**
	 * Resolves variables and normalises the path. An existing directory returns true at once;
	 * otherwise the folder is created and checked again. A failed check or an exception gives
	 * false.
	 */
	public boolean createDirectory(String sPath) {
		try {
			sPath = this.variableHandler.replaceVariables(sPath);
			sPath = Utilities.osSafeSpec(sPath);

			File f = new File(sPath);
			if (f.isDirectory()) {
				return true;
			}
			Utilities.ensureFolder(sPath);

			if (f.isDirectory()) {
				log
						.info("ActionHandler.createDirectory()  Created directory "
								+ sPath);
				return true;
			}
			log.error("ActionHandlercreateDirectory()  Could not create directory "
							+ sPath);
			return false;
		} catch (Exception e) {
			log
					.error("ActionHandler.createDirectory()  Exception caught: ",
							e);
		}
		return false;
	}

	/**
	 * This two-argument form always logs copy errors.
	 */
	public boolean copyFile(String sSrc, String sDest) {
		return copyFile(sSrc, sDest, true);
	}

	/**
	 * bLog only controls error logging; the copy and its result are the same either way. Any
	 * exception from the copy gives false.
	 */
	public boolean copyFile(String sSrc, String sDest, boolean bLog) {
		log.info("ActionHandler.copyFile()  Copying " + sSrc);
		try {
			File fSrc = new File(sSrc);
			File fDest = new File(sDest);

			FileCopy.copy(fSrc, fDest);
			return true;
		} catch (Exception e) {
			if (bLog)
				log.error("ActionHandler.copyFile() Exception caught: ", e);
		}
		return false;
	}

	public boolean deleteFile(String sSrc) {
		boolean bDF = false;

		String sTemp = sSrc.replace('\\', '/');

		String sFilename = "";
		String sSourceDir = "";
		int nIndex = sTemp.lastIndexOf('/');
		if (nIndex != -1) {
			sFilename = sSrc.substring(nIndex);
			sSourceDir = sSrc.substring(0, nIndex);

			int nStar = sFilename.indexOf("*");
			if ((Utilities.goodString(sSourceDir)) && (nStar >= 0)) {
				String sTypeOfFile = "";
				if (sFilename.startsWith("/"))
					sTypeOfFile = sFilename.substring(1);
				else {
					sTypeOfFile = sFilename;
				}
				Vector vFilesToDelete = Utilities.directoryList(sSourceDir,
						sTypeOfFile, false, -1);

				int nVectorSize = vFilesToDelete.size();
				if (nVectorSize > 0) {
					String sFileToDelete = "";
					for (int i = 0; i < nVectorSize; i++) {
						sFileToDelete = (String) vFilesToDelete.elementAt(i);

						bDF = Utilities.deleteFile(sFileToDelete);
					}
				}
			} else {
				bDF = Utilities.deleteFile(sSrc);
			}
		}
		return bDF;
	}

	/**
	 * Holds the os.name read by the most recent isNT call.
	 */
	public static String getOSName() {
		return m_sOSName;
	}

	/**
	 * An empty PLATFORM means every platform. On Windows it matches NT, or NT64 on amd64 or
	 * x86_64. Elsewhere UNIX matches any system; otherwise the OS name gets an architecture suffix
	 * and must match exactly, ignoring case. For example, Linux on amd64 gives Linux64, Linux on
	 * i686 gives Linux32, sparcv9 adds Sparc64, and plain sparc keeps the bare name.
	 */
	public static boolean runMethodForPlatform(String sPlatform) {
		boolean bDoIt = false;

		if (Utilities.goodString(sPlatform)) {
			System.getProperty("os.version");
			String osArch = System.getProperty("os.arch");
			if (m_bOSNT) {
				String platformStr = "NT";
				if (osArch.equalsIgnoreCase("amd64")
						|| osArch.equalsIgnoreCase("x86_64")) {
					platformStr = "NT64";
				}
				if (platformStr.equalsIgnoreCase(sPlatform))
					return true;
			} else {
				String platformStr = "UNIX";
				if (platformStr.equalsIgnoreCase(sPlatform))
					return true;
				// No generic match, build the architecture-specific platform name
				if (osArch.equalsIgnoreCase("IA64W") || osArch.equalsIgnoreCase("IA64N"))
					platformStr = m_sOSName + "64";
				else {
					if (osArch.equalsIgnoreCase("x86") || osArch.equalsIgnoreCase("i386") || osArch.equalsIgnoreCase("i686") )
						platformStr = m_sOSName + "32";
					else {
						if (osArch.equalsIgnoreCase("sparc") )
							platformStr = m_sOSName;
						else {
							if (osArch.equalsIgnoreCase("sparcv9"))
								platformStr = m_sOSName + "Sparc64";
							else {
								if (osArch.equalsIgnoreCase("amd64") || osArch.equalsIgnoreCase("x86_64"))
									platformStr = m_sOSName + "64";
								else {
									if (osArch.equalsIgnoreCase("ppc64"))
										platformStr = m_sOSName + "64";
									else
										platformStr = m_sOSName;
								}
							}
						}
					}
				}
				if (platformStr.equalsIgnoreCase(sPlatform))
					return true;
			}
		} else {
			bDoIt = true;
		}

		return bDoIt;
	}

	/**
	 * Calls isNT only to refresh m_sOSName; m_bOSNT keeps the value it got when the class loaded.
	 */
	public static boolean runForPlatform(String sPlatform) {
		isNT();

		return runMethodForPlatform(sPlatform);
	}

	/**
	 * Matches os.name against known Windows names. Some are compared exactly, ignoring case;
	 * server editions and 7 are matched as case-sensitive substrings. Anything else counts as not
	 * Windows. Each call stores os.name in m_sOSName.
	 */
	public static boolean isNT() {
		boolean bRC;

		m_sOSName = System.getProperty("os.name");
		if (m_sOSName.equalsIgnoreCase("Windows NT"))
			bRC = true;
		else if (m_sOSName.equalsIgnoreCase("Windows 2000"))
			bRC = true;
		else if (m_sOSName.equalsIgnoreCase("Windows XP"))
			bRC = true;
		else if (m_sOSName.equalsIgnoreCase("Windows 2003"))
			bRC = true;
		else if (m_sOSName.equalsIgnoreCase("Windows Vista"))
			bRC = true;
		else if (m_sOSName.indexOf("Windows Server 2008") >= 0)
			bRC = true;
		else if (m_sOSName.indexOf("Windows Server 2012") >= 0)
			bRC = true;
		else if (m_sOSName.indexOf("Windows 7") >= 0)
			bRC = true;
		else if (m_sOSName.equalsIgnoreCase("Windows NT (unknown)"))
			bRC = true;
		else {
			bRC = false;
		}
		return bRC;
	}

	/**
	 * Empties the folder through Utilities.emptyFolder, passing bLog on; success means no
	 * exception was thrown.
	 */
	public boolean deleteDir(String sSrc, boolean bLog) {
		try {
			Utilities.emptyFolder(sSrc, bLog);
			return true;
		} catch (Exception e) {
			log.error("ActionHandler.deleteDir() Exception caught: ", e);
		}
		return false;
	}

	/**
	 * Reads ft.cgipath from aldeno.ini in the install folder and falls back to "servlet" when
	 * the file is missing. If the file exists without ft.cgipath, null is returned. One leading
	 * and one trailing slash are removed, e.g. "/cs/" becomes "cs".
	 */
	public static String getCgiPath(String sInstallDir) {
		String sPropFile = sInstallDir + "/" + "aldeno.ini";
		sPropFile = Utilities.osSafeSpec(sPropFile);
		String sCgiPathValue = "servlet";
		if (ftUtil.fileExists(sPropFile)) {
			try {
				FileInputStream fisPF = new FileInputStream(sPropFile);

				Properties props = new Properties();
				props.load(fisPF);

				sCgiPathValue = props.getProperty("ft.cgipath");

				fisPF.close();
			} catch (Exception exception) {
				log.error("ActionHandler.getCgiPath: Exception caught: ",
						exception);
			}
		}
		if ((Utilities.goodString(sCgiPathValue))
				&& (sCgiPathValue != null)) {
			// Strips at most one slash from each end, so a lone slash becomes an empty string.
			if (sCgiPathValue.startsWith("/")) {
				sCgiPathValue = sCgiPathValue.substring(1, sCgiPathValue
						.length());
			}
			if (sCgiPathValue.endsWith("/")) {
				sCgiPathValue = sCgiPathValue.substring(0,
						sCgiPathValue.length() - 1);
			}
		}
		return sCgiPathValue;
	}

	/**
	 * Masks SSPassword first, then applies ftUtil's own masking to the result.
	 */
	public static String suppressPasswords(String url) {
		return ftUtil.suppressPasswords(hideInstallerPassword(url));
	}

	/**
	 * Checks that each required key has a non-null entry. A null list passes, a null table fails,
	 * and the check stops at the first missing key. On failure the full required list is logged at
	 * debug level, e.g. "Missing params for action COPY. Required params are: SOURCE,DESTINATION".
	 */
	public static boolean validateParamsForAction(String sAction,
			Hashtable htParams, String[] sRequired) {
		boolean bRC = true;

		if (sRequired == null) {
			return bRC;
		}

		if (htParams != null) {
			for (int ni = 0; ni < sRequired.length; ++ni) {
				if (htParams.get(sRequired[ni]) == null) {
					bRC = false;
					break;
				}
			}
		} else {
			bRC = false;
		}
		if (!(bRC)) {
			boolean bFirstTime = true;

			StringBuffer sb = new StringBuffer();
			sb.append("Missing params for action ");
			sb.append(sAction);
			sb.append(". Required params are: ");
			for (int ni = 0; ni < sRequired.length; ++ni) {
				if (!(bFirstTime)) {
					sb.append(",");
				}
				bFirstTime = false;

				sb.append(sRequired[ni]);
			}
			log.debug("ActionHandler.validateParamsForAction:  Error: "
					+ sb.toString());
		}

		return bRC;
	}

	/**
	 * Replaces the logger shared by all instances and static methods.
	 */
	public static void setLogger(Log logger) {
		log = logger;
	}

	/**
	 * Accepts a condition whose operator comes after its first character and has at least one
	 * character after it: a=b and a!=b pass, while =b and a= fail. When != is present it is the
	 * operator measured.
	 */
	public static boolean verifyConditional(String sCondition) {
		boolean bGood = false;
		String sUse;
		if ((ftUtil.goodString(sCondition))
				&& ((sCondition.indexOf("=") > 0) || (sCondition.indexOf("!=") > 0))) {
			sUse = "=";
			if (sCondition.indexOf("!=") > 0) {
				sUse = "!=";
			}
			int nIndex = sCondition.indexOf(sUse);
			if (nIndex + sUse.length() < sCondition.length())
				bGood = true;
		}
		return bGood;
	}

	/**
	 * Splits on the first operator and compares both sides ignoring case, with CS.Empty standing
	 * for an empty side; != inverts the result. For x!=CS.Empty, x is compared with the empty
	 * string; they differ, so the then branch is chosen. Expects a condition that
	 * verifyConditional accepted.
	 */
	public static boolean doThen(String sCondition) {
		boolean bDoThen = true;

		boolean bEquals = true;
		String sUse = "=";
		if (sCondition.indexOf("!=") > 0) {
			bEquals = false;
			sUse = "!=";
		}

		int nIndex = sCondition.indexOf(sUse);

		String pre = sCondition.substring(0, nIndex);
		String post = sCondition
				.substring(nIndex + sUse.length(), sCondition.length());

		if ("CS.Empty".equalsIgnoreCase(post)) {
			post = "";
		}
		if ("CS.Empty".equalsIgnoreCase(pre)) {
			pre = "";
		}
		if (!(pre.equalsIgnoreCase(post))) {
			bDoThen = false;
		}

		if (!(bEquals)) {
			bDoThen = !(bDoThen);
		}

		return bDoThen;
	}

	/**
	 * Resolves variables in COND before checking it, so the comparison is between substituted
	 * values. The chosen action set is inserted into the manager's set in progress, and its action
	 * count is added to the extra command count. An invalid condition is logged and nothing is
	 * inserted. The method returns true in every case.
	 */
	public boolean handleIFCommon(Hashtable htParams, CustomCommandManager mgr) {
		String sCondition = (String) htParams.get("COND");
		sCondition = this.variableHandler.replaceVariables(sCondition);
		CSInstallActionSet ias;
		if (verifyConditional(sCondition)) {
			if (doThen(sCondition))
				ias = (CSInstallActionSet) htParams.get("$$$ThenActionSetParam");
			else {
				ias = (CSInstallActionSet) htParams.get("$$$ElseActionSetParam");
			}

			if (ias != null) {
				int nMore = ias.getActionCount();

				mgr.setExtraCommandCount(mgr.getExtraCommandCount() + nMore);

				CSInstallActionSet aip = mgr.getCommandsInProgress();

				if (aip != null) {
					aip.insertActions(ias);
				}
			}
		} else {
			LogFactory
					.getLog("com.fatwire.logging.cs.install")
					.error(
							"ActionHandler.handleIFCommon: Error in IF statment: Conditional is invalid:  for condition: "
									+ sCondition);
		}

		return true;
	}
	
	/**
	 * Returns the response from the last <!--FTCS marker to its end, or the whole response when
	 * there is no marker. For page<!--FTCS a--><!--FTCS b--> it yields <!--FTCS b-->.
	 */
	private String processCommandResponse(String response) {
		String ret = null;

		if (response == null)
			return null;
		final String statusPrefix = "<!--FTCS";
		if (response.lastIndexOf(statusPrefix) >= 0) {
			ret = response.substring(response.lastIndexOf(statusPrefix));
		} else {
			ret = response;
		}
		return ret;

	}
	
}
