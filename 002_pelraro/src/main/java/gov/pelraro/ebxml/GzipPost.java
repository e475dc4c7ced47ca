/*
 * Multipart POST that sends its body gzip-compressed and asks for gzip replies. addParts buffers
 * the multipart entity, compresses it into a byte-array entity, and keeps the multipart entity so
 * that addRequestHeaders can send its content type with the boundary. addParts must run before the
 * headers are added, because re is null until then. The static response helper, also used by
 * GzipGet, buffers and unzips bodies marked gzip and passes others through unchanged.
 */
package gov.pelraro.ebxml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

class GzipPost extends NetegrityPost {

  /**
   * Kept for its content type, which carries the boundary the compressed bytes were written with.
   */
  private RequestEntity re;
  private InputStream responseStream;

  public GzipPost(Service route) {
    super(route);
  }

  public GzipPost(String url) {
    super(url);
  }

  @Override
  public void addParts(Part[] parts) throws RuntimeException {
    try {
      MultipartRequestEntity mre = new MultipartRequestEntity(parts, getParams());

      // Add gzipped payload
      re = new MultipartRequestEntity(parts, getParams());
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      re.writeRequest(baos);
      // we already buffered-up, so gzip that stream instead
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      // The uncompressed bytes were already copied into bais, so the buffer is reused for the
      // compressed output.
      baos.reset();
      GZIPOutputStream gos = new GZIPOutputStream(baos);
      int j = 0;
      byte[] b = new byte[8192];
      while ((j = bais.read(b)) > -1) {
        gos.write(b, 0, j);
      }
      // finish writes the gzip trailer before the bytes are taken; without it the stream would be
      // truncated.
      gos.finish();
      gos.close();
      setRequestEntity(mre);
      // The last setRequestEntity call wins, so the compressed bytes are what the post sends.
      setRequestEntity(new ByteArrayRequestEntity(baos.toByteArray()));
    } catch (Exception e) {
      // Any failure, checked or unchecked, surfaces as a RuntimeException with the cause attached.
      throw new RuntimeException("Could not add to post", e);
    }

  }

  /**
   * Adds the multipart content type and the gzip encoding headers.
   */
  @Override
  protected void addRequestHeaders(HttpState state, HttpConnection conn)
      throws IOException, HttpException {

    super.addRequestHeaders(state, conn);

    // Reads re, so addParts must have run first; Content-Encoding tells the server the body is
    // gzip.
    addRequestHeader("Content-Type", re.getContentType());
    addRequestHeader("Content-Encoding", "gzip");
    addRequestHeader("Accept-Encoding", "gzip");
  }

  /**
   * Returns the response body, decompressed if it was gzip-encoded.
   * The resulting stream is cached.
   */
  @Override
  public InputStream getResponseBodyAsStream() throws IOException {
    if (responseStream != null) {
      return responseStream;
    }

    // Not in cache, so ask super class to get it for us.
    InputStream parentStream = super.getResponseBodyAsStream();

    return responseStream = getResponseBodyAsStream(this, parentStream);
  }

  /**
   * Looks for gzip anywhere in the Content-Encoding value, so gzip and x-gzip both count. In that
   * case it reads the whole body into memory, closes the original stream and returns a
   * GZIPInputStream over the copy; otherwise it returns the parent stream untouched.
   * GZIPInputStream reads the header at construction, so a body marked gzip that is not valid gzip
   * throws IOException here.
   */
  static InputStream getResponseBodyAsStream(HttpMethod method,
      InputStream parentStream) throws IOException {

    // Check this header
    Header ceh = method.getResponseHeader("Content-Encoding");
    String ce = null;
    if (ceh != null) {
      ce = ceh.getValue();
    }
    if (ce != null && ce.indexOf("gzip") > -1) {
      // buffer the whole body, then gunzip it
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream is = parentStream;
      int j = 0;
      byte[] b = new byte[8192];
      while ((j = is.read(b)) > -1) {
        baos.write(b, 0, j);
      }
      is.close();
      is = new ByteArrayInputStream(baos.toByteArray());
      return new GZIPInputStream(is);
    } else {
      return parentStream;
    }
  }
}
