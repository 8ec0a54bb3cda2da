/*
 * Holds one JSON parameter per converter, in insertion order, and hands them back typed through an
 * iterator. Parameters arrive as JSON text or as objects and are stored as Gson trees. Any
 * parameter that fails to convert is stored as null, so positions stay aligned with the converter
 * list.
 */
package beldetia.jchem.ws2base.mapping.converters;

import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConverterParams {
	private static final Logger LOG = LoggerFactory.getLogger(ConverterParams.class);
	
	private final List<JsonElement> parameterList = Lists.newArrayList();

	public ParamsIterator getIterator()	{
		return new ParamsIterator() {
			// Each iterator starts at the first parameter; asking for more parameters than were
			// added makes next() throw NoSuchElementException.
			private Iterator<JsonElement> iterator = parameterList.iterator();
			@Override
			public <P> P getNextParameter(Class<P> type) {
				JsonElement json = iterator.next();
				// Null or JSON null yields a default instance from the no-argument constructor, or
				// null if that cannot be instantiated or accessed.
				if (json == null || json == JsonNull.INSTANCE) {
					try {
						return type.newInstance();
					} catch (InstantiationException | IllegalAccessException e) {
						LOG.warn(e.getMessage());
						return null;
					}
				}

				return WsGsonBuilder.getGson().fromJson(json, type);
			}
		};
	}
	
	/**
	 * Gson returns null for null text, which the iterator then treats like JSON null.
	 */
	public void addJsonParameter(String parameters) {
		try {
			parameterList.add(WsGsonBuilder.getGson().fromJson(parameters, JsonElement.class));
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
			parameterList.add(null);
		}
	}
	
	public void addParameter(Object parameters) {
		try {
			if (parameters instanceof JsonElement) {
				parameterList.add((JsonElement)parameters);
			} else {
				parameterList.add(WsGsonBuilder.getGson().toJsonTree(parameters));
			}

		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
			parameterList.add(null);
		}
	}

	public interface ParamsIterator{
		<P> P getNextParameter(Class<P> type);
	}
}
