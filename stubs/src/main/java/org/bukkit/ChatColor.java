// Stand-in for the Bukkit API: the colours that the plug-in writes, as the section sign and a code.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), DARK_GRAY('8'), WHITE('f');

    private static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Turns each altColorChar followed by a colour or format code into the section sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char next = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(next) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = next;
            }
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }
}
