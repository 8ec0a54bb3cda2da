/*
 * Computes stereo information for each input molecule and returns it as a complex field result.
 * The per-molecule processor clones the molecule. Two passes over the original then record atom
 * chirality labels and bond E/Z labels, writing each label as a property on the matching atom or
 * bond of the clone. A third pass lists cis/trans CIP descriptors without touching the clone. The
 * annotated clone is exported as MRV only when the parameters ask for it.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.StereoInfoParams;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;
import beldetia.struc.stereo.EZConfiguration;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A new processor is built for each call; it keeps no state between molecules apart from the
 * parameters it captures.
 */
public class StereoInfoCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, StereoInfoParams> {

    public StereoInfoCalculator() {
        super(StereoInfoParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(StereoInfoParams params, URI baseUri) {
        return (final ChMolecule input, FieldMapperContext context) -> {
            Molecule mol = input.getMolecule();
            // copy the input structure, we'll add cip properties to the copy
            Molecule resultMol = mol.clone();
            AdvancedFieldResult result = new AdvancedFieldResult();

            // Both labelling passes must run before the export below, otherwise the exported
            // molecule would carry no chirality or cistrans properties.
            result.put("tetraHedral", getTetrahedralInfo(mol, resultMol), FieldType.COMPLEX);
            result.put("doubleBond", getCisTransInfo_old(mol, resultMol), FieldType.COMPLEX);
            // Unlike the pass above, this one reads CIP descriptors of the original and writes
            // nothing to the clone.
            result.put("doubleBond_new", getCisTransInfo(mol), FieldType.COMPLEX);
            if (params.isAddProperties()) {
                result.put("result", new ChMolecule(resultMol).exportToFormat("mrv"), FieldType.MOLECULE);
            }

            return result;
        };
    }

    /**
     * Walks every atom index and reads its chirality code; only the seven codes in the switch
     * produce output. For example, an atom whose code is 16 yields the entry {atomIndex, chirality
     * "S"}, and the clone's atom at the same index gets the property chirality="S". This relies on
     * the clone keeping the original's atom order.
     */
    private List<Map<String, Object>> getTetrahedralInfo(Molecule mol, Molecule resultMol) {
        List<Map<String, Object>> tetrahedral = Lists.newArrayList();
        int atomCount = mol.getAtomCount();
        for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {
            int chirality = mol.getChirality(atomIndex);
            String chiralityString;
            switch (chirality) {
                case 8: {
                    chiralityString = "R";
                    break;
                }
                case 16: {
                    chiralityString = "S";
                    break;
                }
                case 3: {
                    chiralityString = "R/S";
                    break;
                }
                case 32: {
                    chiralityString = "r";
                    break;
                }
                case 64: {
                    chiralityString = "s";
                    break;
                }
                case 128: {
                    chiralityString = "P";
                    break;
                }
                case 256: {
                    chiralityString = "M";
                    break;
                }
                // Any other code, including atoms with no chirality, is skipped: no list entry is
                // added and no property is set.
                default: {
                    continue;
                }
            }
            // put the R/S coding
            resultMol.getAtom(atomIndex).putProperty("chirality", chiralityString);
            // A linked map keeps the key order atomIndex, chirality in the serialized output.
            Map<String, Object> item = Maps.newLinkedHashMap();
            item.put("atomIndex", atomIndex);
            item.put("chirality", chiralityString);
            tetrahedral.add(item);
        }
        return tetrahedral;
    }

    /**
     * For every bond, the E/Z configuration of the original is mapped to a label; bonds whose
     * configuration is not one of the five listed cases are skipped. Each labelled bond gets a
     * cistrans property on the clone at the same bond index, plus an entry holding the label, both
     * end-atom indices and the bond index.
     */
    private List<Map<String, Object>> getCisTransInfo_old(Molecule mol, Molecule resultMol) {
        List<Map<String, Object>> doubleBond_deprecated = Lists.newArrayList();
        int bondCount = mol.getBondCount();
        for (int bondIndex = 0; bondIndex < bondCount; bondIndex++) {
            MolBond bond = mol.getBond(bondIndex);
            EZConfiguration ezConfiguration = mol.getEZStereo(bond);
            String cisTransString;
            switch (ezConfiguration) {
                case E: {
                    cisTransString = "E";
                    break;
                }
                case Z: {
                    cisTransString = "Z";
                    break;
                }
                case E_OR_UNSPEC: {
                    cisTransString = "E/?";
                    break;
                }
                case Z_OR_UNSPEC: {
                    cisTransString = "?/Z";
                    break;
                }
                case E_OR_Z: {
                    cisTransString = "E/Z";
                    break;
                }
                default: {
                    continue;
                }
            }
            // put the E/Z coding
            resultMol.getBond(bondIndex).putProperty("cistrans", cisTransString);
            // Atom indices come from the original, so they refer to the input molecule's
            // numbering.
            int atom1Index = mol.indexOf(bond.getAtom1());
            int atom2Index = mol.indexOf(bond.getAtom2());
            Map<String, Object> item = Maps.newLinkedHashMap();
            item.put("cistrans", cisTransString);
            item.put("atom1Index", atom1Index);
            item.put("atom2Index", atom2Index);
            item.put("bondIndex", bondIndex);
            doubleBond_deprecated.add(item);
        }
        return doubleBond_deprecated;
    }

    /**
     * Reads cis/trans descriptors computed with the IUPAC flag on. Sequence-rule and E/Z values
     * both collapse to E or Z, and wiggly or unknown bonds become "E/Z". Each entry adds two keys
     * per stereo-active part: with two parts the keys are activeParts0Ligands,
     * activeParts0ActiveAtom, activeParts1Ligands and activeParts1ActiveAtom.
     */
    private List<Map<String, Object>> getCisTransInfo(Molecule mol) {
        List<Map<String, Object>> doubleBond = Lists.newArrayList();
        evaluate(mol, CIPStereoDescriptorIface.CIPType.CISTRANS, CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.class, true, (value, stereoActiveParts) -> {
            String cisTransString;
            switch (value) {
                case seqTrans:
                case E: {
                    cisTransString = "E";
                    break;
                }
                case seqCis:
                case Z: {
                    cisTransString = "Z";
                    break;
                }
                case WIGGLY:
                case UNKNOWN: {
                    cisTransString = "E/Z";
                    break;
                }
                // Any other value throws, which ends processing of the whole molecule rather than
                // skipping the bond.
                default: {
                    throw new IllegalStateException("Unhandled stereo value: " + value);
                }
            }
            Map<String, Object> item = Maps.newLinkedHashMap();
            item.put("cistrans", cisTransString);
            int i = 0;
            for (StereoActivePart stereoActivePart : stereoActiveParts) {
                item.put("activeParts" + i + "Ligands", stereoActivePart.getLigands());
                item.put("activeParts" + i + "ActiveAtom", stereoActivePart.getStereoActiveAtom());
                i++;
            }
            doubleBond.add(item);
        });
        return doubleBond;
    }

    /**
     * Calculates every CIP descriptor of the molecule and keeps only those of the requested type
     * through a Guava filtered view. It then hands each descriptor's value and stereo-active parts
     * to the callback in iteration order. The cast throws ClassCastException if a descriptor of
     * that type carries a value of another class.
     */
    private static <T extends CIPStereoDescriptorIface.CIPValue> void evaluate(Molecule mol, CIPStereoDescriptorIface.CIPType type, Class<T> valueType, boolean iupac, StereoInfoEvaluator<T> evaluator) {
        Collection<CIPStereoDescriptorIface> descriptors = Collections2.filter(CIPStereoCalculator.calculateCIPStereoDescriptors(mol, iupac),
                descriptor -> type.equals(descriptor.getType()));
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            evaluator.onDescriptor(valueType.cast(descriptor.getStereoValue()), Arrays.asList(descriptor.getStereoActiveParts()));
        }
    }

    /**
     * Callback for evaluate, called once per matching descriptor with the typed value and its
     * active parts.
     */
    private interface StereoInfoEvaluator<T extends CIPStereoDescriptorIface.CIPValue> {

        void onDescriptor(T value, List<StereoActivePart> stereoActiveParts);

    }

}
