/*
 * Holds a start time converted from seconds to milliseconds when built, for example 1.5 s to
 * 1500.0, together with an index.
 */
package net.renverex.player;

// Time category
public final class TimeMark {

    public double startMillis;
    public int index;
    public TimeMark(double startSeconds, int index) {
        this.startMillis = startSeconds * 1000.0;
        this.index = index;
    }
}
