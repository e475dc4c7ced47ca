package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.io.Serializable;

/**
 * One coded entry of a PHIN value set: its code, name, display name and the OID of the code
 * system it comes from. A new PhinCode stands for "no code": its strings are empty, not null.
 */
public class PhinCode implements Serializable {

	private String code = "";
	private String name = "";
	private String displayName = "";
	private String codeSystemOid = "";
	private Integer sortId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCodeSystemOid() {
		return codeSystemOid;
	}

	public void setCodeSystemOid(String codeSystemOid) {
		this.codeSystemOid = codeSystemOid;
	}

	public Integer getSortId() {
		return sortId;
	}

	public void setSortId(Integer sortId) {
		this.sortId = sortId;
	}
}
