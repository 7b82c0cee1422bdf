/*
 * Public mutable holder for one touch sample: position, pressure and tool type.
 */
package com.obrilio.baby.draw;

public class MotionElement {

	public float x;
	public float y;
	public float pressure;
	public int tooltype;

	public MotionElement(float x, float y, float pressure, int tooltype) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.tooltype = tooltype;
	}

}
