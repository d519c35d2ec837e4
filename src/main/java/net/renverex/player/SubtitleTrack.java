/*
 * Pairs a track id with its list of parsed cues, stored as given.
 */
package net.renverex.player;

import java.util.ArrayList;

// Subtitle track category

public final class SubtitleTrack {

    public int index;
    public ArrayList<SubtitleCue> cues;
    public SubtitleTrack(int index, ArrayList<SubtitleCue> cues) {
        this.index = index;
        this.cues =cues;
    }
}
