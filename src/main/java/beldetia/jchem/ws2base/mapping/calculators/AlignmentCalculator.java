/*
 * Overlays molecules onto a reference and reports each aligned target with its shape Tanimoto
 * score. The processor takes the reference and targets either from the two fragments of a single
 * input, or from the input plus extra structures listed in the parameters, and preprocesses each
 * one. It then aligns every target against the reference with either a Gaussian shape alignment or
 * an MMP alignment, chosen by the alignment type. Both paths return the private AlignmentResult
 * view, which the result loop turns into entries for the reference, each aligned target and,
 * optionally, a fused pair coloured by fragment.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.AlignmentParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.marvin.alignment.Alignment;
import beldetia.marvin.alignment.AlignmentAccuracyMode;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.MMPAlignment;
import beldetia.marvin.alignment.MMPAlignmentProperties;
import beldetia.marvin.alignment.MMPAlignmentResult;
import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.net.URI;

/***
 * Responsible for to align (overlay) the given molecule's fragments.
 */
public class AlignmentCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, AlignmentParams> {

    /**
     * Only the MMP alignment uses MCS_SIZE_RATIO; only the shape alignment uses the rotatable bond
     * count, flexible ring size and conformer count; both use ACCURACY.
     */
    private static final double MCS_SIZE_RATIO = 0.5;
    private static final int ROT_BOND_COUNT = 8;
    private static final int FLEXIBLE_RING_SIZE = 8;
    private static final int CONFORMER_COUNT = 4;
    private static final AlignmentAccuracyMode ACCURACY = AlignmentAccuracyMode.ACCURATE;

    public AlignmentCalculator() {
        super(AlignmentParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

    /**
     * Fuses a clone of m1 with m2 and tags each atom by origin; the loops assume the fused
     * molecule lists m1's atoms first, so with 10 atoms in m1 and 8 in m2, indices 0 to 9 get set
     * sequence 1 and indices 10 to 17 get 2.
     */
    private static Molecule colorMoleculesByFragment(Molecule m1, Molecule m2) {
        Molecule base = m1.clone();
        base.fuse(m2);
        for (int i = 0; i < m1.getAtomCount(); i++) {
            base.getAtom(i).setSetSeq(1);
        }
        for (int i = m1.getAtomCount(); i < base.getAtomCount(); i++) {
            base.getAtom(i).setSetSeq(2);
        }
        return base;
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(final AlignmentParams params, URI baseUri) {
        return (input, context) -> {
            AlignmentParams.AlignmentType type = params.getType();
            ImmutableList.Builder<Molecule> toAlignList = ImmutableList.builder();
            final Molecule reference;
            // Without extra structures in the parameters, the single input must break into exactly
            // two fragments, otherwise an IllegalArgumentException is raised; the first fragment
            // becomes the reference and the second the only target.
            if (params.getMoleculesToAlign() == null || params.getMoleculesToAlign().isEmpty()) {
                Molecule[] molecules = MolGeom.breakMol(input.getMolecule());
                Preconditions.checkArgument(molecules.length == 2, "Alignment calculator needs exactly two chemical " +
                        "structures to align. The single input molecule should contain two fragments for the overlay.");
                reference = preprocess(molecules[0], type);
                toAlignList.add(preprocess(molecules[1], type));
            } else {
                // With extra structures, the whole input is the reference and each source string
                // is parsed into one target, in the given order.
                reference = preprocess(input.getMolecule(), type);
                for (String source : params.getMoleculesToAlign()) {
                    toAlignList.add(preprocess(new ChMolecule(source, null).getMolecule(), type));
                }
            }
            final Function<Molecule, AlignmentResult> alignmentFunction;
            switch (params.getType()) {
                case EXTENDED_ATOMTYPE:
                    final AlignmentProperties props = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE;
                    // A Function cannot throw checked exceptions, so an AlignmentException is
                    // rethrown unchecked through ExceptionHandler.
                    alignmentFunction = (final Molecule molecule) -> {
                        try {
                            return align(reference, molecule, props);
                        } catch (AlignmentException e) {
                            throw ExceptionHandler.asIllegalState(e);
                        }
                    };
                    break;
                default:
                    // Every type other than EXTENDED_ATOMTYPE uses the MMP alignment.
                    alignmentFunction = (final Molecule molecule) -> alignMMP(reference, molecule);
                    break;
            }
            AdvancedFieldResult calcResult = new AdvancedFieldResult();
            calcResult.addPostProcessData("reference", reference, false);
            // Lists.transform is a lazy view, so each alignment runs only when the loop reaches
            // its target; an exception from any alignment propagates out of the processor and no
            // result is returned.
            for (final AlignmentResult result : Lists.transform(toAlignList.build(), alignmentFunction)) {
                AdvancedFieldResult additionalData = new AdvancedFieldResult();
                // The same additionalData instance, holding the target's shape Tanimoto, is
                // attached to the aligned entry and, when requested, to the fused entry.
                additionalData.put("3DTanimoto", result.getShapeTanimoto(), FieldType.DOUBLE);

                Molecule alignedTarget = result.getMolecule2Aligned();
                calcResult.addPostProcessData("aligned", alignedTarget, additionalData, true);

                if (params.isIncludeFusedMolecules()) {
                    // The fused view pairs the aligned reference from this result with the aligned
                    // target, coloured by fragment.
                    Molecule fusedColored = colorMoleculesByFragment(result.getMolecule1Aligned(), alignedTarget);
                    DisplayOptions displayOptions = new DisplayOptions("detailPrimary3D");
                    calcResult.addPostProcessData("fused", fusedColored, displayOptions, additionalData, true);
                }
            }
            return calcResult;
        };
    }

    private static Molecule preprocess(Molecule mol, AlignmentParams.AlignmentType type) {
        return MMPAlignment.preprocess(mol, true);
    }

    /**
     * Each target is aligned against its own clone of the shared reference. Index 0 is the
     * reference and index 1 the target, matching the order of the addMolecule calls. The aligned
     * molecules and the Tanimoto score are read after align() and captured in final locals for the
     * returned view.
     */
    private AlignmentResult align(Molecule reference, Molecule toAlign, AlignmentProperties props) throws AlignmentException {
        Alignment shape = new Alignment(props);
        shape.setFlexibleRingRotatableBondCount(ROT_BOND_COUNT);
        shape.setFlexibleRingSize(FLEXIBLE_RING_SIZE);
        shape.setMode(ACCURACY);
        shape.setConformerCount(CONFORMER_COUNT);
        shape.addMolecule(reference.clone(), false, false);
        shape.addMolecule(toAlign, true, true);
        shape.addConstraintsFromUserMappedAtoms();
        shape.align();

        final Molecule mol1Aligned = shape.getMoleculeWithAlignedCoordinates(0);
        final Molecule mol2Aligned = shape.getMoleculeWithAlignedCoordinates(1);
        final double shapeTanimoto = shape.tanimoto();

        return new AlignmentResult() {

            @Override
            public Molecule getMolecule1Aligned() {
                return mol1Aligned;
            }

            @Override
            public Molecule getMolecule2Aligned() {
                return mol2Aligned;
            }

            @Override
            public double getShapeTanimoto() {
                return shapeTanimoto;
            }
        };
    }

    /**
     * Aligns toAlign against a clone of the reference using the flexibility mode that keeps the
     * first molecule rigid and the second flexible; the outputs are copied into final locals for
     * the returned view.
     */
    private AlignmentResult alignMMP(Molecule reference, Molecule toAlign) {
        MMPAlignmentProperties properties = new MMPAlignmentProperties(
                AlignmentProperties.FlexibilityMode.KEEP_FIRST_RIGID_SECOND_FLEXIBLE_EXTRA,
                ACCURACY, MCS_SIZE_RATIO);
        MMPAlignment mmpAlignment = new MMPAlignment(
                reference.clone(),
                toAlign,
                properties
        );

        MMPAlignmentResult alignmentResult = mmpAlignment.calculate();

        final Molecule mol1Aligned = alignmentResult.getMolecule1Aligned();
        final Molecule mol2Aligned = alignmentResult.getMolecule2Aligned();
        final double shapeTanimoto = alignmentResult.getShapeTanimoto();

        return new AlignmentResult() {

            @Override
            public Molecule getMolecule1Aligned() {
                return mol1Aligned;
            }

            @Override
            public Molecule getMolecule2Aligned() {
                return mol2Aligned;
            }

            @Override
            public double getShapeTanimoto() {
                return shapeTanimoto;
            }
        };
    }

    /**
     * Common view of both alignment outcomes, so the result loop does not depend on which
     * algorithm ran.
     */
    private static interface AlignmentResult {
        Molecule getMolecule1Aligned();

        Molecule getMolecule2Aligned();

        double getShapeTanimoto();
    }
}
