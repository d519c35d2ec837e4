/*
 * Immutable cue: start, end and text are fixed in the constructor and only read afterwards, so a
 * cue can be shared without being changed.
 */
package com.td.beans;

/** One subtitle cue: shown from start to end (milliseconds). */
public class RecordKey {
	private final int start;
	private final int end;
	private final String text;

	public RecordKey(int start, int end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}
}
