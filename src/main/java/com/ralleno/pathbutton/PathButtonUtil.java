/*
 * Polar helpers for the radial menu. They provide byte codes for nine anchor positions, checked by
 * composerLayout.init, and conversions between angle-and-radius and x/y, with angles in degrees.
 */
package com.ralleno.pathbutton;

public class PathButtonUtil {

	public static byte RIGHTBOTTOM = 1;
	public static byte CENTERBOTTOM = 2;
	public static byte LEFTBOTTOM = 3;
	public static byte LEFTCENTER = 4;
	public static byte LEFTTOP = 5;
	public static byte CENTERTOP = 6;
	public static byte RIGHTTOP = 7;
	public static byte RIGHTCENTER = 8;
	public static byte CENTER = 9;

	/**
	 * Offsets the center by R along angle degrees, using the origin when center is null; e.g.
	 * angle 90 and R 100 from (10,10) give about (10,110).
	 */
	public static PathPoint getPoint(PathPoint center, double angle, double R) {
		PathPoint point = new PathPoint();
		double oriX = 0, oriY = 0;
		double deltaY = Math.sin(Math.PI * angle / 180) * R;
		double deltaX = Math.cos(Math.PI * angle / 180) * R;
		if (center != null) {
			oriX = center.x;
			oriY = center.y;
		}
		point.x = oriX + deltaX;
		point.y = oriY + deltaY;
		return point;
	}

	/**
	 * Folds |atan(y/x)| into 0–360 by quadrant, e.g. (-1,1) gives 45, then 180-45 = 135; points on
	 * an axis skip the folding.
	 */
	public static double getAngle(double x, double y) {
		double angle = (Math.abs(Math.atan(y / x)) / Math.PI) * 180;
		if (x > 0 && y > 0) {
		} else if (x < 0 && y > 0) {
			angle = 180 - angle;
		} else if (x < 0 && y < 0) {
			angle = 180 + angle;
		} else if (x > 0 && y < 0) {
			angle = 360 - angle;
		}
		return angle;
	}
}
