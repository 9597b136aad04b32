/*
 * Reads installer command-line arguments into a BasicConfiguration. setMainParameters walks the
 * array once, left to right. Flags are applied at once to the configuration or to system
 * properties. Path-like values are held in fields and copied over at the end by setMainFrameArgs.
 * Order matters: -silent and -loadfile read the display setting, so they behave differently before
 * and after -nodisplay.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Util.ftUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The held values start empty, so an option that is never given leaves the matching configuration
 * value as it was.
 */
public class FilterArgs {
    String sTempXMLFiles = "";
	String sTempBaseXMLFile = "";
	String sTempInputDir = "";
	String sTempInstallDir = "";
	String sTempJSKPath = "";
	String sTempLoadFile = "";
    String m_sForwardToStdOut ;
	BasicConfiguration configuration;
	String[] args;


	/**
	 * Only stores the references; nothing is parsed until setMainParameters is called, which needs
	 * args to be non-null.
	 */
	public FilterArgs(String[] args, BasicConfiguration configuration) {
		this.configuration=configuration;
		this.args=args;
    }
	/**
	 * A held value replaces the configuration value only when ftUtil.goodString accepts it;
	 * otherwise the configuration keeps its existing value.
	 */
	private void setMainFrameArgs()
    {
        if ( ftUtil.goodString( sTempXMLFiles ) )
            configuration.setXmlFiles( sTempXMLFiles );

        if ( ftUtil.goodString( sTempBaseXMLFile ) )
            configuration.setXmlBaseFile( sTempBaseXMLFile );

        if ( ftUtil.goodString( sTempInputDir ) )
            configuration.setInputDir( sTempInputDir );

        if ( ftUtil.goodString( sTempInstallDir ) )
            configuration.setInstallDir( sTempInstallDir );

        if ( ftUtil.goodString( sTempJSKPath ) )
            configuration.setJumpStartDir( sTempJSKPath );

		if ( ftUtil.goodString( sTempLoadFile ) )
			configuration.setLoadFile( sTempLoadFile );

    }
	 /**
	  * Each branch moves i past the option and, if present, its value. An option that needs a
	  * value but comes last consumes only itself. When a value option repeats, the last one wins.
	  */
	 public void setMainParameters()
	    {

	        int i = 0;

	        while (i < args.length)
	        {
	            if ("-files".equals(args[i]))
	            {
	                i++;
	                if (args.length > i)
	                {

	                    // Names must match exactly after splitting on commas. For example,
	                    // "Base.xml,RollupPatchInstall.xml" sets isRollupInstall. The checks are
	                    // exclusive and tried in order, so at most one of the three properties is
	                    // set.
	                    List<String> files = Arrays.asList(args[i].split(","));
	                    // Set system properties to identify installation type
	                    if (files.contains("RollupPatchInstall.xml"))
	                        System.setProperty("isRollupInstall", "true");
	                    else if (files.contains("CombinedLanguageInstall.xml"))
	                        System.setProperty("isLPInstall", "true");
	                    else if (files.contains("SatelliteServer.xml"))
	                        System.setProperty("isSSInstall", "true");
	                    // The whole comma-separated list is kept as given, not split.
	                    sTempXMLFiles = args[i];
	                    i++;
	                }
	            }
				else if ("-uninstall".equals(args[i]))
				{
					// -uninstall, -spark and -debug take no value and consume one argument each.
					configuration.setInstall(false);
					i++;
				}
				else if ("-spark".equals(args[i]))
				{
					configuration.setSparkInstall(true);
					i++;
				}

	            else if ("-startbasefile".equals(args[i]))
	            {
	                i++;
	                if (args.length > i)
	                {
	                    sTempBaseXMLFile = args[i];
	                    i++;
	                }
	            }
				else if ("-debug".equals(args[i]))
				{
					configuration.setDebugOn(true);
					i++;
				}
	            else if ("-nodisplay".equals(args[i]))
				{
					configuration.setDisplay(false);
                    // -silent later sets this to "false" only if the display is already off. So
                    // "-nodisplay -silent" ends with "false", while "-silent -nodisplay" ends with
                    // "true".
                    configuration.forwardToStdOut = "true";
                    i++;
	            }
				else if ("-silent".equals(args[i]))
				{
					configuration.setSilentInstall(true);
                    if(!configuration.isDisplay())
					    configuration.forwardToStdOut = "false";
				    i++;
	            }
				else if ("-loadfile".equals(args[i]))
	            {
	    			// The load file is used only when the display is already off at this point. In
	    			// display mode the option and the next argument are both skipped, even if that
	    			// argument is another option.
	    			if(!configuration.isDisplay())
	                {
	                    i++;
	                    if (args.length > i)
	                    {
	                        sTempLoadFile = args[i];
	                        i++;
	                    }
	                }
	    			else{
	    				i++;
	    				i++;
	    			}
	            }
				else if ("-installdir".equals(args[i]))
				{
					i++;
					if (args.length > i)
					{
						sTempInstallDir = args[i];
						i++;
					}
				}
				else if ("-jskpath".equals(args[i]))
				{
					i++;
					if (args.length > i)
					{
						sTempJSKPath = args[i];
						i++;
					}
				}
				// System property telling the installer to clean the database
				else if("-cleandb".equals(args[i]))
				{
					// This sets a JVM-wide system property, visible to all code in the process,
					// not just the configuration.
					System.setProperty("cs.installer.cleandb", "true");
					i++;
				}
	            else
	            {
	                // Any other argument is taken as the input directory
					sTempInputDir = args[i];
	                // Any unrecognised argument, including a mistyped option, lands here, and the
	                // last such argument becomes the input directory.
	                i++;
	            }
	        }

	        // The held values are copied only after the whole array is read.
	        setMainFrameArgs();
	     }
}
