// Stand-in for Brigadier's literal and argument builders; each built node is the builder itself.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
    private final String name;
    private final StringArgumentType type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    /** A null type makes a literal node named name. */
    public ArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    /** The command that input from pos on reaches through this node, or null. */
    public Command<S> match(S source, String input, int pos, Map<String, Object> arguments) {
        if (!requirement.test(source)) return null;
        int end;
        if (type == null) {
            if (!input.startsWith(name, pos)) return null;
            end = pos + name.length();
        } else {
            StringBuilder value = new StringBuilder();
            end = type.parse(input, pos, value);
            if (end < 0) return null;
            arguments.put(name, value.toString());
        }
        if (end == input.length()) return command;
        if (input.charAt(end) != ' ') return null;
        // Children are tried in the order then added them, and the first that matches wins.
        // Brigadier instead prefers a literal child whose name is the next word over argument
        // siblings.
        for (ArgumentBuilder<S> child : children) {
            Command<S> found = child.match(source, input, end + 1, arguments);
            if (found != null) return found;
        }
        return null;
    }
}
