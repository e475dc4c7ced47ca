package gov.pelraro.ebxml;

import org.apache.commons.httpclient.HttpClient;

/**
 * A connection to one remote Service: the HTTP client it talks through, the context that holds
 * the credentials and proxy, and the SDN activity a sign-in is asked for.
 */
public class Channel {

	protected ClientContext context;

	protected Service service;

	protected HttpClient client = new HttpClient();

	private String sdnActivity;

	private boolean available;

	void setService(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}

	/**
	 * A certificate sign-in is required when the service is behind Netegrity authentication.
	 */
	public boolean isCertAuthRequired() {
		return service != null && service.isAuthTypeNetegrity();
	}

	public String getSdnActivity() {
		return sdnActivity;
	}

	public void setSdnActivity(String sdnActivity) {
		this.sdnActivity = sdnActivity;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
