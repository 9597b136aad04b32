package talletix.SSL;

import talletix.MyPushbackInputStream;
import talletix.Utils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Implements SSL sockets.
 *
 * <p>Blocking and I/O issues are identical to java.net.Socket.
 *
 * <p>Once a connection is established, application data is sent via the
 * OutputStream obtained from getOutputStream() and received via the
 * InputStream obtained from getInputStream().
 *
 * @see talletix.SSL.SSLState
 */

public class SSLSocket extends Socket {

    SSLState state;
    
    SSLParams par=null;	// SSL parameters used if server

    // input/output streams
    MyPushbackInputStream is;
    OutputStream os;

    // record streams
    RecordInputStream ccsStream;
    RecordInputStream alertStream;
    RecordInputStream handshakeStream;
    RecordInputStream dataStream;

    /**
     * Creates an SSL connection to a given server.
     *
     * @param host host to connect to
     * @param port port to connect to
     */
    public SSLSocket(String host,int port)
    throws UnknownHostException,IOException
    {
	this(host,port,new SSLParams());
    }

    /**
     * Creates an SSL connection to a given server with the given SSL 
     * parameters.
     *
     * @param	host host to connect to
     * @param	port port to connect to
     * @param	par SSL parameters used for the connection
     */
    public SSLSocket(String host,int port,SSLParams par)
    throws UnknownHostException,IOException
    {
	super(host,port);
	if (SSLState.debug) SSLState.println("Connected to "+host+" "+port);
	// initialize as client
	initialize(true,par);
    }

    /**
     * Creates an SSLSocket for the server side. The handshake is started
     * by performAcceptHandshake().
     *
     * @param par SSL parameters used for the handshake
     */
    public SSLSocket(SSLParams par) throws IOException {
	this.par=par;
    }
    
    /**
     * Performs the server side handshake on this socket.
     */
    public void performAcceptHandshake() throws IOException {
	if (par==null || state!=null)
	{
	    throw new IOException("performAcceptHandshake() must be invoked "+
	    "on uninitialized sockets");
	}

	// we are server
	initialize(false,par);
    }

    /**
     * Initialize the SSLSocket
     * @param client if true, this is the client side of the connection
     * @param par input SSL parameters
     */
    protected void initialize(boolean client, SSLParams par) throws IOException {
	// record content types: 20 change_cipher_spec, 21 alert,
	// 22 handshake, 23 application_data
	ccsStream=new RecordInputStream(this,ContentType.change_cipher_spec);
	alertStream=new RecordInputStream(this,ContentType.alert);
	handshakeStream=new RecordInputStream(this,ContentType.handshake);
	dataStream=new RecordInputStream(this,ContentType.application_data);
	is=new MyPushbackInputStream(super.getInputStream());
	os=new BufferedOutputStream(super.getOutputStream(),20480);
	state=new SSLState(this,client,par);
	
	if (client) clientInit();
	else serverInit();
    }

    /**
     * Performs the client side of the handshake, either a full handshake
     * or a resumption of the current session.
     */
    protected void clientInit() throws IOException {

	try {
	    // begin handshake
	    state.handshakeInProgress=true;
	    state.finishedReceived=false;
	    state.md5Handshake.init();	
	    state.shaHandshake.init();
	    
	    // issue client hello
	    if (state.params.useV2Hello && // no reuse if v2 is enforced
	     state.sessionID==null)
	    {
		V2ClientHello ch=new V2ClientHello(state.params.clientCipherSuites,
		 state.rng,state.sessionID,state);
	        // remember client random
	        state.clientRandom=ch.getRandom();
	        ch.output(os);
		os.flush();
		if (SSLState.debug)
		    SSLState.println("V2 client hello sent: "+ch);
	    }
	    else
	    {
		ClientHello ch=new ClientHello(
		 state.params.clientCipherSuites,state.rng,
		  state.sessionID);
		// remember client random
		state.clientRandom=ch.random;
		sendHandshake(HandshakeType.client_hello,ch);
		if (SSLState.debug)
		    SSLState.println("V3 client hello sent: "+ch);
	    }
	
	    // receive server hello
	    Handshake h=getHandshake();
	    if (SSLState.debug) SSLState.println("Received "+h);
	    if (h.msgType.type!=HandshakeType.server_hello)
	    { 
		// unexpected message - abort
		sendAlert(Alert.fatal,Alert.unexpected_message);
		abort();
		throw new IOException("Unexpected message");
	    }
	 
	    // process server hello
	    ServerHello sh=(ServerHello)h.body;
	    state.serverRandom=sh.random;
	    if (SSLState.debug)
	    SSLState.println("state.sessionID = "+state.sessionID+
	    ", sh.sessionID = "+sh.sessionID+
	    ", state.currentCS.cipherSuite = "+state.currentCS.cipherSuite+
	    ", sh.cipherSuite = "+sh.cipherSuite);
	    
	    if (state.sessionID!=null && sh.sessionID.id.length!=0 && 
	     state.sessionID.equals(sh.sessionID) && 
	     sh.cipherSuite==state.currentCS.cipherSuite)
	    { 
		if (SSLState.debug)
		 SSLState.println("Resuming session "+state.sessionID);
		if (SSLState.debug)
		 SSLState.println("Using session params "+state.getSessionParams());
		// resume session - create new secrets
		state.currentCS=new CipherSpec(sh.cipherSuite);
		state.computeSecrets();

		// receive ChangeCipherSpec
		getChangeCipherSpec();
		if (SSLState.debug) SSLState.println("ChangeCipherSpec received");

		// receive finished from server
		state.finishHandshake();
		h=getHandshake();
		if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type!=HandshakeType.finished)
		{	
		    // unexpected message - abort
		    sendAlert(Alert.fatal,Alert.unexpected_message);
		    abort();
		    throw new IOException("Unexpected message");
		}
		state.finishedReceived=true;

		// send ChangeCipherSpec
		sendChangeCipherSpec();
		if (SSLState.debug) SSLState.println("ChangeCipherSpec sent");
		if (SSLState.debug) 
		 SSLState.println("cipherSpec = "+state.currentCS);

		// send Finished message
		state.finishHandshake();	 	
		sendHandshake(HandshakeType.finished,
		 new Finished(state,true));
		if (SSLState.debug) SSLState.println("Finished sent");
	    }
	    else 
	    {
		// do full handshake
		state.sessionID=sh.sessionID;
		// test if we support the chosen ciphersuite
		if (!supportedClientCS(sh.cipherSuite))
		{
		    sendAlert(Alert.fatal,Alert.handshake_failure);
		    abort();
		    throw new IOException("Unsupported ciphersuite requested");
		}

		if (SSLState.debug)
		 SSLState.println("Using ciphersuite "+
		 Integer.toString((int)(sh.cipherSuite),16));
		state.currentCS=new CipherSpec(sh.cipherSuite);

		// receive server messages

		// do some semantic checks
		boolean certRequested=false;
		while (h.msgType.type!=HandshakeType.server_hello_done)
		{
		    h=getHandshake();
		    if (SSLState.debug) SSLState.println("Received "+h);
		    switch (h.msgType.type) {
			case HandshakeType.certificate:
			    // we check whether a certificate has been sent
			    // if necessary
state.serverCert=(SSLCertificate)h.body;
			    // double-check the cert type
			    switch (state.currentCS.serverCertType) {
				case CipherSpec.ANON: // anonymous, no cert expected
				    sendAlert(Alert.fatal,
				    Alert.unexpected_message);
				    abort();
				    throw new IOException("An anonymous server "+
				    "sent a certificate");
				case CipherSpec.RSA:
				    if (state.serverCert.getPublicKey().
				     getAlgorithm().equals("RSA"))
					break;
				    // else
				    sendAlert(Alert.fatal,
				    Alert.unsupported_certificate);
				    abort();
				    throw new IOException("Certificate of type "+
				    state.serverCert.getPublicKey().getAlgorithm()+
				    " was received instead of RSA");
				case CipherSpec.DSA: // DSS
				    if (state.serverCert.getPublicKey().
				     getAlgorithm().equals("DSA"))
					break;
				    // else
				    sendAlert(Alert.fatal,
				    Alert.unsupported_certificate);
				    abort();
				    throw new IOException("Certificate of type "+
				    state.serverCert.getPublicKey().getAlgorithm()+
				    " was received instead of DSA");
			    }
			    break;

			case HandshakeType.server_key_exchange:
			    if (state.currentCS.serverCertType!=CipherSpec.ANON && 
			     state.serverCert==null)
			    {
				// non-anonymous ciphersuite but no certificate yet
				// this is not allowed
				sendAlert(Alert.fatal,Alert.handshake_failure);
				abort();
				throw new IOException("ServerKeyExchange received "+
				 "before certificate");
			    }
			    state.skx=(ServerKeyExchange)h.body;
			    break;
			case HandshakeType.certificate_request:
			    if (state.currentCS.serverCertType==CipherSpec.ANON)
			    {
				// this server is anonymous - hence it cannot
				// authenticate a client - at least not in
				// this phase
				sendAlert(Alert.fatal,Alert.handshake_failure);
				abort();
				throw new IOException("An anonymous server "+
				    "requesting client certificate");
			    }
			    certRequested=true;
			    break;
			case HandshakeType.server_hello_done:
			    // ok, handshake is complete
			    break;
			default:
			    // unexpected message - abort
			    sendAlert(Alert.fatal,Alert.unexpected_message);
			    abort();
			    throw new IOException("Unexpected message");
		    }
		}
		// do final semantic checks
		if (state.currentCS.serverCertType!=CipherSpec.ANON && 
		 state.serverCert==null)
		{
		    // no certificate received
		    sendAlert(Alert.fatal,Alert.handshake_failure);
		    abort();
		    throw new IOException("No certificate was received");
		}

		// send client's cert if requested
		if (certRequested)
		{
		    if (state.clientCert==null)
		    {
			sendAlert(Alert.warning,Alert.no_certificate);
		    }
		    else
		    {
			sendHandshake(HandshakeType.certificate,
			 state.clientCert);
		    }
		}

		if (state.currentCS.keyExchange==CipherSpec.DH && 
		 state.skx==null)
		{
		    // no ServerKeyExchange
		    sendAlert(Alert.fatal,Alert.handshake_failure);
		    abort();
		    throw new IOException("No serverKeyExchange was received for DH");
		}

		// send client key exchange message
		ClientKeyExchange ckx;
		if (state.currentCS.keyExchange==CipherSpec.DH) // Diffie-Hellman
		 ckx=new ClientKeyExchange(state.skx,state.rng,state);
		else
		 ckx=new ClientKeyExchange(state.serverCert,state.rng,state);
		sendHandshake(HandshakeType.client_key_exchange,ckx);
		if (SSLState.debug)
		 SSLState.println("ClientKeyExchange sent: "+ckx);
	
		// compute master secret
		state.preMasterSecret = ckx.preMasterSecret();
		ckx.erasePMS();
		state.computeMasterSecret();

		if (certRequested && state.clientCert!=null)
		{   
		    // certificate verify message
		    sendHandshake(HandshakeType.certificate_verify,
		     new CertificateVerify(state));    
		}	

		state.computeSecrets();

		// send ChangeCipherSpec
		sendChangeCipherSpec();
		if (SSLState.debug) SSLState.println("ChangeCipherSpec sent");

		// send Finished message
		state.finishHandshake();
		sendHandshake(HandshakeType.finished,new Finished(state,true));
		if (SSLState.debug) SSLState.println("Finished sent");

		// receive ChangeCipherSpec
		getChangeCipherSpec();
		if (SSLState.debug) SSLState.println("ChangeCipherSpec received");

		if (SSLState.debug) 
		 SSLState.println("cipherSpec = "+state.currentCS);

		// receive finished from server
		state.finishHandshake();
		h=getHandshake();
		if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type!=HandshakeType.finished)
		{	
		    // unexpected message - abort
		    sendAlert(Alert.fatal,Alert.unexpected_message);
		    abort();
		    throw new IOException("Unexpected message");
		}
		state.finishedReceived=true;
	    }
	    
	    state.handshakeInProgress=false;

	    state.md5Handshake.init();
	    state.shaHandshake.init();
        } catch (IOException e) {
		abort();
		throw e;
	}    

    }

    /**
     * Finishes the SSLSocket initialization if server.
     */
    protected void serverInit() throws IOException {

	try {
	    // begin new handshake
	    state.handshakeInProgress=true;
	    state.finishedReceived=false;

	    // reset handshake hashes
	    state.md5Handshake.init();	
	    state.shaHandshake.init();
	
	    // receive client hello
	    if (useV2Hello())
	    {
		if (SSLState.debug) 
		    SSLState.println("Client is not using V3 hello");
		V2ClientHello ch=new V2ClientHello(state);
		ch.input(is);
		if (SSLState.debug) SSLState.println("Received "+ch);
		if (ch.version.major!=3)
		{
		    abort();
		    throw new IOException("Client does not support SSL3");
		}
		state.clientRandom=ch.getRandom();
		serverInit2(ch.getCipherSuites(),ch.getSessionID());
		return;
	    }
	    else
	    {
		if (SSLState.debug) 
		    SSLState.println("Client is using V3 hello");
	    	Handshake h=getHandshake();
		if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type!=HandshakeType.client_hello)
		{   // unexpected message - abort
		    sendAlert(Alert.fatal,Alert.unexpected_message);
		    abort();
		    throw new IOException("Unexpected message");
		}
		// get cipher suites 
		ClientHello ch=(ClientHello)h.body;
		state.clientRandom=ch.random;
		serverInit2(ch.cipherSuites,ch.sessionID);
		return;
	    }
        } catch (IOException e) {
		abort();
		throw e;
        }

    }

    /**
     * Performs the server handshake after the first phase has been
     *  performed.
     *
     * @param cipherSuites the cipher suites to be tested
     * @param sessionID sessionID to be used
     *
     */
    protected void serverInit2(short[] cipherSuites,SessionID sessionID)
    throws IOException
    {

	try {
	    state.handshakeInProgress=true;
	    state.finishedReceived=false;
	
	    // check for reusable sessions
	    boolean resume=false;

	    if (state.params.resumableSessions && state.sessionCache!=null)
	    {
		if (SSLState.debug) 
		 SSLState.println("Checking whether "+sessionID+" is in cache");
		if (state.sessionCache.containsKey(sessionID))
		{
		    if (SSLState.debug) SSLState.println("Session in cache");
		    SessionParams sp=
		     (SessionParams)state.sessionCache.get(sessionID);
		    // test whether the requested ciphersuite is acceptable
		    if (containsCS(cipherSuites,sp.cipherSuite))
		    {
			// resume the cached session
			resume=true;
			if (SSLState.debug) SSLState.println("Using session params "+sp);
			// load cached session parameters
			state.setSessionParams(sp);
		    }
		}
	    }
	    
	    if (state.params.resumableSessions && !resume)
	    {
		state.sessionID=new SessionID(state.rng);
	    }
	    else if (!resume) state.sessionID=new SessionID();

	        if (!resume)
	    {
		// test requested ciphersuites for match
		int cipherSuite=serverCipherSuite(cipherSuites);
		if (cipherSuite==-1)
		{
		    // we have no acceptable ciphersuite
		    sendAlert(Alert.fatal,Alert.handshake_failure);
		    abort();
		    throw new IOException("Unsupported ciphersuites requested");
		}

		if (SSLState.debug)
		 SSLState.println("Using ciphersuite "+Integer.toString(cipherSuite,16));

		// send serverHello
		ServerHello sh=new ServerHello((short)cipherSuite,
		 state.sessionID,state.rng);
	        state.serverRandom=sh.random;
		// set ciphersuite for future use
		state.currentCS=new CipherSpec(sh.cipherSuite);
		sendHandshake(HandshakeType.server_hello,sh);

	        if (SSLState.debug) SSLState.println("Server hello sent");

		// send certificate if not anonymous ciphersuite
		if (state.currentCS.serverCertType!=CipherSpec.ANON) 
		{
		    if (state.serverCert==null)
		    {
			abort();
			throw new IOException("No server certificate set");
		    }
		    if (state.currentCS.serverCertType==CipherSpec.RSA && 
			!state.serverCert.getPublicKey().getAlgorithm().equals("RSA"))
		    {
			abort();
			throw new IOException("RSA server certificate expected, " + state.serverCert.getPublicKey().getAlgorithm() + " present");
		    }
		    if (state.currentCS.serverCertType==CipherSpec.DSA && 
			!state.serverCert.getPublicKey().getAlgorithm().equals("DSA"))
		    {
			abort();
			throw new IOException("DSA server certificate expected, " + state.serverCert.getPublicKey().getAlgorithm() + " present");
		    }
		
		    if (SSLState.debug) SSLState.println("serverCert = "+state.serverCert);
		    sendHandshake(HandshakeType.certificate,state.serverCert);
		    if (SSLState.debug) SSLState.println("Server certificate sent");
		}

		// if Diffie-Hellman, send server key exchange
		if (state.currentCS.keyExchange==CipherSpec.DH)
		{
		    ServerKeyExchange skx=new ServerKeyExchange(state.rng,state.params.dhModulus,
		        state.params.dhGenerator,state);
		    state.skx=skx;
		    sendHandshake(HandshakeType.server_key_exchange,skx);
		    if (SSLState.debug)
		     SSLState.println("Server key exchange sent");
		}
		// send server key exchange with the temporary RSA key
		if (state.currentCS.keyExchange==CipherSpec.RSA && 
		 state.tempKey!=null)
		{
		    ServerKeyExchange skx=new ServerKeyExchange(
		     state.tempKey.getPublicKey(),state);
		    state.skx=skx;
		    sendHandshake(HandshakeType.server_key_exchange,skx);
		    if (SSLState.debug) SSLState.println("Server key exchange sent");
		}

		if (state.params.requestClientCert && 
		 state.currentCS.serverCertType!=CipherSpec.ANON)
		    sendHandshake(HandshakeType.certificate_request,
		     new CertificateRequest(
		     state.params.clientCertTypes,
		     state.params.clientRootCAs));

		sendHandshake(HandshakeType.server_hello_done,
		 new ServerHelloDone());
		if (SSLState.debug) SSLState.println("ServerHelloDone sent");
		
		// get next handshake message - either certificate or key
		// exchange is expected
		Handshake h=getHandshake();
	        if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type==HandshakeType.certificate &&
		     state.params.requestClientCert &&
		     state.currentCS.serverCertType!=CipherSpec.ANON)
		{	
		    state.clientCert=(SSLCertificate)h.body;
		    if (!state.clientCert.getPublicKey().getAlgorithm().equals("RSA") && 
		        !state.clientCert.getPublicKey().getAlgorithm().equals("DSA"))
		    {
			sendAlert(Alert.fatal,
			Alert.unsupported_certificate);
			abort();
			throw new IOException("Certificate of type "+
			state.clientCert.getPublicKey().getAlgorithm()+
			" was received instead of RSA or DSA");
		    }

		    h=getHandshake();
	    	    if (SSLState.debug) SSLState.println("Received "+h);
		    if (h.msgType.type!=HandshakeType.client_key_exchange)
		    {
			// unexpected message - abort
			sendAlert(Alert.fatal,Alert.unexpected_message);
			abort();
			throw new IOException("Unexpected message");
		    }
		    ClientKeyExchange ckx=(ClientKeyExchange)h.body;
		    state.preMasterSecret = ckx.preMasterSecret();
		    ckx.erasePMS();
		    // State: state.preMasterSecret = pre master sec
		    state.computeMasterSecret();
		    // State: state.masterSecret = master secret

		    // we check the client certificate verify 
		    // message. If the client cannot deliver one,
		    // we immediately abort.
		    h=getHandshake();
		    if (SSLState.debug) SSLState.println("Received "+h);
		    if (h.msgType.type!=HandshakeType.certificate_verify)
		    {
			sendAlert(Alert.fatal,Alert.unexpected_message);
			abort();
			throw new IOException("Unexpected message");
		    }
		}
		else
		{
		    if (h.msgType.type!=HandshakeType.client_key_exchange)
		    {
			// unexpected message - abort
			sendAlert(Alert.fatal,Alert.unexpected_message);
			abort();
			throw new IOException("Unexpected message");
		    }
		    ClientKeyExchange ckx=(ClientKeyExchange)h.body;
		    state.preMasterSecret = ckx.preMasterSecret();
		    ckx.erasePMS();
		    // State: state.preMasterSecret = pre master sec
		    state.computeMasterSecret();
		    // State: state.masterSecret = master secret
		}

	        state.computeSecrets(); 

		// receive ChangeCipherSpec
		getChangeCipherSpec();
	    	if (SSLState.debug) SSLState.println("ChangeCipherSpec received");

		// receive finished from client
		state.finishHandshake();     
		h=getHandshake();
		if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type!=HandshakeType.finished)
		{	
		    // unexpected message - abort
		    sendAlert(Alert.fatal,Alert.unexpected_message);
		    abort();
		    throw new IOException("Unexpected message");
		}
		state.finishedReceived=true;


		// send ChangeCipherSpec
		sendChangeCipherSpec();
		if (SSLState.debug) SSLState.println("ChangeCipherSpec sent");

		if (SSLState.debug) SSLState.println("cipherSpec = "+state.currentCS);

	        // send Finished message
		state.finishHandshake();   
		sendHandshake(HandshakeType.finished,new Finished(state,false));
		if (SSLState.debug) SSLState.println("Finished sent");
	    }
	    else
	    {
		// resume session
	        if (SSLState.debug)
		 SSLState.println("Resuming session "+state.sessionID);
	    
		ServerHello sh=new ServerHello(state.currentCS.cipherSuite,
		 state.sessionID,state.rng);
		state.serverRandom=sh.random;

		sendHandshake(HandshakeType.server_hello,sh);

		if (SSLState.debug) SSLState.println("Server hello sent");

		state.computeSecrets();    
	    
	    	// send ChangeCipherSpec
		sendChangeCipherSpec();
	    	if (SSLState.debug) SSLState.println("ChangeCipherSpec sent");

		// send Finished message
		state.finishHandshake();
		sendHandshake(HandshakeType.finished,new Finished(state,false));
		if (SSLState.debug) SSLState.println("Finished sent");

	        // receive ChangeCipherSpec
		getChangeCipherSpec();
	    	if (SSLState.debug) SSLState.println("ChangeCipherSpec received");

		if (SSLState.debug) SSLState.println("cipherSpec = "+state.currentCS);

		// receive Finished message
		state.finishHandshake();
	        
		Handshake h=getHandshake();
		if (SSLState.debug) SSLState.println("Received "+h);
		if (h.msgType.type!=HandshakeType.finished)
		{	
		    // unexpected message - abort
		    sendAlert(Alert.fatal,Alert.unexpected_message);
		    abort();
		    throw new IOException("Unexpected message");
		}
		state.finishedReceived=true;
	    }

	    if (state.params.resumableSessions && !resume) 
	    {
		state.cacheSession();
	    }
	    
	    state.handshakeInProgress=false;

	    state.md5Handshake.init();
	    state.shaHandshake.init();
	    return;
        } catch (IOException e) {
		abort();
		throw e;
	}
    }
 
    /**
     * Sends a handshake message.
     */
    protected void sendHandshake(int type,HandshakeMessage b) throws IOException
    {
	Handshake h=new Handshake(type,b,state);
	byte[] cont=Utils.toBytes(h);
	state.md5Handshake.update(cont);
	state.shaHandshake.update(cont);	
	state.md5Handshake.computeCurrent();
	state.shaHandshake.computeCurrent();
	sendRecord(new SSLPlaintext(ContentType.handshake,cont));
    }

    /**
     * Sends an alert.
     */
    protected void sendAlert(int level,int description)
    throws IOException
    {
	Alert a=new Alert(level,description);
	sendRecord(new SSLPlaintext(ContentType.alert,Utils.toBytes(a)));
    }

    /**
     * Sends a ChangeCipherSpec message.
     */
    protected void sendChangeCipherSpec() throws IOException
    {
	sendRecord(new SSLPlaintext(ContentType.change_cipher_spec,
	     Utils.toBytes(new ChangeCipherSpec())));
	state.outSeqNum=0L;  
	if (SSLState.debug) SSLState.println("Enabling write cipher");
	state.enableWriteCipher();
    }

    /**
     * Sends application data.
     * @param data applicaton data
     */
    void sendData(byte[] data)
    throws IOException
    {
	sendData(data,0,data.length);
    }

    /**
     * Sends application data.
     * @param data applicaton data
     * @param off offset to start using the data from
     * @param len length of data to be sent
     */
    void sendData(byte[] data,int off,int len)
    throws IOException
    {
	if (len==0) return;
	sendRecord(new SSLPlaintext(
	    ContentType.application_data,data,off,len));
	if (SSLState.debug)
	 SSLState.println("Sent application data "+
	    Utils.toHexString(data,off,len)+
	    " \""+new String(data)+"\"");
    }

   /**
     * Sends application data.
     * @param s applicaton data
     */
    void sendData(String s)
    throws IOException
    {
	sendData(s.getBytes());
    }

    /**
     * Writes a record to the socket.
     */
    protected void sendRecord(SSLPlaintext p)
    throws IOException
    {
	SSLCiphertext c=new SSLCiphertext(p,state);
	c.output(os);
	os.flush();
	state.outSeqNum++;
    }

    /**
     * Gets a record from the socket.
     *
     * @return SSL record
     */
    SSLPlaintext getRecord()
    throws IOException
    {
	SSLCiphertext c=new SSLCiphertext(state);
	c.input(is);
	state.inSeqNum++;
	SSLPlaintext p=new SSLPlaintext(c);
	if (SSLState.debug) SSLState.println("Received record "+p);
	return p;
    }

    /**
     * Gets a handshake message.
     */
    protected Handshake getHandshake()
    throws IOException
    {
	Handshake h=new Handshake(state);
	do {
		h.input(handshakeStream);
		byte[] cont=Utils.toBytes(h);
		state.md5Handshake.update(cont);
		state.shaHandshake.update(cont);
		state.md5Handshake.computeCurrent();
		state.shaHandshake.computeCurrent();
	} while (!state.handshakeInProgress && 
	  h.msgType.type==HandshakeType.hello_request); // skip hello requests outside a handshake
	
	return h;
    }

    /**
     * Gets a ChangeCipherSpec message.
     */
    protected void getChangeCipherSpec() throws IOException
    {
	ChangeCipherSpec ccs=new ChangeCipherSpec();
	ccs.input(ccsStream);
	state.inSeqNum=0L;
	if (SSLState.debug) SSLState.println("Enabling read cipher");
	state.enableReadCipher();
    }

    /**
     * Closes the socket.
     *
     * <p>Sends a close_notify alert to the receiving party and then
     * closes the socket.
     *
     * <p>{@link #close(boolean) close(boolean)} allows to wait until
     * the receiver sent a close_notify as well.
     *
     * @see #close(boolean) close(boolean)
     */
    @Override
    public void close() throws IOException
    {
	close(false);
    }

    /**
     * Closes the socket and waits for the other party to close the socket as
     * well
     *
     * @param waitForClose indicate whether we should wait for a close alert
     * from the peer
     * @see #close() 
     */
    public void close(boolean waitForClose) throws IOException
    {	
	if (state==null) { super.close(); return; }
	try {
	    if (!state.closeSent)
	    {
		    state.closeSent=true;
		    try {
			sendAlert(Alert.warning,Alert.close_notify);
		    } catch (IOException e) {
		    }
	    }

	    if (waitForClose) awaitClose();
	    super.close();
	} finally {
	    state.eraseSecrets();
	}
    }

    /**
     * Gets the input stream of the connection.
     */
    @Override
    public InputStream getInputStream() {
	return dataStream;
    }

    /**
     * Gets the output stream of the connection.
     */
    @Override
    public OutputStream getOutputStream() {
	return new SSLSocketOutputStream(this);
    }

    /**
     * Processes all pending alerts.
     */
    void processAlerts() throws IOException {
	Alert a=new Alert();

	// There is no reading of alerts possible if this stream is
	// waiting for data. Hence, we test whether we have to
	// drop out of a read, otherwise alerts will never be
	// processed.
	if (alertStream.available()==0 && inputAvailable()>0)
	 alertStream.getData();

	while (alertStream.available()>0) 
	{
		if (SSLState.debug) 
		 SSLState.println("Available on alertStream: "+alertStream.available());
		a.input(alertStream);
		processAlert(a);
	}
    }

    /**
     * Processes an alert.
     */
    void processAlert(Alert a) throws IOException
    {	
	if (a.level==Alert.fatal)
	     throw new IOException("Alert: "+a);


	if (SSLState.debug) SSLState.println("Received alert "+a);

	// process alert
        switch (a.description) {
	    case Alert.close_notify:
		state.closed=true;
		if (!state.closeSent) 
		{
		    try {
			sendAlert(Alert.warning,
			    Alert.close_notify);
		    } catch (IOException e) {
			// ignore
		    }
		    state.closeSent=true;
		}
		break;
	    default:
		break;
	}
    }

    void processHandshakes() throws IOException {
	Handshake h=new Handshake(state);
	while (handshakeStream.available()>0)
	{
	    h.input(handshakeStream);
	    processHandshake(h);
	}
    }

    void processHandshake(Handshake h) throws IOException
    {
	if (state.client && h.msgType.type==HandshakeType.hello_request)
	{
	    // hello request - re-init
	    clientInit();
	}
	else if (!state.client && h.msgType.type==HandshakeType.client_hello)
	{
	    // client hello: session reuse or renegotiation
	    byte[] cont=Utils.toBytes(h);
	    state.md5Handshake.update(cont);
	    state.shaHandshake.update(cont);
	    state.md5Handshake.computeCurrent();
	    state.shaHandshake.computeCurrent();
	    state.handshakeInProgress=true;
	    state.finishedReceived=false;
	    ClientHello ch=(ClientHello)h.body;
	    state.clientRandom=ch.random;
	    serverInit2(ch.cipherSuites,ch.sessionID);
	    state.renegotiated=true;
	}
	else
	{
		// unexpected message - abort
		sendAlert(Alert.fatal,Alert.unexpected_message);
		abort();
		throw new IOException("Unexpected handshake message "+
		    "received: "+h);
	}
    }

    /**
     * Receives a close_notify from a remote party and returns only if
     * the connection is closed.
     *
     * Meanwhile, scattered alerts are processed properly.
     *
     * <p>It can be assured that a regular close of a connection is
     * taking place using this method - in order to prevent truncation
     * attacks against protocol-oriented applications.
     */
    public void awaitClose() throws IOException
    {
	Alert a=new Alert();
	// process only alert records and drop the others
	while (!state.closed)
	{
	    // this is the actual blocking operation - ended
	    // by a close_notify
	    SSLPlaintext p=getRecord();
	    if (p.type.type!=ContentType.alert) continue;
	    alertStream.addData(p.fragment);
	    processAlerts();
	}
    }

    /**
     * Unilateral abortion of SSL session.
     *
     * Use this method only in case of a serious protocol failure.
     */
    public void abort() throws IOException
    {
	if (state.aborted) return;
	// remove session from cache and erase secrets
	if (SSLState.debug) SSLState.println("Aborting session");
	state.removeSession();
	state.eraseSecrets();
	super.close();
	state.aborted=true;
    }

    /**
     * Return the number of available input bytes.
     *
     * @return number of available input bytes, or 0 if the connection is
     * closed or an I/O error occurred
     */
    int inputAvailable()
    {
	if (state.closed) return 0;
	try {
	    return is.available();
	} catch (IOException e) {
		return 0;
	}
    }

    /**
     * Gets the server certificate.
     * @return the server certificate
     */
    public SSLCertificate getServerCert()
    {
        return state.serverCert;
    }

    /**
     * Gets the client certificate.
     * @return the client certificate
     */
    public SSLCertificate getClientCert()
    {
        return state.clientCert;
    }
    
    /**
     * Gets the SSL session parameters (in particular for resuming the 
     * session).
     *
     * @return SSL session parameters
     */
    public SessionParams getSessionParams() {
	return state.getSessionParams();
    }    

    public SSLParams getParams() {
        return state.params; 
    }


    /**
     * Determines the server's ciphersuite.
     *
     * @param clientCipherSuites the client's proposed cipher suites
     * @return the current chosen cipher suite. If no cipher suite can be
     * chosen, return -1.
     */
    int serverCipherSuite(short[] clientCipherSuites)
    throws IOException
    {
	// pick the first client cipher suite that the server supports
	for (int i=0;i<clientCipherSuites.length;i++)
	    for (int j=0;j<state.params.serverCipherSuites.length;j++)
		if (clientCipherSuites[i]==state.params.serverCipherSuites[j])
		 return clientCipherSuites[i]&0xffff;
	return -1;
    }

    /**
     * Tests whether a CipherSuite is supported by the client.
     *
     * @param cs cipher suite code
     */
    boolean supportedClientCS(short cs)
    {
	int i;
	for (i=0;i<state.params.clientCipherSuites.length;i++)
	 if (state.params.clientCipherSuites[i]==cs) return true;
	return false;
    }

    /**
     * Tests whether a ciphersuite is contained.
     *
     * @param cs cipher suite code
     */
    boolean containsCS(short[] css,short cs)
    {
	int i;
	for (i=0;i<css.length;i++)
	 if (css[i]==cs) return true;
	return false;
    }

    /**
     * Tests to which protocol version we must switch.
     */
    boolean useV2Hello() throws IOException
    {
	int c=is.read();
	if (c==-1) 
	{
	    // end of stream
	    abort();
	    throw new IOException("End of input");
	}
	is.unread(c);
	// a hack to distinguish v2 and v3 hellos, relies on the fact that
	// an SSLCiphertext wrapped v3 hello starts with 0x16
	if (c==0x16) return false;
	return true;
    }
    
    /**
     * Renegotiates the session parameters.
     *
     * @param par new SSL parameters
     */
    public void renegotiate(SSLParams par) throws IOException 
    {
	try {
		state.setParams(par);
		state.sessionID=null; // to ensure a new session
		state.params.useV2Hello=false;
		// do a normal client handshake
		if (state.client) clientInit();
		else
		{
		    sendHandshake(HandshakeType.hello_request,new HelloRequest());
		    // we wait for the client to accept
		    state.md5Handshake.init();	
		    state.shaHandshake.init();
		    if (SSLState.debug) SSLState.println("Hello request sent");
		    state.renegotiated=false;
		    while (!state.renegotiated)
		    {
			// read records until the client's hello
			// has been processed
			handshakeStream.getData();
		    }
		}
	} catch (IOException e) {
		abort();
		throw e;
	}
	
    }
}
