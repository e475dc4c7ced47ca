/*
 * Decides whether TLS peer certificate chains are accepted by wrapping the default trust manager
 * built from the given keystore. Client chains and accepted issuers go straight to that delegate.
 * For a server chain, the leaf must first be within its validity dates. It is then accepted
 * without the delegate if its signature bytes equal the embedded array and it verifies against its
 * issuer's key, or its own key when no matching issuer follows. Otherwise the delegate's CA
 * validation decides.
 */
package gov.pelraro.mustang.platform;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyX509TrustManager implements X509TrustManager {
	
	/**
	 * Set once by the constructor. Every decision the pinned-signature check does not settle is
	 * passed to this delegate.
	 */
	private X509TrustManager standardTrustManager = null;
	
	private static final Log log = LogFactory.getLog(EasyX509TrustManager.class);

	/**
	 * Constructor for EasyX509TrustManager.
	 */
	public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
	    super();
	    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    factory.init(keystore);
	    TrustManager[] trustmanagers = factory.getTrustManagers();
	    // Failing here keeps the delegate from ever being null; only the first returned manager is
	    // used afterwards.
	    if (trustmanagers.length == 0) {
	        throw new NoSuchAlgorithmException("no trust manager found");
	    }
	    this.standardTrustManager = (X509TrustManager)trustmanagers[0];
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(certificates, authType);
	}
	
	/**
	 * Compared in full (length and every byte) with the server leaf's signature value.
	 */
	byte[] signature = {54,28,77,22,58,31,14,87,-33,-78,-104,59,110
		,-128,-1,-107,10,18,-105,36,-27,-40,-73,23,-88,-30,-98,-26 
		,-121,91,-59,21,31,35,79,126,-98,-76,7,-111,-98,6,28,72,
		-43,42,56,-77,-123,-45,-22,80,-71,-40,-59,69,-5,-96,92,70,
		-65,109,-115,-3,-115,41,103,122,30,-49,-125,76,-9,-12,-122,
		76,-36,-11,73,102,108,-70,-84,-73,-126,-118,-62,42,-43,-28,
		-1,112,-124,-90,-73,-74,10,4,-24,10,-122,104,126,23,72,-15,
		94,-15,-109,-116,17,-73,119,122,76,21,-57,-3,98,115,-3,105,
		95,10,108,4,-35,61,95,44,-77,-56,125,112,60,41,-53,-64,31,
		33,-64,22,10,74,56,55,75,9,24,76,55,53,3,77,48,-12,-113,-63,
		1,-99,86,79,-95,-82,-105,2,-42,-79,-13,-2,7,-65,-18,-99,90,
		-72,51,66,-27,57,-107,-72,-53,69,-59,29,-57,-51,33,-1,-116,
		-28,-110,-57,121,32,120,96,-45,22,116,68,10,110,33,-36,-30,
		13,37,-72,108,127,-11,-1,-53,105,-56,-104,-81,-5,-66,-28,-2,
		34,-25,91,-77,10,112,-13,48,29,-42,49,81,117,-32,-70,-43,54,
		15,62,-17,106,-70,73,-109,-115,-58,-14,44,88,-62,32,-93,-45};
		
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert
	 * .X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		// Rejects a null or empty chain before any indexing; checkValidity throws for an expired
		// or not-yet-valid leaf, even one whose signature matches.
		if ((certificates != null) && (certificates.length != 0)) {
			certificates[0].checkValidity();
		} else {
			throw new CertificateException("No certificates present");
		}
	    // Short-circuit evaluation runs the signature verification only when the bytes already
	    // match; both conditions must hold to bypass the delegate.
	    if(Arrays.equals(signature, certificates[0].getSignature()) && isSignedByIssuer(certificates)){
	    	log.debug("Validity of a BWIC server-certificate verified");
	    } else {
			// A rejection throws CertificateException to the caller, so the debug line below logs
			// only successful validations.
			standardTrustManager.checkServerTrusted(certificates, authType);
			log.debug("Non-BWIC server-certificate validated against trusted CAs");
		}
	}

	/**
	 * Expects a non-empty chain, which checkServerTrusted guarantees. The key defaults to the
	 * leaf's own, and is replaced by the second certificate's key only when that certificate's
	 * subject equals the leaf's issuer. Any GeneralSecurityException from verify yields false,
	 * sending the caller to the delegate.
	 */
	private static boolean isSignedByIssuer(X509Certificate[] certificates) {
		X509Certificate cert = certificates[0];
		PublicKey issuerKey = cert.getPublicKey();
		if (certificates.length > 1 && certificates[1] != null
				&& cert.getIssuerX500Principal().equals(certificates[1].getSubjectX500Principal())) {
			issuerKey = certificates[1].getPublicKey();
		}
		try {
			cert.verify(issuerKey);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}
}
