/*
 * Builds the molecule column for a mapped record. The constructor picks the source field that
 * holds the structure from the default parameters. getHeaderInfo labels the column from that
 * field's database header, and getProcessor returns a per-record function that wraps each molecule
 * in a SingleStructureFieldResult. The header uses the field chosen at construction, while each
 * processor reads its display column from the parameters it is given.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.SingleStructureFieldResult;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructureFieldCalculator extends ParameterizedFieldCalculator<SingleStructureFieldResult, ChMolecule, DisplayOptions> {
    private static final Logger LOG = LoggerFactory.getLogger(StructureFieldCalculator.class);

    /**
     * Falls back to cd_structure when the default parameters are absent, cannot be parsed or name
     * no display column.
     */
    private String structureFieldName = "cd_structure";

    public StructureFieldCalculator(String defaultParamsJson) {
        super(defaultParamsJson, DisplayOptions.class);

        try {
            DisplayOptions opts = parseDefaultParameters();
            if (opts != null) {
                if (opts.getDisplayMoleculeOptions() != null) {
                    if (opts.getDisplayMoleculeOptions().getDisplayColumn() != null) {
                        structureFieldName = opts.getDisplayMoleculeOptions().getDisplayColumn();
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        final HeaderInfo hi = new HeaderInfo(FieldType.MOLECULE, FieldSource.GENERATED);

        // Without a matching header the column keeps the MOLECULE type, the GENERATED source and
        // no label.
        if (context != null && context.getColumnHeaders() != null && context.getColumnHeaders().containsKey(structureFieldName)) {
            final HeaderInfo dbhi = context.getColumnHeaders().get(structureFieldName);
            hi.setLabel(dbhi.getLabel());
            hi.setSource(dbhi.getSource());
            hi.setDbColumnName(dbhi.getDbColumnName());
            hi.setState(dbhi.getState());
        }
        return hi;
    }

    @Override
    public ParallelProcessor.Processor<SingleStructureFieldResult, ChMolecule, FieldMapperContext> getProcessor(DisplayOptions params, URI baseUri) {
        return (input, context) -> {
            // The lambda captures params, so this view value is written onto the same object for
            // every record processed.
            params.setView("structure");

            ChMolecule structure = input;
            if (params.getDisplayMoleculeOptions() != null && params.getDisplayMoleculeOptions().getDisplayColumn() != null) {
                // Works on the molecule returned by cloneWith(null), so the display field is set
                // on that object and not on the input passed in.
                structure = structure.cloneWith(null);
                structure.setDisplayField(params.getDisplayMoleculeOptions().getDisplayColumn());
            }

            SingleStructureFieldResult result = new SingleStructureFieldResult();
            result.setStructure(structure, params);
            return result;
        };
    }
}
