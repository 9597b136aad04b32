/*
 * Worker thread that loops with a CSPopEngine shared by all threads: the engine fills a packet
 * with rows, the thread sends it, then checks the status codes in the reply. The loop stops when
 * addRowsToPost returns false, when a rollback is reported, or when any send or status check
 * fails. If an HttpAccess was given, each packet is a new Post sent through it; otherwise one
 * PostConnection is built from the engine's target, port, URL parameters and cookies and reused.
 * Failure is shared through the engine's m_bPostError flag, guarded by CSPopEngine.m_iLock, so one
 * thread's error makes the others quit before sending their next packet.
 */
package COM.AldeNo.Populate;

import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.ftStatusCode;

import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.HttpAccessException;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.Response;

import java.io.IOException;

/*
 * Each thread shares a CSPopEngine instance. Each thread generates its own packets and posts them.
 */

class PopThread extends Thread
    {
    protected CSPopEngine   m_PopEngine;
    ftStatusCode            status      = new ftStatusCode();
    String                  delURL;
    FormPoster              mFP;
    private HttpAccess      _access;

    public PopThread(CSPopEngine eng)
        {
        m_PopEngine = eng;
        }

    /**
     * With an HttpAccess set, run sends Post objects through it instead of opening a
     * PostConnection.
     */
    public PopThread(CSPopEngine eng, HttpAccess access) {
    	this(eng);
    	this._access = access;
    }

    @Override
    public void run()
        {
        boolean bContinue   = true;
        boolean bFoundOne   = false;
        boolean bRC         = true;
        String  sErrorToReport= "Network connection terminated.";
        BoolStatus bsDidRollback = new BoolStatus();
        PostConnection connect = null;
        Post		post = null;
        
        // The connection is built once, before the loop, and only without an HttpAccess; connect
        // stays null otherwise, and the later null checks choose the transport from that.
        if(null == this._access) {
	        //create a connection that all the packet packers can use.
	        connect = new PostConnection(m_PopEngine.m_sTargetMachine, "", m_PopEngine.m_nPort);
	
	        if(m_PopEngine.getSecureProtocol())
	            {
	            connect.setSecureProtocol(true);
	            }
	
	        connect.setURLParameters(m_PopEngine.m_sURLParams);
	        connect.setCookies(m_PopEngine.m_Cookies);
        }

        while( bContinue )
            {
        	// A fresh Post is made for each packet, with m_sURLParams as its URL.
        	if(null != this._access) {
        		post = new Post();
        		post.setUrl(m_PopEngine.m_sURLParams);
        	}
            MIMEEncoder   encoder     = new MIMEEncoder();
            encoder.setCharacterEncoding(m_PopEngine.m_sCharacterEncoding);
            // Reset before each fill so the flag reflects only this packet.
            bsDidRollback.value=false;

            // The return value of addRowsToPost decides whether the loop goes on.
            bContinue =  ((null == this._access) ? m_PopEngine.addRowsToPost(encoder, bsDidRollback): m_PopEngine.addRowsToPost(post, bsDidRollback));
            //if post failed...
            if( bsDidRollback.value )
                {
                bContinue   = bRC = false;
                m_PopEngine.incrementErrorCount();
                synchronized(CSPopEngine.m_iLock)
                    {
                    m_PopEngine.m_bPostError=true;
                    }
                }

            if( bContinue )
                {
                if(null == this._access) {
                	m_PopEngine.finishPostPacket(encoder);
                } else {
                	m_PopEngine.finishPostPacket(post);
                }
                // Checked after packing and before sending: if any thread has set the shared error
                // flag, this thread returns without posting.
                synchronized(CSPopEngine.m_iLock)
                    {
                    if( m_PopEngine.m_bPostError )
                        return;
                    }

                if (connect != null) {

	                bRC = connect.connect();
	                if( !bRC ) m_PopEngine.m_util.msg("Could not connect to mirror target server.", PopUtil.MESSAGETYPEERROR );
                }

                // On the HttpAccess path bRC is still true here, since any earlier false value
                // would already have ended the loop.
                if( bRC )
                    {
                	Response res = null;
                	String sResponse = null;
                	if(null != connect) {
	                    //post the packet via this connection, then check the status codes.
	                    bRC = connect.postData(encoder);
                	} else {
                		try {
                			res = this._access.execute(post);
                			bRC = true;
                		} catch(HttpAccessException ex) {
                			bRC = false;
                		}
                	}

                    if( bRC )
                        {

                    	try {
                    		// Exactly one of res and connect is non-null here, so the body comes
                    		// from whichever transport was used.
                    		sResponse = (null != res ? res.getResponseBodyAsString() : connect.getResponse() );
                    	} catch(IOException ex) {
                    		bRC = false;
                    	}
                        ftStatusCode stat = new ftStatusCode();
                        bFoundOne = stat.setFromData(sResponse);
                        int nCode;
                        do
                            {
                            nCode= stat.getErrorID();
                            // Only codes 0 and 5 are accepted; any other code in any status block,
                            // such as -1, counts an error and fails the packet.
                            if (!(((nCode==0)||(nCode==5))))
                                {
                                m_PopEngine.incrementErrorCount();
                                bRC = false;
                                }
                            }
                        while(stat.setNextError());
                        m_PopEngine.m_util.dumpFilterResponse(sResponse,false,0);
                        }
                    if(null != res) 
                    	res.close();
                    // A reply that was received but held no status block still fails, and is
                    // reported as "Invalid response" instead of the default network message.
                    if(bRC && !bFoundOne)
                    	{
                    	bRC=false;
                    	sErrorToReport="Invalid response";
                    	}
                    }

                if(!bRC)
                    {
                    m_PopEngine.m_util.error(sErrorToReport);
                    // The flag is set under the lock so that other threads see it at their next
                    // check and stop.
                    synchronized(CSPopEngine.m_iLock)
                        {
                        m_PopEngine.m_bPostError=true;
                        bContinue = false;
                        }
                    } 
                }
            }
        }
    }
