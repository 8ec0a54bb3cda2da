/*
 * Computes three values per molecule with HlbPlugin and returns them as named double fields in one
 * AdvancedFieldResult.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.HlbParams;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.marvin.calculations.HlbPlugin;
import beldetia.struc.Molecule;

import java.net.URI;

public class HlbCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, HlbParams> {

  public HlbCalculator() {
    super(HlbParams.class);
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
  }


  @Override
  public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(HlbParams params, URI baseUri) {

    // HlbParams are accepted but not read. A new plugin is built for each molecule, so no plugin
    // state is shared between calls.
    return (input, context) -> {
      AdvancedFieldResult calcResult = new AdvancedFieldResult();
      Molecule molecule = input.getMolecule();
      HlbPlugin plugin = HlbPlugin.Builder.createNew();
      plugin.setMolecule(molecule);
      // run has to come after setMolecule and before the getters, which read its results.
      plugin.run();
      calcResult.put("hlbValue", plugin.getHlbValue(), FieldType.DOUBLE);
      calcResult.put("daviesHlbValue", plugin.getDaviesHlbValue(), FieldType.DOUBLE);
      calcResult.put("griffinHlbValue", plugin.getGriffinHlbValue(), FieldType.DOUBLE);
      return calcResult;
    };
  }
}
