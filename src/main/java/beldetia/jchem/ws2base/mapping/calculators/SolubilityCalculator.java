/*
 * Calculates solubility for one molecule once the calculator's input check passes. It stores the
 * intrinsic solubility and its category, then a chart of solubility over a pH range, all in the
 * unit chosen in SolubilityParams. One underlying solubility calculator is created per
 * getProcessor call and shared by every molecule its processor handles. An input check failure
 * produces a result carrying only an error message.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.calculator.CalculatorInputValidator;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ChartData;
import beldetia.jchem.ws2common.calculator.dto.SolubilityParams;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCategory;
import com.beldetia.calculations.solubility.SolubilityResult;
import com.beldetia.calculations.solubility.SolubilityUnit;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.net.URI;
import java.util.List;

public class SolubilityCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, SolubilityParams> {
    
    public SolubilityCalculator() {
        super(SolubilityParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(SolubilityParams params, URI baseUri) {
        
        final com.beldetia.calculations.solubility.SolubilityCalculator calculator = new com.beldetia.calculations.solubility.SolubilityCalculator();
        
        return (input, context) -> {
            AdvancedFieldResult calcResult = new AdvancedFieldResult();
            
            Molecule molecule = input.getMolecule();
            
            // check for errors
            List<CalculatorInputValidator.CalculatorError> checkResult = calculator.check(molecule);
            // All check error messages are joined with a comma and a space, and no solubility is
            // calculated for that molecule.
            if (checkResult != null && !checkResult.isEmpty()) {
                calcResult.setErrorMessage(Joiner.on(", ").join(Lists.transform(checkResult, error -> error.getMessage())));
                return calcResult;
            }
            
            SolubilityUnit unit;
            // Maps the parameter unit onto the library unit; any unit other than the three listed
            // fails the whole molecule with IllegalStateException.
            switch (params.getUnit()) {
            case LOGS:
                unit = SolubilityUnit.LOGS;
                break;
            case MGPERML:
                unit = SolubilityUnit.MGPERML;
                break;
            case MOLPERL:
                unit = SolubilityUnit.MOLPERL;
                break;
            default:
                throw new IllegalStateException("Unsupported solubility result unit: " + params.getUnit());
            }
            
            SolubilityResult intrinsicResult = calculator.calculateIntrinsicSolubility(molecule);
            
            double intrinsicSolubility = intrinsicResult.getSolubility(unit);
            SolubilityCategory category = intrinsicResult.getSolubilityCategory();

            calcResult.put("intrinsicSolubility", intrinsicSolubility, FieldType.DOUBLE);
            calcResult.put("category", category, FieldType.TEXT);
            
            List<Double> phList = Lists.newArrayList();
            // Half a step is added to the upper bound so the bound itself is included despite
            // floating-point drift. For example, lower 0, upper 14 and step 1 loop while ph <
            // 14.5, giving the 15 values 0 to 14.
            for (double ph = params.getpHLower(); ph < params.getpHUpper() + params.getpHStep() / 2.0; ph += params.getpHStep()) {
                phList.add(ph);
            }
            
            // The chart loop reads phList.get(i) for each result, so results must line up with
            // phList by index.
            SolubilityResult[] phDependentResult = calculator.calculatePhDependentSolubility(molecule, Doubles.toArray(phList));
            
            ChartData chartData = new ChartData("pHDependentSolubility", "pH", "solubility");
            for (int i = 0; i < phDependentResult.length; i++) {
                double pH = phList.get(i);
                double solubility = phDependentResult[i].getSolubility(unit);
                // Both axes are rounded to four decimal places through the inherited round helper.
                chartData.addDataPoint(round(pH), round(solubility));
            }
            
            calcResult.put("pHDependentSolubility", chartData, FieldType.CHART);
            // Records which unit the intrinsic value and the chart points are in, stored as the
            // parameter value.
            calcResult.put("unit", params.getUnit(), FieldType.TEXT);
            
            return calcResult;
        };
    }

}
