/*
 * Turns each BaseCalculator constant into a concrete calculator that works on a ChMolecule, and
 * wraps it with the inherited builder, choosing whether caching is on for that type. The
 * superclass gets the enum class from getCalculatorType and calls newCalculatorInstance with a
 * constant, the requested output and parameter types, and an optional default parameter string.
 * The search, exporter, chemical terms, names, image and structure calculators take that string in
 * their constructors. The plugin-style calculators take no arguments, so they first hand the
 * string to defaultParametersNotSupported. Caching is disabled for search, the JSON molecule and
 * reaction exports, the image outputs, structure and structureChecker, and enabled for every other
 * type.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.AlignmentCalculator;
import beldetia.jchem.ws2base.mapping.calculators.Base64MolExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.BinaryDescriptorCalculator;
import beldetia.jchem.ws2base.mapping.calculators.BinaryMolExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ChProcessResultCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ChemicalTermsCalculator;
import beldetia.jchem.ws2base.mapping.calculators.CompCheckerCalculator;
import beldetia.jchem.ws2base.mapping.calculators.HlbCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ImageLinkCalculator;
import beldetia.jchem.ws2base.mapping.calculators.JsonImageCalculator;
import beldetia.jchem.ws2base.mapping.calculators.JsonMolExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.JsonReactionExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.SolubilityCalculator;
import beldetia.jchem.ws2base.mapping.calculators.StringMolExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.StringReactionExporterCalculator;
import beldetia.jchem.ws2base.mapping.calculators.StructureCheckerCalculator;
import beldetia.jchem.ws2base.mapping.calculators.StructureFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.ChargeCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.ConformerCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.ElementalAnalysisCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.GeometryCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.HBDACalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.IsoelectricPointCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.LogDCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.LogPCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.MajorMicrospeciesCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.NamesCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.PKACalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.PolarSurfaceAreaCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.PolarizabilityCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.StereoInfoCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.StereoisomerCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.TautomerizationCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.TopologyAnalysisCalculator;

/**
 * The {@code BaseFieldCalculatorFactory} class is {@link FieldCalculatorFactory} implementation of base services.
 *
 * @see BaseCalculator
 */
public class BaseFieldCalculatorFactory extends AbstractFieldCalculatorFactory<BaseCalculator> {

    /**
     * Supplies the enum class that the generic superclass works with as its calculator type.
     */
    @Override
    protected Class<BaseCalculator> getCalculatorType(){
        return BaseCalculator.class;
    }

    /**
     * Each case builds a fresh calculator and finishes it through newFieldCalculatorBuilder,
     * withCache and build, so the caching choice is fixed per type here. The string in
     * defaultParameters reaches only the calculators whose constructors accept it.
     */
    @Override
    protected <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(BaseCalculator calculatorType, Class<O> outputType, Class<P> parametersType, String defaultParameters) throws Exception{
        switch (calculatorType) {
            case search:
                // Search results are built with caching turned off in the builder.
                return newFieldCalculatorBuilder(new ChProcessResultCalculator(defaultParameters)).withCache(false).build();
            case binMolExport:
                // The binary, Base64 and string molecule exporters and the string reaction
                // exporter take the default parameter string in their constructors, and all four
                // are built with caching on.
                return newFieldCalculatorBuilder(new BinaryMolExporterCalculator(defaultParameters)).withCache(true).build();
            case base64MolExport:
                return newFieldCalculatorBuilder(new Base64MolExporterCalculator(defaultParameters)).withCache(true).build();
            case stringMolExport:
                return newFieldCalculatorBuilder(new StringMolExporterCalculator(defaultParameters)).withCache(true).build();
            case stringReactionExport:
                return newFieldCalculatorBuilder(new StringReactionExporterCalculator(defaultParameters)).withCache(true).build();
            case molExport:
                // The JSON molecule and reaction exporters also take the default parameters, but
                // unlike the string and binary exporters above they are built with caching off.
                return newFieldCalculatorBuilder(new JsonMolExporterCalculator(defaultParameters)).withCache(false).build();
            case reactionExport:
                return newFieldCalculatorBuilder(new JsonReactionExporterCalculator(defaultParameters)).withCache(false).build();
            case chemicalTerms:
                // Chemical terms and names take the default parameter string and are cached.
                return newFieldCalculatorBuilder(new ChemicalTermsCalculator(defaultParameters)).withCache(true).build();
            case names:
                return newFieldCalculatorBuilder(new NamesCalculator(defaultParameters)).withCache(true).build();
            case imageLink:
                // Both image calculators take the default parameters and are built without
                // caching.
                return newFieldCalculatorBuilder(new ImageLinkCalculator(defaultParameters)).withCache(false).build();
            case jsonImage:
                return newFieldCalculatorBuilder(new JsonImageCalculator(defaultParameters)).withCache(false).build();
            // plugins
            case pKa:
                // Plugin calculators have no constructor parameter, so each case passes the
                // default parameter string to defaultParametersNotSupported before building. What
                // that check does with a given string is decided by the superclass, and any
                // exception it throws leaves newCalculatorInstance before a calculator is created.
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new PKACalculator()).withCache(true).build();
            case isoelectricPoint:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new IsoelectricPointCalculator()).withCache(true).build();
            case logP:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new LogPCalculator()).withCache(true).build();
            case logD:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new LogDCalculator()).withCache(true).build();
            case elementalAnalysis:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new ElementalAnalysisCalculator()).withCache(true).build();
            case topologyAnalysis:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new TopologyAnalysisCalculator()).withCache(true).build();
            case polarSurfaceArea:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new PolarSurfaceAreaCalculator()).withCache(true).build();
            case charge:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new ChargeCalculator()).withCache(true).build();
            case majorMicrospecies:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new MajorMicrospeciesCalculator()).withCache(true).build();
            case polarizability:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new PolarizabilityCalculator()).withCache(true).build();
            case hbda:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new HBDACalculator()).withCache(true).build();
            case tautomerization:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new TautomerizationCalculator()).withCache(true).build();
            case stereoisomer:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new StereoisomerCalculator()).withCache(true).build();
            case geometry:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new GeometryCalculator()).withCache(true).build();
            case cipStereoInfo:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new StereoInfoCalculator()).withCache(true).build();
            case structure:
                // Structure is the only case after the plugin block that accepts the default
                // parameters and skips the unsupported check, and it is built without caching.
                return newFieldCalculatorBuilder(new StructureFieldCalculator(defaultParameters)).withCache(false).build();
            case structureChecker:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                // The structure checker rejects default parameters like the other plugins, but it
                // is the only one of them built with caching off.
                return newFieldCalculatorBuilder(new StructureCheckerCalculator()).withCache(false).build();
            case solubility:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new SolubilityCalculator()).withCache(true).build();
            case alignment:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new AlignmentCalculator()).withCache(true).build();
            case conformer:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new ConformerCalculator()).withCache(true).build();
            case hlb:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new HlbCalculator()).withCache(true).build();
            case complianceChecker:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new CompCheckerCalculator()).withCache(true).build();
            case binaryDescriptor:
                defaultParametersNotSupported(calculatorType, defaultParameters);
                return newFieldCalculatorBuilder(new BinaryDescriptorCalculator()).withCache(true).build();
            default:
                // A constant with no case yields null rather than an exception, so callers of
                // newCalculatorInstance must handle a missing calculator.
                return null;
        }
    }


}
