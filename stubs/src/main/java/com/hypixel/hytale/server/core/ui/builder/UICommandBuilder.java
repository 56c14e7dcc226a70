// Stand-in for the Hytale server class UICommandBuilder, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/** The commands of a page or HUD build or update: documents appended, element properties set. */
public class UICommandBuilder {
    private static final Pattern ID = Pattern.compile("#(\\w+)");
    private final List<String> lines = new ArrayList<>();
    private final List<String> documents = new ArrayList<>();
    private final List<String> selectors = new ArrayList<>();

    public void append(String documentPath) {
        documents.add(documentPath);
        lines.add("append " + documentPath);
    }

    public void append(String selector, String documentPath) {
        documents.add(documentPath);
        selectors.add(selector);
        lines.add("append " + selector + " " + documentPath);
    }

    public void clear(String selector) {
        selectors.add(selector);
        lines.add("clear " + selector);
    }

    public void set(String selector, String value) {
        setObject(selector, value);
    }

    public void set(String selector, boolean value) {
        setObject(selector, value);
    }

    public void set(String selector, double value) {
        setObject(selector, value);
    }

    public void set(String selector, Message value) {
        setObject(selector, value.render());
    }

    public void set(String selector, List<DropdownEntryInfo> entries) {
        setObject(selector, entries);
    }

    public void setObject(String selector, Object value) {
        selectors.add(selector);
        lines.add("set " + selector + " = " + value);
    }

    /**
     * Checks the commands (and bindings) as a client would: every appended document must be under
     * {@code Common/UI/Custom/} on the class path, every {@code #Id} a selector names must stand in a
     * document appended so far ({@code ids}, which gains the new documents' ids). Prints each command
     * after the prefix and returns true; else prints the error and returns false.
     */
    public boolean show(String prefix, Set<String> ids, @Nullable UIEventBuilder events) {
        Set<String> known = new HashSet<>(ids);
        for (String document : documents) {
            try (InputStream in = UICommandBuilder.class.getClassLoader().getResourceAsStream("Common/UI/Custom/" + document)) {
                if (in == null) {
                    System.out.println(prefix + "error: no document Common/UI/Custom/" + document);
                    return false;
                }
                Matcher matcher = ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    known.add(matcher.group(1));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        List<String> named = new ArrayList<>(selectors);
        List<String> shown = new ArrayList<>(lines);
        if (events != null) {
            named.addAll(events.selectors);
            shown.addAll(events.lines);
        }
        for (String selector : named) {
            Matcher matcher = ID.matcher(selector);
            while (matcher.find()) {
                if (!known.contains(matcher.group(1))) {
                    System.out.println(prefix + "error: #" + matcher.group(1) + " (in \"" + selector + "\") is in no appended document");
                    return false;
                }
            }
        }
        ids.addAll(known);
        shown.forEach(line -> System.out.println(prefix + line));
        return true;
    }
}
