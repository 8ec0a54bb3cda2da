/*
 * Calculates detail-view fields for molecules given either by id or as raw structures. Both paths
 * of detail(DetailRequest) lead into the list overload. That overload forces the "detail" view,
 * swaps each molecule for its globally cached instance, asks the subclass's FieldMapper for
 * calculators under the additional headers and then computes the fields. listHeaderInfos builds
 * calculators the same way but without a base URI. getStructureDetails wraps one molecule in a
 * resource that reuses this service's mapper, headers and provider.
 */
package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.dto.DetailRequest;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;
import beldetia.jchem.ws2common.resources.StructureDetailsResource;
import beldetia.jchem.ws2common.services.DetailService;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class that is responsible for calculating all detail fields of molecules.
 *
 */
public abstract class AbstractDetailService implements DetailService {

  private final static Logger LOG = LoggerFactory.getLogger(AbstractDetailService.class);
  /**
   * The map key under which each structure entry of a request holds its source text.
   */
  private static final String STRUCTURE_KEY = "structure";


  // --------------------------- Abstract methods to be implemented by subclasses ------------------------

  protected abstract AbstractMoleculeProvider getMolProvider();

  /**
   * Builds calculators for a set of display options and computes the field values.
   */
  protected abstract FieldMapper getFieldMapper();

  /**
   * Extra column headers placed in every FieldMapperContext created here, and also handed to
   * structure details resources.
   */
  protected abstract Map<String, HeaderInfo> getAdditionalHeaders() throws Exception;


  // ------------------------------------------ Function methods -----------------------------------------

  private FieldMapperResult detail(String moleculeId, DisplayOptions displayParameters,
      UriInfo uriInfo, boolean includeDBFields, boolean doPostProcessing) throws Exception {
    // A missing id ends in a plain checked Exception whose message contains the key.
    final ChMolecule mol = getMolProvider().getMolecule(moleculeId);
    if (mol == null) {
      throw new Exception("Molecule not found for key: " + moleculeId);
    }
    final List<ChMolecule> moleculeList = Lists.newArrayList();
    moleculeList.add(mol);
    return detail(moleculeList, displayParameters, uriInfo, includeDBFields, doPostProcessing);
  }

  private FieldMapperResult detail(List<ChMolecule> moleculeList, DisplayOptions displayParameters,
      UriInfo uriInfo, boolean includeDBFields, boolean doPostProcessing) throws Exception {
    // A null options object is replaced so the view can be set, while a caller's non-null object
    // is changed in place.
    if (displayParameters == null) {
      displayParameters = new DisplayOptions();
    }
    // set detail view unconditionally
    displayParameters.setView("detail");

    final Map<String, HeaderInfo> columnHeaders = getAdditionalHeaders();

    Stopwatch fieldmapperTime = Stopwatch.createStarted();

    // replace each molecule by its globally cached instance
    final AbstractMoleculeProvider provider = getMolProvider();
    // Lists.transform returns a lazy view, so provider.getMolecule runs each time the mapper reads
    // an element, not once here.
    moleculeList = Lists.transform( moleculeList, molecule -> provider.getMolecule(molecule) );

    final FieldMapperContext context = new FieldMapperContext(uriInfo, columnHeaders);
    FieldCalculatorContext calculatorContext =
        getFieldMapper().getCalculators(displayParameters, context);
    FieldMapperResult result = getFieldMapper().calculateFields(moleculeList, calculatorContext,
        doPostProcessing);
    // Stopwatch prints its elapsed time, so this logs how long calculator setup and field
    // calculation took.
    LOG.debug("detail fieldmapper: {}", fieldmapperTime);
    return result;
  }

  @Override
  public List<HeaderInfo> listHeaderInfos(String viewId) throws Exception {
    final Map<String, HeaderInfo> columnHeaders = getAdditionalHeaders();
    FieldMapperContext context = new FieldMapperContext((URI) null, columnHeaders);
    FieldCalculatorContext calculatorContext =
        getFieldMapper().getCalculators(new DisplayOptions(viewId), context);
    // Copies the header values into a new list, in the map's iteration order.
    return Lists.newArrayList(calculatorContext.getHeaderInfos(false).values());
  }

  @Override
  public FieldMapperResult detail(DetailRequest fullRequest, UriInfo uriInfo) throws Exception {
    // A molecule id takes precedence, and any structures in the same request are then ignored. The
    // request object itself serves as the DisplayOptions on this path, while the structure path
    // uses getDisplay().
    if (fullRequest.getMoleculeId() != null) {
      return detail(fullRequest.getMoleculeId(), fullRequest, uriInfo, true, true);
    }
    final List<ChMolecule> moleculeList = Lists.newArrayList();
    for (final Map<String, String> structure : fullRequest.getStructures()) {
      // One entry without the structure key aborts the whole request before any field is
      // calculated.
      if (!structure.containsKey(STRUCTURE_KEY)) {
        throw new IllegalArgumentException("Structure not found in data!");
      }
      ChMolecule mol = new ChMolecule(structure.get(STRUCTURE_KEY), fullRequest.getInputFormat());
      // Caches each parsed structure in the global cache and keeps the cached instance.
      mol = getMolProvider().getMolecule(mol);
      moleculeList.add(mol);
    }
    LOG.info("calculate details for {} molecule(s)", moleculeList.size());
    return detail(moleculeList, fullRequest.getDisplay(), uriInfo, true, true);
  }

  @Override
  public StructureDetailsResource getStructureDetails(String structureId) throws Exception {
    final ChMolecule structure = getMolProvider().getMolecule(structureId);
    // An unknown id raises IllegalArgumentException with the id in the message.
    Preconditions.checkArgument(structure != null, "Cannnot find structure by id: %s", structureId);
    // The anonymous resource calls back into this service, so each call reaches the service's
    // current mapper, headers and provider.
    return new AbstractStructureDetailsResource() {

      @Override
      protected ChMolecule getStructure() {
        return structure;
      }

      @Override
      protected FieldMapper getFieldMapper() {
        return AbstractDetailService.this.getFieldMapper();
      }

      @Override
      protected Map<String, HeaderInfo> getAdditionalHeaders() throws Exception {
        return AbstractDetailService.this.getAdditionalHeaders();
      }

      @Override
      protected ChMolecule cacheStructure(ChMolecule structure) {
        // Structures are cached through the molecule provider, which stores them in the global
        // cache.
        return AbstractDetailService.this.getMolProvider().getMolecule(structure);
      }

    };
  }

}
