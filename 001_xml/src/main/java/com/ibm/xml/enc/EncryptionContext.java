package com.ibm.xml.enc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encrypts data into a W3C XML Encryption template (an EncryptedData or EncryptedKey element):
 * the algorithm is read from the template's EncryptionMethod, and the base64 of the result is
 * written into its own CipherData/CipherValue. The data is either a key, whose encoded form is
 * encrypted (key transport), or a stream of bytes.
 */
public class EncryptionContext {

    public static final String XMLENC_NS = "http://www.w3.org/2001/04/xmlenc#";
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    private AlgorithmFactoryExtn algorithmFactory = new AlgorithmFactoryExtn();
    private Element encryptedType;
    private String algorithm;
    private Key dataKey;
    private InputStream dataStream;
    private Key key;

    /**
     * Sets the template to encrypt into.
     * @param encryptedType the EncryptedData or EncryptedKey element
     * @param algorithm the algorithm URI to use instead of the template's EncryptionMethod, or null
     * @param keyName written into the template's KeyInfo/KeyName when not null
     * @param type set as the template's Type attribute when not null
     */
    public void setEncryptedType(Element encryptedType, String algorithm, String keyName, String type) {
        this.encryptedType = encryptedType;
        this.algorithm = algorithm;
        if (keyName != null) {
            Element keyInfo = getChild(encryptedType, XMLDSIG_NS, "KeyInfo");
            Element name = keyInfo == null ? null : getChild(keyInfo, XMLDSIG_NS, "KeyName");
            if (name != null)
                name.setTextContent(keyName);
        }
        if (type != null)
            encryptedType.setAttributeNS(null, "Type", type);
    }

    public void setAlgorithmFactory(AlgorithmFactoryExtn algorithmFactory) {
        this.algorithmFactory = algorithmFactory;
    }

    /**
     * Generates a new key for the template's encryption algorithm.
     */
    public Key generateKey() throws StructureException, GeneralSecurityException {
        return algorithmFactory.getKeyGenerator(getAlgorithm()).generateKey();
    }

    /**
     * The next encryption encrypts this key's encoded form.
     */
    public void setData(Key data) {
        this.dataKey = data;
        this.dataStream = null;
    }

    /**
     * The next encryption encrypts the bytes of this stream.
     */
    public void setData(InputStream data) {
        this.dataStream = data;
        this.dataKey = null;
    }

    /**
     * The key to encrypt with.
     */
    public void setKey(Key key) {
        this.key = key;
    }

    /**
     * Encrypts the data with the key and writes the base64 of the result into the template's
     * CipherValue. For block ciphers the value starts with a random initialization vector.
     */
    public void encrypt()
        throws GeneralSecurityException, KeyInfoResolvingException, StructureException, IOException {
        String method = getAlgorithm();
        Element cipherData = getChild(encryptedType, XMLENC_NS, "CipherData");
        Element cipherValue = cipherData == null ? null : getChild(cipherData, XMLENC_NS, "CipherValue");
        if (cipherValue == null)
            throw new StructureException("The template has no CipherData/CipherValue");
        if (key == null)
            throw new KeyInfoResolvingException("No key to encrypt with");
        byte[] data;
        if (dataKey != null) {
            data = dataKey.getEncoded();
        } else if (dataStream != null) {
            data = readAll(dataStream);
        } else {
            throw new StructureException("No data to encrypt");
        }

        Cipher cipher = algorithmFactory.getCipher(method);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (algorithmFactory.isBlockEncryption(method)) {
            byte[] iv = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            out.write(iv);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        out.write(cipher.doFinal(data));
        cipherValue.setTextContent(Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    private String getAlgorithm() throws StructureException {
        if (encryptedType == null)
            throw new StructureException("No encryption template is set");
        if (algorithm != null)
            return algorithm;
        Element method = getChild(encryptedType, XMLENC_NS, "EncryptionMethod");
        if (method == null || method.getAttribute("Algorithm").length() == 0)
            throw new StructureException("The template has no EncryptionMethod algorithm");
        return method.getAttribute("Algorithm");
    }

    private static Element getChild(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI())
                && localName.equals(n.getLocalName()))
                return (Element) n;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
