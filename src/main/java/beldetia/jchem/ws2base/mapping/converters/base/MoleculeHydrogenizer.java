/*
 * Adds or removes explicit hydrogens on a molecule in place, as the method in the parameters
 * selects, optionally limited to the atoms at the given indexes, and returns it wrapped with the
 * "mrv" format.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.jchem.ws2common.calculator.dto.HydrogenizerParams;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Molecule structure converter implementation that wraps hydrogenization and dehydrogenization methods
 * of {@link Hydrogenize} class.
 * 
 * @see Hydrogenize
 */
public class MoleculeHydrogenizer extends MolConverter<HydrogenizerParams> {
	
	private static final Logger LOG = LoggerFactory.getLogger(MoleculeHydrogenizer.class);

	public MoleculeHydrogenizer() {
		super(HydrogenizerParams.class);
	}
	
	@Override
	protected ChMolecule convert(final ChMolecule input, final HydrogenizerParams params) throws Exception {
		Molecule m = input.getMolecule();
        boolean check = true;
        // lower 15 flag bits set
        int flags = 32767;
        if (m != null) {
			// Without indexes a null atom array is passed on. Each given index is looked up with
			// getAtom, so the array follows the order of the indexes.
			MolAtom[] atoms = null;
			if (params.getAtoms() != null) {
				atoms = new MolAtom[params.getAtoms().length];
				for (int i = 0; i < params.getAtoms().length; i++) {
					atoms[i] = m.getAtom(params.getAtoms()[i]);
				}
			}
			// A method other than the two handled cases throws, and a null method throws
			// NullPointerException at the switch.
			switch (params.getMethod()) {
			case HYDROGENIZE:
                Hydrogenize.convertImplicitHToExplicit(m, atoms, flags);
				break;
			case DEHYDROGENIZE:
                Hydrogenize.convertExplicitHToImplicit(m, atoms, flags, check);
				break;
			default:
				throw new IllegalStateException("Unhandled hydrogenization method: " + params.getMethod());
			}
		}
		// A null input molecule skips the conversion, and the wrapper then holds null.
		ChMolecule hydrogenized = new ChMolecule(m);
		hydrogenized.setStructureFormat("mrv");
		return hydrogenized;
	}

}
