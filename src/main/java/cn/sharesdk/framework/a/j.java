package cn.sharesdk.framework.a;

import android.content.Context;

import java.util.ArrayList;

public class j extends Thread {
	private volatile boolean f_2;
	private f c_2;
	private String e;
	private Context b;
	private ArrayList d;
	
	private static j a;
	
	private j(Context context) {
		this.b = context;
		this.d = new ArrayList();
		this.c_2 = f.a(context);
	}
	
	/**
	 * Returns the one shared instance, built from the application context. Returns null only when
	 * no instance exists yet and context is null.
	 */
	public static synchronized j a(Context context) {
		if(a == null) {
			if(context != null) {
				a = new j(context.getApplicationContext());
				return a;
			} else {
				return null;
			}
		} else {
			return a;
		}
	}
	
	private void b(c event) {
		event.e = c_2.h();
		event.f = this.e;
		event.g = c_2.i();
		event.h = c_2.j();
		// Network field mapping: "wifi" stays "wifi", any other non-empty value becomes "cell",
		// and null or empty becomes "none".
		event.i_2 = "10";
		event.j = c_2.g();
		String temp = c_2.f();
		if (temp != null && temp.length() > 0) {
			if ("wifi".equals(temp)) {
				event.k = "wifi";
			} else {
				event.k = "cell";
			}
		} else {
			event.k = "none";
		}
	}
	
	private void c(c event) {
		cn.sharesdk.framework.a.a.c.a(this.b).a(event);
	}
	
	public String a(String str, boolean flag) {
		if(this.f_2)
			return cn.sharesdk.framework.a.a.c.a(this.b).a(str, this.e, flag);
		else
			return str;
	}
	
	/**
	 * The final event is queued before the flag is cleared, because a(c) drops events once the
	 * flag is false. Clearing the static lets the next a(Context) build a new instance.
	 */
	public synchronized void a() {
		if(this.f_2) {
			a(new g());
			this.f_2 = false;
			a = null;
		}
	}
	
	/**
	 * Events arriving while the flag is false are dropped, not queued.
	 */
	public void a(c event) {
		synchronized(this.d) {
			if(this.f_2) {
				b(event);
				this.d.add(event);
			}
		}
	}
	
	public void a(String str) {
		this.e = str;
	}
	
	@Override
	public void run() {
		// The loop keeps draining the queue after the flag drops, so events queued before a() are
		// still passed to c().
		while(this.f_2 || this.d.size() > 0) {
			try {
				c event = null;
				synchronized(this.d) {
					if(this.d.size() > 0) {
						event = (c) this.d.remove(0);
					}
				}
				if(event != null) {
					c(event);
				}
			} catch (Throwable t) {
				cn.sharesdk.framework.i.a(t);
			}
			
			try {
				sleep(100);
			} catch (Throwable t) {
				cn.sharesdk.framework.i.a(t);
			}
		}
	}
	
	@Override
	public synchronized void start() {
		// A Thread may only be started once, so the flag guards super.start(). The i event is
		// queued on every call.
		if(!this.f_2) {
			this.f_2 = true;
			super.start();
		}
		
		a(new i());
	}
}
