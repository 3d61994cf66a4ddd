// Stand-in for the Weibo share SDK's statistics event, filled by j with device facts.
package cn.sharesdk.framework.a;

public class c {
	/** device id, app key, model, OS version, platform code, package, network */
	public String e, f, g, h, i, j, k;
}
