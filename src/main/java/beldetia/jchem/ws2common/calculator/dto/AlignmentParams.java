package beldetia.jchem.ws2common.calculator.dto;

import java.util.List;

/**
 * Parameters of the 3D alignment of molecules.
 */
public class AlignmentParams {

    private AlignmentType type = AlignmentType.EXTENDED_ATOMTYPE;
    /**
     * Structures aligned to the input. Without them the input must hold exactly two fragments.
     */
    private List<String> moleculesToAlign;
    private boolean includeFusedMolecules;

    public AlignmentType getType() {
        return type;
    }

    public List<String> getMoleculesToAlign() {
        return moleculesToAlign;
    }

    public boolean isIncludeFusedMolecules() {
        return includeFusedMolecules;
    }

    public enum AlignmentType {
        /**
         * Shape alignment that weighs atoms by extended atom types.
         */
        EXTENDED_ATOMTYPE,
        /**
         * Matched-pair alignment on the maximum common substructure.
         */
        MMP
    }
}
