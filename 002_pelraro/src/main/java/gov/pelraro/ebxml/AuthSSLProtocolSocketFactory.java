package gov.pelraro.ebxml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Opens https connections that present the client certificate of a PKCS12 key store and trust
 * the servers whose certificates chain to the given trust store. Both stores come as bytes.
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private final SSLContext sslContext;

	/**
	 * @param keyStore the PKCS12 bytes holding the client certificate and its private key
	 * @param keyStorePassword the password of the key store and of its key
	 * @param trustStore the bytes of the trust store (JKS or PKCS12)
	 * @param trustStorePassword the password of the trust store
	 */
	public AuthSSLProtocolSocketFactory(byte[] keyStore, String keyStorePassword,
	                                    byte[] trustStore, String trustStorePassword) {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new ByteArrayInputStream(keyStore), keyStorePassword.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, keyStorePassword.toCharArray());

			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(new ByteArrayInputStream(trustStore),
			             trustStorePassword == null ? null : trustStorePassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);

			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new TransportException("Could not set up the client certificate for https", e);
		} catch (IOException e) {
			throw new TransportException("Could not read the key store or the trust store", e);
		}
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
		throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
	                           HttpConnectionParams params)
		throws IOException, UnknownHostException, ConnectTimeoutException {
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = sslContext.getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
