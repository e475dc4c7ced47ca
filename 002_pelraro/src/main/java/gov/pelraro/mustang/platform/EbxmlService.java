/*
 * Service registered as "ebxml" whose channels are EbxmlChannel instances built per client
 * context; update copies endpoint settings onto it.
 */
package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.Channel;
import gov.pelraro.ebxml.ClientContext;
import gov.pelraro.ebxml.EbxmlChannel;
import gov.pelraro.ebxml.Service;

public class EbxmlService extends Service {

    public EbxmlService() {
        super("ebxml");
    }

    @Override
    protected Channel createChannel(final ClientContext clientContext) {
        return new EbxmlChannel(clientContext);
    }

    public void update(final String service, final String action,
            final String cpaId, final String partyId, final String url,
            final String loginUrl) {
        this.setEbService(service);
        this.setEbAction(action);
        this.setUrl(url);
        this.setCpaId(cpaId);
        this.setPartyId(partyId);
        // Only a non-empty login URL switches the auth type and turns on payload encryption; null
        // or empty leaves those settings as they were.
        if (loginUrl != null && !"".equals(loginUrl)) {
            this.setLoginUrl(loginUrl);
            this.setAuthType("netgegrity");
            this.setEncryptPayload(true);
        }
    }
}
