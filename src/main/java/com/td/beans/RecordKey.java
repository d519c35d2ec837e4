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

	public int getId() {
		return start;
	}

	public int getPosition() {
		return end;
	}

	public String getLabel() {
		return text;
	}
}
