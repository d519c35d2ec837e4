/*
 * Holds two strings, start and type, with no parsing or behaviour.
 */
package com.td.beans;

/** One flip of the flip schedule: its start time in seconds and its flip type. */
public class Pair {
	public String start;
	public String type;
}
