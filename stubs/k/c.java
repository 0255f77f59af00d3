package k;

import java.util.LinkedHashSet;

/**
 * Stand-in for the androidx collection set (shrunk name k.c): a set without duplicates, sized up
 * front.
 */
public final class c extends LinkedHashSet {
    public c(int capacity) {
        super(capacity);
    }
}
