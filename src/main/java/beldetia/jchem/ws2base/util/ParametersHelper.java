/*
 * Builds a JSON description of a Java type. Leaf types such as strings, numbers, dates, enums,
 * arrays, collections and maps become small objects of "$"-prefixed properties, while other
 * classes are described by serializing an instance with Gson. getSchema picks that instance: the
 * caller's default values, a no-arg-constructed object, or a randomly filled PODAM object, so that
 * its fields appear in the output. A Gson adapter marks each serialized object with its class name
 * under "$className". processDocs later strips that marker and uses it to attach field javadoc as
 * "$doc".
 */
package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2common.dto.MolSearchOptions;
import beldetia.jchem.ws2common.util.JavaDocExtractor;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.jemos.podam.api.PodamFactory;
import uk.co.jemos.podam.api.PodamFactoryImpl;
import uk.co.jemos.podam.api.RandomDataProviderStrategy;

public class ParametersHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ParametersHelper.class);
    private static final JavaDocExtractor.JavaDocProvider DOC_PROVIDER = JavaDocExtractor.CLASSPATH_DOC_PROVIDER;
    private static final String CLASS_NAME = "$className";

    /**
     * Each type registered here goes through SchemaSerializer, which replaces the value with its
     * TypeInfo description; showDefault decides whether the actual value is kept as the default.
     */
    private static Gson getGsonSchemaSerializer(final boolean showDefault) {
        final SchemaSerializer serializer = new SchemaSerializer(showDefault);
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(Class.class, serializer)
                .registerTypeHierarchyAdapter(Enum.class, serializer)
                .registerTypeHierarchyAdapter(Boolean.class, serializer)
                .registerTypeHierarchyAdapter(Number.class, serializer)
                .registerTypeHierarchyAdapter(String.class, serializer)
                .registerTypeHierarchyAdapter(Date.class, serializer)
                .registerTypeHierarchyAdapter(Object[].class, serializer)
                .registerTypeHierarchyAdapter(int[].class, serializer)
                .registerTypeHierarchyAdapter(double[].class, serializer)
                .registerTypeHierarchyAdapter(boolean[].class, serializer)
                .registerTypeHierarchyAdapter(byte[].class, serializer)
                .registerTypeHierarchyAdapter(Collection.class, serializer)
                .registerTypeHierarchyAdapter(Map.class, serializer)
                .registerTypeAdapterFactory(
                        new TypeAdapterFactory() {
                            @Override
                            public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
                                // Wraps the adapter Gson would otherwise use for the type, so each
                                // JSON object written gets a $className entry with the runtime
                                // class name that processDocs needs to look up javadoc.
                                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                                return new TypeAdapter<T>() {
                                    @Override
                                    public void write(JsonWriter out, T value) throws IOException {
                                        final JsonElement jsonTree = delegate.toJsonTree(value);
                                        // Only objects can carry the marker; arrays, primitives
                                        // and nulls are written unchanged.
                                        if (jsonTree.isJsonObject()) {
                                            jsonTree.getAsJsonObject().addProperty(CLASS_NAME, value.getClass().getCanonicalName());
                                        }
                                        Streams.write(jsonTree, out);
                                    }

                                    @Override
                                    public T read(JsonReader in) throws IOException {
                                        return delegate.read(in);
                                    }
                                };
                            }
                        })
                .setPrettyPrinting().create();
    }

    /**
     * One serializer records actual field values as defaults, which suits caller-supplied
     * defaults; the other does not, which suits random PODAM instances whose values mean nothing.
     */
    private static Gson gsonShowingDefaults = getGsonSchemaSerializer(true);
    private static Gson gsonNotShowingDefaults = getGsonSchemaSerializer(false);

    public static void main(String... args) {
        printSchema(MolSearchOptions.class);
    }

    private static class SchemaSerializer implements JsonSerializer<Object> {

        private boolean showDefault;

        SchemaSerializer(boolean showDefault) {
            this.showDefault = showDefault;
        }

        @Override
        public JsonElement serialize(Object value, Type type, JsonSerializationContext context) {
            // The declared type passed by Gson, not the runtime class, decides the description, so
            // a List<String> field becomes an array of STRING.
            final TypeInfo typeInfo = getTypeInfo(type);

            if (typeInfo != null) {
                if (showDefault && value != null) {
                    typeInfo.setDefaultValue(value);
                }
                // A plain Gson writes the TypeInfo's own $ fields as they are, with none of the
                // schema adapters registered.
                return new GsonBuilder().create().toJsonTree(typeInfo);
            }
            // Types getTypeInfo does not recognise are serialized normally through the context.
            return context.serialize(value);
        }
    }

    private interface TypeInfo {
        void setDefaultValue(Object defaultValue);
    }

    // Field names are written as-is into the JSON schema by Gson.
    private static class ArrayTypeInfo implements TypeInfo {

        private boolean $jsonArray = true;
        private JsonElement $elementType;

        ArrayTypeInfo(JsonElement elementType) {
            this.$elementType = elementType;
        }

        /**
         * Arrays and maps have no default in the schema, so the value is dropped.
         */
        @Override
        public void setDefaultValue(Object value) {

        }
    }

    private static class MapTypeInfo implements TypeInfo {

        private boolean $jsonObject = true;
        private JsonElement $elementType;

        MapTypeInfo(JsonElement elementType) {
            this.$elementType = elementType;
        }

        @Override
        public void setDefaultValue(Object value) {

        }
    }

    private static class PrimitiveTypeInfo implements TypeInfo {

        PrimitiveTypeInfo(String typeName) {
            this.$type = typeName;
        }

        private boolean $isPrimitive = true;
        private String $type;
        private Object $defaultValue;
        /**
         * Set only for enums, each entry a constant paired with its javadoc.
         */
        private Object[] $values;

        @Override
        public void setDefaultValue(Object defaultValue) {
            this.$defaultValue = defaultValue;
        }

        public void setValues(Object[] values) {
            this.$values = values;
        }


    }

    /**
     * One enum constant with its javadoc; the fields become $value and $doc in the JSON.
     */
    private static class ValueWithDoc {

        private Object $value;
        private JsonObject $doc;

        ValueWithDoc(Object value, JsonObject doc) {
            this.$value = value;
            this.$doc = doc;
        }
    }

    /**
     * Maps a Java type to its leaf description, or to null for anything else, such as a plain bean
     * class, which tells callers to describe it by serializing an instance instead. Element and
     * value schemas of collections, maps and arrays are built recursively through getSchema.
     */
    private static TypeInfo getTypeInfo(final Type type) {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = ((ParameterizedType) type);
            final Class<?> rawType = (Class<?>) parameterizedType.getRawType();
            if (Map.class.isAssignableFrom(rawType)) {
                final Type keyType = parameterizedType.getActualTypeArguments()[0];
                // Only String keys can be described, since a map is presented as a JSON object;
                // any other key class throws.
                if (!String.class.isAssignableFrom((Class<?>) keyType)) {
                    throw new IllegalStateException("Cannot get schema for map with key type: " + keyType);
                }
                return new MapTypeInfo(getSchema(parameterizedType.getActualTypeArguments()[1]));
            }
            if (Collection.class.isAssignableFrom(rawType)) {
                return new ArrayTypeInfo(getSchema(parameterizedType.getActualTypeArguments()[0]));
            }
        } else if (type instanceof GenericArrayType) {
            final GenericArrayType genericArrayType = ((GenericArrayType) type);
            if (genericArrayType.getGenericComponentType() instanceof Class<?>) {
                final Class<?> clazz = (Class<?>) genericArrayType.getGenericComponentType();
                // Byte arrays, boxed or primitive, are described as one base-64 value rather than
                // as an array of BYTE.
                if (Byte.class.isAssignableFrom(clazz) || byte.class.isAssignableFrom(clazz)) {
                    return new PrimitiveTypeInfo("BASE_64_BINARY");
                }
            }
            return new ArrayTypeInfo(getSchema(genericArrayType.getGenericComponentType()));
        } else if (type instanceof Class<?>) {
            final Class<?> clazz = (Class<?>) type;
            if (String.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("STRING");
            }
            if (Boolean.class.isAssignableFrom(clazz) || boolean.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("BOOLEAN");
            }
            if (Byte.class.isAssignableFrom(clazz) || byte.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("BYTE");
            }
            if (Integer.class.isAssignableFrom(clazz) || int.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("INTEGER");
            }
            if (Long.class.isAssignableFrom(clazz) || long.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("LONG");
            }
            if (Double.class.isAssignableFrom(clazz) || double.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("DOUBLE");
            }
            // float and Float are reported as DOUBLE.
            if (Float.class.isAssignableFrom(clazz) || float.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("DOUBLE");
            }
            // Checked after the specific wrappers, so only other Number subclasses land here:
            // Short or BigDecimal gives NUMBER.
            if (Number.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("NUMBER");
            }
            if (Date.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("DATE");
            }
            // Reached by primitives not matched above, that is char, short and void (primitive
            // short is not a Number subclass), which become UNKNOWN PRIMITIVE.
            if (clazz.isPrimitive()) {
                return new PrimitiveTypeInfo("UNKNOWN PRIMITIVE");
            }
            if (JsonElement.class.isAssignableFrom(clazz)) {
                return new PrimitiveTypeInfo("ANY_JSON");
            }
            // Enums are strings whose allowed values list each constant with its javadoc, looked
            // up by the enum's canonical name and the constant's toString.
            if (clazz.isEnum()) {
                final PrimitiveTypeInfo typeInfo = new PrimitiveTypeInfo("STRING");
                final List<ValueWithDoc> enums = Lists.newArrayList();
                for (Object enumConst : clazz.getEnumConstants()) {
                    final JsonObject doc = DOC_PROVIDER.getJavadoc(clazz.getCanonicalName(), enumConst.toString());
                    enums.add(new ValueWithDoc(enumConst, doc));
                }
                typeInfo.setValues(enums.toArray(new ValueWithDoc[0]));
                return typeInfo;
            }
            // Raw maps and collections carry no element type, so elements are described as
            // ANY_JSON through getSchema(Object.class).
            if (Map.class.isAssignableFrom(clazz)) {
                return new MapTypeInfo(getSchema(Object.class));
            }
            if (Collection.class.isAssignableFrom(clazz)) {
                return new ArrayTypeInfo(getSchema(Object.class));
            }
            // An array class, such as a String[] field's, is described as its generic array type.
            if (clazz.isArray()) {
                // So String[] becomes an array of STRING and byte[] becomes BASE_64_BINARY.
                return getTypeInfo($Gson$Types.arrayOf(clazz.getComponentType()));
            }
        }
        return null;
    }

    private static void printSchema(Type type) {
        System.out.println("\n\n" + type.toString() + ":\n"
                           + new GsonBuilder().setPrettyPrinting().create().toJson(getSchema(type)));
    }

    /**
     * Prints the schema under the type's name to standard output; main uses it for
     * MolSearchOptions.
     */
    public static void printSchema(Class<?> type) {
        System.out.println("\n\n" + type.toString() + ":\n"
                           + new GsonBuilder().setPrettyPrinting().create().toJson(getSchema(type)));
    }

    private static void printSchema(Object defaultValues) {
        System.out.println("\n\n" + defaultValues.getClass().toString() + ":\n"
                           + new GsonBuilder().setPrettyPrinting().create().toJson(getSchema(defaultValues)));
    }

    public static JsonElement getSchema(Object defaultValues) {
        return getSchema(defaultValues, null);
    }

    /**
     * Creates the schema for an object.
     *
     * @param defaultValues optional default values (is used for the values of the output)
     * @param type optional type (is used to find out the type of the object to be generated)
     * @return json schema
     */
    public static JsonElement getSchema(Object defaultValues, Type type) {
        // At least one of the two is needed; when both are given, type wins over the runtime class
        // of defaultValues.
        Preconditions.checkState(
                defaultValues != null || type != null,
                "DefaultValue or type must be set");
        final TypeInfo typeInfo = getTypeInfo(type == null ? defaultValues.getClass() : type);
        if (typeInfo != null) {
            typeInfo.setDefaultValue(defaultValues);
            return new GsonBuilder().create().toJsonTree(typeInfo);
        } else if (defaultValues == null) {
            if (!(type instanceof  Class)) {
                return getSchema(type);
            }
            return getSchema((Class) type);
        }
        // Defaults are serialized with their values kept, and processDocs attaches javadoc and
        // removes the $className markers before the merge.
        final JsonElement jsonShowingDefaults = gsonShowingDefaults.toJsonTree(defaultValues);
        processDocs(jsonShowingDefaults, null);
        try {
            // A second, value-free schema built from the type is merged in with JsonUtils.merge;
            // if building or merging throws, the exception is discarded and the value-bearing JSON
            // alone is returned.
            final JsonElement jsonWithoutDefaults = getSchema(type == null ? defaultValues.getClass() : type);
            return JsonUtils.merge(jsonShowingDefaults, jsonWithoutDefaults);
        } catch (Exception e) {
        }
        return jsonShowingDefaults;
    }

    /**
     * Prefers a no-arg-constructed instance so that field initial values show up as defaults. When
     * newInstance throws InstantiationException or IllegalAccessException, as for an abstract
     * class or a private constructor, schema stays null and the Type overload describes the class
     * instead.
     */
    public static JsonElement getSchema(Class<?> type) {
        JsonElement schema = null;
        try {
            schema = getSchema(type.newInstance(), type);
        } catch (InstantiationException | IllegalAccessException ignore) {
        }
        if (schema == null) {
            schema = getSchema((Type) type);
        }
        processDocs(schema, null);
        return schema;
    }

    /**
     * Object becomes ANY_JSON and leaf types their TypeInfo; any other type is described by a
     * PODAM-manufactured instance.
     */
    public static JsonElement getSchema(Type type) {
        Preconditions.checkState(type != null, "Type must be set");
        TypeInfo typeInfo = null;
        if (Object.class.equals(type)) {
            typeInfo = new PrimitiveTypeInfo("ANY_JSON");
        }
        if (typeInfo == null) {
            typeInfo = getTypeInfo(type);
        }
        if (typeInfo != null) {
            return new GsonBuilder().create().toJsonTree(typeInfo);
        }

        // Random data fills the fields because Gson leaves out null fields by default, so an empty
        // instance would show few of them; the values are not shown since gsonNotShowingDefaults
        // is used.
        final RandomDataProviderStrategy strategy = RandomDataProviderStrategy.getInstance();
        final PodamFactory factory = new PodamFactoryImpl(strategy);
        Object podam = null;
        if (type instanceof Class<?>) {
            podam = factory.manufacturePojo((Class<?>) type);
        } else if (type instanceof ParameterizedType) {
            final Class<?> rawType = (Class<?>) ((ParameterizedType) type).getRawType();
            podam = factory.manufacturePojo(rawType, type);
        } else if (type instanceof TypeVariable<?>) {
            // A type variable is described as a string; other kinds of Type leave podam null,
            // which serializes to JSON null.
            podam = "";
        }
        JsonElement schema = gsonNotShowingDefaults.toJsonTree(podam);
        processDocs(schema, null);
        return schema;
    }

    /**
     * Walks the JSON tree depth-first. For each property of an object, the javadoc for that
     * object's class and the property name is looked up and handed to the child, which stores it
     * as "$doc" if it is itself an object. For example, a field "name" of class a.B gets
     * getJavadoc("a.B", "name") as $doc on its TypeInfo object.
     */
    private static void processDocs(JsonElement element, JsonObject doc) {
        if (element != null && element.isJsonObject()) {
            if (doc != null) {
                element.getAsJsonObject().add("$doc", doc);
            }
            // Removed before the loop so the marker is neither treated as a property nor left in
            // the output.
            final JsonElement classNameElement = element.getAsJsonObject().remove(CLASS_NAME);
            String className = null;
            if (classNameElement != null) {
                className = classNameElement.getAsString();
            }
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonObject docElement = null;
                if (className != null) {
                    docElement = DOC_PROVIDER.getJavadoc(className, entry.getKey());
                }
                processDocs(entry.getValue(), docElement);
            }
        }
    }
}
