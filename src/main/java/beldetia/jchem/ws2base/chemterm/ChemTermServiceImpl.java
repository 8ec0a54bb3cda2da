/*
 * Serves ChemTerm function names and help text under /util/chemterm. Both come from a
 * ChemTermSourceProvider. Names can be narrowed by a prefix, and unknown names get an empty help
 * string.
 */
package beldetia.jchem.ws2base.chemterm;

import beldetia.jchem.ws2base.util.PredicatesExt;
import beldetia.jep.CTFunctionData;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import javax.ws.rs.Path;

import org.springframework.stereotype.Service;

/**
 * Service to provide ChemTerm expressions for Structure Search WS.
 */
@Service
@Path("/util/chemterm")
public class ChemTermServiceImpl implements ChemTermService {

    private final ChemTermSourceProvider ctProvider;

    /**
     * Default constructor.
     */
    public ChemTermServiceImpl() {
        // The default provider reads all function data from an evaluator once, when it is built.
        this(new DefaultChemTermSourceProvider());
    }

    /**
     * Constructor with a custom source provider.
     */
    ChemTermServiceImpl(final ChemTermSourceProvider provider) {
        this.ctProvider = provider;
    }

    @Override
    public List<String> getChemTermFunction(final String prefix) {
        // A new immutable copy is taken on each call; it throws if the provider returns a null
        // element.
        final ImmutableList<String> fullList = ImmutableList.copyOf(ctProvider.getFunctions());
        return getFilteredList(fullList, prefix);
    }

    private static List<String> getFilteredList(final ImmutableList<String> fullList, final String prefix) {
        final List<String> filteredList;

        // A null or empty prefix returns the whole list unfiltered.
        if (prefix == null || prefix.length() == 0) {
            filteredList = fullList;
        } else {
            // Keeps only the names that PredicatesExt.startsWith accepts for this prefix, in the
            // provider's order.
            filteredList = ImmutableList.copyOf(Iterables.filter(fullList, PredicatesExt.startsWith(prefix, true)));
        }

        return filteredList;
    }

    @Override
    public String getChemTermFunctionParameter(final String function) {
        final CTFunctionData data = ctProvider.getInfo(function);
        // The provider returns null for unknown names, and these become "".
        if (data == null) {
            return "";
        }
        return data.getParameters();
    }   
}
