/*
 * Scheduled Processor job that passes each process call on to the PlatformHeartbeat given through
 * setHeartbeat and does nothing until one is set; its constructor sets a 60-minute sleep.
 */
package gov.pelraro.mustang.platform;

import org.apache.commons.logging.LogFactory;

public class AppUpdate extends Processor {
	private PlatformHeartbeat heartbeat ;
	
	public AppUpdate() {
		log = LogFactory.getLog(AppUpdate.class);
		this.setName("Hearbeat");
		this.setRestartOnStop(true);
		this.setRunFirst(false);
		this.setSleepMinutes(60L);
	}
	
	@Override
	protected void process() {
		if(heartbeat != null) {
			heartbeat.process();
		}
	}

	public PlatformHeartbeat getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(PlatformHeartbeat heartbeat) {
		this.heartbeat = heartbeat;
	}
	
	
}
