/*
 * Reads an X.509 certificate out of a PKCS#12 keystore held as a byte array and splits the
 * certificate's subject distinguished name into name, email, organization, unit, locality, state
 * and country fields. The keystore bytes and passwords can be set first, through the
 * three-argument constructor or the setters, and loaded later by the no-argument loadCertificate.
 * Each loading path ends in setCert, which re-parses the subject DN into a multimap keyed by
 * lower-cased attribute names and refills every field from it. isValid compares the certificate's
 * validity dates with the current time.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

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

public class SimpleCertFacade {
	private String name;
	private String email;
	private String organization;
	private String organizationalUnit;
	private String locality;
	private String state;
	private String country;
	private String distinguishedName;
	/**
	 * Maps each trimmed, lower-cased attribute name to all values seen for it in the last parsed
	 * DN, in order; a new map is built on each parse.
	 */
	private Map<String, List<String>> map;
	private X509Certificate cert;
	private String certPassword;
	private String sdnPassword;
	private byte[] keyStore;
	/**
	 * Set to true by setCert even when the certificate passed in is null.
	 */
	private boolean loaded;
	
	public SimpleCertFacade() {
		
	}
	
	public SimpleCertFacade(String sdnPass, String certPass, byte[] certData) {
		setSdnPassword(sdnPass);
		setCertPassword(certPass);
		setKeyStore(certData);
	}
	
	
	/**
	 * Returns false when no certificate is set, and also when checkValidity throws because the
	 * certificate is expired or not yet valid.
	 */
	public boolean isValid() {
		if (this.cert == null)
			return false;
		
		try {
			this.cert.checkValidity(new Date());
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
    /**
     * Goes through setCert so the DN fields are re-derived and loaded becomes true; the keystore
     * array is assigned, not copied, so both objects share it.
     */
    public void copyFrom(SimpleCertFacade from)
    {
    	setCert(from.cert);
    	this.certPassword = from.certPassword;
    	this.keyStore = from.keyStore;
    	this.sdnPassword = from.sdnPassword;
    	
    }
	
	/**
	 * Lazily matches each double-quoted run, quotes included, so two quoted values in one DN stay
	 * separate.
	 */
	private static Pattern quoted = Pattern.compile("\"(.*?)\"", Pattern.CASE_INSENSITIVE);
	/**
	 * Splits the DN into alternating unquoted and quoted segments so commas inside quotes don't
	 * split a value. For CN="Doe, J",O=Org the segments are CN=, "Doe, J" and ,O=Org; the first
	 * yields no pair, the quoted one is stored under cn and removed, then the third stores Org
	 * under o.
	 */
	private void parse(String dn)
	{
		if (dn == null)
			return; 
		
		ArrayList<String> rdn = new ArrayList<String>(10);
		Matcher matcher = quoted.matcher(dn); 
		int start = 0; 
		while (matcher.find()) { 
		  rdn.add(dn.substring(start, matcher.start())); 
		  rdn.add(matcher.group()); 
		  start = matcher.end(); 
		}            
		rdn.add(dn.substring(start)); 
		map = new HashMap<String, List<String>>();
		
		for (int i = 0; i < rdn.size(); i++) {
			String[] subs = rdn.get(i).split(",");
			for (int j = 0; j < subs.length; j++) {
				String[] vals = subs[j].split("=");
				// Only pieces with exactly one '=' are kept, so a value that holds '=' outside
				// quotes is dropped; values are not trimmed, only keys.
				if (vals.length == 2) {
					put(vals[0], vals[1]);
				}
			}
			
			if (subs.length > 0 && i < rdn.size() - 1) { // property string or multivalue property  match 
					int lastIndex = subs.length -1;
					String nextRdn = rdn.get(i+1);
					if (subs[lastIndex].endsWith("=") && nextRdn.startsWith("\"")) {
						put(subs[lastIndex].substring(0, subs[lastIndex].length() -1), nextRdn.substring(1, nextRdn.length()-1));
						// Removing the consumed quoted segment shifts the next unquoted segment to
						// i+1, which the loop visits next.
						rdn.remove(i+1);
					}
			}
		}
	}
	// first value stored for a lower-case key of the transformed map.
	private String get(String key)
	{
		Object value = map.get(key);
		if (value instanceof List) {
			List values = (List)value;
			return values.size()>0?(String)values.get(0):""; 
		}
		// An attribute absent from the DN yields null, so the matching getter returns null.
		if (value == null)
			return null;
		return value.toString();
		
	}
	/**
	 * Null keys are ignored; " CN" and "cn" share one entry, and repeated attributes such as
	 * several OU values are appended in order.
	 */
	private void put(String key, String val) {
		
		if (key == null)
			return;
		
		key = key.trim().toLowerCase();
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		list.add(val);
	}

	/**
	 * Returns null for null input; parse failures are wrapped in a checked Exception with the
	 * cause attached.
	 */
	public static X509Certificate getCertificateFromSerialForm(byte[] unmarshalled) throws Exception {
		
		if (unmarshalled == null)
			return null;
		
		try {	
			
			return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(unmarshalled));
			
		} catch (CertificateException ce) {
			throw new Exception("Could not deserialized X509 certificate", ce);
		}
	}
	/**
	 * A null array is ignored and leaves the stored keystore unchanged; this path loads without
	 * any validity check.
	 */
	public void loadCertificate(byte[] keystore,  String pass)
			throws Exception {
		if (keystore == null)
			return;
		this.keyStore = keystore;
		loadCertificate(new ByteArrayInputStream(keystore), pass);
	}
	/**
	 * Uses the stored keystore and certPassword, so both must be set first or an
	 * IllegalArgumentException is thrown.
	 */
	public void loadCertificate()
	{
		loadCertificate(this.keyStore, this.certPassword,true);
	}
	private void loadCertificate(InputStream keystore, String pass)
			throws Exception {
		try {
			if (keystore == null)
				return;
			
		
			// Needs the SunJSSE provider; if it is missing, the GeneralSecurityException is
			// wrapped as "Could not get keystore".
			KeyStore ks = KeyStore.getInstance("PKCS12", "SunJSSE");
			ks.load(keystore, pass.toCharArray());

			// Use the certificate chain of the first alias in the store.
			String alias = ks.aliases().nextElement();
			setCert((X509Certificate) ks.getCertificateChain(alias)[0]);
		
			
		} catch (GeneralSecurityException ge) {
			throw new Exception("Could not get keystore", ge);
		} catch (IOException io) {
			throw new Exception("Could not load keystore", io);
		}
	}
	
	/**
	 * Rejects null data and a null or empty password before reading anything, then rejects a
	 * certificate that isValid refuses. The certificate stays set on this object even then, and
	 * every checked failure is rethrown as a RuntimeException with the same message.
	 */
	public void loadCertificate(byte[] data, String password, boolean validateExpiration)
	{
		if (data == null)
			throw new IllegalArgumentException("Certificate data must be specified");
		if (password == null || "".equals(password))
			throw new IllegalArgumentException("Certificate password required");
		try {
		 loadCertificate(data, password);
		 if (!isValid())
			throw new RuntimeException("Certificate is not valid for use");
		 setCert(this.cert);
		 
		}
		catch (Exception e) {
		   throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return this.email;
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
	 * A null certificate leaves the DN and the fields from the previous certificate in place.
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;
		if (cert != null)
		   setDistinguishedName(cert.getSubjectDN().getName());
		
		loaded = true;
	}
	public String getDistinguishedName() { return distinguishedName;}

	/**
	 * Keys are the lower-cased attribute names, e.g. an EMAILADDRESS attribute is read back as
	 * "emailaddress".
	 */
	private void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
		parse(distinguishedName);
		this.email = get("emailaddress");
		this.name = get("cn");
		this.locality = get("l");
		this.state = get("st");
		this.country = get("c");
		this.organization = get("o");
		this.organizationalUnit = get("ou");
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
