/*
 * Loads all function data once from a new Evaluator into a map when constructed. getFunctions
 * sorts the names anew on each call, and getInfo is a direct map lookup.
 */
package beldetia.jchem.ws2base.chemterm;

import beldetia.jep.CTFunctionData;
import beldetia.jep.Evaluator;
import beldetia.nfunk.jep.ParseException;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Default {@link ChemTermSourceProvider} implementation.
 */
class DefaultChemTermSourceProvider implements ChemTermSourceProvider {

    private final Map<String, CTFunctionData> functions;

    /**
     * Constructor.
     */
    DefaultChemTermSourceProvider() {
        // A HashMap keeps no order, which is why getFunctions sorts.
        functions = Maps.newHashMap();
        try {
            final Evaluator evaluator = new Evaluator();
            functions.putAll(evaluator.getFunctionData());
        } catch (ParseException e) {
            // Turns the checked parse failure into an unchecked one, so construction fails
            // outright.
            throw new IllegalStateException("Evaluator cannot be instantiated", e);
        }
    }

    @Override
    public List<String> getFunctions() {
        // A fresh list is built on each call, so callers may change it. Natural String order is
        // case-sensitive, so "Zeta" sorts before "abs".
        final List<String> functionNames = new ArrayList<String>(functions.keySet());
        Collections.sort(functionNames);
        return functionNames;
    }

    @Override
    public CTFunctionData getInfo(final String function) {
        // Returns null for unknown or null names.
        return functions.get(function);
    }
}
