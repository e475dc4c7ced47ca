package gov.pelraro.mustang.platform;

/**
 * An environment is a complete set of back-end systems for MUSTANG. This concept determines
 * which MUSTANG system a viewer workspace or agent will be working with. Note that it is the
 * MUSTANG-system that determines which customer-systems are approrpiate for the user.
 */
public enum Environment{
	/*             MUSTANG-environment         Mailbox sleep */
	Production               (1800L)       ,                        // Operational
	Staging                  (  60L)	 ,                        // JASIL aggregation tests
	SDNDev                   (  60L)       ,                        // Env. for SDN development
	SDNDev_stage             (  60L)       ,                        // Env. for SDN staging and test
	Training                 (   1L)	 ,                        // Test-class
	Test                     (   6L)	 ,                        // Test-class
	Development              (   1L)	 ,                        // For devl
	Demo                     (   2L)	 ,
	VA                       (  20L)	 ,
	Isolated                 (  -1L)	 ;                        // Fallback for unknown viewer environments
	
	private final Long mailboxSleep;
	Environment(Long sleep) {
		this.mailboxSleep = sleep;
	}
	public Long getMailboxSleep() {
		return mailboxSleep;
	}
	
	public static Environment getViewerEnvironment(String env){
		if("Prod".equals(env)){
			return Production;
		}
		if("Stage".equals(env)){
			return Staging;
		}
		if("SDNDev".equals(env)){
			return SDNDev;
		}
		if("SDNDev_stage".equals(env)){
			return SDNDev_stage;
		}
		if("Training".equals(env)){
			return Training;
		}
		if("Test".equals(env)){
			return Test;
		}
		if("Dev".equals(env)){
			return Development;
		}
		if("Demo".equals(env)){
			return Demo;
		}
		if("VA".equals(env)){
			return VA;
		}
		return Isolated;
	}
}
