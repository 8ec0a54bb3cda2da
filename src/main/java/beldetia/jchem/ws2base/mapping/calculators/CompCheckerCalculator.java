/*
 * Sends each molecule, exported as mrv, to the compliance checker client and wraps the returned
 * check items in a complex field named results. The string parameter is accepted but not read.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.cchecker.CheckResultItem;
import beldetia.jchem.ws2base.cchecker.CompCheckerClient;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CompCheckerCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, String> {

  /**
   * Optional bean. When it is absent, building a processor still succeeds.
   */
  @Autowired(required = false)
  private CompCheckerClient client;

  public CompCheckerCalculator() {
    super(String.class);
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
  }


  @Override
  public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(String params, URI baseUri) {

    return (input, context) -> {
      // This check runs inside the lambda, so the IllegalStateException appears only when a
      // molecule is evaluated, not when getProcessor is called.
      Preconditions.checkState(client != null, "Compliance Checker client is not configured. Contact your administrator!");
      AdvancedFieldResult result = new AdvancedFieldResult();
      List<? extends CheckResultItem> checkResult = client.check(input.exportToFormat("mrv"));
      result.put("results", checkResult, FieldType.COMPLEX, true);
      return result;
    };
  }
}
