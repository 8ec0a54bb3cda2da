package beldetia.jchem.ws2common.util.serializer;

import com.beldetia.connect.common.dto.BatchResult;
import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

/**
 * The Gson setup of the web services, shared by the requests, the responses and the stored
 * settings.
 */
public final class WsGsonBuilder {

    /**
     * A batch result is written as its value, or as {"error": message} when it failed.
     */
    private static final JsonSerializer<BatchResult<?>> BATCH_RESULT_SERIALIZER = (batchResult, type, context) -> {
        if (batchResult.hasResult()) {
            return context.serialize(batchResult.getResult());
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", batchResult.getError().getMessage());
        return error;
    };

    private static final Gson GSON = DefaultGsonBuilder.createGsonDefaultBuilder()
            .registerTypeHierarchyAdapter(BatchResult.class, BATCH_RESULT_SERIALIZER)
            .create();

    private WsGsonBuilder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
