package com.brimemex.wlwzint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: captures the lines the Unity stand-in writes for UnitySendMessage. */
public final class UnityMessages implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public UnityMessages() {
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Every "UnitySendMessage ..." line captured so far, without the prefix. */
    public List<String> all() {
        List<String> lines = new ArrayList<>();
        for (String line : buffer.toString(StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                lines.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return lines;
    }

    /** True when a captured message equals "gameObject method message". */
    public boolean has(String message) {
        return all().contains(message);
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
