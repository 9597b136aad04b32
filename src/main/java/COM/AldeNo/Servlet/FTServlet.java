package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.JspTags.DummyServletResponse;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.logging.TraditionalLog;
import com.fatwire.cs.core.logging.context.LoggingContextFactory;
import com.fatwire.cs.core.util.BuildBase;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FTServlet extends HttpServlet
{
	/**
	 * Static, so all servlet instances share these locks and a single ini path.
	 */
	private static final Integer m_iInitLock = new Integer( 0 );
	private static final Integer debuglock = new Integer( 0 );
	private static String m_sIniPath = null;

	public String getServletInfo()
	{
		return FBuild.getVersion( "Oracle WebCenter Sites");
	}

	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		execute( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		execute( req, res );
	}

	protected void execute( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		final Log log = LogFactory.getLog( "com.fatwire.logging.cs" );

		boolean clientLogging = false;
		TraditionalLog traditionalLog = null;
		// Per-client logging applies only when the log is a TraditionalLog that asks for it. The
		// identifier is cleared in finally.
		if( log instanceof TraditionalLog )
		{
			traditionalLog = ( TraditionalLog )log;
			clientLogging = traditionalLog.perClientLog();
			if( clientLogging )
				traditionalLog.setClientIdentifier( req.getRemoteAddr() );
		}
		
		// requests flagged with the _HKHACK_ attribute write to a dummy response
		final boolean useDummyICS = "yes".equals(req.getAttribute("_HKHACK_"));
		
		FRequestObj oRequestObj;
		if(useDummyICS)
		{
			oRequestObj = FRequestObj.newInstance( this, req, new DummyServletResponse(res), m_sIniPath );
		}
		else
		{
			oRequestObj = FRequestObj.newInstance( this, req, res, m_sIniPath );
		}

		// Paired with unregister in finally so the registry never keeps a finished request.
		IPSRegistry.getInstance().register( oRequestObj );
		
		// results of the application logic, written out after execution
		String szES = "";

		// implemented in derived classes
		this.instanceInit( oRequestObj );
		boolean bFailed=false;

		// Only ContentServerException and RuntimeException are turned into error output. Other
		// exceptions propagate, but finally still cleans up.
		try
		{
			// add the client address to the logging context
			LoggingContextFactory.getLoggingContext().setValue( "CLIENTID", req.getRemoteAddr() );

			ftAppLogic app = oRequestObj.getApp();

			if( app != null )
			{
				try
				{
					oRequestObj.prepInput( app );
				}
				catch( IOException e )
				{
					log.error( "Exception parsing servlet request", e );
					// A parse failure becomes CORRUPT_REQUEST so it goes through handleError like
					// other engine errors.
					throw new ContentServerException( "Unable to parse servlet request", e, ContentServerException.ErrorCode.CORRUPT_REQUEST );
				}

				oRequestObj.StreamResultHeader( "HOST_SERVICE", "AldeNoContentServer:11.1.1.8.0" );

				app.execute();
				szES = app.curResults();
			}
			else
			{
				oRequestObj.writeBytes( "<html><font color='red'> ERROR IN EXECUTION!</font></html>" );
			}
		}
		catch( final ContentServerException e )// from here we catch *all* engine exceptions
		{
			bFailed=true;
			oRequestObj.handleError( e );
		}
		catch( final RuntimeException e )
		{			
			bFailed=true;
			oRequestObj.handleError( new ContentServerException( "Unexpected runtime exception", e, ContentServerException.ErrorCode.GENERIC_SERVER_ERROR ) );
		}
		finally
		{
			// Results are written and the pipe flushed only on success, and never for the dummy
			// response.
			if( ! bFailed && ! useDummyICS )
			{
				if( szES.length() > 0 )
					oRequestObj.writeBytes( szES );
				oRequestObj.FlushPipe();
			}

			// Runs on every path, failed or not.
			oRequestObj.closeDown();
			
			if(BuildBase.isBeta() && LogFactory.getLog("com.fatwire.logging.cs.db").isDebugEnabled())
			{
				// Serializes the dumps so concurrent requests do not interleave them.
				synchronized (debuglock) {
					JDBCConn.dump();
					JDBCResult.dump();
					JDBCTrans.dump();
				}
			}

			if( clientLogging )
				traditionalLog.clearClientIdentifier();
			
			// remove the client address from the logging context
			LoggingContextFactory.getLoggingContext().remove( "CLIENTID" );
			
			IPSRegistry.getInstance().unregister();
		}
	}

	protected long getLastModified( HttpServletRequest req )
	{
		// -1 means the modification time is unknown, so HttpServlet never answers a conditional
		// GET from cache.
		return -1;
	}

	// abstracts - these should be defined in actual servlet class
	// called when the servlet instance is initialized
	public abstract void instanceInit( FRequestObj oRequestObj );

	// override servlet's initialization function
	public void init() throws ServletException
	{
		super.init();

		// The first instance to initialize sets the path. Later instances keep it.
		synchronized( m_iInitLock )
		{
			if( m_sIniPath == null )
			{
				String s = getServletContext().getInitParameter( "inipath" );
				//Defensive check of the ini path
				s=s.trim();
				s = ftUtil.osSafeSpec( s );
				// The path always ends in a separator so file names can be appended: "/opt/cs"
				// becomes "/opt/cs/".
				if( ! s.endsWith( File.separator ) )
					s += File.separator;
				// save 'em and quit - we don't read the INI here
				m_sIniPath = s;
				
				//set the ContentServer root dir as a system property
				System.setProperty("cs.jsproot",  getServletContext().getRealPath( "/" ) );
				
			}
		}
	}

	// return the path to that pulled in from the configuration file
	public static final String getPath()
	{
		// Null until the first servlet has initialized.
		return m_sIniPath;
	}
}
