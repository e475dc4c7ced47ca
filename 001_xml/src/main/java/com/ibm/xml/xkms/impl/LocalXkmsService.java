package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsLocateParam;
import com.ibm.xml.xkms.XkmsLocateResult;
import com.ibm.xml.xkms.XkmsParam;
import com.ibm.xml.xkms.XkmsRegisterParam;
import com.ibm.xml.xkms.XkmsRegisterResult;
import com.ibm.xml.xkms.XkmsResult;
import com.ibm.xml.xkms.XkmsService;
import com.ibm.xml.xkms.XkmsValidateParam;
import com.ibm.xml.xkms.XkmsValidateResult;
import com.tivoli.pki.config.PkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XKMS service of the local PKI. Register keeps key bindings in bindings.xml, in the
 * folder of the setting com.ibm.xml.xkms.javapki.path; each binding gets a serial number
 * of the PKI. Locate finds the bindings of a key name; Validate tells them Invalid once
 * their serial number is on the PKI's revocation list (written by Revoke, in the same folder).
 */
public class LocalXkmsService extends XkmsService {
	static final String BINDINGS_FILENAME = "bindings.xml";

	private static final SecureRandom random = new SecureRandom();

	public XkmsLocateParam createXkmsLocateParam() {
		return new LocateParam();
	}

	public XkmsValidateParam createXkmsValidateParam() {
		return new ValidateParam();
	}

	public XkmsRegisterParam createXkmsRegisterParam() {
		return new RegisterParam();
	}

	public XkmsLocateResult locate(XkmsLocateParam param) throws Exception {
		LocateResult result = new LocateResult();
		find(param, param.getQuery(), result);
		return result;
	}

	public XkmsValidateResult validate(XkmsValidateParam param) throws Exception {
		ValidateResult result = new ValidateResult();
		find(param, param.getQuery(), result);
		Set revoked = readRevocationList(param);
		for (Iterator iter = result.getAnswers().iterator(); iter.hasNext();) {
			KeyBinding binding = (KeyBinding)iter.next();
			binding.setStatus(revoked.contains(binding.getSerialNumber()) ?
					KeyBinding.INVALID : KeyBinding.VALID);
		}
		return result;
	}

	/**
	 * Keeps the prototype's key name with its key, or with a new key pair whose private key
	 * goes back in the answer when the request asks for "Private".
	 */
	public XkmsRegisterResult register(XkmsRegisterParam param) throws Exception {
		KeyBinding binding = param.getPrototype();
		if (binding.getKeyName() == null)
			throw new MessageStructureException("no KeyName in the Prototype");
		RegisterResult result = new RegisterResult();
		if (binding.getKeyValue() == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			binding.setKeyValue(pair.getPublic());
			if (param.getRespond().contains("Private")) {
				result.setPassPhrase(param.getPassPhrase());
				result.setPrivateKey(pair.getPrivate());
			}
		}
		binding.setStatus(KeyBinding.VALID);
		binding.setIssuerName(param.getProperty(XkmsProperty.ISSUER));
		binding.setSerialNumber(new BigInteger(64, random).setBit(63));

		synchronized (LocalXkmsService.class) {
			Document doc = readBindings(param);
			Element bindingElement = doc.createElementNS(Helpers.XKMS_NS, "KeyBinding");
			Helpers.constructKeyBindingTreeOn(binding, bindingElement);
			doc.getDocumentElement().appendChild(bindingElement);
			DOMUtil.appendText(doc.getDocumentElement(), "\n");
			Writer writer = new OutputStreamWriter(new FileOutputStream(
					new File(param.getProperty(XkmsProperty.JAVAPKI_PATH), BINDINGS_FILENAME)), "UTF-8");
			writer.write(DOMUtil.serializeElement(doc.getDocumentElement()));
			writer.close();
		}
		result.addAnswer(binding);
		result.setResult(SUCCESS);
		return result;
	}

	/**
	 * Answers the kept bindings of the query's key name (and key, when it has one).
	 */
	private void find(XkmsParam param, KeyBinding query, XkmsResult result) throws Exception {
		Element bindings = readBindings(param).getDocumentElement();
		for (Element e = DOMUtil.getFirstChildElement(bindings); e != null; e = DOMUtil.getNextElement(e)) {
			KeyBinding binding = Helpers.parseKeyBinding(e);
			if (binding.getKeyName().equals(query.getKeyName()) &&
					(query.getKeyValue() == null || query.getKeyValue().equals(binding.getKeyValue())))
				result.addAnswer(binding);
		}
		result.setResult(result.getAnswers().isEmpty() ? NO_MATCH : SUCCESS);
	}

	private synchronized static Document readBindings(XkmsParam param) throws Exception {
		File folder = new File(param.getProperty(XkmsProperty.JAVAPKI_PATH));
		File file = new File(folder, BINDINGS_FILENAME);
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				return DOMUtil.newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		}
		folder.mkdirs();
		Document doc = DOMUtil.newDocument();
		Element root = doc.createElementNS(Helpers.XKMS_NS, "KeyBindings");
		root.setAttributeNS(Helpers.XMLNS_NS, "xmlns", Helpers.XKMS_NS);
		DOMUtil.appendText(root, "\n");
		doc.appendChild(root);
		return doc;
	}

	/**
	 * Reads the serial numbers of the revocation list, one a line (before a blank).
	 */
	private static Set readRevocationList(XkmsParam param) throws Exception {
		Set revoked = new HashSet();
		File file = new File(param.getProperty(XkmsProperty.JAVAPKI_PATH), PkConfig.CRL_FILENAME);
		if (file.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				revoked.add(new BigInteger(line.trim().split(" ")[0]));
			reader.close();
		}
		return revoked;
	}
}
