package beldetia.jchem.ws2base.util.database;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.reflections.ReflectionUtils;

public final class SqlTypes {

    private SqlTypes() {
    }

    /**
     * All primitive int fields of java.sql.Types are read by reflection once, on first use.
     * int.class.isAssignableFrom excludes Integer fields.
     */
    private static final Supplier<Set<Field>> SQL_TYPES
            = Suppliers
                    .memoize(() -> ReflectionUtils
                            .getAllFields(Types.class, field -> int.class.isAssignableFrom(field.getType())));

    private static final Function<Field, Integer> STATIC_FIELD_INT_VALUE_EXTRACTOR = new Function<Field, Integer>() {
        @Override
        public Integer apply(final Field field) {

            // A null receiver works only for static fields, and the int constants of Types are
            // static. Reflection errors are rethrown unchecked so the function fits Guava's
            // Function.
            Preconditions.checkArgument(Modifier.isStatic(field.getModifiers()), "Not a static field: %s!", field);
            try {
                return field.getInt(null);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    };

    /**
     * Example: VARCHAR becomes "varchar". Lookups lowercase the input the same way, which makes
     * names case-insensitive.
     */
    private static final Function<Field, String> UNIFIED_NAME_TRANSFORMER = (t) -> t.getName().toLowerCase();

    /**
     * Example: "java.sql.Types.VARCHAR".
     */
    private static final Function<Field, String> FULL_NAME_TRANSFORMER = (t) -> t.getDeclaringClass().getCanonicalName() + "." + t.getName();

    /**
     * uniqueIndex throws on duplicate keys. Field names are distinct, so this index always builds.
     */
    private static final Supplier<Map<String, Field>> UNIFIED_NAME_INDEX
            = Suppliers.memoize(() -> ImmutableMap.copyOf(Maps.uniqueIndex(SQL_TYPES.get(), UNIFIED_NAME_TRANSFORMER)));

    /**
     * Requires every Types constant to have a distinct value, since uniqueIndex throws on a
     * duplicate. A failed build is not memoized and would be retried on each call.
     */
    private static final Supplier<Map<Integer, Field>> VALUE_INDEX
            = Suppliers.memoize(() -> ImmutableMap.copyOf(Maps.uniqueIndex(SQL_TYPES.get(), STATIC_FIELD_INT_VALUE_EXTRACTOR)));

    /**
     * Returns the sql type id for the given unified sql type name. This
     * assumes, that the provided unified sql name is actually a name of a field
     * in the {@link java.sql.Types} class. The names are case insensitive: The
     * unified name should match the full name of the field in
     * {@link java.sql.Types} without the package prefix.
     *
     * @param unifiedName the unified sql type name
     * @return the int mapped to the provided unified name should be the name of
     * a field of {@link Types} ignoring case sensitivity
     */
    public static int getSqlType(final String unifiedName) {
        // "VarChar" and "VARCHAR" both yield Types.VARCHAR. A null or unknown name throws
        // NullPointerException with the given message.
        final Field field = UNIFIED_NAME_INDEX.get().get(Preconditions.checkNotNull(unifiedName, "unifiedName must be provided!").toLowerCase());
        return STATIC_FIELD_INT_VALUE_EXTRACTOR.apply(Preconditions.checkNotNull(field, "Cannot find sql type by name: %s!", unifiedName));
    }

    /**
     * Returns the full name of the java field of the corresponding type name.
     * The given name should map to a field of the {@link java.sql.Types} class
     * ignoring case sensitivity.
     *
     * @param unifiedName the sql type name
     * @return the full name of the java field of the corresponding type name
     * @throws NullPointerException when no field found for the given name
     */
    public static String getTypeName(final String unifiedName) {
        // Example: "varchar" returns "java.sql.Types.VARCHAR".
        final Field field = UNIFIED_NAME_INDEX.get().get(Preconditions.checkNotNull(unifiedName, "unifiedName must be provided!").toLowerCase());
        return FULL_NAME_TRANSFORMER.apply(Preconditions.checkNotNull(field, "Cannot find sql type by name: %s!", unifiedName));
    }

    /**
     * Returns the full name of the java field of the corresponding type id. The
     * given type id should correspond to a constant value of a field in the
     * {@link java.sql.Types} class.
     *
     * @param sqlTypeId the sql type id
     * @return the full name of the java field of the corresponding type id
     * @throws NullPointerException when no field found for the given type id
     */
    public static String getTypeName(final int sqlTypeId) {
        // Any int not declared as a Types constant throws NullPointerException.
        final Field field = VALUE_INDEX.get().get(sqlTypeId);
        return FULL_NAME_TRANSFORMER.apply(Preconditions.checkNotNull(field, "Cannot find sql type by type id: %s!", sqlTypeId));
    }

    /**
     * Returns the lowercase unified name of the type name field of the given
     * id. The given type id should correspond to a value of a field in the
     * {@link java.sql.Types} class.
     *
     * @param sqlTypeId the sql type id
     * @return the unified lowercase name of the type name field
     * @throws NullPointerException if no type name is found for the given id
     */
    public static String getUnifiedTypeName(final int sqlTypeId) {
        final Field field = VALUE_INDEX.get().get(sqlTypeId);
        return UNIFIED_NAME_TRANSFORMER.apply(Preconditions.checkNotNull(field, "Cannot find sql type by type id: %s!", sqlTypeId));
    }

    /**
     * Returns a Collection of values of the fields in the {@link Types} class.
     *
     * @return a Collection of primitive values of the fields in the Types class
     */
    public static Collection<Integer> getSqlTypes() {
        // A live view, not a copy: values are read again by reflection on every iteration.
        return Collections2.transform(SQL_TYPES.get(), STATIC_FIELD_INT_VALUE_EXTRACTOR);
    }
}
