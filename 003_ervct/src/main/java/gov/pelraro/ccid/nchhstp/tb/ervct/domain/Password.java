/*
 * Holds one row of a password history as plain bean properties, with no logic of its own: each
 * setter stores what it is given and each getter returns it.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a user's password history: the password as stored (encrypted), when and by whom
 * it was set.
 */
public class Password implements Serializable {

	private Integer sysId;
	private Integer s2UserId;
	/**
	 * Stored as given; nothing in this class hashes or encrypts it.
	 */
	private String password;
	/**
	 * The Date reference is kept as passed, not copied, so later changes to that Date object show
	 * here.
	 */
	private Date createDate;
	private String createUser;

	public Integer getSysId() {
		return sysId;
	}

	public void setSysId(Integer sysId) {
		this.sysId = sysId;
	}

	public Integer getS2UserId() {
		return s2UserId;
	}

	public void setS2UserId(Integer s2UserId) {
		this.s2UserId = s2UserId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
