/* Stand-in for the chemistry toolkit's MolImporter: reads through CDK, MRV through MrvFormat (see README, "Stand-ins"). */
package beldetia.formats;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.stereo.StereoElementFactory;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MStringProp;

/**
 * Reads structures: SMILES and reaction SMILES, MDL molfile and SDF (V2000), RXN and MRV. Without a
 * format the format is guessed from the text. Each molecule read carries its input format and a
 * document.
 */
public class MolImporter implements Closeable {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private final InputStream in;
    private List<String> records;
    private String format;
    private int next;

    public MolImporter(InputStream in) throws IOException {
        this.in = in;
    }

    /**
     * The next structure of the stream, or null at its end. The stream is read whole at the first
     * call.
     */
    public Molecule read() throws IOException {
        if (records == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            format = guessFormat(text);
            records = split(text, format);
        }
        return next < records.size() ? parse(records.get(next++), format) : null;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, null);
    }

    /**
     * The first structure of the text. The format may carry options after a colon ("smiles:u");
     * null or empty means guess.
     */
    public static Molecule importMol(String s, String format) throws MolFormatException {
        if (s == null) {
            throw new MolFormatException("No structure given");
        }
        String name = format == null ? "" : format.split(":", 2)[0].trim().toLowerCase();
        if (name.isEmpty()) {
            name = guessFormat(s);
        }
        List<String> parts = split(s, name);
        return parse(parts.isEmpty() ? s : parts.get(0), name);
    }

    public static Molecule importMol(byte[] b, String format, String options) throws MolFormatException {
        return importMol(new String(b, StandardCharsets.UTF_8), format);
    }

    static String guessFormat(String text) {
        String t = text.trim();
        if (t.startsWith("<")) {
            return "mrv";
        }
        if (t.startsWith("$RXN")) {
            return "rxn";
        }
        if (t.contains("$$$$") || t.contains("M  END") && t.substring(t.indexOf("M  END")).contains("\n>")) {
            return "sdf";
        }
        return t.contains("M  END") ? "mol" : "smiles";
    }

    /**
     * The records of a text: SDF records, SMILES lines, or the whole text.
     */
    private static List<String> split(String text, String format) {
        List<String> records = new ArrayList<>();
        if (isSmiles(format)) {
            for (String line : text.split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    records.add(line.trim());
                }
            }
        } else if (isMolfile(format)) {
            for (String record : text.split("(?m)^\\$\\$\\$\\$\\r?$\\n?")) {
                if (!record.trim().isEmpty()) {
                    records.add(record);
                }
            }
        } else if (!text.trim().isEmpty()) {
            records.add(text);
        }
        return records;
    }

    private static boolean isSmiles(String format) {
        return format.equals("smiles") || format.equals("smi") || format.equals("cxsmiles");
    }

    private static boolean isMolfile(String format) {
        return format.equals("mol") || format.equals("mdl") || format.equals("sdf") || format.equals("sd");
    }

    private static Molecule parse(String record, String format) throws MolFormatException {
        Molecule mol;
        try {
            if (isSmiles(format)) {
                mol = smiles(record);
            } else if (isMolfile(format)) {
                mol = molfile(record);
            } else if (format.equals("rxn")) {
                mol = reaction(new MDLRXNV2000Reader(new StringReader(record)).read(BUILDER.newReaction()));
            } else if (format.equals("mrv")) {
                mol = MrvFormat.read(record);
            } else {
                throw new MolFormatException("Unsupported input format: " + format);
            }
        } catch (MolFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new MolFormatException("Cannot read structure as " + format + ": " + e.getMessage(), e);
        }
        mol.setInputFormat(format);
        if (mol.getDocument() == null) {
            new MDocument(mol);
        }
        return mol;
    }

    private static Molecule smiles(String text) throws Exception {
        SmilesParser parser = new SmilesParser(BUILDER);
        if (text.split("\\s", 2)[0].contains(">")) {
            return reaction(parser.parseReactionSmiles(text));
        }
        return new Molecule(parser.parseSmiles(text));
    }

    /**
     * A reaction; the molecule's container holds the atoms of all its parts.
     */
    private static Molecule reaction(IReaction reaction) {
        Molecule mol = new Molecule();
        mol.setReaction(reaction);
        return mol;
    }

    /**
     * Stereo elements from the coordinates and wedges, unless the reader already set some.
     */
    static IAtomContainer perceiveStereo(IAtomContainer c) {
        int dim = new Molecule(c).getDim();
        if (dim > 0 && !c.stereoElements().iterator().hasNext()) {
            c.setStereoElements((dim == 3 ? StereoElementFactory.using3DCoordinates(c)
                    : StereoElementFactory.using2DCoordinates(c)).createAll());
        }
        return c;
    }

    /**
     * A molfile, followed by SDF data items ("> &lt;NAME&gt;" then value lines up to a blank line),
     * which become string properties. Stereo is perceived from the coordinates.
     */
    private static Molecule molfile(String record) throws Exception {
        int end = record.indexOf("M  END");
        if (end < 0) {
            throw new MolFormatException("No \"M  END\" line in molfile");
        }
        int dataStart = record.indexOf('\n', end);
        dataStart = dataStart < 0 ? record.length() : dataStart + 1;
        IAtomContainer c = new MDLV2000Reader(new StringReader(record.substring(0, dataStart)))
                .read(BUILDER.newAtomContainer());
        Molecule mol = new Molecule(perceiveStereo(c));
        String[] lines = record.substring(dataStart).split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            int open = lines[i].indexOf('<');
            int close = lines[i].indexOf('>', open + 1);
            if (lines[i].startsWith(">") && open > 0 && close > open) {
                String key = lines[i].substring(open + 1, close);
                StringBuilder value = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].isEmpty()) {
                    value.append(value.length() > 0 ? "\n" : "").append(lines[++i]);
                }
                mol.properties().set(key, new MStringProp(value.toString()));
            }
        }
        return mol;
    }
}
