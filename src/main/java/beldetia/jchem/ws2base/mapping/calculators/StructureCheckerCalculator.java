/*
 * Runs the structure checkers described by a StructureCheckerRequest on one molecule. Each finding
 * is recorded with the atom and bond indices it refers to. Every finding then gets a fix attempt,
 * and the possibly modified molecule is returned alongside the findings. A new CheckerRunner is
 * built for every molecule from the same request, and each finding is stored under the first token
 * of its checker's action string.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.structurechecker.StructureCheckerUtils;
import beldetia.jchem.ws2base.structurechecker.dto.CheckerResult;
import beldetia.jchem.ws2base.structurechecker.dto.StructureCheckerRequest;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.MoleculeSelection;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class StructureCheckerCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, StructureCheckerRequest> {

	public StructureCheckerCalculator() {
		super(StructureCheckerRequest.class);
	}

	@Override
	public HeaderInfo getHeaderInfo(FieldMapperContext context) {
		return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
	}

	@Override
	public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(StructureCheckerRequest params, URI baseUri) {
		return (input, context) -> {

		    AdvancedFieldResult calcResult = new AdvancedFieldResult();

			CheckerRunner runner = StructureCheckerUtils.getCheckerRunner(params);

			Molecule molecule = input.getMolecule();

			runner.setMolecule(molecule);

			// With a null or empty list, nothing is recorded or fixed, but the molecule is still
			// attached below.
			List<StructureCheckerResult> results = runner.checkAndWait();

			if (results != null && !results.isEmpty()) {

				// Holds one entry per checker result in the same order, which the fix loop relies
				// on to pair results.get(i) with checkerResults.get(i).
				List<CheckerResult> checkerResults = new ArrayList<>();
				for (StructureCheckerResult result : results) {

                    CheckerResult checkerResult = new CheckerResult();

                    checkerResult.setCheckerName(result.getSource().getDescriptor().getName());
                    checkerResult.setDescription(result.getDescription());

					MoleculeSelection errors = new MoleculeSelection();

					// Indices are taken before any fix runs, since a fix can change the molecule.
					for (MolAtom atom : result.getAtoms()) {
						int atomIndex = molecule.indexOf(atom);
						errors.getAtoms().add(new MoleculeSelection.SelectedAtom(atomIndex));
					}

					for (MolBond bond : result.getBonds()) {
						int bondIndex = molecule.indexOf(bond);
						// Each bond is recorded with its own index and the indices of both of its
						// end atoms in the molecule.
						int atom1Index = molecule.indexOf(bond.getAtom1());
						int atom2Index = molecule.indexOf(bond.getAtom2());
						errors.getBonds().add(new MoleculeSelection.SelectedBond(bondIndex, atom1Index, atom2Index));
					}

					checkerResult.setErrors(errors);
					checkerResults.add(checkerResult);

                    String checkerActionString = result.getSource().getDescriptor().getActionStringTokens()[0];
                    calcResult.put(checkerActionString, checkerResult, FieldType.COMPLEX);
				}

				// A failed fix is reported on its entry, and the remaining results are still fixed.
				for (int i = 0; i < results.size(); i++) {
					if (!runner.fix(results.get(i))) {
					    // Fixes run in the order the checkers reported, each on the molecule as
					    // left by earlier fixes.
					    checkerResults.get(i).setErrorMessage("fix was unsuccessful");
					}
				}
			}

			// add the checked and possibly modified molecule
			calcResult.addPostProcessData("result", new ChMolecule(molecule), false);

			return calcResult;
		};
	}

}
