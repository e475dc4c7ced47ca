/*
 * Holds the credentials for signing in with a certificate: a PKCS12 keystore as bytes, its
 * password and a separate SDN password. Loading the keystore passes its certificate to setCert,
 * which parses the certificate's subject name into the name, email, organization, unit, locality,
 * state and country fields. The no-argument loadCertificate needs the keystore bytes and the
 * certificate password set first, through the constructor or the setters.
 */
package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.TransportException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDNCredentials {

	private String name;
	private String email;
	private String organization;
	private String organizationalUnit;
	private String locality;
	private String state;
	private String country;
	private String distinguishedName;
	/**
	 * Maps each trimmed, lowercased attribute name of the last parsed subject name to its values
	 * in order of appearance; every parse builds a new map.
	 */
	private Map<String,List<String>> map;
	private X509Certificate cert;
	private String certPassword;
	private String sdnPassword;
	private byte[] keyStore;
	/**
	 * Set to true by every setCert call, even with a null certificate; otherwise it changes only
	 * through setLoaded.
	 */
	private boolean loaded;

	public SDNCredentials() {
		super();
	}
	public SDNCredentials(String sdnPass, String certPass, byte[] certData){
		setSdnPassword(sdnPass);
		setCertPassword(certPass);
		setKeyStore(certData);
	}

	/**
	 * True only when the keystore bytes and both passwords are all null; a loaded certificate is
	 * not considered.
	 */
	public boolean isNull() {
		return keyStore == null && sdnPassword == null && certPassword == null;
	}

	/**
	 * False when no certificate is loaded, or when the current time is before its start date or
	 * after its end date.
	 */
	public boolean isValid() {
		if (cert == null) return false;
		try {
			cert.checkValidity(new Date());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Goes through setCert, so the subject fields are parsed again and loaded becomes true; the
	 * keystore array is shared with the source, not copied.
	 */
	public void copyFrom(SDNCredentials from) {
		setCert(from.cert);
		this.certPassword = from.certPassword;
		this.keyStore = from.keyStore;
		this.sdnPassword = from.sdnPassword;
	}

	private static Pattern quoted = Pattern.compile("\"(.*?)\"",Pattern.CASE_INSENSITIVE);
	/**
	 * Cuts the name around double-quoted runs so commas inside quotes don't split a value, then
	 * splits the other runs on commas and each pair on '='. A piece ending in '=' that is followed
	 * by a quoted run takes that run without its quotes, and the run is removed. For CN="Doe,
	 * J",O=Acme the pieces are CN=, "Doe, J" and ,O=Acme, which give cn=Doe, J and o=Acme. Any
	 * other pair that doesn't split into exactly two parts is dropped, and values are not trimmed.
	 */
	private void parse(final String dn) {
		if (dn == null) return;
		final ArrayList<String> rdn = new ArrayList<String>(10);
		Matcher m = quoted.matcher(dn);
		int start = 0;
		while (m.find()) {
			rdn.add(dn.substring(start, m.start()));
			rdn.add(m.group());
			start = m.end();
		} 
		rdn.add(dn.substring(start));

		map = new HashMap<String, List<String>>();
		for (int i = 0; i < rdn.size(); i++) {
			String[] subs = rdn.get(i).toString().split(",");
			for (int j = 0; j < subs.length; j++) { // process name pairs
				String[] vals = subs[j].split("=");
				if (vals.length == 2) {
					put(vals[0], vals[1]);
				}
			}
			if (subs.length > 0 && i < rdn.size()-1) {
				int lastIndex = subs.length-1;
				String nextRdn = rdn.get(i+1);
				if (subs[lastIndex].endsWith("=") && nextRdn.startsWith("\"")) {
					put(subs[lastIndex].substring(0,subs[lastIndex].length()-1), nextRdn.substring(1,nextRdn.length()-1));
					rdn.remove(i+1);
				}
			}
		}
	}

	/**
	 * Returns the first value stored under a lowercase key, or null when the key never appeared.
	 */
	private String get(String key) {
		Object o = map.get(key);
		if (o instanceof List<?>) {
			List<String> l = (List<String>) o;
			return l.size() > 0 ? l.get(0) : "";
		} else if (o == null) {
			return null;
		} else return o.toString();
	}

	/**
	 * Keys are trimmed and lowercased so CN and cn merge; a repeated attribute, such as two OU
	 * entries, adds to the same list.
	 */
	private void put(String key, String val) {
		if (key == null) return;
		key = key.trim().toLowerCase();
		List<String> o = map.get(key);
		if (o == null) map.put(key, o = new ArrayList<String>());
		o.add(val);
	}
 
	public static X509Certificate getCertificateFromSerialForm(byte[] unmarshalled) throws TransportException {
		if (unmarshalled == null) return null;
		X509Certificate ret = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(unmarshalled);
			ret = (X509Certificate) cf.generateCertificate(bais);
	    } catch (CertificateException ce) {
           throw new TransportException("Could not deserialized X509 certificate",ce);
		}
		return ret;
	}

	/**
	 * The bytes are stored as the keystore before parsing, so they stay stored even if loading
	 * then fails; null input changes nothing.
	 */
	public void loadCertificate(byte[] keystore, String pass)throws TransportException {
		if (keystore == null) return;
		keyStore = keystore;
		loadCertificate(new ByteArrayInputStream(keystore),pass);
	}

	public void loadCertificate() {
		loadCertificate(keyStore, certPassword, true);
	}

	private void loadCertificate(InputStream keystore, String pass)throws TransportException {
		try {
			if (keystore == null) return;
			KeyStore ks = KeyStore.getInstance("PKCS12", "SunJSSE");
			ks.load(keystore, pass.toCharArray());
			// Only the first alias is used, and index 0 of its certificate chain is taken as the
			// holder's certificate.
			Object o = ks.aliases().nextElement();
			String alias = o == null ? null : o.toString();
			setCert((X509Certificate) ks.getCertificateChain(alias)[0]);
		} catch (GeneralSecurityException ge) {
           throw new TransportException("Could not get keystore",ge);
		} catch (IOException io) {
           throw new TransportException("Could not load keystore",io);
		}
	}

	/**
	 * Null data or a null or empty password fails at once with IllegalArgumentException. Any later
	 * failure, including a TransportException or a certificate outside its dates, is rethrown as
	 * RuntimeException with the same message. The certificate and its fields are already replaced
	 * when the validity check rejects it.
	 */
	public void loadCertificate(byte[] data, String password, boolean validateExpiration) {
		if (data == null) throw new IllegalArgumentException("Certificate data must be specified");
		if (password == null || "".equals(password)) throw new IllegalArgumentException("Certificate password required");
			try {
				loadCertificate(data, password);

				if (!isValid()) throw new RuntimeException("Certificate is not valid for use");
				setCert(cert);	
			} catch (Exception e) { 
				throw new RuntimeException(e.getMessage(),e); 
			} 
	}

	public String getName() {
		return name;
	}
	
	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getLocality() {
		return locality;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public String getState() {
		return state;
	}

	public X509Certificate getCert() {
		return cert;
	}

	/**
	 * The subject fields are refreshed only for a non-null certificate, so clearing the
	 * certificate leaves the previous name, email and other fields in place.
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;
		if (cert != null) setDistinguishedName(cert.getSubjectDN().getName());
		loaded = true;
	}
	
	public String getDistinguishedName() {
		return distinguishedName;
	}

	private void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
		parse(distinguishedName);
		email = get("emailaddress");
		name = get("cn");
		locality = get("l");
		state = get("st");
		country = get("c");
		organization = get("o");
		organizationalUnit = get("ou");
	}

	public byte[] getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(byte[] certData) {
		this.keyStore = certData;
	}

	public String getCertPassword() {
		return certPassword;
	}

	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	public String getSdnPassword() {
		return sdnPassword;
	}

	public void setSdnPassword(String sdnPassword) {
		this.sdnPassword = sdnPassword;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}


}
