/*
 * Binds ChannelTester to a ClientNode's agent, context and both services, which it reads once, at
 * construction.
 */
package gov.pelraro.mustang.platform;

public class ClientChannelTester extends ChannelTester {
	
	public ClientChannelTester(ClientNode c) {
		pcom = c.clientAgent ;
		context = c.clientAgent.context ;
		ebxmlService = c.ebxmlService;
		mustangService = c.mustangService;
	}
}
