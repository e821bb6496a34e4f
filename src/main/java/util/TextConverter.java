package util;

import java.util.Locale;

/**
 * Capitalises text for display in Turkish, so that for example "istanbul" becomes "İstanbul".
 */
public class TextConverter {

    /**
     * Upper-cases the first letter of each space-separated word in the Turkish locale and leaves
     * every other character, including repeated spaces, unchanged.
     */
    public static String convert(String text) {
        Locale turkish = new Locale("tr", "TR");
        String[] words = text.split(" ", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            String word = words[i];
            if (!word.isEmpty()) {
                builder.append(word.substring(0, 1).toUpperCase(turkish)).append(word.substring(1));
            }
        }
        return builder.toString();
    }
}
