/*
 * SOAP endpoint that answers XKMS Locate, Validate and Register calls, after the constructor
 * registers JCE and certificate-path providers when they are absent. Each operation takes the same
 * path: read the first element of the request envelope, fill a parameter object from it, add the
 * configured system properties, and call the XkmsService chosen by XkmsProperty's type. The result
 * is then converted to DOM and wrapped in a reply envelope. Any exception produces a hand-written
 * Failure envelope instead, and either reply is written as UTF-8 XML into the response root part.
 */
package com.ibm.xml.xkms.impl;

import com.ibm.xml.xkms.XkmsLocateParam;
import com.ibm.xml.xkms.XkmsLocateResult;
import com.ibm.xml.xkms.XkmsRegisterParam;
import com.ibm.xml.xkms.XkmsRegisterResult;
import com.ibm.xml.xkms.XkmsService;
import com.ibm.xml.xkms.XkmsValidateParam;
import com.ibm.xml.xkms.XkmsValidateResult;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.Provider;
import java.security.Security;

import org.apache.soap.Envelope;
import org.apache.soap.rpc.SOAPContext;
import org.w3c.dom.Element;

/**
 * Implementation of SOAP XKMS service.
 *
 */
public class SoapXkmsReceiver {
	/**
	 * When true, progress messages and stack traces are printed to stderr; reply content is
	 * unchanged.
	 */
	private static boolean DEBUG = false;

	public SoapXkmsReceiver() {

		// register IBMJCE
		Provider jceProv =
			Security.getProvider("IBMJCE");
		// Providers are loaded by reflection so that a missing class is tolerated; the three
		// checked exceptions are swallowed and the provider stays unregistered.
		if(jceProv==null) {
			try {
				Class jceProvClass =
					Class.forName("com.ibm.crypto.provider.IBMJCE");
				jceProv = (Provider)jceProvClass.newInstance();
				// Inserted at preference position 2, where 1 is most preferred; insertProviderAt
				// leaves the list unchanged if a provider with the same name is already installed.
				Security.insertProviderAt(jceProv,2);
				if (DEBUG) System.err.println("DEBUG: IBMJCE has registered.");
			} catch(ClassNotFoundException cnfe){
			} catch(InstantiationException ine){
			} catch(IllegalAccessException ile){
			}
			if(jceProv==null) {
				if (DEBUG) System.err.println("AxisXkmsReceiver: No IBM JCE provider");
			}
		} else {
			if (DEBUG) System.err.println("AxisXkmsReceiver: IBMJCE is already registered.");
		}

		// register certificate validation provider
		Provider certPathProv =
			Security.getProvider("IBMCertPath");
		if(certPathProv==null) {
			try {
				Class certPathProvClass =
					Class.forName("com.ibm.security.cert.IBMCertPath");
				certPathProv = (Provider)certPathProvClass.newInstance();
				// Placed at position 3, just after the JCE provider when both are added here.
				Security.insertProviderAt(certPathProv,3);
				if (DEBUG) System.err.println("AxisXkmsReceiver: IBM CertPath has registered.");
			} catch(ClassNotFoundException cnfe){
			} catch(InstantiationException ine){
			} catch(IllegalAccessException ile){
			}
			if(certPathProv==null) {
				if (DEBUG) System.err.println("AxisXkmsReceiver: No IBM CertPath provider");
			}
		} else {
			if (DEBUG) System.err.println("AxisXkmsReceiver: IBM CertPath is already registered.");
		}
	}

	public void Locate(Envelope env, SOAPContext request, SOAPContext response) {
		System.err.println("\nSoapXkmsReceiver::Locate(): enter.");
		// This only clears the local parameter; the caller's context is not affected.
		request=null;

		Envelope reply = null;
    String errorReply = null;
		try {
			// The service implementation is looked up on every call from the configured type.
			XkmsService pkiService =
				XkmsService.getInstance(XkmsProperty.getInstance().getType());
			XkmsLocateParam param = pkiService.createXkmsLocateParam();

			//
			// return <LocateResult>
			//
			Element locate = SoapXkmsService.getFirstElement( env );

			LocateParam.fromDOM(param, locate);
			locate = null;

			// system data
			XkmsProperty.getInstance().copyAllProperties( param );

			XkmsLocateResult result = pkiService.locate(param);
			param = null;

			Element resultElement =
				LocateResult.toDOM(result);
			result = null;

			// return this part
			reply = SoapXkmsService.createOneElementEnvelope(resultElement);
			if (DEBUG) System.err.println("DEBUG: Locate(): completed.");

		} catch(Exception ex) {
			if (DEBUG) {
				ex.printStackTrace();
				System.err.println("DEBUG: Locate(): an exception");
			}
			// The exception message goes inside an XML comment, so the client sees Result Failure
			// with the cause only as a comment.
			errorReply = 
				"<?xml version='1.0'?>\n" +
				"<Envelope xmlns='http://schemas.xmlsoap.org/soap/envelope/'>\n" +
				"<Body>\n" +
				"<LocateResult xmlns='http://www.xkms.org/schema/xkms-2001-01-20'>\n" +
				"<Result>Failure</Result>\n" +
				"<!-- " + ex.getMessage() + " -->\n" +
				"</LocateResult>\n" +
				"</Body>\n" +
				"</Envelope>\n";
		}

		// Runs for both success and failure; if marshalling or writing fails, the trace is printed
		// and the response root part is left unset.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer sink = new OutputStreamWriter(baos, "UTF-8");
			if (reply != null) {
				reply.marshall(sink, null, null);
			} else {
				sink.write(errorReply);
			}
			// Closing flushes the writer's buffered characters into baos; calling toByteArray
			// before this could return incomplete bytes.
			sink.close();
  		response.setRootPart(baos.toByteArray(), "text/xml; charset=UTF-8");
		} catch(Exception ex) {
			// just dump
			ex.printStackTrace();
		}
	}

	/**
	 * Same flow as Locate, with ValidateParam and ValidateResult doing the conversions.
	 */
	public void Validate(Envelope env, SOAPContext request, SOAPContext response) {
		System.err.println("\nSoapXkmsReceiver::Validate(): enter.");
		request=null;

		Envelope reply = null;
		String errorReply = null;
		try {
			XkmsService pkiService =
				XkmsService.getInstance(XkmsProperty.getInstance().getType());
			XkmsValidateParam param = pkiService.createXkmsValidateParam();

			//
			// return <ValidateResult>
			//
			Element validate = SoapXkmsService.getFirstElement(env);
			ValidateParam.fromDOM(param, validate);
			validate = null;

			// system data
			XkmsProperty.getInstance().copyAllProperties( param );

			XkmsValidateResult result = pkiService.validate(param);
			param = null;

			Element resultElement =
				ValidateResult.toDOM(result);
			result = null;

			// return this part
			reply = SoapXkmsService.createOneElementEnvelope(resultElement);
			if (DEBUG) System.err.println("DEBUG: Validate(): completed.");
		} catch(Exception ex) {
			if (DEBUG) {
				ex.printStackTrace();
				System.err.println("DEBUG: Validate(): an exception");
			}
			// Same failure shape as Locate, with a ValidateResult body.
			errorReply = 
				"<?xml version='1.0'?>\n" +
				"<Envelope xmlns='http://schemas.xmlsoap.org/soap/envelope/'>\n" +
				"<Body>\n" +
				"<ValidateResult xmlns='http://www.xkms.org/schema/xkms-2001-01-20'>\n" +
				"<Result>Failure</Result>\n" +
				"<!-- " + ex.getMessage() + " -->\n" +
				"</ValidateResult>\n" +
				"</Body>\n" +
				"</Envelope>\n";
		}

		try {
			// to byte[]
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer sink = new OutputStreamWriter(baos, "UTF-8");
			if (reply != null) {
				reply.marshall(sink, null, null);
			} else {
				sink.write(errorReply);
			}
			sink.close();
			// The content type declares UTF-8 to match the writer's encoding.
			response.setRootPart(baos.toByteArray(), "text/xml; charset=UTF-8");
		} catch(Exception ex) {
			// just dump
			ex.printStackTrace();
		}
	}


	public void Register(Envelope env, SOAPContext request, SOAPContext response) {
		System.err.println("\nSoapXkmsReceiver::Register(): enter.");
		request=null;

		Envelope reply = null;
		String errorReply = null;
		try {
			XkmsService pkiService =
				XkmsService.getInstance(XkmsProperty.getInstance().getType());
			XkmsRegisterParam param = pkiService.createXkmsRegisterParam();

			//
			// return <RegisterResult>
			//
			Element register = SoapXkmsService.getFirstElement(env);
			RegisterParam.fromDOM(param, register);
			register = null;

			// system data
			XkmsProperty.getInstance().copyAllProperties( param );

			XkmsRegisterResult result = pkiService.register(param);
			param = null;

			Element resultElement =
				RegisterResult.toDOM(result);
			result = null;

			// return this part
			reply = SoapXkmsService.createOneElementEnvelope(resultElement);
			if (DEBUG) System.err.println("DEBUG: Register(): completed.");
		} catch(Exception ex) {
			if (DEBUG) {
				ex.printStackTrace();
				System.err.println("DEBUG: Register(): an exception");
			}
			// Same failure shape, with a RegisterResult body.
			errorReply = 
				"<?xml version='1.0'?>\n" +
				"<Envelope xmlns='http://schemas.xmlsoap.org/soap/envelope/'>\n" +
				"<Body>\n" +
				"<RegisterResult xmlns='http://www.xkms.org/schema/xkms-2001-01-20'>\n" +
				"<Result>Failure</Result>\n" +
				"<!-- " + ex.getMessage() + " -->\n" +
				"</RegisterResult>\n" +
				"</Body>\n" +
				"</Envelope>\n";
		}

		try {
			// to byte[]
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer sink = new OutputStreamWriter(baos, "UTF-8");
			if (reply != null) {
				reply.marshall(sink, null, null);
			} else {
				sink.write(errorReply);
			}
			sink.close();
			// As in the other operations, the bytes are taken only after close has flushed the
			// writer.
			response.setRootPart(baos.toByteArray(), "text/xml; charset=UTF-8");
		} catch(Exception ex) {
			// just dump
			ex.printStackTrace();
		}
	}

}
