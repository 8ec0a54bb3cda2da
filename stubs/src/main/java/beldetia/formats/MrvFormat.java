/* Stand-in for the chemistry toolkit's MRV (its XML format) reader and writer, small and own (see README, "Stand-ins"). */
package beldetia.formats;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.xml.parsers.DocumentBuilderFactory;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.prop.MStringProp;

/**
 * Reads and writes the part of MRV that the service uses: one molecule or one reaction
 * (reactant, agent and product lists) with atoms (element, charge, isotope, map number, hydrogen
 * count, 2D or 3D coordinates), bonds (order, wedge), string properties and text boxes.
 */
final class MrvFormat {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    private static final String[] LISTS = {"reactantList", "agentList", "productList"};

    private MrvFormat() {
    }

    static Molecule read(String xml) throws Exception {
        org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Molecule mol;
        NodeList reactions = dom.getElementsByTagName("reaction");
        if (reactions.getLength() > 0) {
            IReaction reaction = BUILDER.newReaction();
            IAtomContainerSet[] sets = {reaction.getReactants(), reaction.getAgents(), reaction.getProducts()};
            for (int role = 0; role < LISTS.length; role++) {
                for (Element list : children((Element) reactions.item(0), LISTS[role])) {
                    for (Element m : children(list, "molecule")) {
                        sets[role].addAtomContainer(container(m));
                    }
                }
            }
            mol = new Molecule();
            mol.setReaction(reaction);
        } else {
            NodeList molecules = dom.getElementsByTagName("molecule");
            if (molecules.getLength() == 0) {
                throw new MolFormatException("No molecule in MRV document");
            }
            Element m = (Element) molecules.item(0);
            mol = new Molecule(container(m));
            for (Element list : children(m, "propertyList")) {
                for (Element p : children(list, "property")) {
                    List<Element> scalar = children(p, "scalar");
                    mol.properties().set(p.getAttribute("title"),
                            new MStringProp(scalar.isEmpty() ? p.getTextContent() : scalar.get(0).getTextContent()));
                }
            }
        }
        MDocument doc = new MDocument(mol);
        NodeList boxes = dom.getElementsByTagName("MTextBox");
        for (int i = 0; i < boxes.getLength(); i++) {
            List<Element> fields = children((Element) boxes.item(i), "Field");
            doc.addObject(new MTextBox((fields.isEmpty() ? boxes.item(i) : fields.get(0)).getTextContent()));
        }
        return mol;
    }

    /**
     * Atoms come either as atom elements or as whitespace-separated arrays on atomArray.
     */
    private static IAtomContainer container(Element m) throws CDKException {
        IAtomContainer c = BUILDER.newAtomContainer();
        Map<String, Integer> ids = new HashMap<>();
        List<Map<String, String>> atoms = new ArrayList<>();
        for (Element array : children(m, "atomArray")) {
            List<Element> elements = children(array, "atom");
            if (!elements.isEmpty()) {
                for (Element e : elements) {
                    atoms.add(attributes(e, -1));
                }
            } else {
                int n = array.getAttribute("elementType").trim().split("\\s+").length;
                for (int i = 0; i < n; i++) {
                    atoms.add(attributes(array, i));
                }
            }
        }
        for (Map<String, String> a : atoms) {
            IAtom atom = new Atom(a.getOrDefault("elementType", "C"));
            atom.setFormalCharge(Integer.parseInt(a.getOrDefault("formalCharge", "0")));
            if (a.containsKey("isotope")) {
                atom.setMassNumber(Integer.parseInt(a.get("isotope")));
            }
            if (a.containsKey("mrvMap")) {
                atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, Integer.parseInt(a.get("mrvMap")));
            }
            if (a.containsKey("x3")) {
                atom.setPoint3d(new Point3d(num(a, "x3"), num(a, "y3"), num(a, "z3")));
            } else if (a.containsKey("x2")) {
                atom.setPoint2d(new Point2d(num(a, "x2"), num(a, "y2")));
            }
            ids.put(a.getOrDefault("id", a.get("atomID")), c.getAtomCount());
            c.addAtom(atom);
        }
        boolean aromatic = false;
        for (Element array : children(m, "bondArray")) {
            for (Element b : children(array, "bond")) {
                String[] refs = b.getAttribute("atomRefs2").trim().split("\\s+");
                String order = b.getAttribute("order");
                aromatic |= "A".equals(order);
                IBond.Order o = "A".equals(order) ? IBond.Order.UNSET
                        : IBond.Order.values()[Integer.parseInt(order.isEmpty() ? "1" : order) - 1];
                c.addBond(ids.get(refs[0]), ids.get(refs[1]), o);
                IBond bond = c.getBond(c.getBondCount() - 1);
                if ("A".equals(order)) {
                    bond.setIsAromatic(true);
                    bond.getBegin().setIsAromatic(true);
                    bond.getEnd().setIsAromatic(true);
                }
                List<Element> stereo = children(b, "bondStereo");
                String wedge = stereo.isEmpty() ? "" : stereo.get(0).getTextContent().trim();
                bond.setStereo("W".equals(wedge) ? IBond.Stereo.UP : "H".equals(wedge) ? IBond.Stereo.DOWN : IBond.Stereo.NONE);
            }
        }
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom atom = c.getAtom(i);
            String count = atoms.get(i).get("hydrogenCount");
            int explicit = 0;
            int valence = 0;
            int aromaticBonds = 0;
            for (IBond b : c.getConnectedBondsList(atom)) {
                explicit += b.getOther(atom).getAtomicNumber() == 1 ? 1 : 0;
                valence += b.getOrder() == IBond.Order.UNSET ? 0 : b.getOrder().numeric();
                aromaticBonds += b.getOrder() == IBond.Order.UNSET ? 1 : 0;
            }
            valence += aromaticBonds == 0 ? 0 : aromaticBonds + 1;
            atom.setImplicitHydrogenCount(count != null && !count.isEmpty()
                    ? Math.max(0, Integer.parseInt(count) - explicit) : defaultHydrogens(atom, valence));
        }
        if (aromatic) {
            // Aromatic bonds read with order A leave this method as explicit single and double
            // bonds, so the returned structure has no UNSET orders. The toolkit's own MRV import
            // keeps such bonds aromatic.
            Kekulization.kekulize(c);
        }
        return MolImporter.perceiveStereo(c);
    }

    /**
     * Implicit hydrogens from the element's usual valences, for MRV written without hydrogen counts.
     */
    private static int defaultHydrogens(IAtom atom, int valence) {
        int[] valences;
        switch (atom.getSymbol()) {
            case "C": valences = new int[] {4 - Math.abs(atom.getFormalCharge())}; break;
            case "B": valences = new int[] {3 + atom.getFormalCharge()}; break;
            case "N": case "P": valences = new int[] {3 + atom.getFormalCharge(), 5 + atom.getFormalCharge()}; break;
            case "O": case "S": case "Se": valences = new int[] {2 + atom.getFormalCharge(), 4, 6}; break;
            case "F": case "Cl": case "Br": case "I": valences = new int[] {1 + atom.getFormalCharge(), 3, 5, 7}; break;
            default: valences = new int[0];
        }
        for (int v : valences) {
            if (v >= valence) {
                return v - valence;
            }
        }
        return 0;
    }

    private static double num(Map<String, String> a, String key) {
        return Double.parseDouble(a.getOrDefault(key, "0"));
    }

    /**
     * The attributes of an element, or the index-th token of each array attribute.
     */
    private static Map<String, String> attributes(Element e, int index) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String value = attrs.item(i).getNodeValue().trim();
            map.put(attrs.item(i).getNodeName(), index < 0 ? value : value.split("\\s+")[index]);
        }
        return map;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * A whole MRV document of one molecule.
     */
    static String write(MDocument doc, IAtomContainer container, IReaction reaction, Map<String, String> props) {
        return header() + document(doc, container, reaction, props) + footer();
    }

    static String header() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml>\n";
    }

    static String footer() {
        return "</cml>\n";
    }

    /**
     * One MDocument element: the molecule (as container or reaction) with its properties, and the
     * text boxes of its document (may be null).
     */
    static String document(MDocument doc, IAtomContainer container, IReaction reaction, Map<String, String> props) {
        StringBuilder sb = new StringBuilder("<MDocument>\n<MChemicalStruct>\n");
        if (reaction != null) {
            sb.append("<reaction>\n");
            int id = 1;
            IAtomContainerSet[] sets = {reaction.getReactants(), reaction.getAgents(), reaction.getProducts()};
            for (int role = 0; role < LISTS.length; role++) {
                if (sets[role].getAtomContainerCount() > 0) {
                    sb.append('<').append(LISTS[role]).append(">\n");
                    for (IAtomContainer part : sets[role].atomContainers()) {
                        molecule(sb, part, null, "m" + id++);
                    }
                    sb.append("</").append(LISTS[role]).append(">\n");
                }
            }
            sb.append("</reaction>\n");
        } else {
            molecule(sb, container, props, "m1");
        }
        sb.append("</MChemicalStruct>\n");
        if (doc != null) {
            int id = 2;
            for (MObject o : doc.getAllObjects()) {
                if (o instanceof MTextBox) {
                    sb.append("<MTextBox id=\"o").append(id++).append("\"><Field name=\"text\">")
                            .append(escape(((MTextBox) o).getText())).append("</Field></MTextBox>\n");
                }
            }
        }
        return sb.append("</MDocument>\n").toString();
    }

    private static void molecule(StringBuilder sb, IAtomContainer c, Map<String, String> props, String id) {
        sb.append("<molecule molID=\"").append(id).append("\">\n");
        if (props != null && !props.isEmpty()) {
            sb.append("<propertyList>\n");
            for (Map.Entry<String, String> p : props.entrySet()) {
                sb.append("<property dictRef=\"").append(escape(p.getKey())).append("\" title=\"").append(escape(p.getKey()))
                        .append("\"><scalar>").append(escape(p.getValue())).append("</scalar></property>\n");
            }
            sb.append("</propertyList>\n");
        }
        sb.append("<atomArray>\n");
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom a = c.getAtom(i);
            Integer implicit = a.getImplicitHydrogenCount();
            int hydrogens = (implicit == null ? 0 : implicit);
            for (IAtom n : c.getConnectedAtomsList(a)) {
                hydrogens += n.getAtomicNumber() == 1 ? 1 : 0;
            }
            sb.append("<atom id=\"a").append(i + 1).append("\" elementType=\"").append(a.getSymbol()).append('"');
            attr(sb, "formalCharge", a.getFormalCharge() == null || a.getFormalCharge() == 0 ? null : a.getFormalCharge());
            attr(sb, "isotope", a.getMassNumber());
            attr(sb, "mrvMap", a.getProperty(CDKConstants.ATOM_ATOM_MAPPING));
            if (a.getPoint3d() != null) {
                attr(sb, "x3", a.getPoint3d().x);
                attr(sb, "y3", a.getPoint3d().y);
                attr(sb, "z3", a.getPoint3d().z);
            } else if (a.getPoint2d() != null) {
                attr(sb, "x2", a.getPoint2d().x);
                attr(sb, "y2", a.getPoint2d().y);
            }
            attr(sb, "hydrogenCount", hydrogens);
            sb.append("/>\n");
        }
        sb.append("</atomArray>\n<bondArray>\n");
        for (int i = 0; i < c.getBondCount(); i++) {
            IBond b = c.getBond(i);
            IBond.Order order = b.getOrder();
            sb.append("<bond id=\"b").append(i + 1).append("\" atomRefs2=\"a").append(c.indexOf(b.getBegin()) + 1)
                    .append(" a").append(c.indexOf(b.getEnd()) + 1).append("\" order=\"")
                    .append(order == null || order == IBond.Order.UNSET ? "A" : String.valueOf(order.numeric())).append('"');
            IBond.Stereo stereo = b.getStereo();
            if (stereo == IBond.Stereo.UP || stereo == IBond.Stereo.DOWN) {
                sb.append("><bondStereo>").append(stereo == IBond.Stereo.UP ? 'W' : 'H').append("</bondStereo></bond>\n");
            } else {
                sb.append("/>\n");
            }
        }
        sb.append("</bondArray>\n</molecule>\n");
    }

    private static void attr(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(value).append('"');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
