/*
 * Cleans a molecule's coordinates in place in the requested dimension and returns it in a new
 * wrapper tagged with the "mrv" structure format.
 */
package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.calculations.clean.Cleaner;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.jchem.ws2common.calculator.dto.CleanerParams;
import beldetia.struc.Molecule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Molecule structure converter implementation that wraps native {@link Cleaner#clean(Molecule, int, String)} invocation.
 * 
 * @see Cleaner
 */
public class MoleculeCleaner extends MolConverter<CleanerParams> {
    
    private static final Logger LOG = LoggerFactory.getLogger(MoleculeCleaner.class);
    
    public MoleculeCleaner() {
        super(CleanerParams.class);
    }

    @Override
    protected ChMolecule convert(final ChMolecule input, final CleanerParams params) throws Exception {
        Molecule m = input.getMolecule();
        if (m != null) {
            // With no fixed atoms, whether null or an empty array, the whole molecule is cleaned;
            // otherwise the fixed array goes to the partial clean. Either boolean result is only
            // logged, so a false result still returns the molecule.
            if (params.getFixed() == null || params.getFixed().length == 0) {
                boolean result = Cleaner.clean(m, params.getDim(), params.getOpts());
                LOG.debug("clean{}D result: {}", params.getDim(), result);
            } else {
            	boolean result = Cleaner.partialCleanWithStereo(m, params.getDim(), params.getFixed(), params.getOpts());
                LOG.debug("partial clean{}D result: {}", params.getDim(), result);
            }
        }
        // A null input molecule skips cleaning, and the wrapper then holds null.
        ChMolecule cleaned = new ChMolecule(m);
        cleaned.setStructureFormat("mrv");
        return cleaned;
    }

}
