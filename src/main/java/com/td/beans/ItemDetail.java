/*
 * Plain holder of one comment's fields, all kept as strings.
 */
package com.td.beans;

/** One comment of a film. */
public class ItemDetail {
	public String avatar;
	public String content;
	public String id;
	public String postTime;
	public String userId;
	public String userName;
}
