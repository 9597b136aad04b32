package talletix.SSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Util.Https.HttpsSocket;
import COM.AldeNo.Util.Https.HttpsURLStreamHandler;
import COM.AldeNo.Util.Https.HttpsUtil;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;
import talletix.RSAPrivateKey;
import talletix.RSAPublicKey;
import talletix.Utils;
import talletix.X500Name;
import talletix.X509;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class SSLSocketTest {

	/** The server proves its key, both sides agree on the keys, and data goes both ways. */
	@ParameterizedTest
	@CsvSource({ "4, true", "10, true", "26, false" }) // RSA/RC4/MD5, RSA/3DES-CBC/SHA, DH_anon/DES-CBC/SHA
	@Timeout(60)
	void handshakeCarriesDataBothWays(short suite, boolean v2Hello) throws Exception {
		X500Name dn = new X500Name();
		dn.setOrganizationName("Test");
		exchange(serverCertificate(Utils.toBytes(dn)), suite, v2Hello).close();
	}

	/** The server's default suites leave out those without encryption: a client offering only RSA/NULL/SHA gets no connection. */
	@Test
	@Timeout(60)
	void nullSuiteIsRefused() throws Exception {
		SSLCertificate cert = serverCertificate(Utils.toBytes(new X500Name()));
		assertThrows(IOException.class, () -> exchange(cert, (short) 2, true));
	}

	/** A connection closed before its handshake is closed for the peer too. */
	@Test
	@Timeout(60)
	void closeBeforeHandshakeEndsConnection() throws Exception {
		try (SSLServerSocket server = new SSLServerSocket(0, new SSLParams());
				Socket peer = new Socket("localhost", server.getLocalPort())) {
			peer.setSoTimeout(10000);
			server.acceptNoHandshake().close();
			assertEquals(-1, peer.getInputStream().read());
		}
	}

	/**
	 * A certificate whose names are UTF8String, as OpenSSL makes them by default, is read on both
	 * sides; the IA5String e-mail after the UTF8String common name keeps its value.
	 */
	@Test
	@Timeout(60)
	void utf8StringNameIsRead() throws Exception {
		byte[] name = der(16, der(17, der(16, oid(2, 5, 4, 3), der(12, "localhost".getBytes()))),
				der(17, der(16, oid(1, 2, 840, 113549, 1, 9, 1), der(22, "test@localhost".getBytes()))));
		SSLSocket client = exchange(serverCertificate(name), (short) 4, true);
		X509 got = (X509)client.getServerCert().certificateList.elementAt(0);
		assertEquals("test@localhost", ((X500Name)got.getHolder()).getEmail());
		client.close();
	}

	/** An https: URL opened for HEAD sends HEAD, not GET. */
	@Test
	@Timeout(60)
	void httpsUrlSendsTheRequestMethod() throws Exception {
		try (SSLServerSocket server = rsaServer(der(16))) {
			CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line = r.readLine();
					while (r.readLine().length() > 0)
						;
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
					return line;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			HttpURLConnection c = (HttpURLConnection)new URL(null, "https://localhost:" + server.getLocalPort() + "/p",
					new HttpsURLStreamHandler()).openConnection();
			c.setRequestMethod("HEAD");
			c.getInputStream();
			c.disconnect();
			assertEquals("HEAD /p HTTP/1.0", served.get());
		}
	}

	/** The certificate check of secure posts finds an organization name given as UTF8String. */
	@Test
	@Timeout(60)
	void certificateHolderCheckReadsUtf8StringOrganization() throws Exception {
		try (SSLServerSocket server = rsaServer(der(16, der(17, der(16, oid(2, 5, 4, 10), der(12, "Test".getBytes())))))) {
			CompletableFuture.runAsync(() -> {
				try {
					server.accept().close();
				} catch (Exception e) {
				}
			});
			assertTrue(HttpsUtil.checkCertificateHolder("localhost", server.getLocalPort(), null, -1, "Test", "Test"));
		}
	}

	/** HttpsSocket offers no suite without encryption or with export-grade keys: a server with only such a suite gets no connection. */
	@ParameterizedTest
	@ValueSource(shorts = { 1, 2, 8, 25 }) // RSA/NULL/MD5, RSA/NULL/SHA, RSA_EXPORT/DES40-CBC/SHA, DH_anon_EXPORT/DES40-CBC/SHA
	@Timeout(60)
	void httpsSocketOffersNoNullOrExportSuite(short suite) throws Exception {
		SSLParams params = new SSLParams();
		params.setServerCipherSuites(new short[] { suite });
		params.setServerCert(serverCertificate(der(16)));
		try (SSLServerSocket server = new SSLServerSocket(0, params)) {
			CompletableFuture.runAsync(() -> {
				try {
					server.accept().close();
				} catch (Exception e) {
				}
			});
			assertThrows(IOException.class, () -> HttpsSocket.create("localhost", server.getLocalPort()).close());
		}
	}

	/** A server with a certificate of this DER name and RSA/3DES-CBC/SHA, a suite that HttpsSocket offers */
	static SSLServerSocket rsaServer(byte[] name) throws Exception {
		SSLParams params = new SSLParams();
		params.setServerCipherSuites(new short[] { 10 });
		params.setServerCert(serverCertificate(name));
		return new SSLServerSocket(0, params);
	}

	/**
	 * A server with the certificate and a client with the one suite: the client sends "ping!", the
	 * server answers "pong!". @return the client, still open
	 */
	static SSLSocket exchange(SSLCertificate cert, short suite, boolean v2Hello) throws Exception {
		SSLParams serverParams = new SSLParams();
		serverParams.setServerCert(cert);
		try (SSLServerSocket server = new SSLServerSocket(0, serverParams)) {
			CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					String got = read(s.getInputStream(), 5);
					s.getOutputStream().write("pong!".getBytes());
					return got;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			SSLParams clientParams = new SSLParams();
			clientParams.setClientCipherSuites(new short[] { suite });
			clientParams.setUseV2Hello(v2Hello);
			SSLSocket client = new SSLSocket("localhost", server.getLocalPort(), clientParams);
			client.getOutputStream().write("ping!".getBytes());
			assertEquals("pong!", read(client.getInputStream(), 5));
			assertEquals("ping!", served.get());
			return client;
		}
	}

	static String read(InputStream is, int n) throws Exception {
		byte[] b = new byte[n];
		return new String(b, 0, is.readNBytes(b, 0, n));
	}

	/** A fresh RSA key and a self-made X.509 certificate for it, of this DER name (the signature is not checked) */
	static SSLCertificate serverCertificate(byte[] name) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey)kpg.generateKeyPair().getPrivate();
		byte[] md5rsa = der(16, oid(1, 2, 840, 113549, 1, 1, 4), der(5));
		byte[] tbs = der(16, der(2, BigInteger.ONE.toByteArray()), md5rsa, name,
				der(16, der(23, "200101000000Z".getBytes()), der(23, "491231235959Z".getBytes())), name,
				der(16, der(16, oid(1, 2, 840, 113549, 1, 1, 1), der(5)),
						der(3, new byte[1], new RSAPublicKey(k.getModulus(), k.getPublicExponent()).getEncoded())));
		SSLCertificate cert = new SSLCertificate();
		cert.certificateList.addElement(new X509(new ByteArrayInputStream(der(16, tbs, md5rsa, der(3, new byte[1])))));
		cert.privateKey = new RSAPrivateKey(k.getModulus(), k.getPrivateExponent());
		return cert;
	}

	static byte[] oid(int... id) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ASN1Utils.outputASN1ObjectID(id, os);
		return der(6, os.toByteArray());
	}

	static byte[] der(int tag, byte[]... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.write(p);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new ASN1Header(tag, ASN1Header.UNIVERSAL, tag == 16 || tag == 17 ? ASN1Header.CONSTRUCTED_DEFINITE : ASN1Header.PRIMITIVE,
				body.size()).output(os);
		body.writeTo(os);
		return os.toByteArray();
	}
}
