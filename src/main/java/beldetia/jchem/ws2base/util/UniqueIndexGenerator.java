package beldetia.jchem.ws2base.util;

import java.util.BitSet;

/**
 * Generator for unique indexes.
 *
 */
public class UniqueIndexGenerator {

    /**
     * Stores the already existing indexes.
     */
    private final BitSet existingIndexes = new BitSet();

    /**
     * Position from which the next free index is searched.
     */
    private int currentPosition;

    /**
     * Constructor.
     *
     * @param base The minimal position of the returned index.
     */
    public UniqueIndexGenerator(final int base) {
        // The base must not be negative, because BitSet rejects negative indexes and getNewIndex
        // would throw.
        this.currentPosition = base;
    }

    /**
     * Returns the generated index.
     *
     * @return The unique index.
     */
    public int getNewIndex() {
        return getNewIndex(null);
    }

    /**
     * Returns the next available index.
     *
     * @param candidate The suggested index
     * @return The unique index.
     */
    public synchronized int getNewIndex(final Integer candidate) {
        final int index;
        // A candidate is accepted only at or above currentPosition and only when unused. Accepting
        // it leaves currentPosition unchanged, so sequential calls later skip it through the bit
        // set.
        if (candidate != null && candidate >= currentPosition && !existingIndexes.get(candidate)) {
            index = candidate;
        } else {
            // Any free index below currentPosition is never handed out again.
            currentPosition = existingIndexes.nextClearBit(currentPosition);
            index = currentPosition;
        }
        existingIndexes.set(index);
        return index;
    }
}
