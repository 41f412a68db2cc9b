package ishell;

import java.util.TreeSet;

/**
 * Associates an index with a sorted set of entries
 * 
 */
public final class NumberedSet {
    int index;

    /**
     * A TreeSet keeps the entries sorted, so every element must be comparable with the others.
     */
    TreeSet entries = new TreeSet();

    public NumberedSet(int newIndex) {
        index = newIndex;
    }

    // convert to string
    @Override
    public final String toString() {
        // Example: index 3 with entries a and b gives "3: [a, b]".
        return index + ": " + entries;
    }
}
