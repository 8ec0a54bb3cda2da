/*
 * Holds one chemical structure as a parsed Molecule, as text or bytes with a format name, or both,
 * and converts between the two forms lazily when one is asked for and only the other is present.
 * Replacing the text or bytes drops the parsed molecule and cache key, while reading the molecule
 * parses the held structure once and hands out clones. Attached additional data and process-result
 * properties are walked column by column through an AdditionalDataProcessor callback, which also
 * fills in missing column types on the headers. A display field or memoized painted molecule can
 * stand in for this one when showing it. Custom serialization writes the text or byte form, or an
 * mrv export when only a molecule is held.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.util.GlobalStopWatch;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MByteArrayProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.prop.MStringProp;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The molecule and structure fields are two caches of the same structure: each setter nulls the
 * other, so the missing form is rebuilt from the kept one on the next read.
 */
public class ChMolecule implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(ChMolecule.class);

    /**
     * Used as the initial structure format and as the export format when serializing an object
     * that holds only a parsed molecule.
     */
    private static final String DEFAULT_FORMAT = "mrv";

    private ChProcessResultItem processResult;
    /**
     * Built on demand from structure by lazyUpdateMoleculeAndFormat; getters return clones of it,
     * so this instance is never handed out.
     */
    private Molecule molecule;
    /**
     * Either a String or a byte[] in structureFormat; null while only the molecule is known, and
     * then exported from it when needed.
     */
    private Object structure;
    /**
     * Keeps whatever the caller passed in first; lazy conversions between molecule and structure
     * do not change it.
     */
    private Object source;
    /**
     * A null format makes the importer detect it, after which it is replaced by the molecule's
     * reported input format.
     */
    private String structureFormat = DEFAULT_FORMAT;
    /**
     * Column values keyed by field name; cloneWith shares this map by reference, so later puts
     * show in both objects.
     */
    private Map<String, Object> additionalData = Maps.newLinkedHashMap();
    /**
     * Cleared whenever the structure or molecule is replaced, since a key computed for the old
     * structure would no longer match.
     */
    private String cacheKey;
    
    private MemoizedValue<ChMolecule> paintedMolecule;
    /**
     * Key into additionalData whose String or byte[] value is shown instead of this structure by
     * getActualMolecule.
     */
    private String displayField;
    
    private static final boolean SERIALIZE_MOLECULE_AS_MRV = true;

    /**
     * mol must be non-null, because its input format and properties are read at once; the
     * properties are copied into additionalData.
     */
    public ChMolecule(Molecule mol) {
        setMolecule(mol);
        this.source = mol;
    }

    /**
     * A null format is allowed and is filled in from the importer's detected format on the first
     * parse.
     */
    public ChMolecule(String structure, String format) {
        Preconditions.checkArgument(structure != null, "Structure cannot be null!");
        setStructure(structure, format);
    }

    public ChMolecule(byte[] structure, String format) {
        Preconditions.checkArgument(structure != null, "Structure cannot be null!");
        setStructure(structure, format);
    }

    /**
     * Leaves both molecule and structure null; cloneWith fills them in afterwards.
     */
    public ChMolecule(ChProcessResultItem processResult) {
        setProcessResult(processResult);
    }

    /**
     * The molecule is deep-cloned, but the structure object and the additionalData map are shared
     * with this instance; cacheKey, displayField and paintedMolecule are not carried over.
     */
    public ChMolecule cloneWith(ChProcessResultItem processResult) {
        ChMolecule clone = new ChMolecule(processResult);
        clone.structure = structure;
        if (molecule != null) {
            clone.molecule = molecule.cloneMoleculeWithDocument();
        }
        clone.additionalData = this.additionalData;
        clone.structureFormat = this.structureFormat;
        clone.source = this.source;
        return clone;
    }

    /**
     * An existing ChMolecule is returned as is, not copied; text and bytes get a null format so it
     * is detected on import, and any other type throws.
     */
    public static ChMolecule fromObject(Object object) {
        Preconditions.checkArgument(object != null);
        if (object instanceof ChMolecule) {
            return (ChMolecule) object;
        }
        if (object instanceof String) {
            return new ChMolecule((String) object, null);
        }
        if (object instanceof byte[]) {
            return new ChMolecule((byte[]) object, null);
        }
        if (object instanceof Molecule) {
            return new ChMolecule((Molecule) object);
        }
        throw new IllegalStateException("Unhandled structure type: " + object.getClass());
    }

    /**
     * Parses the held structure first if needed; returns null only when neither form is present,
     * otherwise a clone the caller may change freely.
     */
    public Molecule getMolecule() {
        lazyUpdateMoleculeAndFormat();
        if (molecule == null) {
            return null;
        }
        return molecule.cloneMoleculeWithDocument();
    }

    /**
     * The structure is dropped so it will be re-exported from this molecule, and each molecule
     * property overwrites any additionalData entry with the same key.
     */
    private void setMolecule(Molecule molecule) {
        this.molecule = preProcessMolecule(molecule);
        this.structure = null;
        this.cacheKey = null;
        this.structureFormat = molecule.getInputFormat();
        for (int i = 0; i < molecule.getPropertyCount(); i++) {
            String propertyKey = molecule.getPropertyKey(i);
            getAdditionalData().put(propertyKey, molecule.getPropertyObject(propertyKey));
        }
    }

    public ChProcessResultItem getProcessResult() {
        return processResult;
    }

    public void setProcessResult(ChProcessResultItem processResult) {
        this.processResult = processResult;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, Object> additionalData) {
        this.additionalData = additionalData;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Ensures the text or byte form exists by exporting the molecule when only the molecule is
     * held.
     */
    private Object getStructure() {
        lazyUpdateStructure();
        return structure;
    }

    /**
     * The parsed molecule is discarded so the next getMolecule parses these bytes; additionalData
     * is kept unchanged.
     */
    public void setStructure(byte[] structure, String format) {
        this.structure = structure;
        this.source = structure;
        this.structureFormat = format;
        this.molecule = null;
        cacheKey = null;
    }

    public void setStructure(String structure, String format) {
        this.structure = structure;
        this.source = structure;
        this.structureFormat = format;
        this.molecule = null;
        cacheKey = null;
    }

    /**
     * Exports in the current structureFormat; an IOException is rethrown unchecked so callers such
     * as the export methods need no extra handling.
     */
    private void lazyUpdateStructure() {
        if (structure == null && molecule != null) {
            try {
                structure = WsMolExporter.exportToBinFormat(molecule, structureFormat);
            } catch (IOException e) {
                throw ExceptionHandler.asIllegalState(e);
            }
        }
    }

    /**
     * Synchronized so two threads reading the molecule at once do not both parse and assign it.
     */
    private synchronized void lazyUpdateMoleculeAndFormat() {
        if (molecule == null && structure != null) {
            try {
                // The import stopwatch is stopped in the finally block so a failing import still
                // ends its measurement.
                GlobalStopWatch.IMPORT.startMeasure();
                try {
                    if (byte[].class.isInstance(structure)) {
                        molecule = preProcessMolecule(MolImporter.importMol((byte[]) structure, structureFormat, null));
                    } else if (String.class.isInstance(structure)) {
                        molecule = preProcessMolecule(MolImporter.importMol((String) structure, structureFormat));
                    } else {
                        throw new IllegalStateException("Unhandled structure format: " + structure.getClass().getName());
                    }
                } finally {
                    GlobalStopWatch.IMPORT.stopMeasure();
                }
                // Fills in a format only when none was given; for example a ChMolecule built from
                // text with a null format takes whatever input format the importer reports.
                if (structureFormat == null) {
                    structureFormat = molecule.getInputFormat();
                }
            } catch (IOException e) {
                throw ExceptionHandler.asIllegalState(e);
            }
        }
    }

    /**
     * Returns its argument unchanged; both setMolecule and the lazy import pass every molecule
     * through it.
     */
    private Molecule preProcessMolecule(Molecule molecule) {
        return molecule;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
    
    public MemoizedValue<ChMolecule> getPaintedMolecule() {
        return paintedMolecule;
    }
    
    public void setPaintedMolecule(MemoizedValue<ChMolecule> paintedMolecule) {
        this.paintedMolecule = paintedMolecule;
    }
    
    /**
     * When the display field holds text or bytes, a new ChMolecule built from it is returned; that
     * new object has no display field, so the recursive call returns it directly.
     */
    public ChMolecule getActualMolecule(boolean ignoreErrors) {
        ChMolecule displayMol = null;
        String displayField = getDisplayField();
        if (displayField != null) {
            try {
                Object displayStructure = getAdditionalData().get(displayField);
                if (displayStructure != null && displayStructure instanceof byte[]) {
                    displayMol = new ChMolecule((byte[]) displayStructure, null).getActualMolecule(ignoreErrors);
                } else if (displayStructure != null && displayStructure instanceof String) {
                    displayMol = new ChMolecule((String) displayStructure, null).getActualMolecule(ignoreErrors);
                }  else if (!ignoreErrors) {
                    // Reached for a non-null value of another type or a missing value, for example
                    // an Integer in the field; this exception is caught below and wrapped again.
                    throw new IllegalStateException("Cannot parse field as structure: " + displayField);
                }
            }
            catch(Exception e){
                // With ignoreErrors set, any failure leaves displayMol null, so this instance is
                // returned.
                if (!ignoreErrors) {
                    throw new IllegalStateException(new Exception("Cannot parse field as structure: " + displayField, e));
                }
            }
        }
        return (displayMol == null) ? this : displayMol;
    }
    
    /**
     * The painted molecule is used only when no display-field structure replaced this one, and any
     * exception from computing it falls back to this instance.
     */
    public ChMolecule getDisplayMolecule(boolean ignoreErrors) {
        ChMolecule displayMol = getActualMolecule(ignoreErrors);
        if (displayMol == this && getPaintedMolecule() != null) {
            try {
                displayMol = getPaintedMolecule().get();
            } catch (Exception e) {}
        }
        return displayMol;
    }

    /**
     * Errors in the display field are ignored here, so a bad field still yields this molecule's
     * own structure with the data attached.
     */
    public Molecule getDisplayMoleculeWithAdditionalData(Map<String, HeaderInfo> labelMapping, final boolean moleculePropertySupported) {
        return fillMoleculeWithAdditionalData(getDisplayMolecule(true).getMolecule(), labelMapping, moleculePropertySupported);
    }

    public Molecule getMoleculeWithAdditionalData(Map<String, HeaderInfo> labelMapping, final boolean moleculePropertySupported) {
        return fillMoleculeWithAdditionalData(getMolecule(), labelMapping, moleculePropertySupported);
    }

    /**
     * The new ChMolecule copies the molecule's properties into its own additionalData and keeps
     * the same molecule object, so clearing the properties afterwards leaves the values only in
     * additionalData.
     */
    public ChMolecule processAdditionalData() {
        Molecule mol = getMoleculeWithAdditionalData(null, true);
        ChMolecule result = new ChMolecule(mol);
        mol.properties().clear();
        return result;
    }

    /**
     * Each column becomes a molecule property keyed by its header label, and a null value sets a
     * null property; dates go through unhandledType and so are stored as serialized strings.
     */
    private Molecule fillMoleculeWithAdditionalData(final Molecule mol, Map<String, HeaderInfo> labelMapping, final boolean moleculePropertySupported) {
        if (mol != null) {
            processAdditionalData(labelMapping, new AdditionalDataProcessor() {
                @Override
                public void onStringValue(int columnIndex, String key, String value) {
                    mol.properties().set(key, value == null ? null : new MStringProp(value));
                }

                @Override
                public void onIntegerValue(int columnIndex, String key, Integer value) {
                    mol.properties().set(key, value == null ? null : new MIntegerProp(value));
                }

                @Override
                public void onDoubleValue(int columnIndex, String key, Double value) {
                    mol.properties().set(key, value == null ? null : new MDoubleProp(value));
                }

                @Override
                public void onBooleanValue(int columnIndex, String key, Boolean value) {
                    mol.properties().set(key, value == null ? null : new MBooleanProp(value));
                }

                @Override
                public void onBinaryValue(int columnIndex, String key, byte[] value) {
                    mol.properties().set(key, value == null ? null : new MByteArrayProp(value));
                }

                @Override
                public void unhandledType(int columnIndex, String key, Object value) {
                    String stringValue = getValueAsString(value);
                    mol.properties().set(key, stringValue == null ? null : new MStringProp(stringValue));
                }

                @Override
                public void onDateValue(int columnIndex, String key, Date value) {
                    unhandledType(columnIndex, key, value);
                }

                @Override
                public void onStructureValue(int columnIndex, String key, ChMolecule value) {
                    // Structures become molecule properties when supported, otherwise text; an
                    // export failure is logged and that column is skipped.
                    if (moleculePropertySupported) {
                        mol.properties().set(key, asMolProp(value));
                    } else {
                        try {
                            onStringValue(columnIndex, key, asString(value));
                        } catch (IOException e) {
                            LOG.warn(e.getMessage(), e);
                        }
                    }
                }

                private MMoleculeProp asMolProp(ChMolecule value) {
                    if (value == null) {
                        return null;
                    }
                    return new MMoleculeProp(value.getMolecule());
                }

                private String asString(ChMolecule value) throws IOException {
                    if (value == null) {
                        return null;
                    }
                    String format = getStructureFormat();
                    // Falls back to smarts when getStructureFormat yields null.
                    return value.exportToFormat(format == null ? "smarts" : format);
                }
            });
        }
        return mol;
    }

    /**
     * Reads from a fresh clone of the molecule, keeps property order, and leaves out properties
     * whose value is null.
     */
    public Map<String, Object> getMoleculeProperties() {
        Map<String, Object> result = Maps.newLinkedHashMap();
        MPropertyContainer propertyContainer = getMolecule().properties();
        for (String propertyName : propertyContainer.getKeys()) {
            Object value = propertyContainer.get(propertyName).getPropValue();
            if (value != null) {
                result.put(propertyName, value);
            }
        }
        return result;
    }

    /**
     * A value serializing to a JSON primitive yields its plain text, for example a string without
     * surrounding quotes, while objects and arrays yield their JSON text; null input or JSON null
     * gives null.
     */
    static String getValueAsString(Object value) {
        String stringValue = null;
        if (value != null) {
            JsonElement serialized = WsGsonBuilder.getGson().toJsonTree(value);
            if (!serialized.isJsonNull()) {
                if (serialized.isJsonPrimitive()) {
                    stringValue = serialized.getAsString();
                } else {
                    stringValue = serialized.toString();
                }
            }
        }
        return stringValue;
    }

    /**
     * columnIndex counts every mapping entry, so it matches the column position whatever callback
     * each value reaches; a null mapping is derived from additionalData.
     */
    public void processAdditionalData(Map<String, HeaderInfo> labelMapping, AdditionalDataProcessor processor) {
        int columnIndex = 0;
        Map<String, HeaderInfo> finalLabelMapping = (labelMapping == null) ? getAdditionalDataLabelMapping(null) : labelMapping;
        for (Map.Entry<String, HeaderInfo> entry : finalLabelMapping.entrySet()) {
            HeaderInfo header = entry.getValue();
            // Values are looked up by the mapping key, not by the header name; for PROCESS headers
            // the process result must be non-null.
            Object value = getAdditionalData().get(entry.getKey());
            if (header.getSource() != null && header.getSource().equals(FieldSource.PROCESS)) {
                value = getProcessResult().getProperty(entry.getKey());
            }
            if (isStructureColumn(header)) {
                if (value instanceof String) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((String) value, null));
                } else if (value instanceof byte[]) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((byte[]) value, null));
                } else if (value instanceof Molecule) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((Molecule) value));
                } else if (value instanceof ChMolecule) {
                    processor.onStructureValue(columnIndex, header.getLabel(), (ChMolecule) value);
                } else if (value == null) {
                    // A missing value in the cd_structure column stands for this molecule itself;
                    // in other structure columns it is passed on as null.
                    if ("cd_structure".equals(header.getName())) {
                        processor.onStructureValue(columnIndex, header.getLabel(), this);
                    } else {
                        processor.onStructureValue(columnIndex, header.getLabel(), null);
                    }
                } else {
                    throw new IllegalStateException("Unhandled structure type: " + value.getClass().getName());
                }
            } else {
                processValue(header, columnIndex, value, processor);
            }
            columnIndex++;
        }
    }

    /**
     * True when the header's type is one of FieldType.STRUCTURE_TYPES; a null type falls outside
     * that set only if the set has no null entry.
     */
    public static boolean isStructureColumn(HeaderInfo header) {
        return FieldType.STRUCTURE_TYPES.contains(header.getType());
    }

    /**
     * Dispatches on the runtime type and sets the header type only when it is still null, so the
     * first value seen decides it; a null processor gives type inference alone.
     */
    private void processValue(HeaderInfo header, int columnIndex, Object value, AdditionalDataProcessor processor) {
        if (value instanceof String) {
            if (header.getType() == null) {
                header.setType(FieldType.TEXT);
            }
            if (processor != null) {
                processor.onStringValue(columnIndex, header.getLabel(), (String) value);
            }
        } else if (value instanceof Integer) {
            if (header.getType() == null) {
                header.setType(FieldType.INTEGER);
            }
            if (processor != null) {
                processor.onIntegerValue(columnIndex, header.getLabel(), (Integer) value);
            }
        } else if (value instanceof Short) {
            if (header.getType() == null) {
                header.setType(FieldType.INTEGER);
            }
            if (processor != null) {
                processor.onIntegerValue(columnIndex, header.getLabel(), ((Short) value).intValue());
            }
        } else if (value instanceof BigInteger) {
            if (header.getType() == null) {
                header.setType(FieldType.INTEGER);
            }
            if (processor != null) {
                // A value outside the int range goes whole to unhandledType, as a Long value does.
                if (((BigInteger) value).bitLength() < 32) {
                    // For example 2147483647 has a bit length of 31 and is passed as an int, while
                    // 2147483648 has 32 and is not.
                    processor.onIntegerValue(columnIndex, header.getLabel(), ((BigInteger) value).intValue());
                } else {
                    processor.unhandledType(columnIndex, header.getLabel(), value);
                }
            }
        } else if (value instanceof Double) {
            if (header.getType() == null) {
                header.setType(FieldType.DOUBLE);
            }
            if (processor != null) {
                processor.onDoubleValue(columnIndex, header.getLabel(), (Double) value);
            }
        } else if (value instanceof Boolean) {
            if (header.getType() == null) {
                header.setType(FieldType.BOOLEAN);
            }
            if (processor != null) {
                processor.onBooleanValue(columnIndex, header.getLabel(), (Boolean) value);
            }
        } else if (value instanceof Float) {
            if (header.getType() == null) {
                header.setType(FieldType.DOUBLE);
            }
            if (processor != null) {
                processor.onDoubleValue(columnIndex, header.getLabel(), ((Float) value).doubleValue());
            }
        } else if (value instanceof BigDecimal) {
            if (header.getType() == null) {
                header.setType(FieldType.DOUBLE);
            }
            if (processor != null) {
                // Converting to double can round values with more significant digits than a double
                // holds.
                processor.onDoubleValue(columnIndex, header.getLabel(), ((BigDecimal) value).doubleValue());
            }
        } else if (value instanceof byte[]) {
            if (header.getType() == null) {
                header.setType(FieldType.BINARY);
            }
            if (processor != null) {
                processor.onBinaryValue(columnIndex, header.getLabel(), (byte[]) value);
            }
        } else if (value instanceof Date) {
            if (header.getType() == null) {
                header.setType(FieldType.DATETIME);
            }
            if (processor != null) {
                processor.onDateValue(columnIndex, header.getLabel(), (Date) value);
            }
        } else if (value instanceof Timestamp) {
            if (header.getType() == null) {
                header.setType(FieldType.DATETIME);
            }
            if (processor != null) {
                processor.onDateValue(columnIndex, header.getLabel(), (Timestamp) value);
            }
        } else if (value instanceof Molecule) {
            if (header.getType() == null) {
                header.setType(FieldType.STRUCTURE);
            }
            if (processor != null) {
                processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((Molecule) value));
            }
        } else if (value instanceof ChMolecule) {
            if (header.getType() == null) {
                header.setType(FieldType.STRUCTURE);
            }
            if (processor != null) {
                processor.onStructureValue(columnIndex, header.getLabel(), (ChMolecule) value);
            }
        } else {
            // Null values reach unhandledType silently and leave the header type unset.
            if (value != null) {
                LOG.warn("unhandled data type found: {}", value.getClass().getName());
            }
            if (processor != null) {
                processor.unhandledType(columnIndex, header.getLabel(), value);
            }
        }
    }

    /**
     * Without headers, one header per additionalData key is built with name and label equal to the
     * key and its type inferred from the value; otherwise only DATABASE_USER headers are kept, as
     * the same instances, and each must have a non-null source.
     */
    public Map<String, HeaderInfo> getAdditionalDataLabelMapping(Map<String, HeaderInfo> headers) {
        Map<String, HeaderInfo> result = Maps.newLinkedHashMap();
        if (headers == null || headers.isEmpty()) {
            for (Map.Entry<String, Object> entry : getAdditionalData().entrySet()) {
                HeaderInfo headerInfo = new HeaderInfo();
                headerInfo.setName(entry.getKey());
                headerInfo.setLabel(entry.getKey());
                processValue(headerInfo, 0, entry.getValue(), null);
                result.put(entry.getKey(), headerInfo);
            }
        } else {
            for (Map.Entry<String, HeaderInfo> entry : headers.entrySet()) {
                if (entry.getValue().getSource().equals(FieldSource.DATABASE_USER)) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * The getMolecule call also forces a parse and returns null when nothing is held; the stored
     * form is returned only for a null or matching format.
     */
    public byte[] exportToBinaryFormat(String format) throws IOException {
        Molecule molecule = getMolecule();
        if (molecule == null) {
            return null;
        }
        if (format == null || format.equals(structureFormat)) {
            Object structure = getStructure();
            if (byte[].class.isInstance(structure)) {
                return (byte[]) structure;
            }
            if (String.class.isInstance(structure)) {
                return ((String) structure).getBytes(StandardCharsets.UTF_8);
            }
            throw new IllegalStateException("Unhandled structure format: " + this.structure.getClass().getName());
        }
        
        // Coordinates are generated on the clone from getMolecule before export, so the cached
        // molecule keeps its dimension.
        if (molecule.getDim() == 0) {
            Cleaner.clean(molecule, 2, null);
        }
        return WsMolExporter.exportToBinFormat(molecule, format);
    }

    /**
     * Same flow as exportToBinaryFormat, with stored bytes decoded as UTF-8 text.
     */
    public String exportToFormat(String format) throws IOException {
        Molecule molecule = getMolecule();
        if (molecule == null) {
            return null;
        }
        if (format == null || format.equals(structureFormat)) {
            Object structure = getStructure();
            if (byte[].class.isInstance(structure)) {
                return new String((byte[]) structure, StandardCharsets.UTF_8);
            }
            if (String.class.isInstance(structure)) {
                return (String) structure;
            }
            throw new IllegalStateException("Unhandled structure format: " + structure.getClass().getName());
        }
        
        if (molecule.getDim() == 0) {
            Cleaner.clean(molecule, 2, null);
        }
        return WsMolExporter.exportToFormat(molecule, format);
    }

    public String getStructureFormat() {
        return structureFormat;
    }

    /**
     * Parsing before the format changes matters: the held text is read in its old format, then
     * dropped so the next export re-serializes the molecule in the new one.
     */
    public void setStructureFormat(String structureFormat) {
        lazyUpdateMoleculeAndFormat();
        this.structureFormat = structureFormat;
        structure = null;
    }

    private String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }
    
    /**
     * Adapters for Guava transforms; the molecule must be non-null, as for the constructor.
     */
    public static Function<Molecule, ChMolecule> fromMolecule() {
        return molecule -> new ChMolecule(molecule);
    }
    
    public static Function<String, ChMolecule> fromString(String format) {
        return structure -> new ChMolecule(structure, format);
    }
    
    public static Function<ChMolecule, Molecule> toMolecule() {
        return chMolecule -> chMolecule.getMolecule();
    }
    
    /**
     * IOException from the export is rethrown unchecked because Function.apply cannot throw
     * checked exceptions.
     */
    public static Function<ChMolecule, String> toFormat(String format) {
        return chMolecule -> {
            try {
                return chMolecule.exportToFormat(format);
            } catch (IOException e) {
                throw ExceptionHandler.asIllegalState(e);
            }
        };
    }
    
    /**
     * The write order must match readObject exactly: additionalData, structure, its format,
     * processResult, displayField, cacheKey, then the painted molecule and its generator
     * identifier, or a single null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // save these always
        out.writeUnshared(this.additionalData);
        
        // save structure plus format or save the molecule as structure plus format
        if (this.structure instanceof String) {
            out.writeUnshared(this.structure);
            out.writeUnshared(this.structureFormat);
        } else if (this.structure instanceof byte[]) {
            out.writeUnshared(this.structure);
            out.writeUnshared(this.structureFormat);
        } else {
            // Only an object holding a parsed molecule and no text or bytes reaches here, and its
            // molecule is exported to text in the default format.
            if (this.molecule == null) {
                if (this.structure == null) {
                    throw new IllegalStateException("Missing structure in ChMolecule!");
                } else {
                    throw new IOException("Unsupported structure type: " + this.structure.getClass());
                }
            } else {
                String format = DEFAULT_FORMAT;
                out.writeUnshared(WsMolExporter.exportToFormat(this.molecule, format));
                out.writeUnshared(format);
            }
        }
        
        // save these always
        out.writeUnshared(this.processResult);
        out.writeUnshared(this.displayField);
        out.writeUnshared(this.cacheKey);
        
        // check if the painted molecule can be serialized at current: we don't serialize
        // the generator
        if (this.paintedMolecule != null) {
            try {
                // This may compute the painted molecule now; if that fails a lone null is written,
                // and the reader then expects no generator identifier.
                out.writeUnshared(this.paintedMolecule.get());
                out.writeUnshared(this.paintedMolecule.getGeneratorIdentifier());
            } catch (Exception e) {
                out.writeUnshared(null);
            }
        } else {
            out.writeUnshared(null);
        }
    }
    
    /**
     * Fields are restored through setters, and setStructure clears cacheKey, so the cache key must
     * be set after the structure, as done below.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // load additionalData
        @SuppressWarnings("unchecked")
        Map<String, Object> additionalData = (Map) in.readUnshared();
        // A null map in the stream is replaced by an empty map so later puts do not fail.
        this.setAdditionalData(additionalData != null ? additionalData : Maps.newLinkedHashMap());
        
        // load the structure or molecule and construct the object with it
        Object source = in.readUnshared();
        if (source instanceof String) {
            this.setStructure((String) source, (String) in.readUnshared());
        } else if (source instanceof byte[]) {
            this.setStructure((byte[]) source, (String) in.readUnshared());
        } else if (source instanceof Molecule) {
            // setMolecule does not set source, so it is assigned right after.
            this.setMolecule((Molecule) source);
            this.source = source;
        } else {
            if (source == null) {
                throw new IOException("Missing structure source!");
            } else {
                throw new IOException("Unsupported structure type in stream: " + source.getClass());
            }
        }
        
        // load these always
        this.setProcessResult((ChProcessResultItem) in.readUnshared());
        this.setDisplayField((String) in.readUnshared());
        this.setCacheKey((String) in.readUnshared());
        
        // load painted molecule
        final ChMolecule painted = (ChMolecule) in.readUnshared();
        if (painted != null) {
            final String generatorIdentifier = (String) in.readUnshared();
            // The generator is not serialized, so the painted molecule comes back as a memoized
            // value returning the deserialized copy under its stored identifier.
            this.setPaintedMolecule(new MemoizedValue<ChMolecule>() {
                @Override
                public Object getGeneratorIdentifier() {
                    return generatorIdentifier;
                }

                @Override
                protected ChMolecule calculate() throws Exception {
                    return painted;
                }
                
            });
        }
    }
}
