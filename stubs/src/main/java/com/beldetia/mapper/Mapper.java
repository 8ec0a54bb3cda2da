/* Stand-in for the chemistry toolkit's atom mapper (see README, "Stand-ins"). */
package com.beldetia.mapper;

/**
 * Atom-to-atom mapping of reactions.
 */
public interface Mapper {

    /**
     * Which atom pairs get a map number (see {@link AutoMapper}).
     */
    enum MappingStyle {
        /** Only the atoms whose bonds change. */
        CHANGING,
        /** Every reactant atom that has a product atom of the same element. */
        COMPLETE,
        /** Only the atoms whose bonds stay the same. */
        MATCHING
    }
}
