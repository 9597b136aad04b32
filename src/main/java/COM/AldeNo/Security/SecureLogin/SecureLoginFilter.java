/*
 * Servlet filter that performs a login from form fields whose names and values arrive
 * RSA-encrypted. It decrypts them with a PEM private key, tries to get a single-sign-on ticket,
 * and posts the credentials to the application's own /CatalogManager endpoint. The backend's
 * headers and body are copied into this filter's response. When the request also carried an AES
 * salt, the derived key is stored on the new session, which is found through
 * SecureLoginSessionListener's shared id map. The request is never passed down the filter chain.
 */
package COM.AldeNo.Security.SecureLogin;

import com.fatwire.security.common.JavaSecurityCrypto;
import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;
import com.fatwire.security.common.SecurityFiles;
import com.fatwire.security.common.SecurityKeys;
import com.fatwire.wem.sso.DynamicInjector;
import com.fatwire.wem.sso.SSOException;
import com.fatwire.wem.sso.SSOProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureLoginFilter implements Filter {
	/**
	 * Trace output from this category carries decrypted parameter names and the plain username, so
	 * enabling it exposes them in logs.
	 */
	private static Log log = LogFactory.getLog("com.fatwire.logging.security.context");
	/**
	 * Used only to decrypt the RSA-wrapped parameter names and values; the AES work uses the
	 * crypto object from SecurityBasis instead.
	 */
	private SecurityCrypto crypto = new JavaSecurityCrypto();
	private String pemLocation;                                               // cse.private_key.pem
	/**
	 * Stays null unless init finds a usable base path, and then the existence check on the sign-on
	 * page is skipped.
	 */
	private String ssoLoginLocation = null;
	
	public void init(FilterConfig fConfig) throws ServletException {
		pemLocation = "cse.private_key.pem";
		if (fConfig.getServletContext().getInitParameter("inipath") != null) {
			Properties properties = new Properties();
			
			try {
				// A missing or unreadable ini file lands in the IOException handler below, leaving
				// ssoLoginLocation null without failing init.
				FileInputStream iniStream = new FileInputStream(fConfig.getServletContext().getInitParameter("inipath") + "/aldeno_xcel.ini");
				try {
					properties.load(iniStream);
				}
				finally {
					iniStream.close();
				}
				String xBase = properties.getProperty("xcelerate.base");
				
				if (xBase != null) {
					int index = xBase.indexOf("elements");
					
					// The index must be above zero, so a base that starts with "elements" is
					// ignored; for example "/srv/Shared/elements/x" becomes
					// "/srv/Shared/elements/fatwire/wem/sso/ssoLogin.jsp".
					if (index > 0) {
						xBase = xBase.substring(0, index + "elements".length());
						xBase += "/fatwire/wem/sso/ssoLogin.jsp";
						ssoLoginLocation = xBase;
					}
				}
			}
			catch (IOException ioe) {
				;
			}
		}
	}
	
	public void destroy() {
	}
	
	private void trace(String message) {
		if (log.isTraceEnabled()) {
			log.trace(message);
		}
	}
	
	/**
	 * Reads the whole request body into memory. A negative contentLength (length unknown) reads
	 * until end of stream, while a known length that ends early throws EOFException instead of
	 * returning a short body.
	 */
	private static byte[] readBody(InputStream in, int contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		long remaining = contentLength < 0 ? Long.MAX_VALUE : contentLength;
		
		while (remaining > 0) {
			int n = in.read(chunk, 0, (int)Math.min(chunk.length, remaining));
			
			if (n < 0) {
				if (contentLength >= 0) {
					throw new EOFException();
				}
				break;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)resp;
		PrivateKey privateKey = null;
		try {
			// The key is read from the relative pemLocation path on every request; any load
			// failure aborts the request as a ServletException.
			privateKey = new SecurityFiles().getPrivateKeyFromPEM("RSA", pemLocation);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
		
		char[] username = null;
		char[] password = null;
		Object aesSharedKey = null;
		
		HashMap<String, String> inputParameters = new HashMap<String, String>();
		String contentType = request.getContentType();
		
		// Multipart bodies are parsed by hand, because getParameter does not read form-data parts.
		if (contentType != null && contentType.startsWith("multipart/form-data;")) {
			int index = contentType.indexOf("boundary=");
			String boundary = contentType.substring(index + "boundary=".length());
			InputStream is = request.getInputStream();
			int contentLength = request.getContentLength();
			DataInputStream di  = new DataInputStream(is);
			byte[] byteBuffer = readBody(di, contentLength);
			
			di.close();
			
			String dataBuffer = new String(byteBuffer);
			// The 4 extra characters are the leading "--" and the trailing CRLF, so for boundary
			// "abc" the model "--abc\r\n" is 7 characters long. The loop ends at the closing
			// "--abc--" marker, since that does not match the model.
			int sizeOfBoundary = boundary.length() + 4;
			String nameModel = "content-disposition: form-data; name=\"";
			String boundaryModel = "--" + boundary + "\r\n";
			
			while (dataBuffer.length() > sizeOfBoundary && dataBuffer.startsWith(boundaryModel)) {
				dataBuffer = dataBuffer.substring(sizeOfBoundary);
				
				if (!dataBuffer.toLowerCase().startsWith(nameModel)) {
					break;
				}
				
				dataBuffer = dataBuffer.substring(nameModel.length());
				
				int endpos = dataBuffer.indexOf('\"');
				String key = dataBuffer.substring(0, endpos);
				
				// Skips the closing quote plus the blank line (CRLF CRLF) that separates the part
				// header from its value, 1 + 4 = 5 characters. A part with extra headers such as a
				// filename would not parse this way.
				dataBuffer = dataBuffer.substring(endpos + 5);
				endpos = dataBuffer.indexOf("\r\n");
				
				String value = dataBuffer.substring(0, endpos);
				
				dataBuffer = dataBuffer.substring(endpos + 2);
				inputParameters.put(key, value);
			}
		}
		else {
			@SuppressWarnings("rawtypes")
			Enumeration names = request.getParameterNames();
			
			while (names.hasMoreElements()) {
				String name = (String)names.nextElement();
				inputParameters.put(name, request.getParameter(name));
			}
		}
		trace("secureFilter inputParameters: " + inputParameters.toString());
		
		// Parameter names are themselves RSA ciphertext. A name that fails to decrypt is skipped
		// silently, but a value that fails to decrypt aborts the whole request.
		for(Map.Entry<String,String> entry : inputParameters.entrySet()) {
			String name = entry.getKey();
			
			try {
				String theName = null;
				try {
				  theName = crypto.decrypt("{RSA}" + name, privateKey);
				} catch(Exception ex) {
					continue;
				}
				
				if (theName.equalsIgnoreCase("username")) {
					username = crypto.decrypt("{RSA}" + entry.getValue(), privateKey).toCharArray();
				}
				else if (theName.equalsIgnoreCase("password")) {
					password = crypto.decrypt("{RSA}" + entry.getValue(), privateKey).toCharArray();
				}
				else if (theName.equalsIgnoreCase("aessalt")) {
					String aesSalt = crypto.decrypt("{RSA}" + entry.getValue(), privateKey);
					SecurityBasis basis = SecurityBasis.getInstance();
					SecurityCrypto crypt = basis.getSecurityCrypto();
					// The salt is hex-encoded before key generation, and the resulting key is kept
					// only in aesSharedKey until a session id is known from the backend's
					// Set-Cookie.
					SecurityKeys securityKeys = crypt.generateSecretKey("AES", crypt.toHex(aesSalt));
					
					aesSharedKey = securityKeys.getPrivateKey();
					trace("shared key generated");
				}
				else {
					trace("Unknown parameter from request: " + theName);
				}
			}
			catch (Exception ex) {
				trace("RSA Decrypt error: " + ex);
				throw new ServletException("Unable to decrypt RSA parameters: " + ex);
			}
				
		}
		
		if (username != null && password != null) {
			HttpURLConnection connection = null;
			OutputStreamWriter outputStreamWriter = null;
			BufferedReader bufferedReader = null;
			String ticket = null;
			int statusCode = -1;
			String basicUrl = null;
			// The login goes back to this same server, through its local name and port, rather
			// than through the host the client used.
			String loginUrl = request.getScheme() + "://";
			
			loginUrl += request.getLocalName() + ":" + request.getLocalPort();
			loginUrl += request.getContextPath();
			loginUrl += "/CatalogManager";
			basicUrl = loginUrl;
			loginUrl += "?ftcmd=login";
			loginUrl += "&username=" + URLEncoder.encode(new String(username), "UTF-8");
			
			SSOProvider ssoProvider = null;
			
			try {
				if (ssoLoginLocation != null) {
					File file = new File(ssoLoginLocation);
					
					if (!file.exists()) {
						throw new SSOException("ssoLogin.jsp does not exist.");
					}
				}
				
				// decrypt the submitted password
				SecurityBasis basis = SecurityBasis.getInstance();
				// At this point password is the RSA-decrypted text; decryptAuthpassword applies a
				// further decoding before the SSO call and the backend post.
				password = basis.decryptAuthpassword(new String(password)).toCharArray();
				
				ssoProvider = (SSOProvider)DynamicInjector.instance().get("ssoprovider");
				ticket = ssoProvider.getTicket(basicUrl, new String(username), new String(password));
				loginUrl += "&ticket=" + ticket;
			}
			catch (SSOException ssoe) {
				// A missing sign-on page also lands here, so the post goes out without a ticket
				// parameter.
				log.warn("Unable to obtain authentication provider ticket, defaulting to internal authentication");
				trace("Failed to get ticket: " + ssoe);
			}
			try {
				char[] aesPassword = password;
				
				try {
					SecurityBasis basis = SecurityBasis.getInstance();
					SecurityCrypto crypto = basis.getSecurityCrypto();
					
					// Any failure while encrypting falls back to sending the password exactly as
					// it is.
					if (! crypto.isEncrypted(new String(password))) {
						aesPassword = crypto.encrypt(new String(password), basis.getGeneralSecurityKeys().getPrivateKey()).toCharArray();						
					}
				}
				catch (Exception exx) {;}
				
				loginUrl += "&password=" + new String(aesPassword);
				
				URL url = new URL(basicUrl);
				
				trace("secureLogin: final URL=" + basicUrl);
				
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				// the login parameters go in the body of the POST, not in its URL
				connection.setDoOutput(true);
				outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				// The query built onto loginUrl becomes the POST body by cutting off basicUrl and
				// its "?". For example, ".../CatalogManager?ftcmd=login&username=u" yields the
				// body "ftcmd=login&username=u".
				outputStreamWriter.write(loginUrl.substring(basicUrl.length() + 1));
				outputStreamWriter.close();
				statusCode = connection.getResponseCode();
				
				trace("secureLogin: post status=" + statusCode);
				
				// The ticket is invalidated only when one was obtained. A non-200 status without a
				// ticket still goes to the header-copying branch below.
				if (statusCode != HttpURLConnection.HTTP_OK && ssoProvider != null && ticket != null) {
					try {
						ssoProvider.invalidate(ticket, null);
					}
					catch (SSOException ssoe) {
						;
					}
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				}
				else {
					Map<String, List<String>> headerFields = connection.getHeaderFields();
					trace("Headers: " + headerFields.toString());
					
					for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
						String name = entry.getKey();
						
						// A null key is the HTTP status line. Transfer-Encoding is dropped because
						// the body is rewritten line by line below rather than relayed as
						// received.
						if (name != null && !name.equalsIgnoreCase("Transfer-Encoding")) {
							String value = "";
							
							for (String item : entry.getValue()) {
								if (value.length() > 1) {
									value += "; ";
								}
								value += item;
								// Each Set-Cookie value is added as its own header, while other
								// multi-valued headers are joined with "; " and set once.
								if (name.equalsIgnoreCase("Set-Cookie")) {
									response.addHeader(name, item);
								}
							}
							if (!name.equalsIgnoreCase("Set-Cookie")) {
								response.setHeader(name, value);
							}
							trace("secureLogin: Response header: " + name + "=" + value);
							
							// The check is case-sensitive and takes the cookie between "=" and the
							// first "; ". For example, "JSESSIONID=ABC; Path=/" gives start 10,
							// trail 13 and session id "ABC". A cookie without attributes has no ";
							// " and is skipped.
							if (name.equals("Set-Cookie") && aesSharedKey != null) {
								int start = value.indexOf("=");
								int trail = value.indexOf("; ");
								
								if (start > 0 && trail > start) {
									String sessionId = value.substring(start + 1, trail);
									HttpSession session = SecureLoginSessionListener.getSession(sessionId);
									
									if (session != null) {
										session.setAttribute("aeskey", aesSharedKey);
									}
								}
							}
						}
					}
					InputStream is = connection.getInputStream();
					bufferedReader = new BufferedReader(new InputStreamReader(is));
					
					String theLine = "";
					// Lines are re-terminated with CRLF and written with the platform default
					// charset, whatever line endings the backend used.
					outputStreamWriter = new OutputStreamWriter(response.getOutputStream());
					
					while ((theLine = bufferedReader.readLine()) != null) {
						trace("secureLogin: CatalogManager response: " + theLine);
		
						outputStreamWriter.write(theLine + "\r\n");
					}
				}
			}
			catch (Exception ex) {
				if (ssoProvider != null && ticket != null) {
					try {
						ssoProvider.invalidate(ticket, null);
					}
					catch (SSOException ssoe) {
						;
					}
				}
				trace("Request logon failed with exception: " + ex);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
			finally {
				try {
					if (outputStreamWriter != null) {
						outputStreamWriter.close();
					}
					if (bufferedReader != null) {
						bufferedReader.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		else {
			trace("secureLogin: partial content: u=" + (username == null ? null : new String(username)) + ", p=" + (password == null ? null : "****"));
			// A 206 status tells the client that the username, the password or both were missing
			// or could not be matched after decryption.
			response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
		}
	}
}
