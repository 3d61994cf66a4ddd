// Stand-in for the Weibo share SDK's event queued when the SDK starts (see c).
package cn.sharesdk.framework.a;

public class i extends c {
}
