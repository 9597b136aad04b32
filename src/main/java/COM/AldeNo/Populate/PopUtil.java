package COM.AldeNo.Populate;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** PopUtil handles output messages and formatting for the populate facility
    It also contains a number of utility methods used in the populate facility
    such as parsing
*/

public class PopUtil
    {
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");
    ftAppLogic      app = null;	// when set, streamed output goes to the app
    StringBuffer    m_sbOut = null;    // set to String Buffer containing all string output
    StringBuffer    m_sbError = null;    // set to String Buffer containing all error string output
    public static final int MESSAGETYPESUCCESS = 1;
    public static final int MESSAGETYPEERROR = 2;

    // mechanism to return output as string

    public void setOutputBuffer( StringBuffer sbAll )	// sets both buffers to the same thing
        {
        m_sbOut=sbAll;
        m_sbError=sbAll;
        }

    public void setOutputBuffer( StringBuffer sb, StringBuffer sbError )
        {
        m_sbOut=sb;
        m_sbError=sbError;
        }

    public PopUtil( ftAppLogic app )
        {
        this.app = app;
        }

    public void error( String msg )
        {
        msg(msg,MESSAGETYPEERROR);
        }

    /**
     * With no output buffer, every message goes to the log at info level, errors included, and
     * m_sbError is ignored. With no error buffer, errors go to m_sbOut.
     */
    public void msg( String msg, int nMessageType )
        {
        if (m_sbOut!=null)
            {
            if ((m_sbError!=null)&&(nMessageType==MESSAGETYPEERROR))
                {
                m_sbError.append(msg);
                m_sbError.append("\n");
                }
            else
                {
                m_sbOut.append(msg);
                m_sbOut.append("\n");
                }
            }
        else
            {
            log.info(msg);
            }
        }


    /**
     * The target is chosen in order: the buffers, then a file or the error log when there is no
     * app, then the app. Output to the app gets a "<br>" line break.
     */
    protected void stream( String msg, String sFile, int nMessageType)
        {
        if (m_sbOut!=null)
            {
            if ((m_sbError!=null)&&(nMessageType==MESSAGETYPEERROR))
                {
                m_sbError.append(msg);
                m_sbError.append("\n");
                }
            else
                {
                m_sbOut.append(msg);
                m_sbOut.append("\n");
                }
            }
        else if( app==null ) // best we can do
            {
            if( null== sFile )
            	log.error(msg);
            else
                {
                String sTemp = msg + "\n";
                // Encodes with the platform default charset.
                byte[] b = sTemp.getBytes();
                ftUtil.appendFile( sFile, b, b.length );
                }
            }
        else
            {
            app.streamResult( msg + "<br>\n" + "\n" );
            }
        }

    /**
       Look inside FTCS strings for a status code with this ID
    */

    public static ftStatusCode lookForStatusStruct( String sResponse, int codeToFind )
        {
        ftStatusCode estatus = new ftStatusCode();
        ftStatusCode ftsRC=null;

        if(estatus.setFromData(sResponse))
            {
            // now look for code specifically request
            do
                {
                if( estatus.getErrorID() == codeToFind )
                    {
                    ftsRC=estatus;
                    break;
                    }
                }
            while(estatus.setNextError());
            }
        return( ftsRC );
        }

    public boolean lookForCode( String sResponse, int codeToFind )
        {
        boolean bRC;
        if (lookForStatusStruct( sResponse, codeToFind )!=null)
            bRC=true;
        else
            bRC=false;
        return( bRC);
        }

    /**
        Dump out any response blocks in the correct order, parsing the results as we go
        think of it as filtering the FTCS codes.
        The reason of every status block found is streamed out.
        If bFindcode is set, it will return true if it found a status for codeToFind.
    */

    public boolean dumpFilterResponse( String sResponse,
        String sFile,	// null = log , otherwise = filename to write to if you don't have an app
        boolean bFindcode,
        int codeToFind,
        BoolStatus bsResult)
        {
        String prefix="<!--FTCS";
        String suffix="-->";

        boolean bFoundOne = false; // keep track of if we even found one at all
        boolean bFoundcode = false; // if we found our status code, set to true

        if (bsResult!=null)
            {
            bsResult.value=false;
            }

        ftStatusCode estatus = new ftStatusCode();

        try
            {
            // A null response throws here and is handled by the catch below.
            String sTemp    = new String( sResponse );
            int    nPrefixIndex = sTemp.indexOf( prefix );

            while( nPrefixIndex != -1 )
                {
                // Cut so the block begins at index 0 and the suffix search cannot find a "-->"
                // that comes before it.
                sTemp = sTemp.substring( nPrefixIndex );

                int nSuffixIndex = sTemp.indexOf( suffix );

                // An unterminated block clears bFoundOne even after earlier blocks succeeded, so
                // the raw response is then dumped as an error.
                if( nSuffixIndex == -1 )
                    {
                    bFoundOne=false;
                    break;
                    }

                int    nEnd  = nSuffixIndex + suffix.length();
                String sOne  = sTemp.substring( 0, nEnd );

                // we found one and have a local status structure with which to manipulate it
                // and suck out the useful values
                if( !estatus.setFromString(sOne) )
                    {
                    // An unparseable block likewise discards earlier successes and stops the scan.
                    bFoundOne=false;
                    break;
                    }

                // see if we have a message
                String  sReason = estatus.getReason();
                if (sReason.length()!=0)
                    {
	                int nMessageType;
                    // Negative IDs are reported as errors; zero and positive IDs count as success.
                    if (estatus.getErrorID()<0)
                        {
                        nMessageType=MESSAGETYPEERROR;
                        }
                    else
                        {
                    	nMessageType=MESSAGETYPESUCCESS;
                        }
                    stream(sReason,sFile,nMessageType);
                    }
                bFoundOne=true;

                // If several blocks carry codeToFind, bsResult ends up holding the last one's
                // result.
                if( bFindcode && ( estatus.getErrorID() == codeToFind ))
                    {
                    bFoundcode = true;
                    if (bsResult!=null)
	                    {
		                bsResult.value = estatus.getResult();
		                }
                    }

                // Stops when the block ends the string, since the skip below would then go past
                // its end.
                if( nEnd == sTemp.length() )
                    break;

                // Also skips the single character after "-->". Consecutive blocks therefore need a
                // separator such as a newline between them.
                sTemp = sTemp.substring( nEnd + 1 );
                nPrefixIndex = sTemp.indexOf( prefix );
                }
// if we haven't found anything, then just dump the response. Maybe it contains something useful
            if(!bFoundOne)
                {
                // When looking for a code, a fixed hint is shown instead of the raw response.
                if( bFindcode )
                    {
                    stream( "Unrecognized response encountered. Please ensure that the App. Server is running on the specified server.", sFile, MESSAGETYPEERROR);
                    }
                else
                    {
                    stream( sResponse, sFile, MESSAGETYPEERROR); // without a code to look for, the raw response is treated as an error
                    }
                }
            }
        catch( Exception e )
            {
            // Any exception during parsing, including a null response, dumps the raw response as
            // an error and returns false.
            stream( sResponse, sFile, MESSAGETYPEERROR );
            }

        return( bFoundcode );
        }

    public boolean dumpFilterResponse( String sResponse,
        String sFile,	// null = log , otherwise = filename to write to if you don't have an app
        boolean bFindcode,
        int codeToFind)
        {
        return( dumpFilterResponse( sResponse, sFile, bFindcode, codeToFind, null));
        }

    public boolean dumpFilterResponse( String sResponse,
        boolean bFindcode,
        int codeToFind)
        {
        return (dumpFilterResponse( sResponse, null, bFindcode, codeToFind, null));
        }

    public boolean dumpFilterResponse( String sResponse,
        boolean bFindcode,
        int codeToFind, 
        BoolStatus bsResult)
        {
        return( dumpFilterResponse( sResponse, null, bFindcode, codeToFind, bsResult));
        }
    }
