/*
 * Parses one SRT-style block made of an index line, a "start --> end" line and then text, all
 * separated by CRLF. A malformed block sets valid to false and leaves the times and text at their
 * defaults.
 */
package net.renverex.player;

// Subtitle cue

public final class SubtitleCue
{

    public boolean valid = true;
    public int startMs;
    public int endMs;
    public String text;

    /**
     * Example: "01:02:03,500" gives 3600000 + 120000 + 3500 = 3723500 ms. Any field count other
     * than three gives 0. A parse failure keeps whatever was summed before it.
     */
    private static int parseTimestamp(String tms) {
        int ms = 0;
        String[] segments = tms.split(":");
        if (segments.length == 3) {
            try {

                ms = Integer.parseInt(segments[0])*60*60*1000;
                ms += Integer.parseInt(segments[1])*60*1000;
                ms += (int)(Float.parseFloat(segments[2].replace(",", "."))*1000);

            } catch (Exception e) {
            }

        }

        return ms;
    }
    public  SubtitleCue(String cnt)
    {
        // The limit of 3 keeps any further CRLFs inside the text part.
        String[] lst = cnt.split("\r\n", 3);
        if (lst.length < 3) {
            this.valid = false;
            return;
        }
        if (lst[1].indexOf("-->") < 0) {
            this.valid = false;
            return;
        } else {
            // The separator must be " --> " with spaces. A line that has "-->" without them fails
            // the length check and is marked invalid.
            String[] tstSplt = lst[1].split(" --> ");
            if (tstSplt.length == 2) {
                this.startMs = parseTimestamp(tstSplt[0]);
                this.endMs = parseTimestamp(tstSplt[1]);
                this.text = lst[2];
            } else

                this.valid = false;
        }

    }

}
