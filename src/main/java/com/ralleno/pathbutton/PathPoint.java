/*
 * Mutable point with an angle slot; getPoint fills only x and y.
 */
package com.ralleno.pathbutton;

public class PathPoint {
	public double x;
	public double y;
	public double angle;

}
