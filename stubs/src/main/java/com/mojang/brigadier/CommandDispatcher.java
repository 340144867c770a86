// Stand-in for Brigadier's CommandDispatcher: a tree of literal and string-argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(ArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the first node path that the source may use and that takes the whole input. */
    public int execute(String input, S source) throws CommandSyntaxException {
        for (ArgumentBuilder<S> root : roots) {
            Map<String, Object> arguments = new HashMap<>();
            Command<S> command = root.match(source, input, 0, arguments);
            if (command != null) return command.run(new CommandContext<>(source, arguments));
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
