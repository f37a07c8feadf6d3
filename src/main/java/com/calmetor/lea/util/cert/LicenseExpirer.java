/*
 * TimerTask that prints a notice and ends the JVM with status -1 at a given epoch-millisecond
 * time.
 */
package com.calmetor.lea.util.cert;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class LicenseExpirer extends TimerTask {
	private long expireTime = 0;
	private Timer timer;
	
	public LicenseExpirer(long _expireTime) {
		this.expireTime = _expireTime;
	}
	
	public void close( )
	{
		if( timer != null ){ 
			timer.cancel();
			this.cancel();
		}
	}

	public void registerSchedule() {
		long currentTime = System.currentTimeMillis();
		// A time already past exits at once on the calling thread instead of being scheduled.
		if(expireTime < currentTime) {
			run();
		} else {
			timer = new Timer();			
			timer.schedule(this, new Date(expireTime));
		}
	}

	public void run() {
		System.out.println("This program was created with a Trial version of Examplesoft Until " + new Date(expireTime));
		System.exit(-1);
	}
}
