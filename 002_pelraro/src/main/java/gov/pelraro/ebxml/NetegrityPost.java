package gov.pelraro.ebxml;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * A class used by the non-SOAP, non PHINms protocol to support multipart file
 * posts.
 *
 */
class NetegrityPost extends PostMethod
{
    /**
     * Creates an instance of NetegrityPost. If the route is null, no url is
     * set.
     * @param route
     */
    public NetegrityPost(Service route)
    {
        // A null route passes a null url to PostMethod.
        super(route==null?null:route.getUrl());
    }
    
    /**
     * Creates an instance of NetegrityPost for the given url.
     * @param url the url to use
     */
    public NetegrityPost(String url)
    {
    	super(url);
    }

    /**
     * Add parts to the post request.
     * @param parts the parts (can be files or byte arrays)
     */
    public void addParts(Part[] parts)
    {
        // Each call replaces any entity set before. The parts are sent as multipart/form-data with
        // a generated boundary.
        MultipartRequestEntity mre = new MultipartRequestEntity(parts, getParams());
        setRequestEntity(mre);
    }
}
