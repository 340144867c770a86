// Stand-in for Brigadier's StringArgumentType: a bare word or a double-quoted string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Appends the value read from pos to out and returns where it ends, or -1. */
    public int parse(String input, int pos, StringBuilder out) {
        if (pos < input.length() && input.charAt(pos) == '"') {
            for (int i = pos + 1; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == '"') return i + 1;
                if (c == '\\' && i + 1 < input.length()) c = input.charAt(++i);
                out.append(c);
            }
            return -1;
        }
        int end = pos;
        while (end < input.length() && isWordChar(input.charAt(end))) out.append(input.charAt(end++));
        return end > pos ? end : -1;
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
