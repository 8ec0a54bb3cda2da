/* Stand-in for the chemistry toolkit's chemical terms compiler: a small recursive-descent parser over a few CDK-computed functions (see README, "Stand-ins"). */
package beldetia.jep;

import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Compiles chemical terms expressions: numbers, "strings", + - * / ^, parentheses, one comparison
 * (&lt; &gt; &lt;= &gt;= == !=) and calls of the functions in {@link #getFunctionData()}. Integer
 * operands of + - * give an Integer, other arithmetic a Double, comparisons a Boolean.
 */
public class Evaluator {

    private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final String[] COMPARISONS = {"<=", ">=", "==", "!=", "<", ">"};
    private static final Map<String, CTFunctionData> FUNCTIONS = new LinkedHashMap<>();

    static {
        // Only these six functions exist here. The toolkit's chemical terms language has many
        // more, so an expression that calls any other name fails in call() with an
        // unknown-function ParseException.
        FUNCTIONS.put("mass", new CTFunctionData("mass(): average molecular mass",
                0, 0, (mol, args) -> AtomContainerManipulator.getMass(mol, AtomContainerManipulator.MolWeight)));
        FUNCTIONS.put("formula", new CTFunctionData("formula(): molecular formula (Hill order)",
                0, 0, (mol, args) -> MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(mol))));
        FUNCTIONS.put("atomCount", new CTFunctionData("atomCount() or atomCount(\"C\"): number of atoms, or of atoms of one element, implicit hydrogens included",
                0, 1, Evaluator::atomCount));
        FUNCTIONS.put("bondCount", new CTFunctionData("bondCount(): number of bonds between the atoms of the structure (bonds to implicit hydrogens excluded)",
                0, 0, (mol, args) -> mol.getBondCount()));
        FUNCTIONS.put("ringCount", new CTFunctionData("ringCount(): number of rings in the smallest set of smallest rings",
                0, 0, (mol, args) -> Cycles.sssr(mol).numberOfCycles()));
        FUNCTIONS.put("logP", new CTFunctionData("logP(): octanol/water partition coefficient (atom-additive XLogP)",
                0, 0, Evaluator::logP));
    }

    /**
     * Declares ParseException as callers expect; this stand-in has nothing to load that could fail.
     */
    public Evaluator() throws ParseException {
    }

    /**
     * The known functions by name.
     */
    public Map<String, CTFunctionData> getFunctionData() {
        return new LinkedHashMap<>(FUNCTIONS);
    }

    /**
     * Compiles an expression to be evaluated on a {@link MolContext}. Bad syntax, an unknown
     * function or a wrong number of arguments throw ParseException.
     */
    public ChemJEP compile(String expression, Class<?> contextClass) throws ParseException {
        if (!MolContext.class.isAssignableFrom(contextClass)) {
            throw new ParseException("Unsupported context: " + contextClass.getName());
        }
        Parser parser = new Parser(expression);
        // The grammar ends at a single comparison, so the logical operators && and || are not
        // parsed. The toolkit's JEP-based language accepts them. An expression that uses them
        // fails at the length check below with an Unexpected error.
        ChemJEP.Node root = parser.comparison();
        parser.skipSpace();
        if (parser.pos < expression.length()) {
            throw parser.error("Unexpected '" + expression.charAt(parser.pos) + "'");
        }
        return new ChemJEP(root);
    }

    private static Object atomCount(IAtomContainer mol, Object[] args) throws ParseException {
        if (args.length == 1 && !(args[0] instanceof String)) {
            throw new ParseException("atomCount takes an element symbol, not " + args[0]);
        }
        String symbol = args.length == 1 ? (String) args[0] : null;
        int count = 0;
        for (IAtom atom : mol.atoms()) {
            int implicitH = atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
            if (symbol == null || symbol.equals(atom.getSymbol())) {
                count++;
            }
            if (symbol == null || "H".equals(symbol)) {
                count += implicitH;
            }
        }
        return count;
    }

    /**
     * On a copy, since the descriptor perceives atom types and aromaticity.
     */
    private static Object logP(IAtomContainer mol, Object[] args) throws ParseException {
        try {
            IAtomContainer copy = mol.clone();
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(copy);
            // The value comes from CDK's atom-additive XLogP, not from the toolkit's own logP
            // calculator, so results for the same structure can differ from the toolkit's.
            return ((DoubleResult) new XLogPDescriptor().calculate(copy).getValue()).doubleValue();
        } catch (CloneNotSupportedException | CDKException e) {
            throw new ParseException("logP failed: " + e.getMessage());
        }
    }

    private static ChemJEP.Node arithmetic(char op, ChemJEP.Node left, ChemJEP.Node right) {
        return mol -> {
            Number a = number(op, left.eval(mol));
            Number b = number(op, right.eval(mol));
            if (a instanceof Integer && b instanceof Integer && op != '/' && op != '^') {
                int x = a.intValue();
                int y = b.intValue();
                return op == '+' ? x + y : op == '-' ? x - y : x * y;
            }
            double x = a.doubleValue();
            double y = b.doubleValue();
            switch (op) {
                case '+': return x + y;
                case '-': return x - y;
                case '*': return x * y;
                case '/': return x / y;
                default: return Math.pow(x, y);
            }
        };
    }

    private static Number number(Object op, Object value) throws ParseException {
        if (!(value instanceof Number)) {
            throw new ParseException("Operator " + op + " needs numbers, got: " + value);
        }
        return (Number) value;
    }

    private static ChemJEP.Node comparison(String op, ChemJEP.Node left, ChemJEP.Node right) {
        return mol -> {
            Object a = left.eval(mol);
            Object b = right.eval(mol);
            if (op.equals("==") || op.equals("!=")) {
                boolean equal = a instanceof Number && b instanceof Number
                        ? ((Number) a).doubleValue() == ((Number) b).doubleValue() : a.equals(b);
                return equal == op.equals("==");
            }
            int c = Double.compare(number(op, a).doubleValue(), number(op, b).doubleValue());
            return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
        };
    }

    /**
     * Recursive descent: comparison &gt; sum &gt; product &gt; unary minus &gt; power &gt; primary.
     */
    private static final class Parser {

        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        ParseException error(String message) {
            return new ParseException(message + " at position " + pos + " in: " + text);
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        boolean eat(String token) {
            skipSpace();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        void expect(String token) throws ParseException {
            if (!eat(token)) {
                throw error("Expected '" + token + "'");
            }
        }

        ChemJEP.Node comparison() throws ParseException {
            ChemJEP.Node left = sum();
            for (String op : COMPARISONS) {
                if (eat(op)) {
                    return Evaluator.comparison(op, left, sum());
                }
            }
            return left;
        }

        ChemJEP.Node sum() throws ParseException {
            ChemJEP.Node node = product();
            while (true) {
                if (eat("+")) {
                    node = arithmetic('+', node, product());
                } else if (eat("-")) {
                    node = arithmetic('-', node, product());
                } else {
                    return node;
                }
            }
        }

        ChemJEP.Node product() throws ParseException {
            ChemJEP.Node node = unary();
            while (true) {
                if (eat("*")) {
                    node = arithmetic('*', node, unary());
                } else if (eat("/")) {
                    node = arithmetic('/', node, unary());
                } else {
                    return node;
                }
            }
        }

        ChemJEP.Node unary() throws ParseException {
            if (eat("-")) {
                return arithmetic('-', mol -> 0, unary());
            }
            ChemJEP.Node base = primary();
            return eat("^") ? arithmetic('^', base, unary()) : base;
        }

        ChemJEP.Node primary() throws ParseException {
            if (eat("(")) {
                ChemJEP.Node inner = comparison();
                expect(")");
                return inner;
            }
            if (pos >= text.length()) {
                throw error("Unexpected end of expression");
            }
            char c = text.charAt(pos);
            Matcher number = NUMBER.matcher(text).region(pos, text.length());
            if (number.lookingAt()) {
                pos = number.end();
                String literal = number.group();
                Object value = literal.matches("\\d+") ? (Object) Integer.valueOf(literal) : Double.valueOf(literal);
                return mol -> value;
            }
            if (c == '"' || c == '\'') {
                int end = text.indexOf(c, pos + 1);
                if (end < 0) {
                    throw error("Unclosed string");
                }
                String value = text.substring(pos + 1, end);
                pos = end + 1;
                return mol -> value;
            }
            if (Character.isLetter(c)) {
                return call();
            }
            throw error("Unexpected '" + c + "'");
        }

        ChemJEP.Node call() throws ParseException {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            String name = text.substring(start, pos);
            CTFunctionData function = FUNCTIONS.get(name);
            if (function == null) {
                pos = start;
                throw error("Unknown function '" + name + "'");
            }
            expect("(");
            List<ChemJEP.Node> args = new ArrayList<>();
            if (!eat(")")) {
                do {
                    args.add(comparison());
                } while (eat(","));
                expect(")");
            }
            if (args.size() < function.minArgs || args.size() > function.maxArgs) {
                throw error(name + " takes " + function.minArgs + " to " + function.maxArgs + " arguments, not " + args.size());
            }
            return mol -> {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.get(i).eval(mol);
                }
                return function.body.apply(mol, values);
            };
        }
    }
}
