/*
 * Evaluates a Chemical Terms expression on each molecule, using the expression fixed at
 * construction or else the request parameter string. ChemJEP evaluators are borrowed from a pool
 * keyed by the expression and given back when the try block closes. Molecule results are wrapped
 * as post-process data in an AdvancedFieldResult, and any other value is returned as it is.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ChemicalTermsUtils;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jep.ChemJEP;
import beldetia.jep.context.MolContext;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChemicalTermsCalculator implements FieldCalculator<Object, ChMolecule> {

  private static final Logger LOG = LoggerFactory.getLogger(ChemicalTermsCalculator.class);

  /**
   * Null means the expression comes from the parameters, and the constructor leaves it null for an
   * empty string.
   */
  private String defaultChemicalTermsExpression = null;

  public ChemicalTermsCalculator(String defaultChemicalTermsExpression) {
    if (!"".equals(defaultChemicalTermsExpression)) {
      this.defaultChemicalTermsExpression = defaultChemicalTermsExpression;
    }
  }


  @Override
  public ParallelProcessor.Processor<Object, ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
    // A JSON null counts the same as missing parameters. If neither source yields a non-empty
    // expression, getProcessor throws IllegalArgumentException before any molecule is seen.
    String chemicalTermsExpression = defaultChemicalTermsExpression == null && parameters != null && !parameters.equals(JsonNull.INSTANCE) ? parameters.getAsString() : defaultChemicalTermsExpression;
    Preconditions.checkArgument(chemicalTermsExpression != null && !"".equals(chemicalTermsExpression), "No chemical terms expression provided for calculator!");
    return (molecule, context) -> {
      // A new MolContext is built for each call while the evaluator is pooled. The
      // try-with-resources gives the evaluator back on every exit, including when evaluate throws.
      MolContext molContext = new MolContext(molecule.getMolecule());
      try(PooledInstance<ChemJEP> chemJep = ChemicalTermsUtils.borrow(chemicalTermsExpression)){
        Object value = chemJep.get().evaluate(molContext);
        // A single molecule is added under result with false, and each element of an array under
        // results with true. An empty array therefore yields an empty result.
        if (value instanceof Molecule) {
          AdvancedFieldResult result = new AdvancedFieldResult();
          result.addPostProcessData("result", (Molecule) value, false);
          return result;
        } else if (value instanceof Molecule[]) {
          AdvancedFieldResult result = new AdvancedFieldResult();
          for(Molecule resultMol : (Molecule[]) value) {
            result.addPostProcessData("results", resultMol, true);
          }
          return result;
        } else {
          return value;
        }
      }
    };
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
  }
}
