package com.ibm.xml.policy.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Simple DOM Source - Xerces-J based.
 */

public class DOMSource {

	/**
	 * These fields are shared by every parse on this instance. doctypeDecl sets the ids only when a
	 * DOCTYPE is present, so a document without one leaves the ids from the previous parse in
	 * place.
	 */
	private Document document = null;
	private ErrorHandler eh = null;
	private String encoding = null;
	private String publicIdStr = null;
	private String systemIdStr = null;

	/* inner class to get hold of the DTD's system and public ids */
	private static class MyParser extends DOMParser
	{
		private final DOMSource owner;

		private MyParser (final DOMSource owner)
		{
			this.owner = owner;
		}

		protected void setup (final boolean validation)
		{
			// A rejected feature ends this block, so a rejected validation feature also skips the
			// namespace setting. The entity settings sit in a separate block so they are still
			// applied.
			try {
				/* sets the validity checking (on/off) parameter */
				setFeature("http://xml.org/sax/features/validation" , validation);
				setFeature("http://xml.org/sax/features/namespaces" , true);
				setFeature("http://apache.org/xml/features/validation/schema" , validation);
			} catch (SAXNotRecognizedException ex) {
			} catch (SAXNotSupportedException ex) {
			}
			try {
				/* external entities are not resolved */
				setFeature("http://xml.org/sax/features/external-general-entities" , false);
				setFeature("http://xml.org/sax/features/external-parameter-entities" , false);
			} catch (SAXNotRecognizedException ex) {
			} catch (SAXNotSupportedException ex) {
			}
		}

		/* records the system and public id of the document type declaration */
		public void doctypeDecl(
			final String rootElement,
			final String publicId,
			final String systemId,
			final 	Augmentations augs) throws XNIException {

			// The literal id is kept as written, for example "ex1_target.dtd". The super call
			// afterwards keeps the DOCTYPE in the built tree.
			owner.systemIdStr = systemId;
			owner.publicIdStr = publicId;
			super.doctypeDecl(rootElement,publicId,systemId,augs);

		}

		public void xmlDecl (
			String version,
			String encoding,
			String standalone,
			final 	Augmentations augs) throws XNIException
		{
			super.xmlDecl (version,encoding,standalone,augs);
		}
	}

	public void setErrorHandler(final ErrorHandler eh) {
		this.eh = eh;
	}

	public ErrorHandler getErrorHandler() {
		return this.eh;
	}
	public Document parse(String	xmlDoc,
			      boolean	validityCheck)
		throws FileNotFoundException, SAXException, IOException {


		ByteArrayInputStream inputStream = new ByteArrayInputStream (xmlDoc.getBytes());
		return parse(inputStream,validityCheck);
	}

	public Document parse(File file, boolean validityCheck)
		throws FileNotFoundException, SAXException, IOException
	{
		FileInputStream inputStream = new FileInputStream(file);
		return parse(inputStream,validityCheck);
	}

	/**
	 * A fresh parser is built on every call, and only the owner's fields carry state between
	 * parses.
	 */
	public Document parse(InputStream	inputStream,
			      boolean		validityCheck)
		throws SAXException, IOException {

		/* our own DOM parser, which records the systemId and publicId */
		MyParser parser = new MyParser (this);

		parser.setup (validityCheck);
		// The handler is passed on as set, including null.
		parser.setErrorHandler (eh);

		InputSource is = new InputSource (inputStream);
		parser.parse(is);
		document = parser.getDocument();
		return document;
	}

	public Document parseByFileName (	String fileName,
						boolean validityCheck)
		throws SAXException, IOException
	{
		MyParser parser = new MyParser (this);

		parser.setup (validityCheck);
		parser.setErrorHandler (eh);
		// The name is handed to the parser as a system id rather than opened here.
		parser.parse(fileName);
		document = parser.getDocument();
		return document;
	}

	public Document getDocument()
	{
		return document;
	}

	public String getSystemId()
	{
		return systemIdStr;
	}

	public String getPublicId()
	{
		return publicIdStr;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public static void main(String[] argv)
		throws Exception
	{
		String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE personnel_info SYSTEM \"ex1_target.dtd\"><personnel_info><name>Doe</name><salary currency=\"USD\">200,000</salary></personnel_info>";
		DOMSource src = new DOMSource();
		src.setErrorHandler(new ErrorHandlerImpl());
		src.parse(xmlDoc,true);
		src.getDocument();
		src.getSystemId();
		src.getPublicId();
		src.getEncoding();
	}

}
