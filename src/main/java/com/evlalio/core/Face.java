/*
 * Lists six directional sides and a center.
 */
package com.evlalio.core;

public enum Face {
	TOP,
	LEFT,
	BOTTOM,
	RIGHT,
	FRONT,
	BACK,
	CENTER;
}
