/*
 * Runs a single background thread that queues events of type c, stamps each with values from f and
 * the app key, and passes them one at a time to the store returned by
 * cn.sharesdk.framework.a.a.c.a(context). start() sets the running flag, launches the thread once
 * and then queues an i event. a() queues a g event, clears the flag and drops the singleton, and
 * run() keeps draining whatever is left. Events offered while the flag is clear are discarded.
 */
package cn.sharesdk.framework.a;

import android.content.Context;

import java.util.ArrayList;

public class j extends Thread {
	private volatile boolean running;
	private f deviceFacts;
	private String appKey;
	private Context context;
	private ArrayList events;
	
	private static j instance;
	
	private j(Context context) {
		this.context = context;
		this.events = new ArrayList();
		this.deviceFacts = f.a(context);
	}
	
	/**
	 * Returns null when no instance exists yet and context is null; keeps the application context
	 * rather than the one passed in.
	 */
	public static synchronized j a(Context context) {
		if(instance == null) {
			if(context != null) {
				instance = new j(context.getApplicationContext());
				return instance;
			} else {
				return null;
			}
		} else {
			return instance;
		}
	}
	
	private void addDeviceFacts(c event) {
		event.e = deviceFacts.h();
		event.f = this.appKey;
		event.g = deviceFacts.i();
		event.h = deviceFacts.j();
		event.i = "10";
		event.j = deviceFacts.g();
		String networkType = deviceFacts.f();
		// Label rule: "wifi" stays "wifi", any other non-empty value becomes "cell", and null or
		// empty becomes "none".
		if (networkType != null && networkType.length() > 0) {
			if ("wifi".equals(networkType)) {
				event.k = "wifi";
			} else {
				event.k = "cell";
			}
		} else {
			event.k = "none";
		}
	}
	
	private void store(c event) {
		cn.sharesdk.framework.a.a.c.a(this.context).a(event);
	}
	
	/**
	 * While running, str is passed through the store together with appKey and flag; otherwise it
	 * comes back unchanged.
	 */
	public String a(String str, boolean flag) {
		if(this.running)
			return cn.sharesdk.framework.a.a.c.a(this.context).a(str, this.appKey, flag);
		else
			return str;
	}
	
	public synchronized void a() {
		if(this.running) {
			a(new g());
			this.running = false;
			// A Thread can be started only once, so clearing the singleton lets a later a(Context)
			// build a fresh thread.
			instance = null;
		}
	}
	
	public void a(c event) {
		synchronized(this.events) {
			if(this.running) {
				addDeviceFacts(event);
				this.events.add(event);
			}
		}
	}
	
	public void a(String str) {
		this.appKey = str;
	}
	
	@Override
	public void run() {
		// The loop keeps draining the queue after the flag drops, so events queued before a() are
		// still passed to store().
		while(this.running || this.events.size() > 0) {
			try {
				c event = null;
				synchronized(this.events) {
					if(this.events.size() > 0) {
						event = (c) this.events.remove(0);
					}
				}
				if(event != null) {
					// store() runs outside the lock, so callers of a(c) are not blocked while an
					// event is stored.
					store(event);
				}
			} catch (Throwable t) {
				cn.sharesdk.framework.i.a(t);
			}
			
			try {
				// Each pass removes at most one event and then sleeps 100 ms, so the queue drains
				// at about ten events per second at most.
				sleep(100);
			} catch (Throwable t) {
				cn.sharesdk.framework.i.a(t);
			}
		}
	}
	
	@Override
	public synchronized void start() {
		// The flag keeps super.start() from running twice, which would throw
		// IllegalThreadStateException; the i event is still queued on every call.
		if(!this.running) {
			this.running = true;
			super.start();
		}
		
		a(new i());
	}
}
