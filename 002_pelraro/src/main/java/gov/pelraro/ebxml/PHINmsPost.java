package gov.pelraro.ebxml;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * A client Post for PHINms.
 *
 */
class PHINmsPost extends NetegrityPost
{
    /**
     * Constructs the post manager
     * @param route the routing service to get the correct viewer that manages the instance
     */
    public PHINmsPost(Service route)
    {
        super(route);
    }

    
    /**
     * Replaces the Content-Type header with a multipart/related one and adds
     * the SOAPAction header.
     */
    @Override
	protected void addRequestHeaders(HttpState state, HttpConnection conn) throws HttpException, IOException
    {
        // The parent adds the Content-Type from the multipart entity, so addParts must be called
        // first. Without an entity there is no header to index below.
        super.addRequestHeaders(state, conn);
        HeaderGroup hg = getRequestHeaderGroup();
       // keep the boundary of the original content-type header
      
       Header h = hg.getHeaders("Content-Type")[0];
       // The body is written with this boundary, so the new header must carry the same one.
       HeaderElement e = h.getElements()[0];
       NameValuePair boundary = e.getParameterByName("boundary");
       // Example: "multipart/form-data; boundary=XYZ" becomes "multipart/related; boundary=XYZ"
       // followed by the type and start parameters.
       Header h2 = new Header(h.getName(), "multipart/related; " + boundary.getName() + "=" + boundary.getValue() + "; type=\"text/xml\"; start=\"ebxml-envelope@pelraro.gov\"");
       hg.removeHeader(h);
       hg.addHeader(h2);
       // The SOAPAction value includes the double quotes.
       hg.addHeader(new Header("SOAPAction", "\"ebXML\""));
    }
    
    /**
     * Add parts to the post request.
     * @param parts the parts (can be files or byte arrays)
     */
    @Override
    public void addParts(Part[] parts)
    {
        MultipartRequestEntity mre = new MultipartRequestEntity(parts, getParams());
        setRequestEntity(mre);
    }
}
