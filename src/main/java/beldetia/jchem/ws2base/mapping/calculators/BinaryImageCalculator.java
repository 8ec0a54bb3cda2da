/*
 * Renders a molecule as an image and reports its size, its format and, when a link generator is
 * available, a URL. generateImage first cleans molecules that report no dimension. It then
 * resolves default and automatic width and height from the drawing's bounding box and picks png or
 * svg for the auto type. Finally it builds an export option string and exports the bytes. The
 * returned MoleculeImage always carries width, height and type, and it holds image bytes only when
 * the parameters ask for them.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.calculations.clean.Cleaner;
import beldetia.jchem.ws2base.content.image.ImageLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of the FieldCalculator interface, it responsible for to
 * generate image data (beldetia.jchem.ws2base.mapping.dto.MoleculeImage) from
 * a molecule field value
 * (beldetia.jchem.ws2base.dto.ChMolecule).
 */
public class BinaryImageCalculator
        extends ParameterizedFieldCalculator<MoleculeImage, ChMolecule, ImageParameters> {

    private static final Logger LOG = LoggerFactory.getLogger(BinaryImageCalculator.class);

    private static final Charset SVG_ENCODING = StandardCharsets.UTF_8;

    /**
     * Optional; when no provider is injected, images are returned without a URL.
     */
    @Autowired(required = false)
    private ImageLinkGeneratorProvider imageLinkGeneratorFactory;

    public BinaryImageCalculator() {
        super(ImageParameters.class);
    }

    public BinaryImageCalculator(final String defaultParamsJson) {
        super(defaultParamsJson, ImageParameters.class);
    }

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.IMAGE, FieldSource.GENERATED);
    }

    @Override
    public ParallelProcessor.Processor<MoleculeImage, ChMolecule, FieldMapperContext> getProcessor(final ImageParameters parameters, final URI baseUri) {
        return (input, context) -> {
            Preconditions.checkNotNull(input, "No structure data found");
            return generateImage(input.getDisplayMolecule(false), parameters, baseUri);
        };
    }

    /**
     * Bounding rectangle of all molecules in the molecule's document at the given scale, used to
     * derive the aspect ratio.
     */
    private static Rectangle getBoundingBox(final Molecule molecule, double scale) {
        MolPrinter printer = new MolPrinter(molecule);
        printer.setScale(scale);
        return printer.getBoundingRectangle(molecule.getDocument().getAllMolecules());
    }

    private static double getRatio(Rectangle boundingBox) {
        return (double) boundingBox.width / boundingBox.height;
    }

    private MoleculeImage generateImage(ChMolecule chMolecule, final ImageParameters parameters, final URI uri) throws IOException {
        Preconditions.checkNotNull(chMolecule, "No structure data found");
        final Molecule molecule = chMolecule.getMolecule();
        Preconditions.checkNotNull(molecule, "No structure data found");
        // Molecules reporting dimension 0 are cleaned first so they have coordinates to draw.
        if (molecule.getDim() == 0) {
            Cleaner.clean(molecule, 2, null);
        }
        // The 200 by 200 default is written into the parameters object itself, so later calls that
        // share it see these values.
        if (parameters.getHeight() <= 0 && parameters.getWidth() <= 0) {
            parameters.setWidth(200);
            parameters.setHeight(200);
        }
        int scale = parameters.getScale();
        int width = parameters.getWidth();
        int height = parameters.getHeight();

        // Height follows the width and the drawing's aspect ratio, capped at the box height and
        // kept at least 1: width 200 with a 100 by 50 box gives ratio 2 and height 100, which is
        // capped to 50.
        if (parameters.isAutoHeight() || parameters.getHeight() <= 0) {
            Rectangle boundingBox = getBoundingBox(molecule, scale);
            double ratio = getRatio(boundingBox);
            height = (int) (width / ratio);
            if (height > boundingBox.height) {
                height = boundingBox.height;
            }
            if (height <= 0) {
                height = 1;
            }
        }

        // Runs after the height step and uses its result: continuing the example, height 50 times
        // ratio 2 gives width 100, which is within the box width of 100.
        if (parameters.isAutoWidth() || parameters.getWidth() <= 0) {
            Rectangle boundingBox = getBoundingBox(molecule, scale);
            double ratio = getRatio(boundingBox);
            width = (int) (height * ratio);
            if (width > boundingBox.width) {
                width = boundingBox.width;
            }
            if (width <= 0) {
                width = 1;
            }
        }

        String type = parameters.getType();

        if ("auto".equals(type)) {
            MolPrinter printer = new MolPrinter(molecule);
            double currentScale = printer.maxScale(new Dimension(width, height));
            // Integer division: with scale 25 the threshold is 12, so if the largest scale at
            // which the molecule fits the target size is below 12, it is rendered as png,
            // otherwise as svg.
            if (currentScale < (parameters.getScale() / 2)) {
                type = "png";
            } else {
                type = "svg";
            }
        }

        boolean isTransparent = true;
        // Only jpeg is treated as opaque; the flag matters only in the wireframe branch, where it
        // adds transbg.
        if ("jpeg".equals(type)) {
            isTransparent = false;
        }

        MoleculeImage image = new MoleculeImage();

        if (parameters.isReturnImage()) {
            List<Object> formatParams = Lists.newArrayList();
            // Assembles the export options; for png, scale 28, colour depth d, chiral OFF, size
            // 200 by 100 and no ball-and-stick, the format becomes
            // png:-a,maxscale28,setcolors,d,chiral_off,nosource,amap,w200,h100,transbg,cpk,wireframe,noRLogic.
            StringBuilder formatBuilder = new StringBuilder("%s:-a");

            if ("svg".equals(type)) {
                formatParams.add("svg");
                formatBuilder.append(",headless");
            } else {
                formatParams.add(type);
            }

            formatBuilder.append(",maxscale%s");
            formatParams.add(scale);
            formatBuilder.append(",setcolors,%s");
            formatParams.add(parameters.getColorDepth());
            formatBuilder.append(",chiral_%s");
            switch (parameters.getChiral()) {
                case OFF:
                    formatParams.add("off");
                    break;
                case SELECTED:
                    formatParams.add("selected");
                    break;
                case ALL:
                    formatParams.add("all");
                    break;
                default:
                    // Any chiral value other than OFF, SELECTED and ALL fails rather than
                    // producing an option.
                    throw new IllegalStateException("Unhandled enum value: " + parameters.getChiral());
            }
            formatBuilder.append(",nosource");
            formatBuilder.append(",amap");
            formatBuilder.append(",w%s,h%s");
            formatParams.add(width);
            formatParams.add(height);

            // Ball-and-stick output uses a fixed #000000 background option and never adds transbg.
            if (parameters.isBallStick()) {
                formatBuilder.append(",#").append("000000,cpk,ballstick");
            } else {
                formatBuilder.append(isTransparent ? ",transbg" : "")
                        .append(",cpk,wireframe");
            }

            formatBuilder.append(",noRLogic");

            String format = String.format(formatBuilder.toString(),
                                          formatParams.toArray(new Object[formatParams.size()]));
            byte[] binaryImage = WsMolExporter.exportToBinFormat(molecule, format);

            if ("svg".equals(type)) {
                String svgImage = new String(binaryImage, SVG_ENCODING);
                // Strips every clipPath element, including multi-line ones, with a dot-all
                // non-greedy match, then re-encodes the text as UTF-8.
                svgImage = svgImage.replaceAll("(?s)<clipPath[^>]*>.*?<\\/clipPath>", "");
                binaryImage = svgImage.getBytes(SVG_ENCODING);
            }

            image.setImage(binaryImage);
        }
        // Width, height and type are set even when no image bytes were requested.
        image.setWidth(width);
        image.setHeight(height);
        image.setType(type);
        if (imageLinkGeneratorFactory != null) {
            URI imageUrl = imageLinkGeneratorFactory.getImageLinkGenerator(ChMolecule.class).
                    generateImageLink(chMolecule, type, width, height,
                                      parameters, uri);
            // A null link leaves imageUrl unset.
            if (imageUrl != null) {
                image.setImageUrl(imageUrl.toString());
            }
        }
        return image;
    }
}
