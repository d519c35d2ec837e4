/*
 * Holds shared player settings as public static fields that are not final, so any class can change
 * them at runtime. They cover track ids, subtitle font sizes and labels, timing values in ms and
 * the font asset path.
 */
package net.renverex.player;

public final class PlayerConstants {
    public static int TRACK_NONE =-1;
    public static int TRACK_EN =0;
    public static int TRACK_VI =1;
    /**
     * Number of loadSubtitle calls, null or empty urls included, that the player counts before
     * subtitles become ready together with time marks.
     */
    public static int REQUIRED_SUBTITLES =2;
    public static String LOADING_TEXT = "Streamhub.example Player v2";
    public static String FONT_PATH = "fonts/Arial.TTF";
    public static String FONT_SIZE_SMALL_LABEL = "Cỡ chữ nhỏ";
    public static int FONT_SIZE_SMALL=22;
    public static int SUBTITLE_MARGIN = 50;
    public static String FONT_SIZE_MEDIUM_LABEL = "Cỡ chữ vừa";
    public static int FONT_SIZE_MEDIUM=25;
    public static String FONT_SIZE_LARGE_LABEL = "Cỡ chữ to";
    public static int FONT_SIZE_LARGE=28;
    /**
     * Delay after createPlayer before the connection timer checks whether the player is prepared.
     */
    public static int CONNECTION_TIMEOUT_MS = 10000;
    public static String LABEL_SUBTITLE_EN = "Phụ đề Anh";
    public static String LABEL_SUBTITLE_VI = "Phụ đề Việt";
    public static String LABEL_SUBTITLE_ON = "Bật phụ đề";
    public static String LABEL_SUBTITLE_OFF = "Tắt phụ đề";
    public static int SUBTITLE_STEP_MS = 30;
    public static int SUBTITLE_BOTTOM_OFFSET = 80;
    /**
     * Blur radius and offset of the subtitle's shadow, in dp.
     */
    public static float SUBTITLE_SHADOW_RADIUS = 3f;
    public static float SUBTITLE_SHADOW_OFFSET = 1f;
    public static float SEEK_FRACTION = 0.01f;
    public static int FLAG_ENABLED = 1;


}
