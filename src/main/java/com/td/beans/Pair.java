package com.td.beans;

/** One flip of the flip schedule: code is the start time in seconds, text the flip type. */
public class Pair {
	public String code;
	public String text;
}
