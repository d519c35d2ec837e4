/*
 * Two layout directions: horizontal and vertical.
 */
package com.evlalio.core;

public enum Orientation {
	HORIZONTAL,
	VERTICAL
}
