/* Stand-in for the chemistry toolkit's solubility calculator: the general solubility equation with the logD stand-in (see README, "Stand-ins"). */
package com.beldetia.calculations.solubility;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import beldetia.calculator.CalculatorInputValidator;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * The general solubility equation, logS = 0.5 - 0.01 (mp - 25) - logP, with the melting point
 * taken as {@value #MELTING_POINT} °C. At a pH, logD stands for logP, so ionisation raises the
 * solubility as Henderson-Hasselbalch has it.
 */
public class SolubilityCalculator implements CalculatorInputValidator {

    private static final double MELTING_POINT = 125;
    private static final String ORGANIC_ELEMENTS = " H B C N O F Si P S Cl Se Br I ";

    /** Refuses reactions, empty structures and elements outside organic chemistry. */
    @Override
    public List<CalculatorError> check(Molecule mol) {
        List<CalculatorError> errors = new ArrayList<>();
        if (mol.isReaction() || mol.getAtomCount() == 0) {
            errors.add(new CalculatorError("Solubility needs a single, non-empty structure"));
            return errors;
        }
        for (IAtom atom : mol.getContainer().atoms()) {
            if (!ORGANIC_ELEMENTS.contains(" " + atom.getSymbol() + " ")) {
                errors.add(new CalculatorError("Solubility cannot be calculated for element " + atom.getSymbol()));
            }
        }
        return errors;
    }

    public SolubilityResult calculateIntrinsicSolubility(Molecule mol) throws PluginException {
        return new SolubilityResult(logS(logD(mol).getlogP()), AtomContainerManipulator.getMass(mol.getContainer()));
    }

    public SolubilityResult[] calculatePhDependentSolubility(Molecule mol, double[] pHs) throws PluginException {
        logDPlugin logD = logD(mol);
        double molarMass = AtomContainerManipulator.getMass(mol.getContainer());
        SolubilityResult[] results = new SolubilityResult[pHs.length];
        for (int i = 0; i < pHs.length; i++) {
            results[i] = new SolubilityResult(logS(logD.getlogD(pHs[i])), molarMass);
        }
        return results;
    }

    private static logDPlugin logD(Molecule mol) throws PluginException {
        logDPlugin logD = new logDPlugin();
        logD.setMolecule(mol);
        logD.run();
        return logD;
    }

    private static double logS(double logP) {
        return 0.5 - 0.01 * (MELTING_POINT - 25) - logP;
    }
}
