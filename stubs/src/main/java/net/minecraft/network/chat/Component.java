// Stand-in for the game's text Component: literal or translated through the loaded mods' en_us.json.
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Component {
    /** Translation key to English text, filled by the loader from each mod's lang file. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() {
        if (args == null) return text;
        Matcher m = ARGUMENT.matcher(LANGUAGE.getOrDefault(text, text));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(args[index])));
        }
        return m.appendTail(out).toString();
    }
}
