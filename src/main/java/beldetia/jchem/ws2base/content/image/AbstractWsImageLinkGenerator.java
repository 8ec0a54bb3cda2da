/*
 * Turns ImageParameters and optional overrides into a map of URL template values for a ChMolecule,
 * then hands the map to the subclass's buildUri to form the image link.
 */
package beldetia.jchem.ws2base.content.image;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Map;

public abstract class AbstractWsImageLinkGenerator implements ImageLinkGenerator<ChMolecule> {
    @Override
    public final URI generateImageLink(ChMolecule displayMol, String typeOverride, Integer widthOverride, Integer heightOverride, ImageParameters params, URI baseUri) {
        // A null base URI yields null before params is read, so the composite provider moves on to
        // its next candidate.
        if (baseUri == null) {
            return null;
        }

        // Keys must match the placeholders in the subclass's path template, since UriBuilder needs
        // a value for each one.
        Map<String, Object> urlParams = Maps.newHashMap();
        urlParams.put("3d", params.isBallStick() ? "_3D" : "");
        switch (params.getChiral()) {
            case OFF:
                urlParams.put("chiral", "");
                break;
            case SELECTED:
                urlParams.put("chiral", "_chiral_selected");
                break;
            case ALL:
                urlParams.put("chiral", "_chiral_all");
                break;
            default:
                throw new IllegalStateException("Unhandled enum value: " + params.getChiral());
        }
        urlParams.put("scale", "_s" + params.getScale());
        urlParams.put("extension", typeOverride != null ? typeOverride : params.getType());

        // Negative sizes become 0, while the overrides below replace these values as given,
        // without clamping; e.g. a width of -5 with no override puts 0 into width.
        final int width = params.getWidth() < 0 ? 0 : params.getWidth();
        final int height = params.getHeight() < 0 ? 0 : params.getHeight();

        urlParams.put("height", heightOverride != null ? heightOverride : height);
        urlParams.put("width", widthOverride != null ? widthOverride : width);

        return buildUri(displayMol, baseUri, urlParams);
    }

    protected abstract URI buildUri(ChMolecule displayMol, URI baseUri, Map<String, Object> urlParams);

    @Override
    public final Class<ChMolecule> getStructureRefClass() {
        return ChMolecule.class;
    }
}
