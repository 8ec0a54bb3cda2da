/*
 * Enumerates stereoisomers of each input molecule. getProcessor translates the requested isomer
 * type and limits into one enumeration settings object. The returned processor captures those
 * settings and reuses them for every molecule. Per molecule, it reports the enumerator's estimated
 * isomer count and then appends at most the configured maximum number of generated structures to
 * the "result" field.
 */
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.StereoisomerParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoisomers.StereoisomerEnumeration;
import com.beldetia.calculations.stereoisomers.StereoisomerSettings;
import com.google.common.collect.Iterators;

import java.net.URI;
import java.util.EnumSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StereoisomerCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, StereoisomerParams> {

    private static final Logger LOG = LoggerFactory.getLogger(StereoisomerCalculator.class);

    public StereoisomerCalculator() {
        super(StereoisomerParams.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(StereoisomerParams params, URI baseUri) {
        EnumSet<StereoisomerSettings.StereoisomerType> stereoisomerType;
        // Only BOTH and DOUBLE_BOND are matched explicitly; every other type value falls to the
        // tetrahedral-only set.
        switch (params.getType()) {
            case BOTH:
                stereoisomerType = EnumSet.of(StereoisomerSettings.StereoisomerType.CISTRANS, StereoisomerSettings.StereoisomerType.TETRAHEDRAL);
                break;
            case DOUBLE_BOND:
                stereoisomerType = EnumSet.of(StereoisomerSettings.StereoisomerType.CISTRANS);
                break;
            default:
                stereoisomerType = EnumSet.of(StereoisomerSettings.StereoisomerType.TETRAHEDRAL);
                break;
        }

        StereoisomerSettings settings = StereoisomerSettings.create()
                .setStereoisomerType(stereoisomerType)
                .setMaxStereoisomerCount(params.getMaxStructureCount())
                .setProtectDoubleBondStereo(params.isProtectDoubleBondStereo())
                .setProtectTetrahedralStereo(params.isProtectTetrahedralStereo())
                .setVerify3d(params.isFilterInvalid3DStructures());

        return (ChMolecule input, FieldMapperContext context) -> {
            // A new enumeration is created per molecule, so nothing from one input's iteration
            // carries over to the next.
            StereoisomerEnumeration stereoisomerEnumeration = new StereoisomerEnumeration(input.getMolecule(), settings);

            AdvancedFieldResult result = new AdvancedFieldResult();
            // This is the estimate, so it can differ from the number of structures actually added
            // below, for instance when the limit cuts the enumeration short.
            result.put("stereoisomerCount", stereoisomerEnumeration.getEstimatedStereoisomerCount(), FieldType.INTEGER);

            // take at most the requested number of stereoisomers
            Iterator<Molecule> limitedEnumeration = Iterators.limit(stereoisomerEnumeration, params.getMaxStructureCount());
            while (limitedEnumeration.hasNext()) {
                // Each isomer is appended under the same "result" key; the last flag is true only
                // when the maximum allows more than one structure.
                result.addPostProcessData(
                        "result",
                        limitedEnumeration.next(),
                        new DisplayOptions("detailPrimaryStereoisomer"),
                        params.getMaxStructureCount() > 1
                );
            }
            return result;
        };
    }
}
