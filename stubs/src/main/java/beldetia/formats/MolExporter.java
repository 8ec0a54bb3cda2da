/* Stand-in for the chemistry toolkit's MolExporter: writes through CDK, MRV through MrvFormat (see README, "Stand-ins"). */
package beldetia.formats;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.openscience.cdk.depict.Depiction;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.inchi.InChIGenerator;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLRXNWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import io.github.dan2097.jnainchi.InchiFlag;
import io.github.dan2097.jnainchi.InchiOptions;
import io.github.dan2097.jnainchi.InchiStatus;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

/**
 * Writes structures. A format is a name with options after a colon ("smiles:u", "png:w200,h150"):
 * smiles (u: unique), smarts, cxsmiles, mol, sdf (with properties), rxn, mrv, svg, png, jpeg/jpg
 * (w, h: size in pixels; transbg; cpk), inchi (AuxNone), inchikey, name and name:common (plain
 * names of straight-chain alkanes and 1-alcohols only), and "base64:" before any of them.
 * Molecules without coordinates are laid out in 2D on a copy first where the format needs it.
 */
public class MolExporter {

    private static final String[] STEMS = {"meth", "eth", "prop", "but", "pent", "hex", "hept", "oct", "non", "dec"};
    private static final Pattern SIZE = Pattern.compile("([wh])(\\d+)");

    private final OutputStream out;
    private final String format;
    private final Charset charset;
    private boolean written;

    public MolExporter(OutputStream out, String format) throws IOException {
        this(out, format, StandardCharsets.UTF_8.name());
    }

    public MolExporter(OutputStream out, String format, String charset) throws IOException {
        this.out = out;
        this.format = format;
        this.charset = Charset.forName(charset);
    }

    /**
     * Writes one record: MRV records share one document, line formats end with a line break.
     */
    public void write(Molecule m) throws IOException {
        String name = name(format);
        if (name.equals("mrv") && !format.startsWith("base64:")) {
            Molecule laid = withCoordinates(m);
            out.write(((written ? "" : MrvFormat.header())
                    + MrvFormat.document(m.getDocument(), laid.getContainer(), laid.getReaction(), properties(m)))
                    .getBytes(charset));
        } else {
            String text = exportToFormat(m, format);
            boolean line = !name.equals("mol") && !name.equals("sdf") && !name.equals("rxn") && !name.equals("svg");
            out.write(text == null ? exportToBinFormat(m, format) : (line ? text + "\n" : text).getBytes(charset));
        }
        written = true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        if (written && name(format).equals("mrv") && !format.startsWith("base64:")) {
            out.write(MrvFormat.footer().getBytes(charset));
        }
        out.close();
    }

    public static String exportToFormat(MDocument d, String format) throws IOException {
        return exportToFormat(d.getMainMolecule(), format);
    }

    public static byte[] exportToBinFormat(MDocument d, String format) throws IOException {
        return exportToBinFormat(d.getMainMolecule(), format);
    }

    /**
     * The text form, or null for a binary image format (png, jpeg).
     */
    public static String exportToFormat(Molecule m, String format) throws IOException {
        if (format.startsWith("base64:")) {
            return Base64.getEncoder().encodeToString(exportToBinFormat(m, format.substring(7)));
        }
        String name = name(format);
        return isBinaryImage(name) ? null : text(m, name, options(format));
    }

    public static byte[] exportToBinFormat(Molecule m, String format) throws IOException {
        if (format.startsWith("base64:")) {
            return exportToFormat(m, format).getBytes(StandardCharsets.US_ASCII);
        }
        String name = name(format);
        return isBinaryImage(name) ? image(m, name, options(format))
                : text(m, name, options(format)).getBytes(StandardCharsets.UTF_8);
    }

    private static String name(String format) {
        return format.split(":", 2)[0].trim().toLowerCase();
    }

    private static String options(String format) {
        int colon = format.indexOf(':');
        return colon < 0 ? "" : format.substring(colon + 1);
    }

    private static boolean isBinaryImage(String name) {
        return name.equals("png") || name.equals("jpeg") || name.equals("jpg");
    }

    private static String text(Molecule m, String name, String options) throws IOException {
        try {
            switch (name) {
                case "smiles":
                case "smi":
                case "smarts":
                case "cxsmiles":
                    int flavor = (options.contains("u") ? SmiFlavor.Absolute : SmiFlavor.Isomeric)
                            | (name.equals("cxsmiles") ? SmiFlavor.CxSmiles : 0);
                    SmilesGenerator smiles = new SmilesGenerator(flavor);
                    return m.isReaction() ? smiles.create(m.getReaction()) : smiles.create(m.getContainer());
                case "mol":
                case "mdl":
                    return molfile(withCoordinates(m).getContainer());
                case "sdf":
                case "sd":
                    StringBuilder sdf = new StringBuilder(molfile(withCoordinates(m).getContainer()));
                    for (Map.Entry<String, String> p : properties(m).entrySet()) {
                        sdf.append("> <").append(p.getKey()).append(">\n").append(p.getValue()).append("\n\n");
                    }
                    return sdf.append("$$$$\n").toString();
                case "rxn":
                    if (!m.isReaction()) {
                        throw new MolExportException("Not a reaction, cannot write rxn");
                    }
                    StringWriter rxn = new StringWriter();
                    try (MDLRXNWriter writer = new MDLRXNWriter(rxn)) {
                        writer.write(withCoordinates(m).getReaction());
                    }
                    return rxn.toString();
                case "mrv":
                    Molecule laid = withCoordinates(m);
                    return MrvFormat.write(m.getDocument(), laid.getContainer(), laid.getReaction(), properties(m));
                case "svg":
                    return depict(m, options, false).toSvgStr(Depiction.UNITS_PX);
                case "inchi":
                case "inchikey":
                    return inchi(m.getContainer(), name.equals("inchikey"), options.contains("AuxNone"));
                case "name":
                    return name(m.getContainer(), options.contains("common"));
                default:
                    throw new MolExportException("Unsupported output format: " + name);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new MolExportException("Cannot export as " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * The molecule itself, or a copy laid out in 2D when it has no coordinates.
     */
    private static Molecule withCoordinates(Molecule m) throws MolExportException {
        if (m.getDim() != 0 || m.getAtomCount() == 0) {
            return m;
        }
        Molecule copy = m.clone();
        if (!Cleaner.clean(copy, 2, null)) {
            throw new MolExportException("Cannot compute 2D coordinates");
        }
        return copy;
    }

    private static String molfile(IAtomContainer c) throws Exception {
        StringWriter text = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(text)) {
            writer.write(c);
        }
        return text.toString();
    }

    /**
     * Property values as text; structures as SMILES, bytes as Base64.
     */
    private static Map<String, String> properties(Molecule m) throws IOException {
        Map<String, String> props = new LinkedHashMap<>();
        for (String key : m.properties().getKeys()) {
            Object value = m.getPropertyObject(key);
            props.put(key, value instanceof Molecule ? exportToFormat((Molecule) value, "smiles")
                    : value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value));
        }
        return props;
    }

    private static Depiction depict(Molecule m, String options, boolean opaque) throws Exception {
        DepictionGenerator generator = new DepictionGenerator();
        Matcher size = SIZE.matcher("");
        int w = -1;
        int h = -1;
        for (String option : options.split(",")) {
            if (size.reset(option.trim()).matches()) {
                if (size.group(1).equals("w")) {
                    w = Integer.parseInt(size.group(2));
                } else {
                    h = Integer.parseInt(size.group(2));
                }
            } else if (option.trim().equals("cpk")) {
                generator = generator.withAtomColors();
            } else if (option.trim().equals("transbg") && !opaque) {
                generator = generator.withBackgroundColor(new Color(0, 0, 0, 0));
            }
        }
        if (w > 0 || h > 0) {
            generator = generator.withSize(w > 0 ? w : h, h > 0 ? h : w);
        }
        // the generator lays out molecules in place, so it gets a copy
        Molecule copy = m.clone();
        return copy.isReaction() ? generator.depict(copy.getReaction()) : generator.depict(copy.getContainer());
    }

    private static byte[] image(Molecule m, String name, String options) throws IOException {
        boolean jpeg = !name.equals("png");
        BufferedImage image;
        try {
            image = depict(m, options, jpeg).toImg();
        } catch (Exception e) {
            throw new MolExportException("Cannot draw structure: " + e.getMessage(), e);
        }
        if (jpeg) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, Color.WHITE, null);
            g.dispose();
            image = rgb;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpeg" : "png", bytes);
        return bytes.toByteArray();
    }

    private static String inchi(IAtomContainer c, boolean key, boolean auxNone) throws Exception {
        InchiOptions.InchiOptionsBuilder options = new InchiOptions.InchiOptionsBuilder();
        if (auxNone || key) {
            options.withFlag(InchiFlag.AuxNone);
        }
        InChIGenerator generator = InChIGeneratorFactory.getInstance().getInChIGenerator(c, options.build());
        if (generator.getStatus() == InchiStatus.ERROR) {
            throw new MolExportException("InChI generation failed: " + generator.getMessage());
        }
        if (key) {
            return "InChIKey=" + generator.getInchiKey();
        }
        return auxNone ? generator.getInchi() : generator.getInchi() + "\n" + generator.getAuxInfo();
    }

    /**
     * Names straight-chain alkanes and alcohols with the OH at a chain end, C1 to C10: IUPAC
     * ("propan-1-ol") or common ("propyl alcohol"). Any other structure has no name here.
     */
    private static String name(IAtomContainer c, boolean common) throws MolExportException {
        int carbons = 0;
        int oxygens = 0;
        boolean named = ConnectivityChecker.isConnected(c);
        for (IAtom a : c.atoms()) {
            if (a.getAtomicNumber() == 1) {
                continue;
            }
            int heavy = 0;
            int hydrogens = a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
            for (IAtom n : c.getConnectedAtomsList(a)) {
                if (n.getAtomicNumber() == 1) {
                    hydrogens++;
                } else {
                    heavy++;
                }
            }
            int valence = a.getAtomicNumber() == 6 ? 4 : a.getAtomicNumber() == 8 ? 2 : -1;
            named &= heavy <= 2 && heavy + hydrogens == valence && a.getMassNumber() == null
                    && (a.getFormalCharge() == null || a.getFormalCharge() == 0);
            if (a.getAtomicNumber() == 8) {
                oxygens++;
                named &= heavy == 1;
            } else {
                carbons++;
            }
        }
        int heavyBonds = 0;
        for (IBond b : c.bonds()) {
            heavyBonds += b.getBegin().getAtomicNumber() != 1 && b.getEnd().getAtomicNumber() != 1 ? 1 : 0;
        }
        named &= heavyBonds == carbons + oxygens - 1;
        // Any structure other than a connected straight chain of one to ten carbons with at most
        // one terminal OH throws here, unlike the toolkit's own name export, which names
        // structures in general.
        if (!named || carbons < 1 || carbons > STEMS.length || oxygens > 1) {
            throw new MolExportException("No name known for this structure");
        }
        String stem = STEMS[carbons - 1];
        if (oxygens == 0) {
            return stem + "ane";
        }
        return common ? stem + "yl alcohol" : carbons <= 2 ? stem + "anol" : stem + "an-1-ol";
    }
}
