/*
 * Works out which organization this client installation stands for and records the result in an
 * IProperties store. load tries several sources in a fixed order, and each source is turned into
 * an Identity by one of three loaders. The loaders read the organizations.properties classpath
 * resource through getProperties and lookupProperties to fill in the alias, viewer network id and
 * name, then call save. save reads and writes the install.* keys of the same store, so the next
 * load finds those persisted values first. The private constructor means every Identity is built
 * inside this class.
 */
package gov.pelraro.mustang.platform;

import gov.pelraro.ebxml.configuration.Activation;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An identity within the messenger network. Identity object contains
 * a number of attributes including the activation key (if the client is activated).
 * The organization information is retrieved from 'organizations.properties'
 * on the class-path.
 */
public class Identity {

    protected static Log log = LogFactory.getLog(Identity.class);

    /**
     * Classpath resource that maps each organization id to an alias, and each alias to the
     * alias.viewerNetworkId, alias.name and alias.oid entries.
     */
    private static final String ORGANIZATION_INFO_RESOURCE = "organizations.properties";

    /**
     * Organization id (oid); it is the key used to look up the alias in the organizations
     * resource.
     */
    private String organizationId;

    /**
     * Alias found under organizationId in the organizations resource; it prefixes the other keys
     * read for this organization.
     */
    private String idAlias;

    private String viewerNetworkId;

    private String organizationName;

    /**
     * Taken from the stored install.id when one exists, otherwise a random UUID made in save.
     */
    private String instanceId;

    /**
     * Either the parsed key passed to loadFromActivationKey or one that save builds from
     * viewerNetworkId and the environment.
     */
    private Activation activation;

    private Identity(String orgId) {
        organizationId = orgId;
    }

    /**
     * Returns null when no source gives an identity or a step throws. A RuntimeException from any
     * loader ends the whole chain rather than moving on to the next source. For example, a stored
     * key whose network id is missing from the organizations resource yields null even if a valid
     * organizationId was passed in.
     */
    static Identity load(IProperties properties, String activationKey,
                         String organizationId, String networkId, boolean allServices) throws RuntimeException {

        String actKey = properties.getProperty("install.activation.key");
        String orgOid = properties.getProperty("install.facility.id");
        String netId =  properties.getProperty("install.facility.recipientUid");

        Identity i = null;
        // When allServices is false, the stored keys, the resource lookup and save are all
        // skipped, and the Identity carries only the given organizationId.
        if (!allServices) {
            return (organizationId == null) ? null : new Identity(organizationId);
        }

        // Values already persisted in the store win over the arguments, and within each group the
        // order is activation key, organization id, then network id.
        try {
            i = loadFromActivationKey(properties, actKey);
            if (i != null) {
                log.debug("Loaded Identity from persisted activation-key: " + actKey);
                return i;
            }

            i = loadFromOrganizationId(properties, orgOid);
            if (i != null) {
                log.debug("Loaded Identity from persisted organization-id(oid): " + orgOid);
                return i;
            }

            i = loadFromNetworkId(properties, netId);
            if (i != null) {
                log.debug("Loaded Identity from persisted network-id: " + netId);
                return i;
            }

            i = loadFromActivationKey(properties, activationKey);
            if (i != null) {
                log.debug("Loaded Identity from specified activation-key: " + activationKey);
                return i;
            }

            i = loadFromOrganizationId(properties, organizationId);
            if (i != null) {
                log.debug("Loaded Identity from specified organization-id(oid): " + organizationId);
                return i;
            }

            i = loadFromNetworkId(properties, networkId);
            if (i != null) {
                log.debug("Loaded Identity from specified network-id: " + networkId);
            }
            return i;
        }
        catch (RuntimeException re) {
            log.debug("Could not load Identity", re);
            return null;
        }
    }

    private static Identity loadFromActivationKey(IProperties properties, String actKey) {
        if (actKey == null) {
            return null;
        }
        // An unparsable key returns null so that load goes on to the next source, unlike an
        // unknown network id, which throws.
        Activation activation = Activation.validateKey(actKey);
        if (activation == null) {
            log.error("The activation-key '" +  actKey + " ' could not be parsed");
            return null;
        }

        // loadFromNetworkId has already called save with no activation, so save built and stored a
        // default key. Setting the parsed activation and saving again overwrites
        // install.activation.key with the given key.
        Identity i = loadFromNetworkId(properties, activation.getId());
        i.activation = activation;
        i.save(properties);
        return i;
    }

    private static Identity loadFromOrganizationId(IProperties properties, String orgId) {
        if (orgId == null) {
            return null;
        }
        Identity i = new Identity(orgId);
        i.lookupProperties();

        i.save(properties);
        return i;
    }

    private static Identity loadFromNetworkId(IProperties properties, String networkId) {
        if (networkId == null) {
            return null;
        }

        Properties props = getProperties();
        Identity i = null;
        // Looks for a key ending in viewerNetworkId whose value equals networkId. The alias is the
        // text before the first dot, so alias.viewerNetworkId gives the alias "alias", and the oid
        // is then read from alias.oid. Properties does not define an iteration order, so when
        // several aliases share a network id the one found first is unspecified.
        for (Object keyOb : props.keySet()) {
            if (keyOb == null) continue;
            String key = keyOb.toString();
            String value = props.getProperty(key);
            if (networkId.equals(value) && key.endsWith("viewerNetworkId")) {
                String oidAlias = key.substring(0, key.indexOf("."));
                String orgId = props.getProperty(oidAlias + ".oid");
                i = new Identity(orgId);
                break;
            }
        }
        if (i == null) {
            throw new RuntimeException("Was not able to find network-id '" +
                                       networkId + "' in list of organizations");
        }

        i.lookupProperties();
        i.save(properties);
        return i;

    }

    private Identity save(IProperties properties) {
        String orgOid = properties.getProperty("install.facility.id");
        String netId =  properties.getProperty("install.facility.recipientUid");
        String instId = properties.getProperty("install.id");

        // A stored install.id is kept, so instanceId stays the same across loads once it has been
        // persisted.
        instanceId = ((instId != null) ? instId :UUID.randomUUID().toString());

        Environment env = null;
        // Without an activation, a default one is built from viewerNetworkId and the environment
        // that comm.default.recipient names. The key is then always written, even when a key is
        // already stored.
        if (activation == null) {
            String envRte = properties.getProperty("comm.default.recipient");
            env = getMessengerEnvironment(envRte);
            if (env == null) env = Environment.Isolated;
            activation = new Activation(viewerNetworkId, env.toString());
        }

        if (activation != null) {
            properties.setProperty("install.activation.key", activation.getKey());
        }
        // The facility id, recipient uid and install id are written only when the store has none
        // yet, so an existing stored value is never replaced here.
        if ((orgOid == null) && (organizationId != null)) {
            properties.setProperty("install.facility.id", organizationId);
        }
        if ((netId == null) && (viewerNetworkId != null)) {
            properties.setProperty("install.facility.recipientUid", viewerNetworkId);
        }
        if ((instId == null) && (instanceId != null)) {
            properties.setProperty("install.id", instanceId);
        }
        return this;
    }

    /**
     * The match is exact and case-sensitive, for example "stage" gives Staging but "Stage" gives
     * Isolated, as do null and any unknown name.
     */
    private static Environment getMessengerEnvironment(String env) {
        if ("cdc".equals(env)) return Environment.Production;
        if ("stage".equals(env)) return Environment.Staging;
        if ("SDNDev".equals(env)) return Environment.SDNDev;
        if ("SDNDev_stage".equals(env)) return Environment.SDNDev_stage;
        if ("train".equals(env)) return Environment.Training;
        if ("test".equals(env)) return Environment.Test;
        if ("local".equals(env)) return Environment.Development;
        if ("Demo".equals(env)) return Environment.Demo;
        if ("VA".equals(env)) return Environment.VA;
        return Environment.Isolated;
    }

    private void lookupProperties() throws RuntimeException {
        Properties orgs = getProperties();
        // Throws when the oid has no alias, and load catches that as a RuntimeException.
        idAlias = getProperty(orgs, organizationId);
        if (idAlias == null) {
            throw new IllegalArgumentException("No information found in '" +
                                               ORGANIZATION_INFO_RESOURCE + "' for organization-id (oid) '" + organizationId + "'");
        }

        viewerNetworkId = getProperty(orgs, idAlias + ".viewerNetworkId");
        organizationName = getProperty(orgs, idAlias + ".name");
    }

    /**
     * The resource is read again on every call, since nothing is cached. If the resource is
     * missing, the stream is null, Properties.load fails, and the error is rethrown wrapped in a
     * RuntimeException.
     */
    private static Properties getProperties() throws RuntimeException {
        Properties orgs = new Properties();
        try {
            ClassLoader cl = ClientNode.class.getClassLoader();
            InputStream is = cl.getResourceAsStream(ORGANIZATION_INFO_RESOURCE);
            try {
                orgs.load(is);
            } finally {
                if (is != null) is.close();
            }
            return orgs;
        }
        catch (Exception e) {
            throw new RuntimeException("Could not load properties from classpath " +
                                       "resource named '" + ORGANIZATION_INFO_RESOURCE + "'", e);
        }
    }

    /**
     * Values are trimmed, so trailing spaces in the resource file do not break comparisons or keys
     * built from them.
     */
    private String getProperty(Properties props, String name) {
        String value = props.getProperty(name);
        return (value == null) ? null : value.trim();
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Identity{")
            .append("organization-id=").append(organizationId).append(", ")
            .append("alias=").append(idAlias).append(", ")
            .append("viewer-network-id=").append(viewerNetworkId).append(", ")
            .append("name=").append(organizationName).append(", ")
            .append("instance-id=").append(instanceId).append(", ")
            .append("activation-key=").append((activation == null) ? null : activation.toString())
            .append("}").toString();
    }

    public String getClientId() {
        return null;
    }

    public String[] getPrograms() {
        return null;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getViewerNetworkId() {
        return viewerNetworkId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getInstanceId()
    {
        return instanceId;
    }

    public Activation getActivation()
    {
        return activation;
    }

    public String getIdAlias()
    {
        return idAlias;
    }

}
