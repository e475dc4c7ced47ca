package com.ibm.xml.xkms.impl;

import com.ibm.dom.util.DOMUtil;
import com.ibm.xml.xkms.KeyBinding;
import com.ibm.xml.xkms.XkmsRegisterResult;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.xml.parsers.DocumentBuilder;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implementation of RegisterResult for DOM parser.
 *
 */
class RegisterResult implements XkmsRegisterResult {
    int result = 0;
    Vector answers = null;
    /**
     * Base64 ciphertext from the Private element, kept as received even when decryption fails.
     */
    String privateString = null;
    /**
     * Stored only after Helpers.processPassPhrase has transformed it; both key derivations work on
     * this processed form.
     */
    String passPhrase = null;
    PrivateKey privateKey = null;
	Exception exception = null;

    public void setResult(int newResult) {
        result = newResult;
    }

    public int getResult() {
        return result;
    }

    public void addAnswer(KeyBinding answer) {
        if ( answers == null )
            answers = new Vector();
        answers.addElement(answer);
    }

    public List getAnswers() {
        return answers;
    }
    
    public void setPrivateString( String privateString ) {
        this.privateString = privateString; 
    }
    
    public String getPrivateString() {
        return privateString;
    }
    
    public void setPassPhrase( String passPhrase ) {
		this.passPhrase = Helpers.processPassPhrase(passPhrase);
    }

    public String getPassPhrase() {
        return passPhrase;
    }
    
    public void setPrivateKey( PrivateKey privateKey ) {
        this.privateKey = privateKey; 
    }
    
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
    
    public void setException( Exception ex ) {
        exception = ex; 
    }
    
    public Exception getException() {
        return exception;
    }

    // parsing
    //
    protected void fromDOM(Element resultElement)
								throws MessageStructureException,
                                       ParseException {

		// in case of SOAP fault...
		if(resultElement.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/envelope/") &&
				resultElement.getLocalName().equals("Fault") ) {

			// report the fault as a failed result
			setResult( 4 );

			// The faultstring child becomes the exception message, and the method returns without
			// requiring a RegisterResult element.
			Element faultString = DOMUtil.getFirstChildElementNamed( 
					resultElement,
					"http://schemas.xmlsoap.org/soap/envelope/",
					"faultstring" );
			
			setException( new Exception( DOMUtil.getStringValue(faultString) ) );
			return;
		}
		// Any response that is not a fault must be a RegisterResult element;
		// Helpers.checkElementType decides what happens otherwise.
		Helpers.checkElementType(resultElement, "RegisterResult");

        // Children are visited in document order, so a later Result overrides an earlier one and
        // answers from several Answer elements accumulate.
        Node child = DOMUtil.getFirstChild2(resultElement);
        while(child != null) {
            if(Helpers.isElement(child, "Result")) {
                setResult(Helpers.parseResultCode((Element)child));
            } else if(Helpers.isElement(child, "Answer")) {
                // Each element child of Answer is parsed as one key binding.
                Element answer = DOMUtil.getFirstChildElement(child);
                while(answer != null) {
                    addAnswer(Helpers.parseKeyBinding(answer));
                    answer = DOMUtil.getNextElement(answer);
                }
            } else if (Helpers.isElement(child, "Private")) {
				setPrivateString( DOMUtil.getStringValue( child ) );
				// Decrypts immediately with the current pass phrase; if setPassPhrase was not
				// called first, decrypt fails inside its own catch and privateKey stays null.
				this.decrypt( getPassPhrase() );
			}

            child = DOMUtil.getNextSibling2(child);
        }
    }

    private void decrypt( String passPhrase ) {
        try {
			// derive keys
			byte[] firstResult = Helpers.hmacSha1( passPhrase.getBytes(), 4 );

			// generate 3DESKeySpec
			SecretKeyFactory skeyfac=SecretKeyFactory.getInstance("DESede");
			firstResult[0] ^= 0x04;
			byte[] secondResult = Helpers.hmacSha1( passPhrase.getBytes(), firstResult );
			// The key material is secondResult followed by firstResult; DESedeKeySpec uses the
			// first 24 bytes and throws if fewer are supplied.
			byte[] keyBytes = new byte[ firstResult.length + secondResult.length ];
			System.arraycopy( secondResult, 0, keyBytes, 0, secondResult.length );
			System.arraycopy( firstResult, 0, keyBytes, secondResult.length, firstResult.length );
			DESedeKeySpec deskeyspec = new DESedeKeySpec(keyBytes);
			SecretKey skey= skeyfac.generateSecret(deskeyspec);

			// decrypt privateString
			byte[] privateBytes = Base64.decode( privateString );
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			byte[] clearBytes = cipher.doFinal(privateBytes);
			String serElem = new String( clearBytes );

			// parse XML to substitute private key
			DocumentBuilder builder = DOMUtil.newDocumentBuilder();
			// external entities are never resolved
			builder.setEntityResolver( new EntityResolver() {
				// Any external entity resolves to empty content, so parsing reads nothing beyond
				// the decrypted text.
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document privateDoc =
				builder.parse(
						new InputSource( new StringReader( serElem ) ) );
			Element keyPair = DOMUtil.getFirstChildElement( privateDoc );
 			Element modulus = DOMUtil.getFirstChildElementNamed( keyPair,
					"http://www.w3.org/2000/09/xmldsig#", "Modulus" );
			// Each value is read from the element's first child node, which is expected to be its
			// Base64 text.
			String modulusStr =
				((DOMUtil.getFirstChild2(modulus)).getNodeValue());
 			Element pubExp = DOMUtil
					.getFirstChildElementNamed( keyPair, "PublicExponent" );
			String pubExpStr =
				((DOMUtil.getFirstChild2(pubExp)).getNodeValue());
 			Element privExp = DOMUtil
					.getFirstChildElementNamed( keyPair, "PrivateExponent" );
			String privExpStr =
				((DOMUtil.getFirstChild2(privExp)).getNodeValue());
 			Element p = DOMUtil.getFirstChildElementNamed( keyPair, "P" );
			String pStr = ( (DOMUtil.getFirstChild2(p)).getNodeValue() );
 			Element q = DOMUtil.getFirstChildElementNamed( keyPair, "Q" );
			String qStr = ( ( DOMUtil.getFirstChild2(q) ).getNodeValue() );

			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			BigInteger d = new BigInteger( Base64.decode( privExpStr ) );
			BigInteger primeP = new BigInteger( Base64.decode( pStr ) );
			BigInteger primeQ = new BigInteger( Base64.decode( qStr ) );
			// The CRT exponents and coefficient are derived, not transmitted: dP = d mod (p-1), dQ
			// = d mod (q-1), qInv = q^-1 mod p. For example d=7, p=11, q=3 gives dP=7, dQ=1 and
			// qInv=4, since 3*4=12 ≡ 1 mod 11.
			RSAPrivateCrtKeySpec privKeySpec = new RSAPrivateCrtKeySpec(
				new BigInteger( Base64.decode( modulusStr ) ),
				new BigInteger( Base64.decode( pubExpStr ) ),
				d, primeP, primeQ,
				d.mod( primeP.subtract( BigInteger.ONE ) ),
				d.mod( primeQ.subtract( BigInteger.ONE ) ),
				primeQ.modInverse( primeP ) );
			PrivateKey privKey = keyFac.generatePrivate( privKeySpec );
			if ( privKey != null )
				this.setPrivateKey( privKey );
        } catch (Exception ex) {
            // something wrong happens.. ignore it
        }
    }

    // serializing
    //
    static Element toDOM(XkmsRegisterResult result) {
        // Builds the element in a fresh document and declares the XKMS namespace as an xmlns
        // attribute; the newline-and-space text nodes serve only as indentation.
        Document doc =
            DOMUtil.newDocument();
        Element registerResult =
            doc.createElementNS("http://www.xkms.org/schema/xkms-2001-01-20", "RegisterResult");
        registerResult.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "http://www.xkms.org/schema/xkms-2001-01-20");

        DOMUtil.appendText(registerResult, "\n  ");
        Element resultElement =
            DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20",
                    "Result", Helpers.getResultCodeString(result));
        registerResult.appendChild(resultElement);

        // Answers are written only when present and non-empty, with every key binding placed under
        // one Answer element.
        List list = result.getAnswers();
		if ( list != null && list.size() > 0 ) {
			DOMUtil.appendText(registerResult, "\n  ");
			Element answers = doc.createElementNS("http://www.xkms.org/schema/xkms-2001-01-20",
					"Answer");
			for(Iterator iter=list.iterator(); iter.hasNext();) {
				KeyBinding answer = (KeyBinding)iter.next();
				Element answerElement =
					doc.createElementNS("http://www.xkms.org/schema/xkms-2001-01-20", "KeyBinding");
				Helpers.constructKeyBindingTreeOn(answer, answerElement);
				answers.appendChild(answerElement);
				DOMUtil.appendText(answers, "\n    ");
			}
			registerResult.appendChild(answers);
		}

		// The cast throws ClassCastException for a private key that is not an RSAPrivateCrtKey,
		// because P and Q are read from it below.
		RSAPrivateCrtKey rsakey = 
			( RSAPrivateCrtKey ) result.getPrivateKey();
		if ( rsakey != null ) {

			// create RSAKeyPair
            Element keyPair =
				doc.createElementNS("http://www.xkms.org/schema/xkms-2001-01-20", "RSAKeyPair");
			// Namespace declarations are set as attributes so that the serialized keyPair string
			// carries them; keyPair itself is never appended to the result, only its ciphertext.
			keyPair.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns", "http://www.xkms.org/schema/xkms-2001-01-20" );
            Element modulus =
				DOMUtil.createTextElementNS(doc, "http://www.w3.org/2000/09/xmldsig#", "Modulus",
									Base64.encode(rsakey.getModulus().toByteArray()));
			modulus.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns", "http://www.w3.org/2000/09/xmldsig#" );
            
			Element pubExp =
				DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20", "PublicExponent",
									Base64.encode(rsakey.getPublicExponent().toByteArray()));
        
			Element privExp =
				DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20", "PrivateExponent",
									Base64.encode(rsakey.getPrivateExponent().toByteArray()));

			Element p =
				DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20", "P",
									Base64.encode(rsakey.getPrimeP().toByteArray()));
			
			Element q =
				DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20", "Q",
									Base64.encode(rsakey.getPrimeQ().toByteArray()));

			// Child order is Modulus, PublicExponent, PrivateExponent, P, Q; decrypt finds each
			// child by name.
			keyPair.appendChild( modulus );
			keyPair.appendChild( pubExp );
			keyPair.appendChild( privExp );
			keyPair.appendChild( p );
			keyPair.appendChild( q );

			// encrypt keyPair in its serialized form
			try {
				String serElem = DOMUtil.serializeElement( keyPair );
				// A null pass phrase makes getBytes throw, which the catch below swallows, so the
				// Private element is left out.
				String passPhrase = result.getPassPhrase();

				// derive keys
				byte[] firstResult = Helpers.hmacSha1( 
						passPhrase.getBytes(), 4 );

				// generate 3DESKeySpec
				SecretKeyFactory skeyfac=SecretKeyFactory.getInstance("DESede");
				// Same flip as in decrypt; any change here must be mirrored there.
				firstResult[0] ^= 0x04;
				byte[] secondResult = Helpers.hmacSha1(
						passPhrase.getBytes(), 
						firstResult );

				// generate deskeyspec and skey
				byte[] keyBytes = new byte[
					firstResult.length + secondResult.length ];
				System.arraycopy( secondResult, 0, 
						keyBytes, 0, secondResult.length );
				System.arraycopy( firstResult, 0, 
						keyBytes, secondResult.length, firstResult.length );
				DESedeKeySpec deskeyspec = new DESedeKeySpec(keyBytes);
				SecretKey skey= skeyfac.generateSecret(deskeyspec);

				// encrypt private key
				Cipher cipher = Cipher.getInstance("DESede");
				cipher.init(Cipher.ENCRYPT_MODE, skey);
				// Encoded with the default charset, which decrypt also uses to rebuild the String.
				byte[] cipherBytes = cipher.doFinal( serElem.getBytes() );
				String privateString = Base64.encode( cipherBytes );

				// Private is appended only after encryption succeeds, so a failure leaves the
				// result without it rather than half written.
				DOMUtil.appendText(registerResult, "\n  ");
				Element privateElement =
					DOMUtil.createTextElementNS(doc, "http://www.xkms.org/schema/xkms-2001-01-20",
							"Private", privateString );
				registerResult.appendChild( privateElement );

			} catch(Exception ex) {
				// nop. just ignore.
			}

		}

        // The trailing newline puts the closing tag on its own line.
        DOMUtil.appendText(registerResult, "\n");
        return registerResult;
    }
}
