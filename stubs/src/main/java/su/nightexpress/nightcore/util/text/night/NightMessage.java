// Stand-in for ExcellentCrates (see README): turns colour and format tags into legacy § codes.
package su.nightexpress.nightcore.util.text.night;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NightMessage {

    private static final List<String> COLOURS = List.of("black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow",
            "white");
    private static final Map<String, Character> FORMATS = Map.of("bold", 'l', "italic", 'o', "underlined", 'n',
            "strikethrough", 'm', "obfuscated", 'k', "reset", 'r');
    private static final Pattern TAG = Pattern.compile("<(/?)([a-z_]+)>");

    private NightMessage() {
    }

    /** Known opening tags become § codes and known closing tags go; anything else stays as it is. */
    public static String asLegacy(String text) {
        return TAG.matcher(text).replaceAll(match -> {
            String name = match.group(2);
            int colour = COLOURS.indexOf(name);
            Character code = colour >= 0 ? Character.valueOf(Character.forDigit(colour, 16)) : FORMATS.get(name);
            if (code == null) {
                return Matcher.quoteReplacement(match.group());
            }
            return match.group(1).isEmpty() ? "§" + code : "";
        });
    }
}
