/*
 * Collects display option overrides as JSON trees in the order they are added and folds them into
 * one DisplayOptions for a view. Typed overrides are first serialized with the shared Gson, so
 * both overloads feed the same list, and each later entry is passed as the second argument to
 * JsonUtils.merge.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import beldetia.jchem.ws2base.util.JsonUtils;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * The {@code DisplayOptionsBuilder} class provides a simple API to merge individual DisplayOptions and generate the result for calculators
 *
 */
public class DisplayOptionsBuilder {
    private final List<JsonElement> overrides = Lists.newArrayList();

    public void addOverride(DisplayOptions displayOptions) {
        addOverride(WsGsonBuilder.getGson().toJsonTree(displayOptions));
    }

    public void addOverride(JsonElement displayOptions) {
        overrides.add(displayOptions);
    }

    /**
     * Null entries are skipped. With no usable override the result is a new DisplayOptions for
     * viewName; otherwise the merged JSON is deserialized, and viewName fills the view only when
     * the merged options name none.
     */
    public DisplayOptions calculateDisplayOptions(String viewName) {
        JsonElement display = null;
        for (JsonElement d : overrides) {
            if (d == null)
                continue;
            if (display == null) {
                display = d;
            } else {
                display = JsonUtils.merge(display, d);
            }
        }
        DisplayOptions displayOptions = new DisplayOptions(viewName);
        if (display != null) {
            displayOptions = WsGsonBuilder.getGson().fromJson(display, DisplayOptions.class);
            if (displayOptions.getView() == null) {
                displayOptions.setView(viewName);
            }
        }
        return displayOptions;
    }
}
