package net.melsafen.text;

/**
 * Writes the digits of a text as Persian digits, leaving other characters as they are.
 */
public class TextFormatter {

    public static String format(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + chars[i] - '0');
        }
        return new String(chars);
    }
}
