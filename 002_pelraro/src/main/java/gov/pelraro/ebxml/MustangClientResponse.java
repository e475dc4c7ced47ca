package gov.pelraro.ebxml;

import gov.pelraro.mustang.platform.FileAdapter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A response from either the sendMessage or getMessage calls. For updates the
 * archive and script are extracted into temporary files.
 * 
 */
public class MustangClientResponse
{
	/**
	 * Constant for finding the start tag for the application log.
	 */
	private static final String TAG_MESSAGE = "<gov.pelraro.mustang.domain.Message>";

	/**
	 * Constant for finding the start tag for the auto update application log.
	 */
	private static final String TAG_AUTOUPDATE = "<gov.pelraro.mustang.message.AutoUpdate>";

	/**
	 * Constant for finding the start tag for the application update.
	 */
	private static final String TAG_APPLICATIONUPDATE = "<gov.pelraro.mustang.message.ApplicationUpdate>";

	/**
	 * The message id. This comes from either sent message or returned from a
	 * route operation.
	 */
	private String messageId;

	/**
	 * An optional body to the incoming message. This is used for general http
	 * processing.
	 */
	private byte[] content;

	/**
	 * The object that has been deserialized from the body of content.
	 */
	private Object object;

	/**
	 * The size of the message content, or -1 if not known.
	 */
	private int size = -1;

	/**
	 * Indicates if the stream is consumed.
	 */
	private boolean streamConsumed;

	/**
	 * A temporary file with the script. Depending on the type of response
	 * the client can handle this a different way.
	 */
	private File script;

	/**
	 * A temporary file with the archive. The file is base64 decoded, so it
	 * doesn't add some arbitrary size to the package,
	 */
	private File archive;

	/**
	 * The MD5 checksum that has been computed while reading in the content.
	 */
	private byte[] checksum;

	/* BEGIN CONSTRUCTION ****************************************************/
	/**
	 * Creates an empty response, used by parseHeartbeat.
	 */
	private MustangClientResponse()
	{
	}

	/**
	 * Constructs a response by reading the input stream into an internal byte
	 * array.
	 * 
	 * @param input
	 *            the response from the client, can be null
	 * @throws IOException
	 *             in case of transport level error
	 */
	public MustangClientResponse(InputStream input) throws IOException
	{
		// With backingFile false, the whole body is held in memory and no file adapter is needed.
		this(input, false, null);
	}

	/**
	 * Constructor
	 * 
	 * @param MessageId
	 * @param input
	 * @throws IOException
	 */
	public MustangClientResponse(String MessageId, InputStream input) throws IOException
	{
		// messageId is set only after the stream has been read and closed.
		this(input, false, null);
		messageId = MessageId;
	}

	/**
	 * <p>
	 * Constructs a response by reading the input stream into an internal byte
	 * array or into temporary files.
	 * </p>
	 * <p>
	 * The stream is marked as consumed regardless of errors.
	 * </p>
	 * 
	 * @param input
	 *            the response from the client, can be null
	 * @param backingFile
	 *            <code>true</code> if a backing file should be used, which
	 *            should happen when the viewer can handle it
	 * @param fa
	 *            the file adapter that supplies the temporary files.
	 * @throws IOException
	 *             in case of transport level error
	 */
	public MustangClientResponse(InputStream input, boolean backingFile, FileAdapter fa) throws IOException
	{
		try {
			if (input != null) {
				// this requires a backing file.
				if (backingFile) {
					parse(input, fa);
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Both streams are closed here. Closing a ByteArrayOutputStream has no effect,
					// so toByteArray still works. checksum is null if MD5 is unavailable.
					checksum = pumpStreamToStream(input, baos, true);
					content = baos.toByteArray();

					// toByteArray never returns null, so size is set whenever input was given. It
					// stays -1 for null input and for the backing-file path.
					if (content != null) {
						size = content.length;
					}
				}
			}
		} finally {
			// This is set even when reading throws, so a half-read stream also counts as consumed.
			streamConsumed = true;
		}
	}

	/**
	 * This processes the incoming stream on the viewer heartbeat and continues,
	 * and that's it. In other words, it got the message and is waiting. You
	 * will need to call routeGet to get the next message. We just want this to
	 * clean up the stream and keep going if and only if we have opened it.
	 * 
	 * @param fa
	 *            the file adapter that supplies the temporary file for the app log
	 */
	public static MustangClientResponse parseHeartbeat(InputStream input, FileAdapter fa) throws IOException
	{
		MustangClientResponse r = new MustangClientResponse();

		try {
			if (input != null) {
				// fa must be non-null whenever input is non-null.
				XStreamBase64ExtractorStream extractor = new XStreamBase64ExtractorStream(new InputStreamReader(input),
						TAG_MESSAGE, "<appLog>", "</appLog>");
				// The decoded appLog is written to a temporary file only to take it out of the
				// XML. The file is deleted below, and only the remaining XML is kept.
				r.archive = fa.getTempFile();
				extractor.decodeTo(r.archive);

				String contentString = extractor.getNonBase64().toString();
				// This uses the platform default charset, matching the InputStreamReader above.
				r.content = contentString.getBytes();
				r.removeEmptyFiles();

				try {
					// Closing is done here because the extractor never closes its input.
					input.close();
				} catch (IOException ioe) {
					// try to close, if it ain't open don't worry about it
				}

				// don't need the output anymore.
				r.archive.delete();
				r.archive = null;
			}
		} finally {
			r.streamConsumed = true;
		}

		return r;
	}

	/**
	 * Handles the total pumping of the stream. If input is null it ignores the
	 * request. The input is always closed, the output only if closeOut is set.
	 * 
	 * @param in
	 * @param out
	 * @param closeOut
	 * @return the md5 hash of the file
	 * @throws IOException
	 */
	public static byte[] pumpStreamToStream(InputStream in, OutputStream out, boolean closeOut) throws IOException
	{
		MessageDigest md = null;

		try {
			// Without MD5 the copy still runs, and null is returned instead of a digest.
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {
			// no checksum then
		}

		int count = 0;
		try {
			// With null input nothing is copied, but the finally block still closes out when
			// closeOut is set.
			if (in == null) {
				return null;
			}

			// Data is copied in 16 KB chunks and hashed as it passes, so the input is read only
			// once.
			byte[] buffer = new byte[16 * 1024];
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);

				if (md != null) {
					md.update(buffer, 0, count);
				}
			}

			return (md == null ? null : md.digest());
		} finally {
			if (in != null) {
				in.close();
			}
			if (closeOut && (out != null)) {
				out.close();
			}
		}
	}

	/**
	 * Renames the script file.
	 * 
	 * @param f
	 *            the name to change it to
	 */
	public void renameScriptFile(File f)
	{
		// On failure renameFile throws before the assignment, so script keeps its old value.
		script = renameFile(script, f);
	}

	/**
	 * Renames the archive file.
	 * 
	 * @param f
	 *            the name to change it to
	 */
	public void renameArchiveFile(File f)
	{
		archive = renameFile(archive, f);
	}

	/**
	 * This handles the deletion of the archive file without having to return
	 * the archive file to the caller.
	 */
	public void deleteArchiveFile()
	{
		if (archive != null) {
			// The field still points at the deleted file afterwards.
			archive.delete();
		}
	}

	/**
	 * Allows the renaming of a file where the from file cannot be null.
	 * 
	 * @param from
	 *            the file to rename
	 * @param to
	 *            what to rename the file to
	 * @return the 'to' file
	 * @throws IllegalArgumentException
	 *             if either file is null
	 */
	private File renameFile(File from, File to)
	{
		/*
		 * preconditions
		 */
		if (from == null) {
			throw new IllegalArgumentException("'From' file cannot be null for rename operation");
		}

		if (to == null) {
			throw new IllegalArgumentException("'To' file cannot be null for rename operation");
		}

		if (!from.exists()) {
			throw new RuntimeException("'From' file does not exist: " + from);
		}

		// An existing target is deleted first, since File.renameTo can fail on some platforms when
		// the target exists.
		if (to.exists()) {
			boolean deleted = to.delete();
			if (!deleted) {
				throw new RuntimeException("Could not remove 'to' before renaming: " + to);
			}
		}

		// set it
		boolean renamed = from.renameTo(to);
		if (!renamed) {
			throw new RuntimeException("Could not rename [" + from + "] to file: " + to);
		}

		return to;
	}

	/* ACCESSORS *************************************************************/
	/**
	 * Gets the content.
	 * 
	 * @return the content
	 */
	public byte[] getContent()
	{
		return content;
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the content
	 */
	void setContent(byte[] content)
	{
		this.content = content;
	}

	/**
	 * Gets the message id.
	 * 
	 * @return the message id
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * Sets the message id
	 * 
	 * @param messageId
	 *            the message id
	 */
	void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	/**
	 * Get the object if any.
	 * 
	 * @return the object, possibly null
	 */
	public Object getObject()
	{
		return object;
	}

	/**
	 * Sets the object on return.
	 * 
	 * @param object
	 *            the object
	 */
	public void setObject(Object object)
	{
		this.object = object;
	}

	/**
	 * Gets the total size. This will either be the size of the message content
	 * or the size of the object contributed. What you need to use depends on
	 * the constructor run.
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * Sets the size.
	 * 
	 * @param size
	 *            The size of the response.
	 */
	void setSize(int size)
	{
		this.size = size;
	}

	/**
	 * Returns true if the stream was consumed. The stream is read during
	 * construction, so handing this instance back out of the constructor
	 * effectively consumes it.
	 * 
	 * @return the stream consumed or not.
	 */
	public boolean isStreamConsumed()
	{
		return streamConsumed;
	}

	/**
	 * Sets the stream consumed flag.
	 * 
	 * @param streamConsumed
	 *            if the stream was consumed
	 */
	void setStreamConsumed(boolean streamConsumed)
	{
		this.streamConsumed = streamConsumed;
	}

	/**
	 * Gets the checksum of the content.
	 * 
	 * @return the check sum or null if it was not set
	 */
	public byte[] getChecksum()
	{
		return checksum;
	}

	/**
	 * Sets the checksum.
	 * 
	 * @param checksum
	 *            the checksum
	 */
	void setChecksum(byte[] checksum)
	{
		this.checksum = checksum;
	}

	/* HELPER METHODS ********************************************************/
	/**
	 * This method parses the input stream into three parts, using the XStream
	 * base64 extractor: the archive, the script and the remaining xml.
	 * 
	 * @param in
	 *            the in stream
	 */
	private void parse(InputStream in, FileAdapter fa) throws IOException
	{
		// the archive
		XStreamBase64ExtractorStream extractor = new XStreamBase64ExtractorStream(new InputStreamReader(in),
				TAG_AUTOUPDATE, "<archive>", "</archive>");
		// The AutoUpdate archive is tried first, and its block is stripped from the XML passed on
		// to the next step.
		archive = fa.getTempFile();
		extractor.decodeTo(archive);

		// the previous step now contains the entire xml minus the archive.
		StringWriter xstreamXml = extractor.getNonBase64();
		// If no archive data was written, the ApplicationUpdate byte-array entity is decoded into
		// the same temp file instead.
		if (!archive.exists() || (archive.length() == 0)) {
			extractor = new XStreamBase64ExtractorStream(new StringReader(xstreamXml.toString()), TAG_APPLICATIONUPDATE,
					"<entity class=\"byte-array\">", "</entity>");
			extractor.decodeTo(archive);

			// this allows the xstream xml to continue while parsing the kit
			// elements.
			xstreamXml = extractor.getNonBase64();
		}

		// get script.
		extractor = new XStreamBase64ExtractorStream(new StringReader(xstreamXml.toString()), TAG_AUTOUPDATE,
				"<script>", "</script>");
		// The script is searched for in the XML left by the earlier passes, so the content ends up
		// with every decoded block removed.
		script = fa.getTempFile();
		extractor.decodeTo(script);

		// the remaining xml becomes the content
		String contentString = extractor.getNonBase64().toString();
		// This uses the platform default charset. Empty temp files are then deleted, but the
		// fields keep their references.
		content = contentString.getBytes();
		removeEmptyFiles();
	}

	/**
	 * Checks to see if either file is 0-length and removes them if so.
	 */
	private void removeEmptyFiles()
	{
		if ((archive != null) && archive.exists() && (archive.length() == 0)) {
			archive.delete();
		}

		if ((script != null) && script.exists() && (script.length() == 0)) {
			script.delete();
		}
	}

	/**
	 * Does nothing.
	 */
	public void executeAutoUpdate()
	{

	}

	/**
	 * The standard utility for modifying in place the XStream Base64 encoding
	 * in XStream xml.
	 */
	private static class XStreamBase64ExtractorStream extends Reader
	{
		/**
		 * The size of the buffer, which is the maximum line length.
		 */
		private static final int BUF_SIZE = 32 * 1024;

		/**
		 * The local line separator.
		 */
		private static final String LS = System.getProperty("line.separator");

		/**
		 * We read a line at a time from the input stream.
		 */
		private char[] buf;

		/**
		 * The current position in the array. This position is zero-based.
		 */
		private int position;

		/**
		 * The current state: 0 looking for the identifier, 1 looking for the
		 * start tag, 2 inside the base64 data, 3 after the end tag.
		 */
		private int parseState;

		/**
		 * The tail identifier to use to stop reading into an output file.
		 */
		private String endTag;

		/**
		 * The start tag, which denotes where we start reading to the file.
		 */
		private String startTag;

		/**
		 * The identifier to use to start reading until the file gets used.
		 * Once the file is used, it is reset.
		 */
		private String identifier;

		/**
		 * When needed for output, this is the file where we write to.
		 */
		private File outputFile;

		/**
		 * The stream for the output file.
		 */
		private OutputStream output;

		/**
		 * The input stream.
		 */
		private BufferedReader input;

		/**
		 * The remaining bits of the xml that result in the processing of this
		 * Reader instance as it skips the various parts of the base64 process.
		 * If it is null we will not track the output, otherwise we will.
		 */
		private StringWriter nonBase64 = new StringWriter();

		/**
		 * The main constructor that sets the input of this instance. When the
		 * identifier is read, reading of the xml will stop until the start tag
		 * is found. Once found the endtag will cause the reading to stop and
		 * continue reading xml. This is used during the execution of the
		 * extractor process for the container.
		 * 
		 * @param input
		 *            the input to handle
		 * @param identifier the identifier that references the element we want
		 *        to search through
		 * @param stag
		 *            the start tag to begin writing to the output stream
		 * @param etag
		 *            the end tag to stop writing to the output stream.
		 */
		public XStreamBase64ExtractorStream(Reader input, String identifier, String stag, String etag)
		{
			// BUF_SIZE is only the BufferedReader buffer size. readLine still returns longer lines
			// whole.
			this.input = new BufferedReader(input, BUF_SIZE);
			this.identifier = identifier;
			this.startTag = stag;
			this.endTag = etag;
		}

		/*
		 * Reader methods
		 */
		/**
		 * Reads a single character into the buffer and returns 1, or -1 at the
		 * end of the input.
		 */
		@Override
		public int read(char[] cbuf, int off, int len) throws IOException
		{
			// Returns at most one character per call, so callers must loop.
			int ch = read();
			if (ch == -1) {
				return -1;
			}
			cbuf[off] = (char) ch;
			return 1;
		}

		/**
		 * Closes the input and the non-base64 output.
		 */
		@Override
		public void close() throws IOException
		{
			if (input != null) {
				input.close();
			}

			if (nonBase64 != null) {
				nonBase64.close();
			}
		}

		/*
		 * base 64 extractor stream
		 */
		/**
		 * Reads the next base64 character. Lines outside the base64 data are
		 * copied to the non-base64 output.
		 * 
		 * @return the character, or -1 at the end of the input
		 */
		@Override
		public int read() throws IOException
		{
			if (buf != null) {
				return getChar();
			}

			String line = null;
			int index = 0;
			while ((line = input.readLine()) != null) {
				switch (parseState) {
				case 0:
					// look for the file and the file tags
					if ((index = line.indexOf(identifier)) > -1) {
						parseState = 1;

						if (nonBase64 != null) {
							nonBase64.write(line);
							nonBase64.write(LS);
						}
						// continue skips the copy at the bottom of the loop, which would otherwise
						// write the identifier line twice.
						continue;
					}

					break;
				case 1:
					// looking for the start tag
					if ((index = line.indexOf(startTag)) > -1) {
						parseState = 2;
						// decodeTo must set outputFile before reading. The file is opened only
						// once the start tag is found.
						output = new BufferedOutputStream(new FileOutputStream(outputFile), BUF_SIZE);

						int end = index + startTag.length();

						if (nonBase64 != null) {
							// Text before the tag is written without a separator, so it joins the
							// text after the end tag. Example: "<a><t>QQ==" then "</t></a>" leave
							// "<a></a>" plus a separator.
							nonBase64.write(line, 0, index);
						}
						// The rest of the line is data, and may hold the end tag as well: it is
						// handled as a line inside the data.
						line = line.substring(end);
					} else {
						break;
					}
				case 2:
					// looking for the end tag
					if ((index = line.indexOf(endTag)) > -1) {
						// State 3 never returns to 0, so only the first block after the identifier
						// is decoded. Later blocks are copied as text.
						parseState = 3;
						int end = index + endTag.length();

						if (nonBase64 != null) {
							nonBase64.write(line, end, line.length() - end);
							nonBase64.write(LS); // this properly terminates
							// the string we just wrote
						}

						buf = line.substring(0, index).toCharArray();
						if (buf.length == 0) {
							// continue skips the bottom copy, which would otherwise write the
							// end-tag line again in full.
							resetBuf();
							continue;
						} else {
							return getChar();
						}
					}

					// still inside the base64 data
					if (parseState == 2) {
						// to straight decoding
						buf = (line + LS).toCharArray();
						return getChar();
					}

					break;
				default:
					// in the middle of other parts of the xml
					break;
				}

				// Lines in states 0, 1 and 3 that matched nothing are kept as XML.
				if (parseState != 2) {
					if (nonBase64 != null) {
						nonBase64.write(line);
						nonBase64.write(LS);
					}
				}
			}

			return -1;
		}

		/**
		 * Resets the buffer back to pulling in a new line.
		 */
		private void resetBuf()
		{
			buf = null;
			position = 0;
		}

		/**
		 * Gets a character in the buffer.
		 * 
		 * @return the int value of character
		 */
		private int getChar()
		{
			char ch = buf[position++];
			// Resetting at the end makes the next read pull a new line. Buffers handed here are
			// never empty.
			if (position == buf.length) {
				resetBuf();
			}
			return ch;
		}

		/**
		 * This resets the state of the filestream, which only matters for base
		 * 64 extractor streams.
		 */
		private void resetState()
		{
			buf = null;
			position = 0;
			parseState = 0;
		}

		/* BUILD-IN BASE64 ***************************************************/
		/**
		 * The built in Base64 decoder, kept as simple as possible.
		 */
		private static final char SIXTY_FOUR_CHARS[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();

		/**
		 * Size 123 covers char codes up to 'z' (122), the highest character in the alphabet.
		 */
		private static final int REVERSE_MAPPING[] = new int[123];

		static {
			for (int i = 0; i < SIXTY_FOUR_CHARS.length; i++) {
				REVERSE_MAPPING[SIXTY_FOUR_CHARS[i]] = i + 1; // 0 marks characters
				// outside the alphabet, so values are offset by one
			}
		}

		/**
		 * Decodes the base64 data into the given file.
		 */
		private void decodeTo(File f) throws IOException
		{
			outputFile = f;
			// Each decode starts from state 0 with an empty buffer.
			resetState();
			int firstChar = 0;

			// 4 characters for 3 data bytes (possibly plus some equals signs)
			int i = 0;
			// Each pass reads one group of four values. Byte j is written only when value j + 1 is
			// present, so a group cut short by '=' or by the end of input yields fewer bytes.
			while ((firstChar = mapCharToInt()) != -1) {
				int[] group = new int[] { firstChar, mapCharToInt(), mapCharToInt(), mapCharToInt() };
				// -1 & 63 is 63, so missing values fill the low bits with ones. Those bits are
				// never written out.
				int oneBigNumber = ((group[0] & 63) << 18) | ((group[1] & 63) << 12) | ((group[2] & 63) << 6)
						| (group[3] & 63);

				// if we have the equals signs, don't parse them as data
				// bytes
				for (int j = 0; j < 3; j++) {
					// Example: "QQ==" gives 16, 16, -1, -1, and only the first byte, (16 << 2) |
					// (16 >> 4) = 65, is written.
					if (group[j + 1] >= 0) {
						output.write(255 & (oneBigNumber >> 8 * (2 - j)));
					}
				}

				// count of characters consumed
				i = i + 4;
			}

			// output is null when the start tag was never found, and the file is then left
			// untouched.
			if (output != null) {
				output.flush();
				output.close();
			}
		}

		/**
		 * Reads the next base64 value, skipping other characters. Returns -1
		 * at padding or at the end of the input.
		 */
		private int mapCharToInt() throws IOException
		{
			int result;
			int ch;

			while ((ch = read()) != -1) {
				// Characters outside the alphabet, such as whitespace and line separators, map to
				// 0 and are skipped.
				result = REVERSE_MAPPING[ch];
				if (result != 0) {
					return result - 1; // undo the offset of the mapping
				} else if (ch == '=') {
					// Padding ends only this value. The next call continues reading after it.
					return -1; // padding
				}
			}

			return -1;
		}

		/*
		 * accessors
		 */
		/**
		 * Returns the other xml we didn't get from the base64 extractor.
		 * 
		 * @return The remaining non-base64 xml output.
		 */
		public StringWriter getNonBase64()
		{
			return nonBase64;
		}

		/**
		 * Sets the non-base64 output. A null value turns the tracking off.
		 * 
		 * @param nonBase64
		 */
		public void setNonBase64(StringWriter nonBase64)
		{
			this.nonBase64 = nonBase64;
		}

	}
}
