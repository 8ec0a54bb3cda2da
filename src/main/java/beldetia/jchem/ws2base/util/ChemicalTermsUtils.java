package beldetia.jchem.ws2base.util;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2base.util.pool.SimpleKeyedObjectPool;
import beldetia.jep.ChemJEP;
import beldetia.jep.Evaluator;
import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class ChemicalTermsUtils {

    private ChemicalTermsUtils() {
    }

    /**
     * Any small valid structure works here. It is parsed once, on first use, and shared.
     */
    private static final String DUMMY_STRUCTURE = "CN";
    private static final String DUMMY_STRUCTURE_FORMAT = "smiles";
    private static final Supplier<Molecule> DUMMY = Suppliers.memoize(() -> {
        try {
            return MolImporter.importMol(DUMMY_STRUCTURE, DUMMY_STRUCTURE_FORMAT);
        } catch (MolFormatException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    });

    private final static int MAX_NUMBER_OF_OBJECTS = 6;
    private final static long MIN_EVICTABLE_IDLE_MINUTES = 15;

    private final static long MINUTES_BETWEEN_EVICTION_RUNS = 5;

    /**
     * Keyed by the exact expression text, so a compiled ChemJEP is reused only for an identical
     * string. New entries are compiled through create.
     */
    private final static SimpleKeyedObjectPool<String, ChemJEP> CHEM_JEP_POOL = new SimpleKeyedObjectPool<>(
            MAX_NUMBER_OF_OBJECTS, MINUTES_BETWEEN_EVICTION_RUNS,
            MIN_EVICTABLE_IDLE_MINUTES, ChemicalTermsUtils::create);

    /**
     * Returns the Java type which the provided expression will return.
     *
     * <p>
     * Works only approximately: the expression is evaluated against a dummy structure,
     * so the result type for actual structures may differ.
     * </p>
     *
     * @param chemicalTermsExpression The expression.
     * @return The Class of the expression result, or null if the expression evaluated to null.
     */
    public static Class<?> guessChemicalTermsReturnType(String chemicalTermsExpression) throws Exception {
        // The try-with-resources closes the borrowed instance even when evaluation throws.
        try (PooledInstance<ChemJEP> chemJep = borrow(chemicalTermsExpression)) {
            // Evaluating against the dummy molecule can yield a different type, or null, than real
            // input would.
            Object value = chemJep.get().evaluate(new MolContext(DUMMY.get()));
            return value == null ? null : value.getClass();
        }
    }

    /**
     * Borrows a {@link ChemJEP} instance to evaluate the specified chemical terms expression from the pool, if possible.
     *
     * @param chemicalTermsExpression The chemical terms expression to evaluate using the returned
     *                                {@link ChemJEP} instance.
     * @return A pooled {@link ChemJEP} instance to be used to evaluate the specified chemical terms.
     * @throws Exception Thrown when the underlying object pool throws an exception or
     *                   when instantiating the underlying {@link ChemJEP} is failed.
     */
    public static PooledInstance<ChemJEP> borrow(String chemicalTermsExpression) throws Exception {
        return CHEM_JEP_POOL.borrow(chemicalTermsExpression);
    }

    /**
     * Compiled for MolContext, which is why callers wrap molecules in a MolContext. A
     * ParseException from a bad expression surfaces through borrow.
     */
    private static ChemJEP create(String chemicalTermsExpression) throws ParseException {
        return new Evaluator().compile(chemicalTermsExpression, MolContext.class);
    }
}
