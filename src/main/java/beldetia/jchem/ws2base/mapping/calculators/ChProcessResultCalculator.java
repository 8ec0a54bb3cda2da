/*
 * Reads one named value per molecule from its process result or its additional data. For the name
 * cachekey, it instead stores the molecule in the global cache and returns what that call gives
 * back. The name is fixed at construction, and getProcessor ignores its parameters and picks the
 * branch for each molecule at call time. getHeaderInfo maps a fixed set of names to column headers
 * and throws for any other name.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;

public class ChProcessResultCalculator implements FieldCalculator<Object, ChMolecule> {

  private String fieldName;
  @Autowired
  private GlobalCache globalCache;

  public ChProcessResultCalculator(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  public ParallelProcessor.Processor<Object, ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
    // Order matters here. cachekey is checked before the process result, and with no process
    // result every other name, including cd_id and similarity, is read from the additional data
    // map.
    return (molecule, context) -> {
      if ("cachekey".equals(fieldName)) {
        return globalCache.cacheMolecule(molecule);
      } else if (molecule.getProcessResult() == null) {
        return molecule.getAdditionalData().get(fieldName);
      } else if ("cd_id".equals(fieldName)) {
        return molecule.getProcessResult().getRowId();
      } else if ("dissimilarity".equals(fieldName)) {
        return molecule.getProcessResult().getDissimilarity();
      } else if ("similarity".equals(fieldName)) {
        // Similarity is one minus the dissimilarity as a float, so 0.25 gives 0.75. A missing
        // dissimilarity stays null.
        return molecule.getProcessResult().getDissimilarity() == null ? null : 1f - molecule.getProcessResult().getDissimilarity().floatValue();
      } else {
        return molecule.getProcessResult().getProperties().get(fieldName);
      }
    };
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext context) {
    // cd_id prefers a header already present in the context's column headers and otherwise builds
    // an ID header. With no context or no headers, the result is null.
    if ("cd_id".equals(fieldName)) {
      if (context != null && context.getColumnHeaders() != null) {
        if (context.getColumnHeaders().containsKey(fieldName)) {
          return context.getColumnHeaders().get(fieldName);
        } else {
          return new HeaderInfo(FieldType.ID, FieldSource.DATABASE_JCHEM, true, true);
        }
      } else {
        return null;
      }
    } else if ("dissimilarity".equals(fieldName)) {
      if (context != null && context.getColumnHeaders() != null) {
        // The column headers only have to be present; their contents are not read for this name or
        // for similarity.
        return new HeaderInfo(FieldType.DOUBLE, FieldSource.PROCESS, true, null);
      } else {
        return null;
      }
    } else if ("similarity".equals(fieldName)) {
      if (context != null && context.getColumnHeaders() != null) {
        return new HeaderInfo(FieldType.DOUBLE, FieldSource.PROCESS, true, null);
      } else {
        return null;
      }
    } else if ("cachekey".equals(fieldName)) {
      return new HeaderInfo(FieldType.TEXT, FieldSource.PROCESS);
    } else if ("clusterId".equals(fieldName)) {
      // clusterId and representant have headers but no branch in getProcessor, so their values
      // come from the properties map or the additional data.
      return new HeaderInfo(FieldType.INTEGER, FieldSource.PROCESS, true, null);
    } else if ("representant".equals(fieldName)) {
      return new HeaderInfo(FieldType.INTEGER, FieldSource.PROCESS, true, null);
    }
    // Any other name, including names the processor would read from the properties, makes the
    // header lookup throw.
    throw new IllegalArgumentException("No matching process result field for name: " + fieldName);
  }
}
