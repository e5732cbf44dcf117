/*
 * Maps bracketed text keys to pairs of drawable resources and places the small drawable over a
 * typed key inside an EditText. The nested enum is the single source of data. A static initializer
 * copies every constant into a key lookup table, then compiles one regular expression that matches
 * any key. Lookups and span insertion only read that table, which is filled once at class load and
 * not changed afterwards. The enum separately keeps its own array of the constants shown in the
 * panel, sorted by their order value.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.obravex.uikit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

public class EmotionParser {
    /**
     * Key-to-constant table, sized up front to the number of constants and only read after the
     * static initializer. If two constants ever shared a key, the later one in declaration order
     * would replace the earlier.
     */
    private static final HashMap<String, EmotionIdentifier> emotionsByKey;
    /**
     * One alternation over every key, built after the table so both reflect the same set of
     * constants.
     */
    private static final Pattern emotionPattern;

    static {
        // The map must exist before populateEmotionMap runs, since that method writes into this
        // static field.
        emotionsByKey = new HashMap<String, EmotionIdentifier>(EmotionIdentifier.values().length);
        populateEmotionMap();

        emotionPattern = buildEmotionPattern();
    }

    private static void populateEmotionMap() {
        for (EmotionIdentifier emotion : EmotionIdentifier.values()) {
            emotionsByKey.put(emotion.key(), emotion);
        }
    }

    /**
     * Joins each key, quoted so its brackets are taken literally rather than as a character class,
     * into one group of alternatives. Every key starts with '[' and ends with its only ']', so no
     * key is a prefix of another, and the order of the alternatives does not change which key a
     * match returns. Each call compiles a new Pattern.
     */
    public static Pattern buildEmotionPattern() {
        StringBuilder patternBuilder = new StringBuilder();
        patternBuilder.append('(');
        for (EmotionIdentifier emotion : EmotionIdentifier.values()) {
            // Pattern.quote wraps the key in \Q...\E, so '[' and ']' match themselves. Each key is
            // followed by '|', which leaves one extra separator after the last key.
            patternBuilder.append(Pattern.quote(emotion.key())).append('|');
        }

        // replace the "|" with ")" to terminate the pattern
        patternBuilder.replace(patternBuilder.length() - 1, patternBuilder.length(), ")");
        // For two keys [A] and [B] the compiled text is (\Q[A]\E|\Q[B]\E).
        return Pattern.compile(patternBuilder.toString());
    }

    /**
     * Exact, case-sensitive match on the whole bracketed key; returns null for anything else, such
     * as a key given without its brackets.
     */
    public static EmotionIdentifier findEmotion(String key) {
        return emotionsByKey.get(key);
    }

    /**
     * Same lookup as findEmotion, reduced to a yes or no.
     */
    public static boolean containsEmotion(String key) {
        return (emotionsByKey.get(key) != null);
    }

    /**
     * Covers characters start (inclusive) to endLen (exclusive) of the field's text with the small
     * drawable of the key; endLen is an end index, not a length. Returns silently when the range
     * is empty or reversed, the key is unknown, or endLen runs past the current text. Example: for
     * text ab[OK] (length 6), key [OK] with start 2 and endLen 6 draws the image over those four
     * characters, which stay in the text.
     */
    public static void insertEmotionSpan(Context context, EditText editText, String key, int start, int endLen) {
        // The span is attached to the same Editable the field displays, not to a copy of its text.
        Editable edited = editText.getEditableText();
        if (start >= endLen) {
            return;
        }

        EmotionIdentifier emotion = findEmotion(key);
        if (emotion == null) {
            return;
        }

        // A range ending beyond the text would make setSpan throw, so it is skipped instead.
        if (endLen > edited.length()) {
            return;
        }

        // Exclusive at both ends, so text typed right at either boundary is not pulled into the
        // image span.
        edited.setSpan(new ImageSpan(context, emotion.smallresid()), start, endLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each constant pairs a key with a large and a small drawable id plus a panel position. The
     * constant names follow the drawable names, not the order value: emotion_058 has order 11,
     * between emotion_011 (10) and emotion_057 (12).
     */
    public static enum EmotionIdentifier {
        emotion_001("[哈哈]", R.drawable.emotion_001, R.drawable.emotion_small_001, 0),
        emotion_002("[苦笑]", R.drawable.emotion_002, R.drawable.emotion_small_002, 1),
        emotion_003("[晕]", R.drawable.emotion_003, R.drawable.emotion_small_003, 2),
        emotion_004("[亲亲]", R.drawable.emotion_004, R.drawable.emotion_small_004, 3),
        emotion_005("[色眯眯]", R.drawable.emotion_005, R.drawable.emotion_small_005, 4),
        emotion_006("[害羞]", R.drawable.emotion_006, R.drawable.emotion_small_006, 5),
        emotion_007("[调皮]", R.drawable.emotion_007, R.drawable.emotion_small_007, 6),
        emotion_008("[微笑]", R.drawable.emotion_008, R.drawable.emotion_small_008, 7),
        emotion_009("[可爱]", R.drawable.emotion_009, R.drawable.emotion_small_009, 8),
        emotion_010("[疑惑]", R.drawable.emotion_010, R.drawable.emotion_small_010, 9),
        emotion_011("[暴汗]", R.drawable.emotion_011, R.drawable.emotion_small_011, 10),
        emotion_058("[闭嘴]", R.drawable.emotion_058, R.drawable.emotion_small_058, 11),
        emotion_057("[欠揍]", R.drawable.emotion_057, R.drawable.emotion_small_057, 12),
        emotion_012("[抠鼻屎]", R.drawable.emotion_012, R.drawable.emotion_small_012, 13),
        emotion_013("[伤心]", R.drawable.emotion_013, R.drawable.emotion_small_013, 14),
        emotion_014("[傻笑]", R.drawable.emotion_014, R.drawable.emotion_small_014, 15),
        emotion_046("[咸蛋超人]", R.drawable.emotion_046, R.drawable.emotion_small_046, 16),
        emotion_047("[浮云]", R.drawable.emotion_047, R.drawable.emotion_small_047, 17),
        emotion_0141("[囧]", R.drawable.emotion_0141, R.drawable.emotion_small_0141, 18),
        emotion_041("[乌鸦]", R.drawable.emotion_041, R.drawable.emotion_small_041, 19),
        emotion_059("[便便]", R.drawable.emotion_059, R.drawable.emotion_small_059, 20),
        emotion_015("[怒]", R.drawable.emotion_015, R.drawable.emotion_small_015, 21),
        emotion_016("[暴怒]", R.drawable.emotion_016, R.drawable.emotion_small_016, 22),
        emotion_017("[惊恐]", R.drawable.emotion_017, R.drawable.emotion_small_017, 23),
        emotion_018("[衰]", R.drawable.emotion_018, R.drawable.emotion_small_018, 24),
        emotion_0181("[呕吐]", R.drawable.emotion_0181, R.drawable.emotion_small_0181, 25),
        emotion_019("[大哭]", R.drawable.emotion_019, R.drawable.emotion_small_019, 26),
        emotion_020("[困]", R.drawable.emotion_020, R.drawable.emotion_small_020, 27),
        emotion_021("[得意]", R.drawable.emotion_021, R.drawable.emotion_small_021, 28),
        emotion_022("[鼓掌]", R.drawable.emotion_022, R.drawable.emotion_small_022, 29),
        emotion_023("[财迷]", R.drawable.emotion_023, R.drawable.emotion_small_023, 30),
        emotion_0231("[酷]", R.drawable.emotion_0231, R.drawable.emotion_small_0231, 31),
        emotion_024("[赞]", R.drawable.emotion_024, R.drawable.emotion_small_024, 32),
        emotion_025("[鄙视]", R.drawable.emotion_025, R.drawable.emotion_small_025, 33),
        emotion_026("[胜利]", R.drawable.emotion_026, R.drawable.emotion_small_026, 34),
        emotion_027("[LOVE]", R.drawable.emotion_027, R.drawable.emotion_small_027, 35),
        emotion_028("[OK]", R.drawable.emotion_028, R.drawable.emotion_small_028, 36),
        emotion_0281("[握手]", R.drawable.emotion_0281, R.drawable.emotion_small_0281, 37),
        emotion_060("[示爱]", R.drawable.emotion_060, R.drawable.emotion_small_060, 38),
        emotion_029("[心动]", R.drawable.emotion_029, R.drawable.emotion_small_029, 39),
        emotion_030("[心碎]", R.drawable.emotion_030, R.drawable.emotion_small_030, 40),
        emotion_031("[猪头]", R.drawable.emotion_031, R.drawable.emotion_small_031, 41),
        emotion_032("[火星人]", R.drawable.emotion_032, R.drawable.emotion_small_032, 42),
        emotion_056("[骷髅头]", R.drawable.emotion_056, R.drawable.emotion_small_056, 43),
        emotion_042("[菜刀]", R.drawable.emotion_042, R.drawable.emotion_small_042, 44),
        emotion_043("[钞票]", R.drawable.emotion_043, R.drawable.emotion_small_043, 45),
        emotion_045("[红包]", R.drawable.emotion_045, R.drawable.emotion_small_045, 46),
        emotion_044("[购物]", R.drawable.emotion_044, R.drawable.emotion_small_044, 47),
        emotion_048("[礼物]", R.drawable.emotion_048, R.drawable.emotion_small_048, 48),
        emotion_050("[太阳]", R.drawable.emotion_050, R.drawable.emotion_small_050, 49),
        emotion_049("[月亮]", R.drawable.emotion_049, R.drawable.emotion_small_049, 50),
        emotion_052("[下雨]", R.drawable.emotion_052, R.drawable.emotion_small_052, 51),
        emotion_051("[闪电]", R.drawable.emotion_051, R.drawable.emotion_small_051, 52),
        emotion_053("[雪花]", R.drawable.emotion_053, R.drawable.emotion_small_053, 53),
        emotion_054("[雨伞]", R.drawable.emotion_054, R.drawable.emotion_small_054, 54),
        emotion_055("[灯泡]", R.drawable.emotion_055, R.drawable.emotion_small_055, 55),
        emotion_033("[苹果]", R.drawable.emotion_033, R.drawable.emotion_small_033, 56),
        emotion_034("[米饭]", R.drawable.emotion_034, R.drawable.emotion_small_034, 57),
        emotion_035("[咖啡]", R.drawable.emotion_035, R.drawable.emotion_small_035, 58),
        emotion_036("[蛋糕]", R.drawable.emotion_036, R.drawable.emotion_small_036, 59);

        /**
         * Built once in the static block below. Every constant here uses the four-argument
         * constructor, so all of them are visible and the array holds every constant.
         */
        private static final EmotionIdentifier[] visibleEmotions;

        static {
            // collect the emotions shown in the panel into an array sorted by display order
            ArrayList<EmotionIdentifier> visibleEmotionsList = new ArrayList<EmotionIdentifier>();
            // values() is usable here because enum constants are created before the enum's other
            // static initializers run.
            for (EmotionIdentifier emotion : EmotionIdentifier.values()) {
                if (emotion.isVisibleInEmotionPanel) {
                    visibleEmotionsList.add(emotion);
                }
            }

            // The order values run 0 to 59 in declaration order, so the sort yields the same
            // sequence as values(). It changes the result only when a constant's order value
            // differs from its position.
            Collections.sort(visibleEmotionsList, new Comparator<EmotionIdentifier>() {
                @Override
                public int compare(EmotionIdentifier r1, EmotionIdentifier r2) {
                    return compareOrders(r1, r2);
                }

                public int compareOrders(EmotionIdentifier r1, EmotionIdentifier r2) {
                    // Ascending by order value; for example, order 11 sorts before order 12.
                    return r1.order <= r2.order ? -1 : 1;
                }
            });

            // Copied into a plain array so visibleValues can hand it out without building a list
            // per call.
            visibleEmotions = new EmotionIdentifier[visibleEmotionsList.size()];
            for (int i = 0; i < visibleEmotionsList.size(); i++) {
                visibleEmotions[i] = visibleEmotionsList.get(i);
            }
        }

        private String key;
        private int resid;
        private int smallresid;
        private int order;
        /**
         * Set only through the five-argument constructor; the four-argument form passes true.
         */
        private boolean isVisibleInEmotionPanel;

        EmotionIdentifier(String key, int resid, int smallresid, int order) {
            this(key, resid, smallresid, order, true);
        }

        EmotionIdentifier(String key, int resid, int smallresid, int order, boolean isVisibleInEmotionPanel) {
            this.key = key;
            this.resid = resid;
            this.smallresid = smallresid;
            this.order = order;
            this.isVisibleInEmotionPanel = isVisibleInEmotionPanel;
        }

        public String key() {
            return key;
        }

        public int resid() {
            return resid;
        }

        public int smallresid() {
            return smallresid;
        }

        /**
         * Returns the shared array itself, so a caller writing into it changes what later callers
         * see.
         */
        public static EmotionIdentifier[] visibleValues() {
            return visibleEmotions;
        }
    }

}
