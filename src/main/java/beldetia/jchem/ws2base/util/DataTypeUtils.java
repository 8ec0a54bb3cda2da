/*
 * Guesses the type of text values and converts them, trying integer, double, boolean and date
 * parsers and falling back to plain strings. The static block registers parsers in a multimap
 * keyed by DataType and fills a second map that sends requested classes, including alternatives
 * such as Long or Timestamp, to a DataType. Guessing tries each DataType against candidate splits
 * of the input. A pair wins only when every value of the candidate converts through
 * getValue(String, Class), and types are tried before splits.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Provide guessing the data type of strings.
 */
public final class DataTypeUtils {

    /** No instantiation. */
    private DataTypeUtils() {
    }

    /** Enumeration of datatypes. */
    public enum DataType {
        /** Represents Java {@link Integer}. */
        INTEGER(Integer.class),
        /** Represents Java {@link Double}. */
        DOUBLE(Double.class),
        /** Represents Java {@link Date}. */
        DATE(Date.class),
        /** Represents Java {@link Boolean}. */
        BOOLEAN(Boolean.class),
        /** Represents Java {@link String}. */
        STRING(String.class);

        /**
         * getTypeResult converts guessed values to this class, so an INTEGER guess yields Integer
         * values rather than the BigInteger the parser returns.
         */
        private Class<?> type;

        DataType(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }
    }

    /**
     * A parser rejects text by throwing, and callers treat any exception as a mismatch and move on
     * to the next parser or type.
     */
    private interface Parser<T> {

        /**
         * @param stringValue
         * @return
         * @throws Exception
         *             if string cannot be parsed.
         */
        T parse(String stringValue) throws Exception;

        /**
         * The datatype this parser generates.
         *
         * @return
         */
        DataType getDataType();
    }

    private static class DateParser implements Parser<Date> {
        private final Supplier<? extends DateFormat> dateFormatSupplier;

        /**
         * Hands each DateFormat to one caller at a time, as a DateFormat keeps mutable state while
         * parsing. At most 10 are lent out at once, and further borrowers block until one is
         * returned.
         */
        private final ObjectPool<DateFormat> dateFormatPool = new GenericObjectPool<>(
                new BasePoolableObjectFactory<DateFormat>() {
                    @Override
                    public DateFormat makeObject() throws Exception {
                        return dateFormatSupplier.get();
                    }
                }, 10, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, -1L);

        DateParser(final String format, final Locale locale) {
            this(new Supplier<DateFormat>() {
                @Override
                public DateFormat get() {
                    return new java.text.SimpleDateFormat(format, locale);
                }
            });
        }

        DateParser(Supplier<? extends DateFormat> dateFormatSupplier) {
            this.dateFormatSupplier = dateFormatSupplier;
        }

        @Override
        public Date parse(String stringValue) throws Exception {
            DateFormat format = dateFormatPool.borrowObject();
            try {
                Date date = format.parse(stringValue);
                // DateFormat.parse(String) may stop before the end of the text and parses
                // leniently by default, so the date is formatted back and must equal the input.
                // With "MMMM yyyy", "March 2020 x" parses as March 2020 but reformats to "March
                // 2020" and is rejected.
                String reformat = format.format(date);
                if (!stringValue.equals(reformat)) {
                    throw new Exception(stringValue + " <> " + reformat);
                }
                return date;
            } finally {
                // Returning in finally puts the format back even when parsing or the check throws,
                // so no pool slot is lost.
                dateFormatPool.returnObject(format);
            }
        }

        @Override
        public DataType getDataType() {
            return DataType.DATE;
        }
    }

    /**
     * Linked hash keys keep DataTypes in registration order, INTEGER, DOUBLE, BOOLEAN, DATE, which
     * is the order getTypeResult tries them. Array-list values keep each type's parsers in the
     * order getValue(String, Class) tries them.
     */
    private static final Multimap<DataType, Parser<?>> PARSERS = MultimapBuilder
            .linkedHashKeys().arrayListValues().build();

    /**
     * getValue(String, Class) throws for any requested class missing here other than String.
     */
    private static final Map<Class<?>, DataType> TYPEMAP = Maps.newHashMap();

    static {
        final Parser<BigInteger> intParser = new Parser<BigInteger>() {
            private final Pattern pattern = Pattern
                    .compile("^-?\\d+$");

            @Override
            public BigInteger parse(String stringValue) throws Exception {
                // This allows only an optional minus and digits. "3000000000" matches, but making
                // an Integer of it in getValue throws because it is outside int range. The
                // exception is swallowed by getValue, and the value then falls through to DOUBLE.
                if (!pattern.matcher(stringValue).matches()) {
                    throw new Exception("Not an integer");
                }
                return new BigInteger(stringValue);
            }

            @Override
            public DataType getDataType() {
                return DataType.INTEGER;
            }

        };
        registerParser(intParser, Integer.class, BigInteger.class, Long.class);

        final Parser<Double> doubleParser = new Parser<Double>() {
            // Requires a digit after any decimal point and allows a sign and exponent: "+5", ".5"
            // and "1e5" match, but "1." does not. Integers are tried first, but "+5" still lands
            // here as 5.0 because the integer pattern has no plus sign.
            private final Pattern pattern = Pattern
                    .compile("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");

            @Override
            public Double parse(String stringValue) throws Exception {
                if (!pattern.matcher(stringValue).matches()) {
                    throw new Exception("Not a double");
                }
                return Double.parseDouble(stringValue);
            }

            @Override
            public DataType getDataType() {
                return DataType.DOUBLE;
            }
        };
        registerParser(doubleParser, Double.class, BigDecimal.class,
                Float.class);
        // Accepts only "true" and "false", in any letter case.
        registerParser(new Parser<Boolean>() {
            @Override
            public Boolean parse(String stringValue) throws Exception {
                if (stringValue.equalsIgnoreCase("true")) {
                    return true;
                }
                if (stringValue.equalsIgnoreCase("false")) {
                    return false;
                }
                throw new Exception("Not a boolean");
            }

            @Override
            public DataType getDataType() {
                return DataType.BOOLEAN;
            }
        }, Boolean.class);

        Class<?>[] dateTypes = { Date.class, Timestamp.class,
                java.sql.Date.class };

        registerParser(new Parser<Date>() {
            // Checks for a yyyy-mm-dd date with optional time and zone suffixes first. Text that
            // passes can still be rejected by an exception from parseDateTime.
            private final Pattern pattern = Pattern
                    .compile("^(\\d{4}\\-\\d\\d\\-\\d\\d([tT][\\d:\\.]*)?)([zZ]|([+\\-])(\\d{3}|\\d{2}:\\d{2}))?$");

            @Override
            public Date parse(String stringValue) throws Exception {
                if (!pattern.matcher(stringValue).matches()) {
                    throw new Exception("Not an iso date!");
                }
                return DatatypeConverter.parseDateTime(stringValue).getTime();
            }

            @Override
            public DataType getDataType() {
                return DataType.DATE;
            }

        }, dateTypes);

        // English month name and four-digit year, e.g. "March 2020". The round trip in DateParser
        // insists on exactly that spelling.
        registerParser(new DateParser("MMMM yyyy", Locale.ENGLISH), dateTypes);

        registerParser(new DateParser(new Supplier<DateFormat>() {
            @Override
            public DateFormat get() {
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, new Locale("hu"));
            }
        }), dateTypes);
    }

    /**
     * Also maps the DataType's own class to it. Alternative classes such as Long or Timestamp
     * still parse through that DataType's parsers, and getValue makes the requested class of the
     * text or of the parsed date's time.
     */
    private static void registerParser(Parser<?> parser,
            Class<?>... alternativeTypes) {
        PARSERS.put(parser.getDataType(), parser);
        TYPEMAP.put(parser.getDataType().getType(), parser.getDataType());
        for (Class<?> type : alternativeTypes) {
            TYPEMAP.put(type, parser.getDataType());
        }
    }

    private static final String[] SEPARATORS = { "\\s+", "," };

    /**
     * Builds the candidate lists for guessing: the original text as one value always comes first,
     * then one list per separator that splits the trimmed text into more than one piece. For "1,
     * 2" the candidates are ["1, 2"], ["1,", "2"] and ["1", " 2"], and getValue(String, Class)
     * trims " 2" later.
     */
    private static List<String[]> getSeparatedValues(final String stringValue) {
        List<String[]> result = Lists.newArrayList();
        result.add(new String[] { stringValue });

        for (String separator : SEPARATORS) {
            String[] split = stringValue.trim().split(separator);
            if (split.length > 1) {
                result.add(split);
            }
        }

        return result;
    }

    /**
     * Try to guess the values and their types
     *
     * @param stringValues
     * @return
     */
    public static List<?> getValues(String[] stringValues) {
        return getValues(getAsList(stringValues));
    }

    private static List<?> getValues(List<String[]> stringValuesList) {
        return getTypeResult(stringValuesList).getValues();
    }

    /**
     * Try to guess the value of the string.
     *
     * @param stringValue
     * @return
     */
    public static Object getValue(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        // When a split wins, only its first piece is returned: "1 2" fails as one integer, splits
        // on whitespace into 1 and 2, and yields 1. Empty text falls through to STRING and yields
        // "".
        return getValues(getSeparatedValues(stringValue)).get(0);
    }

    /**
     * Try to guess the values of the string.
     *
     * @param stringValue
     * @return
     */
    public static List<?> getValues(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        return getValues(getSeparatedValues(stringValue));
    }

    /**
     * Try to guess the common type of string values.
     *
     * @param stringValues
     * @return
     */
    public static Class<?> getType(String[] stringValues) {
        // Returns the DataType's own class, never an alternative such as Long. The array's
        // elements are not split.
        return getType(getAsList(stringValues));
    }

    private static Class<?> getType(List<String[]> stringValuesList) {
        return getTypeResult(stringValuesList).getJavaType();
    }

    public static Class<?> getType(String stringValue) {
        return getType(getSeparatedValues(stringValue));
    }

    /**
     * Holds the guessed DataType, the class the values were converted to and the converted values.
     */
    public static class TypeResult<T> {
        private List<T> values;
        private Class<?> javaType;
        private DataType type;

        public TypeResult(List<T> values, DataType type, Class<T> javaType) {
            super();
            this.values = values;
            this.type = type;
            this.javaType = javaType;
        }

        public List<T> getValues() {
            return values;
        }

        public void setValues(List<T> values) {
            this.values = values;
        }

        public Class<?> getJavaType() {
            return javaType;
        }

        public void setJavaType(Class<?> javaType) {
            this.javaType = javaType;
        }

        public DataType getType() {
            return type;
        }

        public void setType(DataType type) {
            this.type = type;
        }
    }

    /**
     * Throws IllegalStateException at the first element that fails, which is how getTypeResult
     * rejects a whole candidate. An empty array gives an empty list, so it is guessed as INTEGER.
     */
    public static <T> List<T> getValues(String[] stringValues, Class<T> type) {
        List<T> values = Lists.newArrayList();
        for (String stringValue : stringValues) {
            values.add(getValue(stringValue, type));
        }
        return values;
    }

    public static <T> T getValue(String stringValue, Class<T> type) {
        // Trimming comes first, so even a String result has no surrounding whitespace.
        stringValue = stringValue.trim();
        if (String.class.isAssignableFrom(type)) {
            return (T) stringValue;
        }

        if (!TYPEMAP.containsKey(type)) {
            throw new IllegalStateException("No parser defined for type: "
                    + type.getName());
        }
        for (Parser<?> parser : PARSERS.get(TYPEMAP.get(type))) {
            try {
                Object value = parser.parse(stringValue);
                if (!type.isInstance(value)) {
                    // Parsers yield BigInteger, Double, Boolean or Date, so other requested
                    // classes are built by reflection. A Date goes through a long constructor, as
                    // for Timestamp or java.sql.Date, and anything else through a String
                    // constructor on the trimmed text, as for Integer, Long, Float or BigDecimal.
                    // Reflection errors are caught like parse errors.
                    value = value instanceof Date
                            ? type.getConstructor(long.class).newInstance(((Date) value).getTime())
                            : type.getConstructor(String.class).newInstance(stringValue);
                }
                return type.cast(value);
            } catch (Exception e) {
                // ignore errors.
            }
        }
        throw new IllegalStateException("Cannot parse as " + type + ": "
                + stringValue);
    }

    private static <T> TypeResult<T> getTypeResult(String[] stringValues,
            DataType type, Class<T> javaType) {
        return new TypeResult<T>(getValues(stringValues, javaType), type,
                javaType);
    }

    public static TypeResult<?> getTypeResult(String[] stringValues) {
        return getTypeResult(getAsList(stringValues));
    }

    private static List<String[]> getAsList(String[] stringValues) {
        List<String[]> stringValuesList = Lists.newArrayList();
        stringValuesList.add(stringValues);
        return stringValuesList;
    }

    private static TypeResult<?> getTypeResult(List<String[]> stringValuesList) {
        // Types form the outer loop and splits the inner, so a type fitting any split beats every
        // later type. For "1, 2", INTEGER fails on the whole text and on ["1,", "2"] but fits
        // ["1", " 2"], giving [1, 2]. DATE appears once per date parser here, and each try already
        // runs all date parsers.
        for (Map.Entry<DataType, Parser<?>> entry : PARSERS.entries()) {
            for (String[] stringValues : stringValuesList) {
                try {
                    return getTypeResult(stringValues, entry.getKey(), entry
                            .getKey().getType());
                } catch (Exception e) {
                    // parsing may fail, oh well.
                }
            }
        }
        // With no fit anywhere, the unsplit text becomes a single trimmed String.
        return getTypeResult(stringValuesList.get(0), DataType.STRING,
                String.class);
    }

    /**
     * Determines the data type of string and parses it.
     *
     * @param stringValue
     * @return
     */
    public static TypeResult<?> getTypeResult(String stringValue) {
        return getTypeResult(getSeparatedValues(stringValue));
    }

}
