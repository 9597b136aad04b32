/*
 * Shows a login dialog that asks the running server to flush its in-memory copy of one properties
 * file. The constructor fills in host, port and command URL from saved values, records which file
 * to flush, wires the OK listener and shows the dialog. A click logs in through one FormPoster,
 * posts a flushproperty command for that file with a token header built from the session cookie,
 * then logs out with the same kind of header. Any failure ends in an error dialog and leaves this
 * dialog on screen, while only a complete run sets the flag read by okPressed.
 */
package COM.AldeNo.Apps.Properties;

import COM.AldeNo.Apps.PropEditor;
import COM.AldeNo.Apps.Util.MessageDialog;
import COM.AldeNo.Apps.Util.PasswordDialog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.security.util.CSRFUtility;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;

public class Flush extends PasswordDialog
{
	PropEditor pe;
	JButton ok;
	/**
	 * Becomes true only after the logout step finishes; stays false through every failed attempt.
	 */
	boolean m_bOkPressed=false;

	public Flush(PropEditor parent, String fname, String sHost, String sPort, String sUrl )
	{
		super( parent.getFrame(), "Flush Server", 0, true );
		pe=parent;
		try
		{
			// initialize saved server name and port
			if ( !ftUtil.goodString( sHost ) )
			{
				try
				{
					sHost = InetAddress.getLocalHost().getHostName();
				}
				catch (UnknownHostException uhe)
				{
					sHost = InetAddress.getLoopbackAddress().getHostName();
				}
			}
		
			setServerName( sHost );
		
			if ( ftUtil.goodString( sPort ) )
			{
				setServerPort( sPort );
			}		
		
			if ( ftUtil.goodString( sUrl ) )
			{
				// if the saved url is not one of the defaults, then set it as
				// the custom url in the combobox.
				boolean bIsSet = false;
				// A saved URL equal to one of the default options, ignoring case, selects that
				// entry; any other URL selects the custom entry and fills in its text.
				for ( int i = 0; i < defOptionsValues.length; i++)
				{
					if ( sUrl.equalsIgnoreCase(defOptionsValues[i]) )
					{
						setCmdSelection(i);
						bIsSet = true;
						break;
					}
				}
				if ( !bIsSet )
				{
					setCmdSelection( mCustomURLCmdIndex );
					setCmdSelectionText( sUrl );
				}
			}
		}
		catch (Exception e) {}
		
		SymAction lSymAction = new SymAction();
		// OK starts disabled here, and its listener is attached before setVisible so the button is
		// wired once the dialog appears.
		ok=getOK(); disableOK();
		ok.addActionListener(lSymAction );
		// Keeps the extension and lower-cases the name, so a path ending in Futuretense.ini gives
		// futuretense.ini as the property name to flush.
		setIniFileName( Descriptions.getPropertyFile( fname, false ) );
		setVisible(true);
	}

	class SymAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if ( object == Flush.this.ok )
				okButton_Clicked(event);
		}
	}

	void okButton_Clicked(ActionEvent event)
	{
		String sUser = getUserName();
		String sPassword = getPassword();
		String sConnectUrl = getCmdSelection();

		String response = "";  // the received string from the server
		String sError = "";    // an error string
		boolean bError = false;  // flag indicating an error
		FormPoster myFormPoster = new FormPoster();
		ftStatusCode ftStatus = new ftStatusCode();
		try 
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
			myFormPoster.reset();
			myFormPoster.setURL( sConnectUrl );
			
			// log in to the system to get a sessionId we can use
			// for the flush operation.
			myFormPoster.login(true, ftStatus, sUser, sPassword);
			myFormPoster.reset();
			// A failed login skips the flush; badpassword gets a short message, and any other
			// error ID is shown with its number.
			if ( ftStatus.getResult() )
			{
				// FILE TO FLUSH
				String ini = getIniFileName();
				if ( !ftUtil.goodString(ini) )
				{
					// No ini chosen means aldeno.ini is flushed.
					ini = "aldeno.ini";
				}
				
				// URL for the flush of the in-memory properties.
				String sFlushUrl = sConnectUrl + "?" +
								   "ftcmd" + "=" + "flushproperty" + "&" +
								   "propertyname" + "=" + ini;
				
				// With ini left empty and connect URL U, the post goes to
				// U?ftcmd=flushproperty&propertyname=aldeno.ini.
				myFormPoster.setURL( sFlushUrl );

				// perform the flush operation.
				try
				{
					myFormPoster.setAction("POST");										
				}
				catch (Exception e)
				{
					sError = "Flush Error: Invalid action set.";
					bError = true;
				}

				if ( !bError )
				{
				    // The header value is the encrypted JSESSIONID from the login cookies; with no
				    // cookies at all the header is set to its own name, and with cookies but no
				    // JSESSIONID no header is added.
				    FTValList ftvallist = new FTValList();
                    FTValList cookies = myFormPoster.getCookies();
                    if(cookies!=null)
                    {
                        String jsessionValue = cookies.getValString("JSESSIONID");
                        if (jsessionValue != null)
                        {
                            try {
								ftvallist.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
							} catch (Exception e) {
								e.printStackTrace();
							}
                            
                        }
                    }
                    else
                    {
                        ftvallist.setValString("X-CSRF-Token",   "X-CSRF-Token");
                    }
					myFormPoster.setHeaderInformation(ftvallist);
                    myFormPoster.post();
					response = myFormPoster.getResponse();
					myFormPoster.reset();

					// An empty or missing response counts as failure even when post raised
					// nothing.
					if ( !ftUtil.goodString(response) )
					{
						// if the response isn't good, then assume there was
						// an error.
						sError = "Invalid Response from Post.";
						bError = true;
					}
				}					
			}
			else
			{
				int nStatus = ftStatus.getErrorID();
				if ( nStatus == ftErrors.badpassword)
				{
					sError = "Login failed: Unknown  username/password.";
				}
				else
				{
					sError = "Login failed with error: " + nStatus + "\n" +
							 "An error occurred processing the command.\n\n"+
							 "Be sure WebCenter Sites 11gR1 is running; contact your System Administrator to review the error log.";
				}
				bError = true;
			}

			// Throwing sends every failure through the one catch, so the message dialog and cursor
			// reset happen in a single place.
			if ( bError )
				throw new Exception( sError );
		    // The logout request builds its header the same way, but adds none whenever JSESSIONID
		    // is absent.
		    FTValList ftvallist = new FTValList();
            FTValList cookies = myFormPoster.getCookies();
            String jsessionValue = cookies != null ? cookies.getValString("JSESSIONID") : null;
            if (jsessionValue != null)
            {
                try {
					ftvallist.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			myFormPoster.setHeaderInformation(ftvallist);
			// log out of the system
			myFormPoster.setURL( sConnectUrl );			
			myFormPoster.login(false, ftStatus, null, null);
			myFormPoster.reset();
			
			// The dialog is hidden rather than disposed, so the caller can still read okPressed
			// afterwards.
			m_bOkPressed=true;
			new MessageDialog( (JFrame)this.getParent(), "WebCenter Sites 11gR1 Properties", "Operation Complete.",true);
			this.setCursor(Cursor.getDefaultCursor());
			this.setVisible(false);
		}
		catch (Exception e)
		{
			// Exceptions that carry no usable message are replaced by a generic text before being
			// shown.
			String s = e.getMessage();
			if ( !ftUtil.goodString(s) )
			{
				s = "An error occurred processing the command.\n\n"+
					"Be sure WebCenter Sites 11gR1 is running; contact your System Administrator to review the error log.";
			}
			new MessageDialog( (JFrame)this.getParent(), "WebCenter Sites 11gR1 Properties", s,true);
			this.setCursor(Cursor.getDefaultCursor());
		}
    }
    
    /**
     * True only after login, flush and logout have all completed.
     */
    public boolean okPressed() { return m_bOkPressed; }
     
}
