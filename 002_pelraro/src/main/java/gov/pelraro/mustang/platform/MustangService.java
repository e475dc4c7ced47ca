/*
 * Service named "mustang" whose URL is the given prefix with the AutoUpdate client path appended,
 * and whose channels are MustangChannel instances built from the client context.
 */
package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.Channel;
import gov.pelraro.ebxml.ClientContext;
import gov.pelraro.ebxml.MustangChannel;
import gov.pelraro.ebxml.Service;

public class MustangService extends Service {
    private static final String AUTOUPDATE_URL = "AutoUpdate/client/";
    
    public MustangService() {
        super("mustang");
    }
    
    @Override
    public void setUrl(String prefix)
    {
	    // Plain concatenation, so the prefix must end with a separator: "/app/" gives
	    // "/app/AutoUpdate/client/".
	    String url = prefix + AUTOUPDATE_URL;
	    super.setUrl(url);
    }
    
    @Override
    protected Channel createChannel(ClientContext context) {
        return new MustangChannel(context);
    }
}
