/*
 * Builds converter chains whose definitions are resolved by trying the injected factories in list
 * order.
 */
package beldetia.jchem.ws2base.mapping.converters;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;

public class SpringMolConverterChainFactory implements MolConverterChainFactory {
	private final List<MolConverterFactory> factories;

	@Autowired
	public SpringMolConverterChainFactory(List<MolConverterFactory> factories) {
		super();
		// ImmutableList.copyOf takes a snapshot of the list and rejects null elements.
		this.factories = ImmutableList.copyOf(factories);
	}

	private MolConverter<?> getConverter(String converterDefinition) {
		// The first non-null converter wins; a factory that throws is skipped like one that
		// returns null, and the lookup fails with IllegalStateException only when every factory
		// declines.
		for (MolConverterFactory factory : factories) {
			try {
				MolConverter<?> converter = factory.converterFromString(converterDefinition);
				if (converter == null) {
					continue;
				}
				return converter;
			} catch (Exception e) {
				//ignore
			}
		}
		
		throw new IllegalStateException("Cannot find converter for definition: " + converterDefinition);
	}

	@Override
	public AbstractMolConverterChain newConverterChain() {
		return new AbstractMolConverterChain() {
			@Override
			protected MolConverter<?> getConverter(String converterDefinition) throws ExecutionException {
				return SpringMolConverterChainFactory.this.getConverter(converterDefinition);
			}
		};
	}
}
