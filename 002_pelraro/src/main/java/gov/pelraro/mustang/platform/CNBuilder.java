/*
 * Builds a ClientNode from configuration keys that loadProperties or the setters collect into an
 * in-memory Properties object before build is called. build merges these with persisted
 * properties, which are file-backed when a data directory is configured and in-memory otherwise.
 * Persisted values win for every key except the two version keys. It then creates the services,
 * initialises the client agent and transport, runs a connection check and wires the heartbeat.
 * Last, it writes the merged set back to the persisted properties.
 */
package gov.pelraro.mustang.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * ClientNode builder used by Bean-style and DynaBean style loaders
 * This class can read properties from filesystem or classpath resource
 * It cannot set parameters directly, just through properties
 *
 */
public class CNBuilder {
	/**
	 * loadProperties(Properties) copies only the keys below that it lists; any other key in a
	 * loaded resource is ignored.
	 */
	private static final String NODE_DIR_ROOT = "clientnode.dir.root";
	static final String NODE_OID = "clientnode.id";
	static final String NODE_ACTIVATION = "clientnode.activationKey";
	private static final String NODE_VERSION = "clientnode.version";
	/**
	 * build reads this fallback key only when clientnode.version is absent; neither version key is
	 * ever read from or written to persisted properties.
	 */
	private static final String LEGACY_VERSION = "version";
	
	private static final String VIEWER_URL = "viewer.url";
	private static final String VIEWER_LOGIN_URL = "viewer.sdn.url";
	private static final String EBXML_ID = "ebxml.receiver.partyid";
	private static final String EBXML_SERVICE = "ebxml.receiver.service";
	private static final String EBXML_ACTION = "ebxml.receiver.action";
	private static final String EBXML_URL = "ebxml.receiver.url";
	private static final String EBXML_LOGIN_URL = "ebxml.receiver.sdn.url";
	private static final String EBXML_CPAID = "ebxml.cpa.id";
	private static final String PROPERTIES_FILE = "clientnode.properties";
	
	/**
	 * Properties to be overwritten
	 */
	private Properties properties = new Properties();

	/**
	 * Loads properties from fresource on classpath or filesystem
	 * 
	 * @param resource
	 */
	public CNBuilder loadProperties(String resource) {
		// The classpath is tried first, and the filesystem only if the resource was missing there
		// or failed to load, so a classpath resource shadows a file with the same path.
		Properties resourceProperties = new Properties();
		boolean loaded = false;
		
		//First try to load from classpath
		ClassLoader cl = ClientNode.class.getClassLoader() ;
		InputStream is = cl.getResourceAsStream(resource) ;
		if(is != null) {
			try {
				resourceProperties.load(is);
				loaded = true;
			} catch (Exception e) {
				ClientNode.log.info("Could not load properties from classpath resource named '" + resource + "'", e);
			}
		}
		
		//Then try filesystem
		if(!loaded) {
			File f = new File(resource);
			if(!f.exists()) {
				ClientNode.log.info("Could not load properties from filesystem '" + resource + "'");
			}
			else {
				try {
					resourceProperties.load(new FileInputStream(f));
					loaded = true;
				}
				catch(Exception e) {
					ClientNode.log.error("Error loading properties from filesystem '" + resource + "'", e);
				}
			}
		}
		
		// Reached when neither source loaded, including a file that exists but fails to parse;
		// nothing is merged in that case.
		if(!loaded) {
			ClientNode.log.error("Could not find properties to set");
			throw new RuntimeException("Could not find specified resource in classpath or filesystem");
		}
		
		loadProperties(resourceProperties);
		return this;
	}
	
	/**
	 * Loads and overwrites properties from to existinng properties
	 * 
	 * @param resourceProperties
	 */
	public CNBuilder loadProperties(Properties resourceProperties) {
		// Each key present in the source overwrites the builder's current value, and absent keys
		// leave earlier values alone, so repeated calls layer sources with the last one winning:
		// loading A with viewer.url=x and then B without it keeps x.
		copyProperty(resourceProperties, NODE_DIR_ROOT);
		copyProperty(resourceProperties, VIEWER_URL);
		copyProperty(resourceProperties, VIEWER_LOGIN_URL);
		copyProperty(resourceProperties, NODE_OID);
		copyProperty(resourceProperties, NODE_ACTIVATION);
		copyProperty(resourceProperties, NODE_VERSION);		
		copyProperty(resourceProperties, LEGACY_VERSION);		
		copyProperty(resourceProperties, EBXML_ID);
		copyProperty(resourceProperties, EBXML_SERVICE);
		copyProperty(resourceProperties, EBXML_ACTION);
		copyProperty(resourceProperties, EBXML_URL);
		copyProperty(resourceProperties, EBXML_LOGIN_URL);
		copyProperty(resourceProperties, EBXML_CPAID);
		return this;
	}
	
	private void copyProperty(Properties from, String name) {
		String value = from.getProperty(name);
		// Missing keys are skipped rather than cleared, and values are trimmed, so "  abc " is
		// stored as "abc".
		if(value != null) {
			properties.setProperty(name, value.trim());
		}
	}
	
	private static IProperties getPropertiesObject(FileAdapter fa) {
		File f = fa.getDataDirFile(PROPERTIES_FILE);
		if (f == null) {
			throw new RuntimeException("Could not open file '" + PROPERTIES_FILE
							+ "'");
		}
	
		try {
			// createNewFile returns false without error when the file already exists, so stored
			// settings are kept; it only creates an empty file on first use.
			f.createNewFile();
		}
		catch(IOException ioe) {
			throw new RuntimeException("Could create new file '" + PROPERTIES_FILE
							+ "'");
		}
		
		IProperties properties = new PlatformProperties(f);
		return properties;
	}
	
	/**
	 * Adds persisted properties to the touched list
	 * @param persisted
	 */
	private void updateInMemoryProperties(IProperties persisted) {
		// A stored value replaces the builder's value for the same key, so persisted settings
		// override resources and setters; version keys are skipped so that the version always
		// comes from the builder.
		for(IProperty persistedProp : persisted.getAllProperties()) {
			String name = persistedProp.getConfigName();
			if(!NODE_VERSION.equals(name) && !LEGACY_VERSION.equals(name)) {
				properties.setProperty(name, persistedProp.getConfigValue());
			}
		}
	}
	
	/**
	 * Updates persisted properties from compbined
	 * @param persisted
	 */
	private void updatePersistedProperties(IProperties persisted) {
		// By now the builder holds the persisted values plus any builder-only keys, and all of
		// them except the version keys are passed to setAllProperties.
		ArrayList<IProperty> list = new ArrayList<IProperty>();
		for(Map.Entry<Object, Object> entry : properties.entrySet())	{
			String name = (String) entry.getKey();
			if(!NODE_VERSION.equals(name) && !LEGACY_VERSION.equals(name)) {
				list.add(new IProperty(name, (String) entry.getValue()));
			}
		}
		
		persisted.setAllProperties(list);
	}
	
	/**
	 * Builds the ClientNode through properties merged from classpath, filesystem, and programatic overrides
	 * 		 
	 * @return
	 */
	public ClientNode build() {
		ClientNode c = new ClientNode();
		
		// Without clientnode.dir.root nothing goes to disk, and fa stays null and is later handed
		// to the heartbeat as it is.
		String dir = properties.getProperty(NODE_DIR_ROOT);
		IProperties persisted = null;
		FileAdapter fa = null;
		
		// Use file-backed properties if a data directory is set, otherwise in-memory ones
		if(dir == null) {
			persisted = new MemoryProperties();
		}
		else {
			fa = new FileAdapter(dir);
			persisted = getPropertiesObject(fa);
		}
		
		//This updates all properties but node version from filesystem or PersistedProperties
		updateInMemoryProperties(persisted);
		
		// If neither version key is set, version stays null and is passed to Version as null.
		String version = properties.getProperty(NODE_VERSION);
		if(version == null) {
			version = properties.getProperty(LEGACY_VERSION);
		}
		
		Version ver = new Version(version);
		c.properties = persisted;

		// Init services
		// Use whatever services were found
		String url = properties.getProperty(VIEWER_URL) ;
		// The viewer service and allServices are enabled only when viewer.url is set; otherwise
		// mustangService stays null but is still passed to addService below.
		if (url != null) {
			c.mustangService = new MustangService() ;
			c.mustangService.setUrl(url);
			c.mustangService.setLoginUrl(properties.getProperty(VIEWER_LOGIN_URL));
			c.allServices = true;
		}

		// Initialize the client: get the activation info or the organization id
		String clientVersion = "ResultMessenger/" + ver ;
		// init loads the proxy and certificate from persisted, and the activation key and
		// organization id from the merged builder properties; a null identity aborts the build.
		Identity identity = c.clientAgent.init(properties, persisted, clientVersion, c.allServices);
		if(identity == null) {
			throw new RuntimeException("Cannot build ClientNode: neither activation-key nor organization-id was specified");
		}

		// The ebXML service is always created, and any of its six keys that is unset is passed as
		// null.
		c.ebxmlService = new EbxmlService();
		c.ebxmlService.update(properties.getProperty(EBXML_SERVICE),
				properties.getProperty(EBXML_ACTION), 
				properties.getProperty(EBXML_CPAID),
				properties.getProperty(EBXML_ID),
				properties.getProperty(EBXML_URL),
				properties.getProperty(EBXML_LOGIN_URL));

		// The services must be registered and stored on c before the tester is constructed,
		// because ClientChannelTester copies them from c once, in its constructor.
		c.clientAgent.addService(c.mustangService) ;
		c.clientAgent.addService(c.ebxmlService) ;
		// Initialize the client agent and services
		c.clientAgent.initTransport();

		// test3 runs only when the agent reports a viewer network id and only logs failures, so a
		// failed check never stops the build.
		new ClientChannelTester(c).test3();
		
		// The heartbeat receives the agent, the organization id, the file adapter (null without a
		// data directory) and the persisted properties, and appUpdate is given the same heartbeat
		// instance.
		c.heartbeat.setClientAgent(c.clientAgent);
		c.heartbeat.setOid(identity.getOrganizationId());
		c.appUpdate.setHeartbeat(c.heartbeat);
		c.heartbeat.setFileAdapter(fa);
		c.heartbeat.setProperties(persisted);
		
		//Push CNBuilder properties into persisted
		updatePersistedProperties(persisted);
		
		// The merge is written back only after every step above succeeds, so a build that throws
		// earlier never pushes the builder's values into persisted properties.
		return c;
	}
	
	/**
	 * Always throws; a data directory can only be supplied through the clientnode.dir.root
	 * property.
	 */
	public CNBuilder setDataDirectory(String dir) {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	/**
	 * Stored under clientnode.id, though a persisted value for that key still overrides it at
	 * build; a null id makes Properties throw NullPointerException.
	 */
	public CNBuilder setOrganizationId(String id) {
		properties.setProperty(NODE_OID, id);
		return this;
	}
	
	public CNBuilder setActivationKey(String key) {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	public CNBuilder setVersion(String version) {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	public CNBuilder setAutoupdateURL(String autoupdateURL) {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	public CNBuilder setAutoupdateAuthenticationURL(String url) {
		throw new UnsupportedOperationException("This method is not supported in release 0.8.0");
	}
	
	/**
	 * A null argument leaves that key's existing value unchanged, so callers can override only
	 * some fields; persisted values still take precedence at build.
	 */
	public CNBuilder setEbxmlService(String serviceName, String action, String cpaId,String partyId, String url, String loginUrl) {
		if(partyId != null) {
			properties.setProperty(EBXML_ID, partyId);
		}
		if(serviceName != null) {
			properties.setProperty(EBXML_SERVICE, serviceName);
		}
		if(action != null) {
			properties.setProperty(EBXML_ACTION, action);
		}
		if(url != null) {
			properties.setProperty(EBXML_URL, url);
		}
		if(loginUrl != null) {
			properties.setProperty(EBXML_LOGIN_URL, loginUrl);
		}
		if(cpaId != null) {
			properties.setProperty(EBXML_CPAID, cpaId);
		}
		return this;
	}
}
