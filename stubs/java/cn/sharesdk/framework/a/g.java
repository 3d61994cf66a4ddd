// Stand-in for the Weibo share SDK's event queued when the SDK stops (see c).
package cn.sharesdk.framework.a;

public class g extends c {
}
