/*
 * Turns a molecule into a JSON-ready image map. It runs the binary image processor obtained from
 * GlobalCache, then converts that processor's MoleculeImage output with jsonExtractor. GlobalCache
 * is injected optionally, so its presence is checked only when getProcessor is called, not at
 * construction. The ImageParameters passed in have already been merged and, when a validator
 * exists, validated by ParameterizedFieldCalculator.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JsonImageCalculator extends ParameterizedFieldCalculator<Map<String, Object>, ChMolecule, ImageParameters> {
    
    public JsonImageCalculator(String defaultParamsJson) {
        super(defaultParamsJson, ImageParameters.class);
    }
    
    private static final Logger LOG = LoggerFactory.getLogger(JsonImageCalculator.class);
    /**
     * Used only to decode SVG bytes into text; other image types bypass it.
     */
    private static final Charset ENCODING = StandardCharsets.UTF_8;
    
    @Autowired(required = false)
    private GlobalCache globalCache;

    @Override
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.IMAGE, FieldSource.GENERATED);
    }
    
    /**
     * Maps one MoleculeImage to a LinkedHashMap, so keys keep the order width, height, type,
     * image, imageUrl. A null image yields null. The image and imageUrl keys are left out rather
     * than set to null when their values are null, so consumers must treat them as optional.
     */
    private ParallelProcessor.Processor<Map<String, Object>, MoleculeImage, FieldMapperContext> jsonExtractor = (molImage, context) -> {
        if (molImage == null) {
            return null;
        }

        Map<String, Object> image = Maps.newLinkedHashMap();
        image.put("width", molImage.getWidth());
        image.put("height", molImage.getHeight());
        image.put("type", molImage.getType());
        if (molImage.getImage() != null) {
            if (molImage.getType().equals("svg")) {
                // for SVG image we need a String representation
                String svgImage = new String(molImage.getImage(), ENCODING);
                image.put("image", svgImage);
            } else {
                // other image types are kept as raw bytes
                byte[] data = molImage.getImage();
                image.put("image", data);
            }
        }
        if (molImage.getImageUrl() != null) {
            image.put("imageUrl", molImage.getImageUrl());
        }

        return image;
    };

    @Override
    public ParallelProcessor.Processor<Map<String, Object>, ChMolecule, FieldMapperContext> getProcessor(ImageParameters parameters, URI baseUri) {
        // With no GlobalCache bean injected, this throws NullPointerException at processor
        // creation. The catch in ParameterizedFieldCalculator.getProcessor then rethrows it as
        // what ExceptionHandler.asIllegalState returns.
        Preconditions.checkNotNull(globalCache, "Cannot find GlobalCache on application context for image calculator!");
        // Cater global cache for binary image generator
        ParallelProcessor.Processor<MoleculeImage, ChMolecule, FieldMapperContext> imageCache = globalCache.getBinaryImageCalculator().getProcessor(parameters, baseUri);

        return ParallelProcessor.chain(imageCache, jsonExtractor);

    }

}
