package com.td.beans;

/**
 * One comment of a film: primary is the avatar, secondary the content, tertiary the comment id,
 * quaternary the post time, quinary the user id and senary the user name.
 */
public class ItemDetail {
	public String primary;
	public String secondary;
	public String tertiary;
	public String quaternary;
	public String quinary;
	public String senary;
}
