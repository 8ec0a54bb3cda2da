/*
 * Exports each molecule to bytes in one format. The format is fixed at construction or, when none
 * was given, read from the request parameters as a plain string. The header marks the column as
 * binary and generated.
 */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.gson.JsonElement;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryMolExporterCalculator implements FieldCalculator<byte[], ChMolecule> {
  private static final Logger LOG = LoggerFactory.getLogger(BinaryMolExporterCalculator.class);

  /**
   * Null means no fixed format, and the constructor maps an empty string to null so that the
   * parameters decide instead.
   */
  private String defaultFormat = null;

  public BinaryMolExporterCalculator(String defaultFormat) {
    this.defaultFormat = "".equals(defaultFormat) ? null : defaultFormat;
    // Any exception from the warm-up is swallowed, so construction never fails because of it.
    try {
      //warm up the exporter once at construction
      WsMolExporter.exportToFormat(MolImporter.importMol("aspirin"), "name");
    } catch (Exception ignore) {
    }
  }

  @Override
  public ParallelProcessor.Processor<byte[], ChMolecule, FieldMapperContext> getProcessor(JsonElement parameters, URI baseUri) {
    // A set default always wins. Parameters are read only when it is null, and with null
    // parameters as well the format stays null.
    String format = defaultFormat == null && parameters != null ? parameters.getAsString() : defaultFormat;
    return (molecule, context) -> molecule.exportToBinaryFormat(format);
  }

  @Override
  public HeaderInfo getHeaderInfo(FieldMapperContext fieldMapperContext) {
    return new HeaderInfo(FieldType.BINARY, FieldSource.GENERATED);
  }
}
