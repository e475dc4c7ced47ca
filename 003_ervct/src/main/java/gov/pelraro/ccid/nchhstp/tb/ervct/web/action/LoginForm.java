package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

/**
 * The user id and password typed on the login page.
 */
public class LoginForm {

	private String userId;
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
