// Stand-in for Mojang's brigadier command library (not the real library): written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs commands: the input (no leading slash) is read word by word
 * through literal and argument nodes the source may use, and the command of the node where the
 * input ends is run.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds a top-level command; one with the name of an existing command is merged into it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs the input, returning the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Match<S> match = parseChildren(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (match == null) {
            throw failure.toException(input);
        }
        return match.command().run(new CommandContext<>(source, input, match.arguments()));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** The furthest point the input was understood to, with the argument error found there, if any. */
    private static final class Failure {
        private int position = -1;
        private CommandSyntaxException error;

        void note(int at, CommandSyntaxException exception) {
            if (at > position) {
                position = at;
                error = exception;
            } else if (at == position && error == null) {
                error = exception;
            }
        }

        CommandSyntaxException toException(String input) {
            if (error == null) {
                return new CommandSyntaxException("Unknown or incomplete command", input, Math.max(0, position));
            }
            if (error.getInput() == null) {
                return new CommandSyntaxException(error.getRawMessage(), input, position);
            }
            return error;
        }
    }

    /** Tries each usable child at the cursor, depth first; null when none leads to a command. */
    private Match<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments, Failure failure) {
        int start = reader.getCursor();
        failure.note(start, null);
        for (CommandNode<S> child : relevantChildren(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
            } catch (CommandSyntaxException e) {
                failure.note(start, e);
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                failure.note(start, reader.error("Expected whitespace to end one argument, but found trailing data"));
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Match<>(child.getCommand(), childArguments);
                }
                failure.note(reader.getCursor(), null);
                continue;
            }
            if (!reader.canRead(2)) {
                // A lone trailing space.
                failure.note(reader.getCursor(), null);
                continue;
            }
            reader.skip();
            Match<S> match = parseChildren(child, reader, source, childArguments, failure);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /** The literal child named by the next word if there is one, otherwise every argument child. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) {
                result.add(child);
            }
        }
        return result;
    }
}
