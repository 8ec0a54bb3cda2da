/*
 * Wraps a chemical structure given as text, bytes or a Molecule and turns it into a Molecule only
 * when first asked, keeping that result for reuse. A single switch in transform picks the per-type
 * method of a SourceTransformer, used both by fromObject to build a Structure and by the lazy
 * import to parse or copy the source. Exports and the properties view all work on the one cached
 * molecule, and each export first gives a molecule of dimension 0 2D coordinates.
 */
package beldetia.jchem.ws2base.dto;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.util.GlobalStopWatch;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.Serializable;

public class Structure implements Serializable {

    private static final long serialVersionUID = 5723133344044202944L;

    /**
     * One method per source kind; implementations decide what each kind becomes.
     */
    private interface SourceTransformer<T> {
        T transform(String structure, String structureFormat);

        T transform(byte[] structure, String structureFormat);

        T transform(Molecule structure);
    }

    private static enum SourceType {
        STRING,
        BINARY,
        MOLECULE
    }

    public static Structure fromObject(final Object source) {
        if (source instanceof Structure) {
            return (Structure) source;
        }
        // No format is known here, so text or byte sources become a Structure with a null format.
        return Structure.transform(source, null, detectType(source), new SourceTransformer<Structure>() {
            @Override
            public Structure transform(final String structure, final String structureFormat) {
                return new Structure(structure, structureFormat);
            }

            @Override
            public Structure transform(final byte[] structure, final String structureFormat) {
                return new Structure(structure, structureFormat);
            }

            // This receives the copy made in transform, so the new Structure does not share the
            // caller's molecule.
            @Override
            public Structure transform(final Molecule structure) {
                return new Structure(structure);
            }
        });
    }

    private static SourceType detectType(final Object object) {
        if (object instanceof String) {
            return SourceType.STRING;
        } else if (object instanceof byte[]) {
            return SourceType.BINARY;
        } else if (object instanceof Molecule) {
            return SourceType.MOLECULE;
        } else {
            throw new IllegalArgumentException("Unsupported structure type: " + object.getClass());
        }
    }

    /**
     * source holds the String, byte[] or Molecule given at construction, and type records which of
     * the three it is so transform can cast it back.
     */
    private final Object source;
    private final SourceType type;
    private final String sourceFormat;

    /**
     * Import runs on the first getMolecule call and the result is reused afterwards. A parse error
     * surfaces as IllegalStateException and is retried on the next call. The supplier is serialized
     * without its result, so a deserialized copy imports again.
     */
    private final Supplier<Molecule> lazyMolecule = Suppliers.memoize((Supplier<Molecule> & Serializable) () -> {
        // Import time is measured; finally stops the measurement even when parsing fails.
        GlobalStopWatch.IMPORT.startMeasure();
        try {
            return transformSource(new SourceTransformer<Molecule>() {
                @Override
                public Molecule transform(final String structure, final String structureFormat) {
                    try {
                        return MolImporter.importMol(structure, structureFormat);
                    } catch (final MolFormatException e) {
                        // Wrapped unchecked because the supplier cannot throw checked exceptions;
                        // the message is kept.
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }

                @Override
                public Molecule transform(final byte[] structure, final String structureFormat) {
                    try {
                        return MolImporter.importMol(structure, structureFormat, null);
                    } catch (final MolFormatException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }

                @Override
                public Molecule transform(final Molecule structure) {
                    return structure;
                }
            });
        } finally {
            GlobalStopWatch.IMPORT.stopMeasure();
        }
    });

    private <T> T transformSource(final SourceTransformer<T> transformer) {
        return Structure.transform(source, sourceFormat, type, transformer);
    }

    private static <T> T transform(final Object source, final String sourceFormat, final SourceType type, final SourceTransformer<T> transformer) {
        switch (type) {
            case STRING:
                return transformer.transform((String) source, sourceFormat);
            case BINARY:
                return transformer.transform((byte[]) source, sourceFormat);
            case MOLECULE:
                // works on a copy, the source molecule stays unchanged
                return transformer.transform(((Molecule) source).cloneMoleculeWithDocument());
            default:
                throw new IllegalStateException("Unhandled structure type: " + type);
        }
    }

    /**
     * A null structure fails with IllegalArgumentException from Preconditions; a null format is
     * accepted.
     */
    public Structure(final String structure, final String format) {
        Preconditions.checkArgument(structure != null);
        this.source = structure;
        this.sourceFormat = format;
        this.type = SourceType.STRING;
    }

    public Structure(final byte[] structure, final String format) {
        Preconditions.checkArgument(structure != null);
        this.source = structure;
        this.sourceFormat = format;
        this.type = SourceType.BINARY;
    }

    public Structure(final Molecule structure) {
        Preconditions.checkArgument(structure != null);
        this.source = structure;
        this.sourceFormat = null;
        this.type = SourceType.MOLECULE;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Every call returns the same molecule instance, so changes made through it persist for later
     * exports and property reads.
     */
    public Molecule getMolecule() {
        return lazyMolecule.get();
    }

    public StructureProperties getProperties() {
        // A new view each call, but it reads and writes the cached molecule directly.
        return new MPropStructureProperties(getMolecule());
    }

    public byte[] exportToBinaryFormat(final String format) throws IOException {
        // fixDimension may add coordinates to the cached molecule, so the change stays for later
        // calls.
        final Molecule molecule = fixDimension(getMolecule());
        return WsMolExporter.exportToBinFormat(molecule, format);
    }

    public String exportToFormat(final String format) throws IOException {
        final Molecule molecule = fixDimension(getMolecule());
        return WsMolExporter.exportToFormat(molecule, format);
    }

    private static Molecule fixDimension(final Molecule molecule) {
        // Only a molecule of dimension 0 is cleaned, in 2 dimensions; molecules that already
        // report a dimension are exported unchanged.
        if (molecule.getDim() == 0) {
            Cleaner.clean(molecule, 2, null);
        }
        return molecule;
    }

    /**
     * Demonstration run: with id key "id" and structure key "struc", getData's key set prints only
     * fieldKey, and the last line reads that plain string field as a structure.
     */
    public static void main(final String[] args) throws MolFormatException {
        final Molecule molecule = MolImporter.importMol("aspirin");
        molecule.setPropertyObject("propertyKey", "almafa");

        final Structure s = new Structure(molecule);

        final RowData data = new RowData("id", "struc");
        data.put("fieldKey", "aspirin");
        data.setStructure(s);
        data.setRowId(100);

        System.out.println(data.getStructure().getProperties());
        System.out.println(data.getRowId());
        System.out.println(data.getData().keySet());
        System.out.println(data.get("fieldKey").getAsStructure().get().getMolecule());
    }

    /**
     * A caller-set key stored with the structure; import and export here do not consult it.
     */
    private String cacheKey;

    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setCacheKey(final String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
