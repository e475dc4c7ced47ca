package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

/**
 * A coded place that belongs to a state: a state itself, one of its counties, or a reporting
 * facility, which also carries the party id it sends messages under.
 */
public class StateCode extends PhinCode {

	private String stateCode;
	private String partyId;

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
}
