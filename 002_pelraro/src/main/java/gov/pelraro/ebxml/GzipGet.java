/*
 * GET request that asks for gzip and, through GzipPost's shared helper, returns a decompressed
 * body when the server used gzip; the wrapped stream is built once and cached.
 */
package gov.pelraro.ebxml;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;

class GzipGet extends GetMethod {

  private InputStream responseStream;

  public GzipGet(Service route) {
    // A null route passes a null URL to GetMethod.
    super((route == null ? null : route.getUrl()));
  }

  public GzipGet(String url) {
    super(url);
  }

  @Override
  protected void addRequestHeaders(HttpState state, HttpConnection conn)
      throws IOException, HttpException {

    super.addRequestHeaders(state, conn);
    addRequestHeader("Accept-Encoding", "gzip");
  }

  /**
   * Returns the response body, decompressed if it was gzip-encoded.
   * The resulting stream is cached.
   */
  @Override
  public InputStream getResponseBodyAsStream() throws IOException {
    // Later calls return the same wrapped stream, so the body is buffered and unzipped only once.
    if (responseStream != null) {
      return responseStream;
    }

    return responseStream = GzipPost.getResponseBodyAsStream(this,
        super.getResponseBodyAsStream());
  }
}
