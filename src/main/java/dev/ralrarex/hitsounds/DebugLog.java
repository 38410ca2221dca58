/*
 * Keeps the nine newest detection lines for the overlay, each also sent to the log, and hands out
 * copies so drawing never touches the shared deque.
 */
package dev.ralrarex.hitsounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Collects recent sound-detection events for the on-screen debug overlay. */
public class DebugLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("kairoshitsounds");
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();

    public static synchronized void add(String line) {
        LOGGER.info("[debug] {}", line);
        // The prefix is the wall-clock second modulo 100, so a line logged at epoch second 1234
        // starts with "34s "; the newest line goes to the front.
        LINES.addFirst((System.currentTimeMillis() / 1000 % 100) + "s " + line);
        while (LINES.size() > 9) LINES.removeLast();
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
