/*
 * Merges and diffs Gson JSON trees. merge combines two objects key by key, recursing into nested
 * objects; overwrite decides which side wins where both values are not objects. mergeTo aims the
 * merge at a named property of the target and creates it as an empty object when it is absent.
 * diff reports what changed from an old tree to a new one, either from JSON or from objects
 * serialized with the shared Gson instance.
 */
package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonUtils {

	/**
	 * The source wins on conflicts.
	 */
	public static JsonElement merge(JsonElement target, JsonElement source) {
		return merge(target, source, true);
	}
	
	public static JsonElement merge(JsonElement target, JsonElement source, final boolean overwrite){
		return mergeTo(target, null, source, overwrite);
	}
	
	public static JsonElement mergeTo(JsonElement target, String targetProperty, JsonElement source) {
		return mergeTo(target, targetProperty, source, true);
	}
	
	/**
	 * clones elements from the source object recursively to the target
	 * @param target
	 * @param targetProperty
	 * @param source
	 * @return
	 */
	public static JsonElement mergeTo(JsonElement target, String targetProperty, JsonElement source, final boolean overwrite){
		JsonElement finalTarget = target;
		if (targetProperty != null) {
			// A targetProperty needs an object target. A null target fails here with
			// NullPointerException.
			if (!target.isJsonObject()) throw new IllegalArgumentException("Target is not a json object!");
			JsonObject outerTargetObject = target.getAsJsonObject();
			if(outerTargetObject.has(targetProperty)){
				finalTarget = outerTargetObject.get(targetProperty);
			}else{
				// The target is changed in place: it gains the property before any merging.
				finalTarget = new JsonObject();
				outerTargetObject.add(targetProperty, finalTarget);
			}
		}
		// If either side is not an object there is no recursion. The source wins when overwrite is
		// set or the target is null, otherwise the target wins. With targetProperty the source is
		// set there and the outer target is returned.
		if(finalTarget == null || source == null || !source.isJsonObject() || !finalTarget.isJsonObject()){
			// With overwrite false, a null target still yields the source. For example,
			// merge(null, x, false) returns x.
			if(overwrite || target == null){
				if(targetProperty != null){
					target.getAsJsonObject().add(targetProperty, source);
					return target;
				}
				return source;
			}else{
				return target;
			}
		}
		JsonObject sourceObject = source.getAsJsonObject();
		JsonObject targetObject = finalTarget.getAsJsonObject();
		// Target and source are left unchanged, but entries are added as they are, not
		// deep-copied. For example, merging {"a":1,"b":{"c":1}} with {"b":{"d":2}} gives
		// {"a":1,"b":{"c":1,"d":2}}.
		JsonObject resultObject = new JsonObject();
		for(Map.Entry<String, JsonElement> entry : targetObject.entrySet()){
			resultObject.add(entry.getKey(), entry.getValue());
		}
		for(Map.Entry<String, JsonElement> entry : sourceObject.entrySet()){
			// A key missing from the target recurses as merge(null, value), which returns the
			// source value. With overwrite false, {"a":1} merged with {"a":2} keeps 1.
			resultObject.add(entry.getKey(), merge(targetObject.get(entry.getKey()), entry.getValue(), overwrite));
		}
		if(targetProperty != null){
			target.getAsJsonObject().add(targetProperty, resultObject);
			return target;
		}
		return resultObject;
	}
	
    /**
     * Both objects are first turned into trees by the WsGsonBuilder Gson instance.
     */
    public static JsonElement diff(Object oldObject, Object newObject, boolean addNullsAsClear){
        return diff(WsGsonBuilder.getGson().toJsonTree(oldObject), WsGsonBuilder.getGson().toJsonTree(newObject), addNullsAsClear);
    }
	
	public static JsonElement diff(JsonElement oldJson, JsonElement newJson, boolean addNullsAsClear){
		// Leaf case. Equal values give null, meaning no change. A missing new value gives JsonNull
		// if addNullsAsClear is set; otherwise it gives null and the key is left out.
		if(oldJson == null || newJson == null || !oldJson.isJsonObject() || !newJson.isJsonObject()){
			if(newJson != null) {
				if(newJson.equals(oldJson)) return null;
				return newJson;
			}
			return addNullsAsClear ? JsonNull.INSTANCE :  null;
		}
		JsonObject oldJsonObject = oldJson.getAsJsonObject();
		JsonObject newJsonObject = newJson.getAsJsonObject();
		JsonObject resultObject = new JsonObject();
		Set<String> oldKeys = new HashSet<String>();
		for(Map.Entry<String, JsonElement> entry : oldJsonObject.entrySet()){
			String key = entry.getKey();
			JsonElement oldValue = entry.getValue();
			// A key removed in the new object arrives here as null.
			JsonElement newValue = newJsonObject.get(key);
			JsonElement diff = diff(oldValue, newValue, addNullsAsClear);
			if(diff != null){
				resultObject.add(key, diff);
			}
			oldKeys.add(key);
		}
		// Keys only present in the new object are added whole.
		for(Map.Entry<String, JsonElement> entry : newJsonObject.entrySet()){
			if(oldKeys.contains(entry.getKey())){
				continue;
			}
			resultObject.add(entry.getKey(), entry.getValue());
		}
		// No differences give null, so unchanged nested objects are dropped from the parent. For
		// example, old {"a":1,"b":2} and new {"a":1,"c":3} with addNullsAsClear give
		// {"b":null,"c":3}.
		if(resultObject.entrySet().isEmpty()){
			return null;
		}
		
		return resultObject;
	}
}
