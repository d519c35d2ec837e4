/*
 * Right-angle rotations that store degrees and precomputed radians; for example, _90 holds 90 and
 * about 1.5708.
 */
package com.evlalio.core;

public enum Rotation {
	_0(0),
	_90(90),
	_180(180),
	_270(270);

	public final int  degrees;
	public final double radians;
	
	private Rotation(int degrees) {
		this.degrees = degrees;
		this.radians = Math.toRadians(degrees);
	}

}
