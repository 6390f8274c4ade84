/*
 * Text helpers: a check for any empty string among several, a parser for hex colour strings, and a
 * re-breaker for a TextView's text. The re-breaker inserts line breaks by measuring each character
 * with the view's own Paint. It needs the view laid out, since it reads the width minus the
 * padding.
 */
package com.landaRen.support.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

public class StringUtils {

    private StringUtils() {
    }

    /** True when any of the values is null or empty. */
    public static boolean isEmpty(String... values) {
        // A null array counts as empty. A call with no values has nothing to test and gives false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a hex colour such as "0xAARRGGBB" or "#AARRGGBB" (the prefix is optional). The
     * result is meant to be cast to an int colour. Null or malformed text gives 0.
     */
    public static long str2Hex(String hex) {
        if (hex == null) {
            return 0;
        }
        String digits = hex.trim();
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
        } else if (digits.startsWith("#")) {
            digits = digits.substring(1);
        }
        try {
            // The text is parsed as a long so that eight digits with the top bit set do not
            // overflow; casting to int keeps the low 32 bits. "#80FF0000" gives 0x80FF0000L, which
            // is cast to the int 0x80FF0000. More than 16 digits overflow the long and give 0
            // through the catch.
            return Long.parseLong(digits, 16);
        } catch (NumberFormatException e) {
            LogUtils.w("not a hex colour: " + hex);
            return 0;
        }
    }

    /**
     * Re-breaks the text of a laid-out TextView so each line fits its width, breaking between any
     * two characters (TextView itself only breaks at word boundaries). Existing line breaks are
     * kept. Before the view has a width the text is returned unchanged.
     */
    public static String autoSplitText(TextView textView) {
        if (textView == null) {
            return "";
        }
        String rawText = textView.getText().toString();
        Paint paint = textView.getPaint();
        float width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            return rawText;
        }
        // CR characters are dropped, so a CR LF pair counts as one break. The -1 limit keeps
        // trailing empty lines, so the output has as many original breaks as the input.
        String[] rawLines = rawText.replaceAll("\r", "").split("\n", -1);
        StringBuilder result = new StringBuilder();
        for (int l = 0; l < rawLines.length; l++) {
            String line = rawLines[l];
            // A line that fits is copied whole; only a line that is too long is measured character
            // by character.
            if (paint.measureText(line) <= width) {
                result.append(line);
            } else {
                float lineWidth = 0;
                // This marks where the current output line starts, so a break is inserted only
                // after at least one character is on that line.
                int lineStart = result.length();
                for (int i = 0; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    // With a width of 100 and characters 30 wide, a fourth character would reach
                    // 120. A break goes before it, so each line holds three characters.
                    float chWidth = paint.measureText(String.valueOf(ch));
                    // A character wider than the view still goes on a line of its own.
                    if (lineWidth + chWidth > width && result.length() > lineStart) {
                        result.append('\n');
                        lineStart = result.length();
                        lineWidth = 0;
                    }
                    result.append(ch);
                    lineWidth += chWidth;
                }
            }
            // A break goes between original lines but not after the last one, matching the split.
            if (l < rawLines.length - 1) {
                result.append('\n');
            }
        }
        return result.toString();
    }
}
