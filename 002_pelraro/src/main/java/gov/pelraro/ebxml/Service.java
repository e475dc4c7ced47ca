package gov.pelraro.ebxml;

/**
 * Represents a service and its associated properties.
 */
public abstract class Service implements Cloneable
{
    public static final String AUTH_NETEGRITY = "netgegrity";
    public static final String AUTH_NETEGRITY_SINGLEFACTOR = "netgegrity-single";
    public static final String AUTH_NONE = "none";

    private String name;
    private ClientContext context;

    private String authType = AUTH_NONE;
    private String ebService;
    private String ebAction;
    private String cpaId;
    private String url;
    private String partyId;
    private boolean encryptPayload;
    private String loginUrl;

    protected Channel channel;

    /**
     * Creates a service.
     * @param name the logical name of the service
     */
    public Service(String name)
    {
        this.name = name;
    }

    /**
     * Creates the channel that will be used to transmit messages to the underlying service.
     * @param context the context of the wrapping client 
     * @return the new channel
     */
    protected abstract Channel createChannel(ClientContext context);

    /**
     * Gets the channel that will be used to transmit messages to the underlying service.
     * @return the channel
     */
    Channel getChannel()
    {
        if ((channel == null) && (context != null))
        {
            channel = createChannel(context);
            channel.setService(this);
        }
        return channel;
    }

    /**
     * Copies the service, losing channel information
     * @return the copy
     */
    protected Service clone()
    {
        try
        {
            Service s = (Service)super.clone();
            s.channel = null;
            return s;
        }
        catch(CloneNotSupportedException cnse)
        {
            throw new TransportException("Could not create copy of Host instance", cnse);
        }
    }

    /**
     * Gets the EbXml action that is sent when invoking this service.
     * @return the action
     */
    public String getEbAction()
    {
        return ebAction;
    }

    /**
     * Sets the EbXml action that is sent when invoking this service.
     * @param action the action
     */
    public void setEbAction(String action)
    {
        this.ebAction = action;
    }

    /**
     * Gets the EbXml service that is sent when invoking this service.
     * @return the service
     */
    public String getEbService()
    {
        return ebService;
    }

    /**
     * Sets the EbXml service that is sent when invoking this service.
     * @param ebService the service
     */
    public void setEbService(String ebService)
    {
        this.ebService = ebService;
    }

    /**
     * Gets the CPA id of the service.
     * @return the CPA id
     */
    public String getCpaId()
    {
        return cpaId;
    }

    /**
     * Sets the CPA id of the service.
     * @param cpaId the CPA id
     */
    public void setCpaId(String cpaId)
    {
        this.cpaId = cpaId;
    }

    /**
     * Gets the URL where the service is located.
     * @return the service URL
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Sets the URL where the service is located.
     * @param url the service URL
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Gets the party id of the service.
     * @return the party id
     */
    public String getPartyId()
    {
        return partyId;
    }

    /**
     * Sets the party id of the service.
     * @param partyId the party id
     */
    public void setPartyId(String partyId)
    {
        this.partyId = partyId;
    }

    /**
     * Gets the authorization type.
     * @return the authorization type, e.g. AUTH_NONE
     */
    public String getAuthType()
    {
        return authType;
    }

    /**
     * Sets the authorization type.
     * @param authType the authorization type, e.g. AUTH_NONE
     */
    public void setAuthType(String authType)
    {
        if (AUTH_NETEGRITY.equals(authType))
        {
            this.authType = AUTH_NETEGRITY;
        }
        else if (AUTH_NETEGRITY_SINGLEFACTOR.equals(authType))
        {
            this.authType = AUTH_NETEGRITY_SINGLEFACTOR;
        }
        else
        {
            this.authType = AUTH_NONE;
        }
    }

    /**
     * Indicates if the authorization type is for netegrity.
     * @return true if the authorization type is for netegrity
     */
    public boolean isAuthTypeNetegrity()
    {
        return (AUTH_NETEGRITY == authType) || (AUTH_NETEGRITY_SINGLEFACTOR  == authType);
    }

    /**
     * Indicates if the authorization type is for netegrity single factor.
     * @return true if the authorization type is for netegrity single factor
     */
    public boolean isAuthTypeNetegritySingleFactor()
    {
        return (AUTH_NETEGRITY_SINGLEFACTOR  == authType);
    }

    /**
     * Indicates if the payload should be encrypted prior to transmission.
     * @return true if the payload should be encrypted
     */
    public boolean isEncryptPayload()
    {
        return encryptPayload;
    }

    /**
     * Indicates if the payload should be encrypted prior to transmission.
     * @param encryptPayload true if the payload should be encrypted
     */
    public void setEncryptPayload(boolean encryptPayload)
    {
        this.encryptPayload = encryptPayload;
    }

    /**
     * Gets the Url of the host that can be used for SSO login.
     * @return the login Url
     */
    public String getLoginUrl()
    {
        return loginUrl;
    }

    /**
     * Sets the Url of the host that can be used for SSO login.
     * @param loginHost the login Url
     */
    public void setLoginUrl(String loginHost)
    {
        this.loginUrl = loginHost;
    }

    /**
     * Gets the client context.
     * @return the client context
     */
    public ClientContext getContext()
    {
        return context;
    }

    /**
     * Gets the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the context.
     * @param context the new context
     */
    void setContext(ClientContext context)
    {
        this.context = context;
    }

    /**
     * Sets the name.
     * @param name the new name
     */
    void setName(String name)
    {
        this.name = name;
    }
}
