/*
 * Contract for the sources that FieldCalculatorContextFactoryImpl queries in turn to gather named
 * calculators for a request.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2common.dto.DisplayOptions;

import java.util.Map;

/**
 * Interface for {@link FieldCalculator} providers
 */
public interface FieldCalculatorProvider {
    /**
     * Returns calculators keyed by field name; across providers, the caller keeps the first
     * calculator for each name.
     */
    Map<String, FieldCalculator<?, ChMolecule>> getCalculators(DisplayOptions displayOptions, FieldMapperContext context) throws Exception;
}
