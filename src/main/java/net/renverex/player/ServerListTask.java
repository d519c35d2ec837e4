/*
 * Turns the first string passed to execute into a list of SubtitleCue objects on the background
 * thread. Characters below 128 are lowered by one. A character from 192 to 223 starts a pair, and
 * any other from 128 up starts a triple, where only the last character is lowered. CR and LF pass
 * unchanged. The result is decoded from ISO-8859-1 bytes as UTF-8, split at "\r\n\r\n", and only
 * valid cues are kept.
 */
package net.renverex.player;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class ServerListTask extends AsyncTask<String, Void, ArrayList<SubtitleCue>>
{
	@Override
	protected final ArrayList<SubtitleCue> doInBackground(String[] params) {
		return parseSubtitles(params);
	}

	private static ArrayList<SubtitleCue> parseSubtitles(String... encoded) {

		// Reformat
		StringBuilder resultStringBuilder = new StringBuilder();

		for (int i = 0; i < encoded[0].length(); i++) {
			int c = encoded[0].charAt(i);
			int c1;

			if (c != 13 && c != 10) {
				if ( c < 128 ) {
					// A char of value 66 is appended as 65.
					c -= 1;
					resultStringBuilder.append((char) c);
				} else if (c > 191 && c < 224) {
					c1 = encoded[0].charAt(i + 1);
					resultStringBuilder.append((char) c);
					resultStringBuilder.append((char) (c1 - 1));
					i++;
				} else {
					c1 = encoded[0].charAt(i + 1);
					int c2 = encoded[0].charAt(i + 2);
					resultStringBuilder.append((char) c);
					resultStringBuilder.append((char) c1);
					resultStringBuilder.append((char) (c2 - 1));
					i += 2;
				}
			} else
				resultStringBuilder.append((char) c);
		}

		String result1 = "";
		try {
			result1 = new String(resultStringBuilder.toString().getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String[] blocks = result1.split("\r\n\r\n");

		ArrayList<SubtitleCue> cues = new ArrayList<>();

		for (int i = 0; i < blocks.length; i++) {
			SubtitleCue subtitleCue = new SubtitleCue(blocks[i]);

			if (subtitleCue.valid) cues.add(subtitleCue);
		}

		return cues;
	}
}
