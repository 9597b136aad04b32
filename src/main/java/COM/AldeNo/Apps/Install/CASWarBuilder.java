/*
 * Builds a pre-configured cas.war from the cas folder under a base directory, then wraps it into
 * cas.ear. createCASArchive zips the cas folder into cas.war, empties that folder, and calls
 * create_cas_ear. create_cas_ear writes application.xml, the manifest and, when required, a policy
 * file into cas_temp/META-INF, copies the war there, and lets createEARforCAS zip cas_temp into
 * cas.ear and empty it. The constructor fixes every path, and the engine supplies directory
 * creation, copying, the manifest, the version header and the security setting.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.util.FileArchiveUtil;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CASWarBuilder
{
    private static final String classID = "CASWarBuilder.";
    private String _baseDirectory;
    private String _casWarFilePath;
    private String _casWarFolderPath;
    private String _metaInfFolderPath;
    private String _casTempFolderPath;
    protected FileArchiveUtil archive;
    public static final String CAS_TEMP = "cas_temp";
    public static final String METAINF = "META-INF";
    public static final String APPLICATIONXML = "application.xml";
    public static final String MANIFESTMF = "Manifest.mf";
    public static final String WASPOLICY = "was.policy";
    private static final String WAS = "websphere";
    J2EESetupEngine engine;
    static Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

    CASWarBuilder(String baseDirectory, J2EESetupEngine engine)
    {
        // Each path is built from the raw base directory and normalized on its own, except the
        // META-INF path, which extends the already normalized temp path; cas_temp here matches
        // CAS_TEMP.
        _baseDirectory = ftUtil.osSafeSpec(baseDirectory);
        _casWarFilePath = ftUtil.osSafeSpec(baseDirectory + File.separator + "cas.war");
        _casWarFolderPath = ftUtil.osSafeSpec(baseDirectory + File.separator +  "cas");
        _casTempFolderPath = ftUtil.osSafeSpec(baseDirectory + File.separator + "cas_temp");
        _metaInfFolderPath = _casTempFolderPath + File.separator + "META-INF";
        this.engine = engine;
    }

    String getBaseDirectory()
    {
        return _baseDirectory;
    }

    String getCasWarFilePath()
    {
        return _casWarFilePath;
    }
    
    String getCasWarFolderPath()
    {
        return _casWarFolderPath;
    }

    String getMetaInfFolderPath()
    {
        return _metaInfFolderPath;
    }

    String getCasTempFolderPath()
    {
        return _casTempFolderPath;
    }

    /**
     * Runs a FileArchiveUtil on cas.war as a thread and joins it, so the call blocks until
     * archiving ends. If the wait is interrupted, the error is logged and the method returns while
     * the thread may still be running.
     */
    void archiveCASWar()
    {
        archive = new FileArchiveUtil(getCasWarFilePath(), this.engine);
        archive.start();
        try
        {
            archive.join();
        }
        catch (InterruptedException e)
        {
            log.error("Unable to archive cas" + e);
        }
    }

    boolean createCASArchive(String appserverType)
    {
        boolean status = false;
        // Any old cas.war is removed first; if that fails, the error is only logged and zipping
        // still goes ahead.
        boolean deleteFileStatus = ftUtil.deletefile(getCasWarFilePath());
        if (!deleteFileStatus)
        {
            log.error(classID + "Unable to delete " + getCasWarFilePath());
        }
        log.info("Creating pre-configured cas.war file.");
        status = ftUtil.zipDirectory(getCasWarFilePath(), ftUtil.osSafeSpec(getCasWarFolderPath()), true, "*.*");
        if (status) 
        {
            int nRC;
            // The source folder is emptied once the war is built; a nonzero code from emptyFolder
            // is logged but does not change the result.
            if ((nRC = Utilities.emptyFolder(getCasWarFolderPath(), true)) != 0)
            {
                log.error(classID + "Error cleaning up temporary folder:" + getCasWarFolderPath() +
                      ". Reported error code: " + nRC);
            }
            // The EAR is built only when the war exists on disk. The returned status reflects the
            // war alone, because the result of create_cas_ear does not change it.
            if(ftUtil.fileExists(getCasWarFilePath()))
            {
                create_cas_ear(appserverType);
            }
            else
            {
                status = false;
            }
        }
        else
        {
            log.error(classID + "Unable to create " + getCasWarFilePath());
        }
        return status;
    }

    /**
     * Each step runs only if the step before it succeeded, and each step logs its own failure and
     * leaves false. The order matters because createEARforCAS zips whatever cas_temp holds at that
     * moment.
     */
    boolean create_cas_ear(String appserverType)
    {
        boolean status = false;
        log.info("Creating cas.ear");
        if(engine.createDirectory(getMetaInfFolderPath()))
        {
            String applicationXMLContents = createApplicationXMLforCAS();
            String manifestFileContents = createManifestFileforCAS();

            if(ftUtil.goodString(applicationXMLContents) && ftUtil.goodString(manifestFileContents))
            {
                String sAppXMLFile = getMetaInfFolderPath() + File.separator + APPLICATIONXML;
                boolean fileWriteStatus = ftUtil.writeFile(sAppXMLFile, applicationXMLContents);
                if(fileWriteStatus)
                {
                    String sManifestFile = getMetaInfFolderPath() + File.separator + MANIFESTMF;
                    fileWriteStatus = ftUtil.writeFile(sManifestFile, manifestFileContents);
                    if(fileWriteStatus)
                    {
                        if(this.engine.java2SecurityIsEnabled())
                        {
                            // The policy file is written only when the engine reports Java 2
                            // security as enabled and the server type starts with WAS in any
                            // letter case. A failed write stops the method before the war copy,
                            // while other server types only log a message and continue.
                            if(appserverType.toLowerCase().startsWith(WAS))
                            {
                                String wasPolicyContents = createWASPolicyFileForCAS();
                                String wasPolicyFile = getMetaInfFolderPath() + File.separator + WASPOLICY;
                                fileWriteStatus = ftUtil.writeFile(wasPolicyFile, wasPolicyContents);
                                if(!fileWriteStatus)
                                    log.error("Unable to create and populate " + wasPolicyFile);
                            }
                            else
                                log.info("Security Policy for cas.war not present.");
                        }
                        // The war is placed in cas_temp under the name cas.war, which
                        // application.xml names as the web module.
                        if(fileWriteStatus && engine.copyFile(getCasWarFilePath(), getCasTempFolderPath() + File.separator + "cas.war"))
                        {
                            status = createEARforCAS();
                        }
                    }
                    else
                    {
                        log.error("Unable to create and populate " + sManifestFile);
                    }
                }
                else
                {
                    log.error("Unable to create and populate " + sAppXMLFile);
                }
            }
            else
            {
                log.error("Installer failed to create application.xml and manifest file for cas.ear");
            }
        }
        else
        {
            log.error("Unable to create directory " + getMetaInfFolderPath());
        }
        return status;
    }

    /**
     * The web-uri cas.war and context root cas must match the file copied into cas_temp; the
     * engine supplies the version header.
     */
    String createApplicationXMLforCAS()
    {
        String applicationXML =  engine.getApplicationVersionString() + "\n" +
            "<application>" +
            "\n    <display-name>" + "cas" + "</display-name>" +
            "\n    <module> <web>" +
            "\n            <web-uri>" + "cas.war" + "</web-uri>" +
            "\n            <context-root>" + "cas" + "</context-root>" +
            "\n        </web>" +
            "\n    </module>" +
            "\n</application>";
        return applicationXML;
    }

    /**
     * Grants the whole application every permission and the web component a narrower set; the
     * ${...} placeholders are written as literal text.
     */
    String createWASPolicyFileForCAS()
    {
        String wasPolicy ="//Permissions apply to all of the application\n" +
            "grant codeBase \"file:${application}\" {\n" +
            "\tpermission java.security.AllPermission;\n" +
            "};\n" +
            "\n" +
            "grant codeBase \"file:${webComponent}\" {\n" +
            "  permission java.io.FilePermission \"${was.module.path}${/}-\", \"read, write\"; \n" +
            "  permission java.lang.RuntimePermission \"loadLibrary.*\";\n" +
            "  permission java.lang.RuntimePermission \"queuePrintJob\";\n" +
            "  permission java.net.SocketPermission \"*\", \"connect\";\n" +
            "  permission java.util.PropertyPermission \"*\", \"read,write\";\n" +
            "};\n\n";
        return wasPolicy;
    }

    String createManifestFileforCAS()
    {
        return engine.generateManifestFile();
    }
    
    /**
     * The temp folder is emptied whether or not the zip succeeded, and the result reflects only
     * the zip.
     */
    boolean createEARforCAS()
    {
        boolean status = false;
        status = ftUtil.zipDirectory(getBaseDirectory() + File.separator +  "cas.ear",
                                     getCasTempFolderPath(), true, "*.*");
        if (!status)
        {
            log.error("CASWarBuilder." +  " Error creating " + getBaseDirectory() + File.separator +  "cas.ear");
        }
        int nRC;
        if ((nRC = Utilities.emptyFolder(getCasTempFolderPath(), true)) != 0)
        {
            log.error("Unable to delete " + getCasTempFolderPath());
        }
        return status;
    }
}
