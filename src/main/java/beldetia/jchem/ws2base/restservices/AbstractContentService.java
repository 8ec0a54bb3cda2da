/*
 * Serves a stored molecule over REST, either as an image or as an exported structure file. Both
 * paths fetch the molecule through the subclass's AbstractMoleculeProvider and answer 404 when it
 * is absent, then map the requested format to a media type. Images are rendered by the global
 * cache's binary image calculator. Exports come from JsonMolExporterCalculator and may carry a
 * Content-Disposition attachment header. The two short methods delegate with null for the options
 * they lack.
 */
package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.JsonMolExporterCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.MoleculeImage;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.calculator.dto.MolExporterResult;
import beldetia.jchem.ws2common.services.ContentService;

import java.io.ByteArrayInputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class to implement the {@link ContentService} interface for REST services.
 *
 */
public abstract class AbstractContentService implements ContentService {
  
  private static final Logger LOG = LoggerFactory.getLogger(AbstractContentService.class);

  /**
   * Supplies both the molecule lookup and the global cache used for rendering images.
   */
  protected abstract AbstractMoleculeProvider getMolProvider();

  // ------------------------------------------ Function methods -----------------------------------------

  @Override
  public Response displayImage(String id, int width, int height, String isBallStick, String chiral,
      String scale, String type, UriInfo uriInfo) {
    try {
      ChMolecule mol = getMolProvider().getMolecule(id);
      if (mol == null) {
        LOG.warn("molecule not found for key: {}", id);
        throw new WebApplicationException(Response.Status.NOT_FOUND);
      }
      // Without a type, the image defaults to PNG.
      if (type == null) {
        type = "png";
      }

      // The type serves as both the exporter format and the media subtype. Only svg and jpg need
      // other values: jpg becomes exporter format jpeg with image/jpeg, while for example gif
      // stays gif with image/gif.
      String molExporterFormat = type;
      String mediaType = "image/" + type;
      if (type.equals("svg")) {
        mediaType = "image/svg+xml";
      } else if (type.equals("jpg")) {
        molExporterFormat = "jpeg";
        mediaType = "image/jpeg";
      }

      ImageParameters imageParameters = new ImageParameters();
      imageParameters.setWidth(width);
      imageParameters.setHeight(height);
      // Any non-empty value turns ball-and-stick on, and its content is not inspected.
      imageParameters.setBallStick(isBallStick != null && !"".equals(isBallStick));
      if (chiral != null && !"".equals(chiral)) {
        // Only these two values set a chiral mode, and any other non-empty value leaves it unset.
        if ("_chiral_selected".equals(chiral)) {
          imageParameters.setChiral(ImageParameters.Chiral.SELECTED);
        } else if ("_chiral_all".equals(chiral)) {
          imageParameters.setChiral(ImageParameters.Chiral.ALL);
        }
      }

      if (scale != null && !"".equals(scale)) {
        // The first two characters are dropped before parsing, so "xx28" gives scale 28. A shorter
        // or non-numeric value throws, and the catch below turns that into a 404.
        imageParameters.setScale(Integer.parseInt(scale.substring(2)));
      }
      imageParameters.setType(molExporterFormat);
      // Builds the processor from these parameters and the base URI (null without UriInfo), then
      // applies it to the molecule with a context that has no column headers.
      MoleculeImage moleculeImage = getMolProvider().getGlobalCache()
          .getBinaryImageCalculator()
          .getProcessor(imageParameters, uriInfo == null ? null : uriInfo.getBaseUri())
          .process(mol, new FieldMapperContext(uriInfo, null));
      return Response.ok(new ByteArrayInputStream(moleculeImage.getImage()), mediaType).build();
    } catch (Throwable t) {
      if (t instanceof WebApplicationException) {
        throw (WebApplicationException) t;
      }
      LOG.error(t.getMessage(), t);
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }
  }

  @Override
  public Response displayImageWithQueryParams(String id, int width, int height, String type,
      UriInfo uriInfo) {
    // This variant has no ball-and-stick, chiral or scale options.
    return displayImage(id, width, height, null, null, null, type, uriInfo);
  }

  @Override
  public Response exportStructureSimple(String id, String format, UriInfo uriInfo) throws Exception {
    // A null name makes the download file take its name from the id.
    return exportStructure(id, format, null, uriInfo);
  }

  @Override
  public Response exportStructure(String id, String format, String name, UriInfo uriInfo)
      throws Exception {
    ChMolecule mol = getMolProvider().getMolecule(id);
    if (mol == null) {
      LOG.warn("molecule not found for key: {}", id);
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }

    MolExporterResult molExpResult = JsonMolExporterCalculator.getMolExporterResult(mol, format,
        uriInfo == null ? null : uriInfo.getBaseUri(), getMolProvider().getContentLinkGeneratorFactory());

    // The text before the first colon of the format becomes the extension, so format "sdf:opts"
    // with id 42 and no name gives "42.sdf". A format without a colon is used whole.
    int idx = molExpResult.getFormat().indexOf(":");
    String ext = idx > 0 ? molExpResult.getFormat().substring(0, idx) : molExpResult.getFormat();
    String fileName = (name == null || "".equals(name) ? id : name) + "." + ext;

    // Binary results get octet-stream and the attachment header unless they are SVG, PNG or JPEG,
    // which are sent without it. Text results keep the header only for MRV.
    boolean addDisposition = true;
    Response.ResponseBuilder builder = null;
    if (molExpResult.getBinaryStructure() != null) {
      String mediaType = "application/octet-stream";
      if (molExpResult.getFormat().startsWith("svg")) {
        mediaType = "image/svg+xml";
        addDisposition = false;
      } else if (molExpResult.getFormat().startsWith("png")) {
        mediaType = "image/png";
        addDisposition = false;
      } else if (molExpResult.getFormat().startsWith("jpeg")) {
        mediaType = "image/jpeg";
        addDisposition = false;
      }
      builder = Response.ok(molExpResult.getBinaryStructure(), mediaType);
    } else if (molExpResult.getStructure() != null) {
      String mediaType = "text/plain";
      if (molExpResult.getFormat().startsWith("mrv")) {
        mediaType = "chemical/x-mrv-marvin";
      } else {
        addDisposition = false;
      }
      builder = Response.ok(molExpResult.getStructure(), mediaType);
    }

    if (builder != null) {
      // An explicit non-empty name forces the attachment header even for formats that would
      // otherwise be sent inline.
      if (addDisposition || (name != null && !"".equals(name))) {
        builder = builder.header("Content-Disposition", "attachment; filename=" + fileName);
      }
      return builder.build();
    }
    // Reached when the exporter result carries neither a binary nor a text structure.
    throw new IllegalStateException("Illegal MolExporterResult");
  }

}
