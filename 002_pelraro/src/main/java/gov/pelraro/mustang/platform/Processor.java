/*
 * Runs process() repeatedly on its own named thread, sleeping between calls, with a volatile
 * three-value state. init() calls process once on the caller's thread and then start() spawns the
 * thread. run() calls onStart, loops until stop() sets STOPPING, and always ends in STOPPED,
 * restarting if restartOnStop is set. runFirst decides whether each cycle processes before or
 * after its sleep. A throwable from the loop ends it, is kept as reason, is passed to onException
 * and is handed to ExceptionUtil.rethrowUnchecked.
 */
package gov.pelraro.mustang.platform;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides basic periodic processing on its own thread.
 */
public abstract class Processor implements Runnable {
	
	protected Log log = LogFactory.getLog(Processor.class);
	
    private static final int STARTED = 0;
    private static final int STOPPING = 1;
    private static final int STOPPED = 2;
	
    private long sleepSeconds = 60;
    /**
     * Volatile so that the loop thread sees a state set by stop() from another thread.
     */
    private volatile int state = STOPPED;    
    private Exception reason;
    /**
     * Only stored through its setters; the loop does not use it.
     */
    private Date nextScheduled;
    private String name;
    private boolean runFirst = true;
    private boolean restartOnStop = false;
    
    /**
     * Exceptions and errors from this first call are logged and swallowed, so start() still runs.
     */
    public void init() {
    	log.debug("Initializing " + getThreadName() + " instance");
    	try {
    		process();
    	} catch(Exception e) {
    		log.error("Exception in executing process in init()",e);
    	} catch(Error e) {
    		log.error("Error in executing process in init()",e);
    	}
		start();
    }
    
    /**
     * Returns without effect unless the processor is STOPPED, so a second start while running does
     * not spawn a second thread.
     */
    public void start(){
        if (state != STOPPED){
        	log.debug(Thread.currentThread()+" must be in a stopped state.  State is currently: "+getState() );
        	return;
        }
        state = STARTED;
        reason = null;
        Thread thread = new Thread(this, getThreadName());
        log.debug(thread + " Set to start");
        thread.start();
    }

    /**
     * This only flags a running loop and does not interrupt it. The thread ends after its current
     * sleep and process call. A processor that is not running stays as it is.
     */
    public synchronized void stop(){
    	if (state == STARTED) {
    		state=STOPPING;
    	}
    	reason = new Exception("User initiated");
    	log.info(getThreadName()+" is stopping");
    }
	
	public void run() {
        try {
            log.debug(Thread.currentThread() + " Started");
            try {
                onStart();
            }
            catch(Exception e) {
                log.error("Error processing onStart event");
            }
            // State is checked once per cycle, so a stop is noticed only at the next check. With
            // runFirst false, a stop during the sleep is still followed by one more process call.
            while (state != STOPPING && state != STOPPED) {
            	if(runFirst) {
                	process();
            	}
                try {
                    Thread.sleep(getSleepMillis());
                } catch (InterruptedException e) {
                }
                if(!runFirst) {
                	process();
            	}
            }
        }catch (Throwable e) {
            reason = new Exception(e);
            try {
                onException(e);
            }
            catch(Throwable t) {
                log.error("Error processing onException event");
            }
            ExceptionUtil.rethrowUnchecked(e);
        }
        finally {
            // STOPPED is set under the same monitor that stop() uses. With restartOnStop set,
            // start() then sees STOPPED and spawns a fresh thread, even after a user stop() or an
            // exception.
            synchronized (this) {
                state = STOPPED;
            }
            log.info(Thread.currentThread() + " Stopped");
            if(restartOnStop)
				start();
        }
   }

	protected abstract void process();

    protected void onStart() {
    	
    }

    protected void onException(Throwable e) {
    	
    }

    public boolean isStarted() {
        return state == STARTED;
    }

    public boolean isStopping() {
        return state == STOPPING;
    }

    public boolean isStopped() {
        return state == STOPPED;
    }
    
    public String getState() {
        switch(state) {
            case STARTED:
                return "Started";
            case STOPPING:
                return "Stopping";
            case STOPPED:
                return "Stopped";
            default:
                return "Unknown";
        }
    }
    
	private String getThreadName(){
		// Gives "PProcessor" with no name set, or "PProcessor:heartbeat" when the name is
		// heartbeat.
		return "PProcessor"+(name==null?"":":"+name);
	}

	public Exception getReason() {
		return reason;
	}

	public Date getNextScheduled() {
		return nextScheduled;
	}

	public void setNextScheduled( Date next ) {
		this.nextScheduled = next;
	}
	
	public void setNextScheduled(long next) {
		this.nextScheduled = new Date(next);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isRunFirst() {
		return runFirst;
	}

	public void setRunFirst(boolean runFirst) {
		this.runFirst = runFirst;
	}	


	public long getSleepSeconds() {
		return sleepSeconds;
	}
	
	protected long getSleepMillis() {
		// With setSleepMinutes(5) this is 300 seconds, which gives 300000 ms.
		return sleepSeconds*1000;
	} 

	public void setSleepSeconds(long sleep) {
		this.sleepSeconds = sleep;
	}

	public long getSleepMinutes() {
		// Integer division: 90 seconds reads back as 1 minute.
		return sleepSeconds/60;
	}
	
	public void setSleepMinutes(long sleepMinutes) {
		this.sleepSeconds = sleepMinutes * 60;
	}

	/**
	 * @return the restartOnStop
	 */
	public boolean isRestartOnStop() {
		return restartOnStop;
	}

	/**
	 * @param restartOnStop the restartOnStop to set
	 */
	public void setRestartOnStop(boolean restartOnStop) {
		this.restartOnStop = restartOnStop;
	}
}
