/*
 * Hands each column of a row to an AdditionalDataProcessor, choosing the callback by the value's
 * runtime type. process walks a header mapping in its iteration order, and the running position
 * becomes the column index. Headers whose type is a structure type are turned into ChMolecule
 * values; all other headers go through processValue. processValue also fills in a missing header
 * type from the value it sees. getAdditionalDataLabelMapping either filters supplied headers or
 * builds new ones from this map's own entries, running processValue with no processor so that only
 * type inference happens.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.Molecule;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractStructureProperties extends AbstractMap<String, Object> implements StructureProperties {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractStructureProperties.class);
    
    @Override
    public void process(Map<String, HeaderInfo> labelMapping, AdditionalDataProcessor processor) {
        int columnIndex = 0;
        // With no mapping given, headers are built from this map's own entries, with their types
        // inferred from the values.
        Map<String, HeaderInfo> finalLabelMapping = labelMapping == null ? getAdditionalDataLabelMapping(null) : labelMapping;
        for (Entry<String, HeaderInfo> entry : finalLabelMapping.entrySet()) {
            final HeaderInfo header = entry.getValue();
            // A header key that is absent from this map gives null and is handled as a null value.
            final Object value = get(entry.getKey());
            if (isStructureColumn(header)) {
                if (value instanceof String) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((String) value, null));
                } else if (value instanceof byte[]) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((byte[]) value, null));
                } else if (value instanceof Molecule) {
                    processor.onStructureValue(columnIndex, header.getLabel(), new ChMolecule((Molecule) value));
                } else if (value instanceof ChMolecule) {
                    processor.onStructureValue(columnIndex, header.getLabel(), (ChMolecule) value);
                } else {
                    // A null structure is still reported, as a null ChMolecule; any other
                    // unexpected type throws, and callbacks already made for earlier columns stay
                    // done.
                    if (value != null) {
                        throw new IllegalStateException("Unhandled structure type: " + value.getClass().getName());
                    }
                    processor.onStructureValue(columnIndex, header.getLabel(), null);
                }
            } else {
                processValue(header, columnIndex, value, processor);
            }
            // The index advances for every header, including those with null values, so the third
            // header in the mapping is always column 2.
            columnIndex++;
        }
    }

    public static boolean isStructureColumn(final HeaderInfo header) {
        return FieldType.STRUCTURE_TYPES.contains(header.getType());
    }

    /**
     * A header type that is already set is never overwritten; only a null type is filled. A null
     * processor makes this method a pure type-inference step.
     */
    private void processValue(final HeaderInfo header, final int columnIndex, final Object value, final AdditionalDataProcessor processor) {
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
                // The Short is unboxed and widened to int without loss, so -5 stays -5.
                processor.onIntegerValue(columnIndex, header.getLabel(), (int) (Short) value);
            }
        } else if (value instanceof BigInteger) {
            if (header.getType() == null) {
                header.setType(FieldType.INTEGER);
            }
            if (processor != null) {
                // A value outside the int range goes whole to unhandledType, as a Long value does.
                if (((BigInteger) value).bitLength() < 32) {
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
                // Widening keeps the float's binary value, so 0.1f arrives as 0.10000000149011612.
                processor.onDoubleValue(columnIndex, header.getLabel(), (double) (Float) value);
            }
        } else if (value instanceof BigDecimal) {
            if (header.getType() == null) {
                header.setType(FieldType.DOUBLE);
            }
            if (processor != null) {
                // doubleValue() can round; digits beyond double precision are lost, and very large
                // magnitudes become infinity.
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
            // A null value leaves the header type unset and logs nothing, but it is still reported
            // through unhandledType.
            if (value != null) {
                LOG.warn("unhandled data type found: {}", value.getClass().getName());
            }
            if (processor != null) {
                processor.unhandledType(columnIndex, header.getLabel(), value);
            }
        }
    }

    @Override
    public Map<String, HeaderInfo> getAdditionalDataLabelMapping(Map<String, HeaderInfo> headers) {
        Map<String, HeaderInfo> result = Maps.newLinkedHashMap();
        // Non-empty headers are filtered to DATABASE_USER sources, and the same HeaderInfo objects
        // are kept. Null or empty headers fall through to inference from this map's entries.
        if (headers != null && !headers.isEmpty()) {
            for (Entry<String, HeaderInfo> entry : headers.entrySet()) {
                if (entry.getValue().getSource().equals(FieldSource.DATABASE_USER)) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            for (Entry<String, Object> entry : this.entrySet()) {
                final HeaderInfo headerInfo = new HeaderInfo();
                headerInfo.setName(entry.getKey());
                headerInfo.setLabel(entry.getKey());
                // Column index 0 is irrelevant here because no processor is called; a String entry
                // yields TEXT, and a null entry yields a header with no type.
                processValue(headerInfo, 0, entry.getValue(), null);
                result.put(entry.getKey(), headerInfo);
            }
        }
        return result;
    }
}
