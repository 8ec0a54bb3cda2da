package beldetia.jchem.ws2common.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Conversions of collections.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * Copies the map with each key replaced by keyFunction's result, in the map's order. When two
     * keys convert to the same key, the later entry wins.
     */
    public static <T> Map<String, T> convertKeys(Map<String, T> map, Function<String, String> keyFunction) {
        Map<String, T> result = new LinkedHashMap<>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            result.put(keyFunction.apply(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
