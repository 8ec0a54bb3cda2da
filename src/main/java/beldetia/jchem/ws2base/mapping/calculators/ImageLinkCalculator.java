/*
 * Produces an image URL string for each molecule's display form. It uses the optional image-link
 * generator provider for ChMolecule, with parameters parsed as ImageParameters and defaults taken
 * from a JSON string given at construction. When there is no provider bean, or the generator
 * returns null, the field value is null. The header marks the field as a generated link.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.content.image.ImageLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ImageLinkCalculator extends ParameterizedFieldCalculator<String, ChMolecule, ImageParameters> {

  private static final Logger LOG = LoggerFactory.getLogger(ImageLinkCalculator.class);
  @Autowired(required = false)
  private ImageLinkGeneratorProvider imageLinkGeneratorFactory;

  public ImageLinkCalculator(String defaultParamsJson) {
    super(defaultParamsJson, ImageParameters.class);
  }

  @Override
  public ParallelProcessor.Processor<String, ChMolecule, FieldMapperContext> getProcessor(ImageParameters params, URI baseUri) {
    return (molecule, context) -> {
      ChMolecule displayMol = molecule.getDisplayMolecule(false);
      // No type, width or height overrides are passed, so format and size come from params alone.
      URI imageUrl = generateImageLink(displayMol, null, null, null, params, baseUri);
      return imageUrl == null ? null : imageUrl.toString();
    };
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return new HeaderInfo(FieldType.LINK, FieldSource.GENERATED);
  }


  /**
   * Looks up the generator for ChMolecule on every call instead of keeping it.
   */
  private URI generateImageLink(ChMolecule displayMol, String typeOverride, Integer widthOverride, Integer heightOverride, ImageParameters imageParams, URI baseUrl) {
    if (imageLinkGeneratorFactory != null) {
      return imageLinkGeneratorFactory.getImageLinkGenerator(ChMolecule.class)
              .generateImageLink(displayMol, typeOverride, widthOverride, heightOverride, imageParams, baseUrl);
    }
    return null;
  }
}
