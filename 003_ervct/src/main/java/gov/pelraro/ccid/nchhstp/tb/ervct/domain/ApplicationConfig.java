/*
 * Holds one application's configuration as a mutable, serializable bean. It carries identity and
 * version strings, a certificate with its password and challenge phrase, audit stamps, and two
 * sets of receiver endpoint values alongside a mode string. Every field has a getter and setter
 * that store and return the value unchanged, with no validation, defaults or derived values.
 * Callers may therefore set fields in any order and read back exactly what they stored.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

import java.io.Serializable;
import java.util.Date;

public class ApplicationConfig implements Serializable {
    
    /**
     * Primitive int, so an instance whose id was never set reports 0 rather than null, unlike the
     * boxed numeric settings below.
     */
    private int appId;
    private String applicationName;
    private StateCode facility;
    /**
     * Boxed Integer, like pageSize: either may be null when never set, and unboxing it into an int
     * without a null check throws NullPointerException.
     */
    private Integer notificationInterval;
    private Integer pageSize;
    private String majorVersion;
    private String minorVersion;
    private String buildNo;
    /**
     * Held by reference: setCertificate keeps the caller's array and getCertificate returns that
     * same array, so changes made to it by either side show up here.
     */
    private byte[] certificate;

    private String sdnChallengePhrase;
    private String certificatePwd;
    private String applicationOid;

    private Date createdDate;
    private String createdUserId;
    private Date modifiedDate;
    private String modifiedUserId;
    
    private String receiverService;
    private String receiverAction;
   	private String receiverPartyId;
   	private String receiverUrl;
    /**
     * Parallel to receiverPartyId and receiverUrl. Nothing in this class chooses between the two
     * sets, and mode is stored as an uninterpreted string, so callers decide which set applies.
     */
    private String receiverPartyIdStg;
    private String receiverUrlStg;
    private String mode;
    /**
     * A String rather than a boolean, and the class puts no limit on which values it may hold.
     */
    private String debugMode;
        
    public int getAppId() {
        return this.appId;
    }
    public void setAppId(int appId) {
        this.appId = appId;
    }
    
	public StateCode getFacility() {
		return facility;
	}
	public void setFacility(StateCode facility) {
		this.facility = facility;
	}
	
    public Integer getNotificationInterval() {
        return this.notificationInterval;
    }
    public void setNotificationInterval(Integer notificationInterval) {
        this.notificationInterval = notificationInterval;
    }
    
    public Integer getPageSize() {
        return this.pageSize;
    }
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
    
    public String getMajorVersion() {
        return this.majorVersion;
    }
    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }
    
    public String getMinorVersion() {
        return this.minorVersion;
    }
    
    public void setMinorVersion(String minorVersion) {
        this.minorVersion = minorVersion;
    }
    
    public String getBuildNo() {
        return this.buildNo;
    }
    
    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }
    
    public String getSdnChallengePhrase() {
        return this.sdnChallengePhrase;
    }
    public void setSdnChallengePhrase(String sdnChallengePhrase) {
        this.sdnChallengePhrase = sdnChallengePhrase;
    }
    
    public String getCertificatePwd() {
        return this.certificatePwd;
    }
    public void setCertificatePwd(String certificatePwd) {
        this.certificatePwd = certificatePwd;    
    }
    
    public String getApplicationOid() {
        return this.applicationOid;
    }
    
    public void setApplicationOid(String applicationOid) {
        this.applicationOid = applicationOid;
    }
    
    public Date getCreatedDate() {
        return createdDate;
    }
    
    /**
     * Stores the caller's Date object itself, so changing that object afterwards also changes this
     * configuration's created date; the same holds for modifiedDate.
     */
    public void setCreatedDate(Date createDate) {
        this.createdDate = createDate;
    }
    
    public String getCreatedUserId() {
        return this.createdUserId;
    }
    
    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }
    
    public Date getModifiedDate() {
        return this.modifiedDate;
    }
    
    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
    
    public String getModifiedUserId() {
        return this.modifiedUserId;
    }
    
    public void setModifiedUserId(String modifiedUserId) {
        this.modifiedUserId = modifiedUserId;
    }
    
    public byte[] getCertificate() {
        return certificate;
    }
    
    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

	public String getApplicationName() {
		return applicationName;
	}
	
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getReceiverAction() {
		return receiverAction;
	}

	public void setReceiverAction(String receiverAction) {
		this.receiverAction = receiverAction;
	}

	public String getReceiverPartyId() {
		return receiverPartyId;
	}

	public void setReceiverPartyId(String receiverPartyId) {
		this.receiverPartyId = receiverPartyId;
	}

	public String getReceiverService() {
		return receiverService;
	}

	public void setReceiverService(String receiverService) {
		this.receiverService = receiverService;
	}

	public String getReceiverUrl() {
		return receiverUrl;
	}

	public void setReceiverUrl(String receiverUrl) {
		this.receiverUrl = receiverUrl;
	}

	public String getReceiverPartyIdStg() {
		return receiverPartyIdStg;
	}

	public void setReceiverPartyIdStg(String receiverPartyIdStg) {
		this.receiverPartyIdStg = receiverPartyIdStg;
	}

	public String getReceiverUrlStg() {
		return receiverUrlStg;
	}

	public void setReceiverUrlStg(String receiverUrlStg) {
		this.receiverUrlStg = receiverUrlStg;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}
	
	
}
