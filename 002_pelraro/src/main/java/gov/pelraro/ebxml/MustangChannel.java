package gov.pelraro.ebxml;

import gov.pelraro.mustang.platform.FileAdapter;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class handles all of the Route Receipts, Reports, and so on. 
 * 
 * ClientContext has more for the low level details.
 *
 */

public class MustangChannel extends Channel
{
	/**
	 * (none)
	 */
	static Log log = LogFactory.getLog(MustangChannel.class);

	/**
	 * The header carrying the message id.
	 */
	public static final String MESSAGEID_HEADER = "Mustang-Message-Id";

	public MustangChannel(ClientContext context)
	{
		this.context = context;
		setSdnActivity("AutoUpdate");
	}

	void login()
	{
		login(false);
	}

	public void login(boolean force)
	{
		// Every network call below also locks the context, so logins and requests from channels
		// sharing one context never interleave. Java monitors are reentrant, so calling login
		// while already holding the lock does not block.
		synchronized (context) {
			context.login(this, getResourceURL("networkLogin"), force, client);
		}
	}

	/**
	 * Check for the status and authorization method to ensure we really need to
	 * login.
	 */
	private boolean mustLoginFirst(int status)
	{
		// Under Netegrity authentication a 302 is read as a request to log in again. Under other
		// auth types a 302 is just another error status.
		return status == HttpStatus.SC_MOVED_TEMPORARILY && service.isAuthTypeNetegrity();
	}
	/*
	 * Basic Protocol calls (represents methods used by the station)
	 */

	/**
	 * Sends a report.
	 * 
	 * @param txId
	 *            the message transaction id
	 * @param data
	 *            the xml of the report
	 * @return the response from the server.
	 * @throws TransportException
	 */
	public MustangClientResponse report(String txId, byte[] data) throws TransportException
	{
		synchronized (context) {
			// retriesCheck allows i = 0..3. That is four attempts, and the last one runs after the
			// connection manager is reset.
			for (int i = 0; retriesCheck(i); i++) {
				GzipPost post = new GzipPost(version208UpdateURL("message"));

				try {
					login();

					Part file = new FilePart("message", new ByteArrayPartSource("message.txt", data));

					Part[] parts = { file };

					post.addRequestHeader(MESSAGEID_HEADER, txId);
					// Redirects are not followed, so a redirect shows up here as a non-200 status
					// and the attempt is retried.
					post.setFollowRedirects(false);
					post.addParts(parts);
					context.execute(post, 3, client);

					if (post.getStatusCode() == HttpStatus.SC_OK) {
						return new MustangClientResponse(post.getResponseBodyAsStream());
					} else {
						log.error("Report - Sending error (status: " + post.getStatusCode() + ")");
					}

				} catch (Exception e) {
					// Any exception, including one from login, ends the loop at once. Only
					// non-success statuses lead to another attempt.
					throw context.wrapException("Report - Failed to send to viewer", e);
				} finally {
					// This runs on every path, including the early return, so the connection is
					// always released.
					responseSize(post);
					post.releaseConnection();
				}
			}

			throw new TransportException("Report - Failed to send to viewer after several tries");
		}
	}

	/**
	 * Posts a route receipt for the given message id to the viewer.
	 * 
	 */
	public void routeReceipt(String messageId) throws TransportException
	{
		synchronized (context) {
			for (int i = 0; retriesCheck(i); i++) {
				NetegrityPost post = new NetegrityPost(getResourceURL("routeReceipt"));

				try {
					login();

					post.setFollowRedirects(false);
					post.addRequestHeader(MESSAGEID_HEADER, messageId);
					context.execute(post, 4, client);
					switch (post.getStatusCode()) {
					case HttpStatus.SC_OK:
					case HttpStatus.SC_ACCEPTED:
						return;
					case HttpStatus.SC_NOT_ACCEPTABLE:
						throw new TransportException("RouteReceipt - Unacceptable");
					default:
						log.error("RouteReceipt - Sending error (status: " + post.getStatusCode() + ")");
						break;
					}

				} catch (Exception e) {
					// The 406 TransportException thrown inside the try is also caught here. It
					// goes through wrapException like any other exception.
					throw context.wrapException("RouteReceipt - Failed to send", e);
				} finally {
					post.releaseConnection();
				}
			}

			throw new TransportException("RouteReceipt - Failed to send after several tries");
		}
	}

	
	/**
	 * Posts an update receipt for the given update id to the viewer.
	 * 
	 */
	public void updateReceipt(String updateId) throws TransportException
	{
		synchronized (context) {
			for (int i = 0; retriesCheck(i); i++) {
				// updateId is appended as given, so it must already be a valid path segment.
				NetegrityPost post = new NetegrityPost(getResourceURL("updateReceipt") + "/" + updateId);

				try {
					login();

					post.setFollowRedirects(false);					
					context.execute(post, 4, client);
					switch (post.getStatusCode()) {
					case HttpStatus.SC_OK:
					case HttpStatus.SC_ACCEPTED:
						return;
					case HttpStatus.SC_NOT_ACCEPTABLE:
						throw new TransportException("UpdateReceipt - Unacceptable");
					default:
						log.error("UpdateReceipt - Sending error (status: " + post.getStatusCode() + ")");
						break;
					}

				} catch (Exception e) {
					throw context.wrapException("UpdateReceipt - Failed to send", e);
				} finally {
					post.releaseConnection();
				}
			}

			throw new TransportException("UpdateReceipt - Failed to send after several tries");
		}
	}
	/**
	 * Gets the next message from the viewer, or null if there is none.
	 */
	public MustangClientResponse routeGet() throws TransportException
	{
		synchronized (context) {
			for (int i = 0; retriesCheck(i); i++) {
				GetMethod get = new GetMethod(getResourceURL("route"));

				try {
					// routeGet does not log in up front. It logs in only after a 302 under
					// Netegrity auth, and then retries.
					get.setFollowRedirects(false);
					context.execute(get, 0, client);

					if (get.getStatusCode() == HttpStatus.SC_OK) {
						Header ct = get.getResponseHeader("Content-Type");
						Header midH = get.getResponseHeader(MESSAGEID_HEADER);

						// Content-Type is compared exactly, so "text/html" followed by parameters
						// such as a charset does not match this branch.
						if ((ct != null) && "text/html".equals(ct.getValue())) {
							// an HTML response carries no message
							return null;
						} else if (midH == null) {
							// A 200 without a message id is not retried.
							log.error("No message id returned");
							return null;
						} else {
							return new MustangClientResponse(midH.getValue(), get.getResponseBodyAsStream());
						}
					} else if (get.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
						return null;
					} else if (mustLoginFirst(get.getStatusCode())) {
						log.error("Route - Connection requires another login");
						// After logging in, the loop moves on to the next attempt, which counts
						// against the retries.
						login();
					} else {
						log.error("Route - Query error (status: " + get.getStatusCode() + ")");
					}
				} catch (Exception e) {
					throw context.wrapException("Route - Query failed", e);
				} finally {
					responseSize(get);
					get.releaseConnection();
				}
			}

			throw new TransportException("Route - Query failed after several tries");
		}
	}

	/**
	 * Posts a message to the viewer for the given recipient.
	 */
	public void routePost(Long recipient, String messageId, byte[] data) throws TransportException
	{
		synchronized (context) {
			for (int i = 0; retriesCheck(i); i++) {
				GzipPost post = new GzipPost(getResourceURL("route") + "/" + recipient);
				try {
					login();

					post.setFollowRedirects(false);
					Part file = new FilePart("message", new ByteArrayPartSource("message.txt", data));
					Part[] parts = { file };
					post.addParts(parts);
					post.addRequestHeader(MESSAGEID_HEADER, messageId);
					context.execute(post, 4, client);


					switch (post.getStatusCode()) {
					case HttpStatus.SC_OK:
					case HttpStatus.SC_CREATED:
					case HttpStatus.SC_ACCEPTED:
						return;
					case HttpStatus.SC_NOT_ACCEPTABLE:
						throw new TransportException("Route - Sent message unacceptable");
					default:
						log.error("Route - Sending error (status: " + post.getStatusCode() + ")");
						break;
					}

				} catch (Exception e) {
					throw context.wrapException("Route - Failed to send", e);
				} finally {
					post.releaseConnection();
				}
			}

			throw new TransportException("Route - Failed to send after several tries");
		}
	}

	public MustangClientResponse update(byte[] data, FileAdapter fa) throws TransportException
	{
		synchronized (context) {
			UpdateState state = new UpdateState();

			// Starting at 2 gives two rounds: i = 2 runs normally and i = 3 runs after the
			// connection manager is reset.
			for (int i = 2; retriesCheck(i); i++) {
				MustangClientResponse r = null;
				Level loggingLevel = null;
				try {
					// Wire header logging is held at INFO for the whole round, so credentials sent
					// during login and the requests stay out of the log. The previous level is
					// restored in finally.
					loggingLevel = MustangChannel.changeLoggingTo(Level.INFO);
					login();

					String base = getResourceURL("update");
					Part file = new FilePart("message", new ByteArrayPartSource("message.txt", data));
					Part[] parts = { file };

					// On the first round postSize is still null, so the POST url is base +
					// "?type=zip". A failed POST with content-length 1234 makes the following GET
					// url base + "?size=1234&type=get".
					r = update(new GzipPost(urlWithParams(base, "zip", state)), parts, "compressed POST", state, fa);
					if (r != null) {
						return r;
					}
					r = update(new GzipGet(urlWithParams(base, "get", state)), null, "GET", state, fa);
					if (r != null) {
						return r;
					}

					// state.statusCode holds the status of the last method tried, which is the
					// GET.
					log.error("Update - Failed to send (status: " + state.statusCode + ")");
				} catch (Exception e) {
					throw context.wrapException("Update - Internal error trying to send", e);
				} finally {
					MustangChannel.changeLoggingTo(loggingLevel);
				}

			}

			// The cause is the last exception recorded by either method, possibly from an earlier
			// round. It is null if none was thrown.
			throw new TransportException("Update - Failed to send after several tries", state.lastCapturedException);
		}
	}

	/**
	 * This handles the message update.
	 * 
	 * @param method
	 *            the method to send (either GET or zipped POST)
	 * @param parts
	 *            if a post, the parts to send.
	 * @param type
	 *            the type of method for logging
	 * @param state
	 *            the state structure that tracks the status of the interaction.
	 * @return the MustangClientResponse or null if error
	 */
	private MustangClientResponse update(HttpMethod method, Part[] parts, String type, UpdateState state, FileAdapter fa)
	{
		// With a fresh state, the caller sees none of the recorded status, size or exception.
		if (state == null) {
			state = new UpdateState();
		}

		try {
			method.setFollowRedirects(false);
			// Parts are attached only when the method is a NetegrityPost. The GET passes null
			// parts.
			if (method instanceof NetegrityPost) {
				((NetegrityPost) method).addParts(parts);
			}

			context.execute(method, 3, client);
			state.statusCode = method.getStatusCode();

			if (state.statusCode == HttpStatus.SC_OK) {
				return new MustangClientResponse(method.getResponseBodyAsStream(), true, fa);
			}

			// This is recorded only after a non-200 response. A missing header gives "", which
			// still adds an empty size= parameter.
			state.postSize = method.getRequestHeader("content-length") == null ? "" : method
					.getRequestHeader("content-length").getValue();
		} catch (Exception e) {
			// Exceptions are recorded and swallowed, so the caller can fall through to the next
			// method or round.
			state.lastCapturedException = e;
			log.error("Update - Failed for " + type, e);
		} finally {
			responseSize(method);
			method.releaseConnection();
		}

		return null;
	}

	/**
	 * Helper structure for tracking general status information.
	 */
	private static class UpdateState
	{
		/**
		 * The status code from the call.
		 */
		public int statusCode;

		/**
		 * The size of the post.
		 */
		public String postSize;

		/**
		 * If we get any exceptions, pass them up to the client
		 */
		public Exception lastCapturedException;
	}

	/**
	 * Sets the level of the http client wire header log and returns the
	 * previous level so it can be restored. Keeping it above DEBUG prevents
	 * credentials from being revealed through the wire log; null restores the
	 * inherited level.
	 */
	private static Level changeLoggingTo(Level level)
	{
		Logger logCategory = Logger.getLogger("httpclient.wire.header");
		if (logCategory == null) {
			return null;
		}

		// A null previous level means the logger inherits its level, and passing it back restores
		// that.
		Level originalLevel = logCategory.getLevel();

		logCategory.setLevel(level);
		return originalLevel;
	}

	/**
	 * Centralized check for the retry status so we don't get out of sync If we
	 * have failed 3 times, try again after reset.
	 */
	private boolean retriesCheck(int retries)
	{
		if (retries < 3) {
			return true;
		}
		// The reset happens once, just before the final attempt.
		if (retries == 3) {
			context.resetConnectionManager();
			return true;
		}
		return false;
	}

	/**
	 * Builds a url with the parameters required to add in the update file size
	 * and type.
	 * 
	 * @param base
	 *            the base url
	 * @param type
	 *            get or zip, gets put in the type parameter
	 * @param state
	 *            the state which yields size
	 * @return the url with params
	 */
	private String urlWithParams(String base, String type, UpdateState state)
	{
		// Example: postSize "512" with type "zip" gives base + "?size=512&type=zip". postSize null
		// gives base + "?type=zip".
		return base + "?" + (state.postSize == null ? "" : ("size=" + state.postSize + "&"))
				+ (type == null ? "" : ("type=" + type));
	}

	/**
	 * Replaces everything from "client" onwards in the service url with the
	 * resource followed by ".data".
	 * 
	 * @param resource
	 *            the resource to use
	 * @return the new url to use.
	 */
	private String version208UpdateURL(String resource)
	{
		String base = service.getUrl();

		if (resource == null) {
			return base;
		}

		int index = 0;
		if ((index = base.indexOf("client")) > -1) {
			return base.substring(0, index) + resource + ".data";
		}

		return base;
	}

	/**
	 * Builds a viewer URL of the form
	 * serviceUrl + networkId/installationId/resource.
	 * 
	 * @param resource
	 *            the resource, such as route
	 * @return the new URL
	 */
	private String getResourceURL(String resource)
	{
		if (resource == null) {
			return service.getUrl();
		}

		String networkid = context.getViewerNetworkId();
		String installid = context.getInstallId();
		return service.getUrl() + networkid + "/" + installid + "/" + resource;
	}

	/**
	 * Logs the <code>content-length</code> request header of the method, if
	 * present. This is a debugging method.
	 */
	private void responseSize(HttpMethod method)
	{
		// This logs the content-length of the request, not of the response.
		if ((method != null) && (method.getRequestHeader("content-length") != null)) {
			log.debug("Response size: " + method.getRequestHeader("content-length").getValue());
		}
	}
}
