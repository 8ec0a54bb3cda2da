/*
 * Builds Guava predicates for filtering: string tests (prefix, suffix, substring, equality, each
 * optionally case-insensitive) and ordering tests against a fixed value under a caller's
 * comparator. String predicates share AbstractStringPredicate, which normalises both sides and
 * rejects null. Ordering predicates compose compareWith, which yields comparator.compare(input,
 * rightValue), with one of four sign tests on that integer.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Comparator;

/**
 * This class provides some useful functions on top of the
 * Google Guava predicates. These functions can be used to
 * implement advanced <q>search</q> or the equivalent of
 * the SQL <q>where</q> clause filters.
 *
 */
public final class PredicatesExt {

    /**
     * Sign tests on a Comparator result: negative means the input sorts before the fixed value.
     */
    private static final Predicate<Integer> LESS_THAN = (c) -> c < 0;

    private static final Predicate<Integer> LESS_OR_EQUAL = (c) -> c <= 0;

    private static final Predicate<Integer> GREATER_THAN = (c) -> c > 0;

    private static final Predicate<Integer> GREATER_OR_EQUAL = (c) -> c >= 0;

    private PredicatesExt() {
    }

    /**
     * With lowercase false the string is passed through unchanged; toLowerCase uses the default
     * locale.
     */
    private static Function<String, String> getStringTransformer(final boolean lowercase) {
        return (s) -> {
            if (s == null) {
                return null;
            }
            return lowercase ? s.toLowerCase() : s;
        };
    }

    public static Predicate<String> startsWith(String prefix, final boolean ignoreCase) {
        return new AbstractStringPredicate(prefix, ignoreCase) {

            @Override
            protected boolean applyStringFunction(String string, String parameter) {
                return string.startsWith(parameter);
            }
        };
    }

    public static Predicate<String> endsWith(String suffix, final boolean ignoreCase) {
        return new AbstractStringPredicate(suffix, ignoreCase) {

            @Override
            protected boolean applyStringFunction(String string, String parameter) {
                return string.endsWith(parameter);
            }
        };
    }

    public static Predicate<String> contains(String s, final boolean ignoreCase) {
        return new AbstractStringPredicate(s, ignoreCase) {

            @Override
            protected boolean applyStringFunction(String string, String parameter) {
                return string.contains(parameter);
            }
        };
    }

    public static Predicate<String> equal(String s, final boolean ignoreCase) {
        return new AbstractStringPredicate(s, ignoreCase) {

            @Override
            protected boolean applyStringFunction(String string, String parameter) {
                return string.equals(parameter);
            }
        };
    }

    private static <T> Function<T, Integer> compareWith(final T rightValue,
        final Comparator<T> comparator) {
        // The input is the left operand, so lessThan(5, natural order) applied to 3 computes
        // compare(3, 5) < 0, which is true, and applied to 5 gives 0, which is false.
        return (leftValue) -> comparator.compare(leftValue, rightValue);
    }

    public static <T> Predicate<T> lessThan(final T rightValue, final Comparator<T> comparator) {
        return Predicates.compose(LESS_THAN, compareWith(rightValue, comparator));
    }

    public static <T> Predicate<T> lessOrEqual(final T rightValue, final Comparator<T> comparator) {
        return Predicates.compose(LESS_OR_EQUAL, compareWith(rightValue, comparator));
    }

    public static <T> Predicate<T> greaterThan(final T rightValue, final Comparator<T> comparator) {
        return Predicates.compose(GREATER_THAN, compareWith(rightValue, comparator));
    }

    public static <T> Predicate<T> greaterOrEqual(final T rightValue,
        final Comparator<T> comparator) {
        return Predicates.compose(GREATER_OR_EQUAL, compareWith(rightValue, comparator));
    }

    private static abstract class AbstractStringPredicate implements Predicate<String> {

        private final String parameter;

        private final Function<String, String> transformer;

        /**
         * The parameter is normalised once here, each input on every apply, so with ignoreCase
         * startsWith("Ab") matches "aBc" because "abc" starts with "ab".
         */
        AbstractStringPredicate(String parameter, final boolean ignoreCase) {
            this.transformer = getStringTransformer(ignoreCase);
            this.parameter = this.transformer.apply(parameter);
        }

        @Override
        public boolean apply(String input) {
            // A null parameter or input never matches, whichever string test is used.
            if (this.parameter == null || input == null) {
                return false;
            }
            return applyStringFunction(this.transformer.apply(input), this.parameter);
        }

        /**
         * Receives both strings already normalised and non-null.
         */
        protected abstract boolean applyStringFunction(String string, String parameter);
    }
}
