/*
 * Holds one configuration record as a name and value pair with an optional numeric id, which stays
 * null unless set through its setter.
 */
package gov.pelraro.mustang.platform;

/**
 * 
 * Property is a representation of the configure records
 *
 */
public class IProperty {
	
	/**
	 * Neither constructor sets this field.
	 */
	private Long configureUid;
	private String configName;
	private String configValue;
	
	public IProperty(){}
	
	/**
	 * The value may be null; ClientNodeTest stores a record like this through setAllProperties.
	 */
	public IProperty(String _configName, String _configValue){
		configName = _configName;
		configValue = _configValue;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public Long getConfigureUid() {
		return configureUid;
	}

	public void setConfigureUid(Long configureUid) {
		this.configureUid = configureUid;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}
	
	@Override
	public String toString() {
		// Null fields print as "null".
		return configName+" = "+configValue;
	}
	
}
