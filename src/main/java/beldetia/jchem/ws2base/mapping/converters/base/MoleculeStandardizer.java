package beldetia.jchem.ws2base.mapping.converters.base;

import beldetia.jchem.ws2base.configstore.ConfigStoreFactory;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.converters.MolConverter;
import beldetia.jchem.ws2base.standardizer.StandardizerConfigStore;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2base.util.pool.SimpleKeyedObjectPool;
import beldetia.jchem.ws2common.calculator.dto.StandardizerParams;
import beldetia.jchem.ws2common.standardizer.StandardizerStore;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Molecule structure converter implementation that wraps {@link Standardizer} class.
 * If the converter parameter contains reference to a named standardizer definition, the definition is loaded from
 * the preconfigured standardizer definition store. If in-place standardizer definition text is passed, the text is
 * loaded directly. If neither of the definitions is available, no standardization is performed on the molecule
 * structure representation.
 * 
 * @see StandardizerParams
 * @see StandardizerConfigStore
 */
public class MoleculeStandardizer extends MolConverter<StandardizerParams> {
	
	private static final Logger LOG = LoggerFactory.getLogger(MoleculeStandardizer.class);
	
	/**
	 * createInstance reads this lazily, so it must be injected before the first conversion. The
	 * factory autowires each converter before caching it.
	 */
	@Resource(name = "configStore")
	private ConfigStoreFactory configStore;
	
	public MoleculeStandardizer() {
		super(StandardizerParams.class);
	}

	/**
	 * Pool settings: at most 5 pooled objects, an eviction run every 5 minutes, and instances idle
	 * for 15 minutes become evictable.
	 */
	private static final int MAX_NUMBER_OF_OBJECTS = 5;
	private static final long MINUTES_BETWEEN_EVICTION_RUNS = 5;
	private static final long MIN_EVICTABLE_IDLE_MINUTES = 15;
	
	/**
	 * Keyed by the whole params object, so an instance is reused only for requests with equal
	 * parameters.
	 */
	private final SimpleKeyedObjectPool<StandardizerParams, Standardizer> standardizerPool =
			new SimpleKeyedObjectPool<>(MAX_NUMBER_OF_OBJECTS,
				MINUTES_BETWEEN_EVICTION_RUNS, MIN_EVICTABLE_IDLE_MINUTES,
				new SimpleKeyedObjectPool.InstanceFactory<StandardizerParams, Standardizer>() {

					@Override
					public Standardizer createInstance(final StandardizerParams params) throws Exception {
						Standardizer s;
						// A standardizer name wins over an inline definition when both are set.
						if (params.getStandardizerName() != null) {
							StandardizerStore store = new StandardizerConfigStore(configStore);
							s = new Standardizer(store.load(params.getStandardizerName()).getDefinition());
						} else if (params.getStandardizerDefinition() != null) {
							s = new Standardizer(params.getStandardizerDefinition());
						} else {
							s = null;
						}
						return s;
					}
					
				});  

	@Override
	protected ChMolecule convert(final ChMolecule input, final StandardizerParams params) throws Exception {
		// With neither definition given, the same input instance is returned unchanged, with no
		// format set, and nothing is borrowed from the pool.
		if (params.getStandardizerName() == null && params.getStandardizerDefinition() == null) {
			return input;
		}
		// The borrowed instance is released when the block exits, including on exception.
		try (PooledInstance<Standardizer> s = standardizerPool.borrow(params)) {
			Molecule m = input.getMolecule();
			List<Changes> changes = s.get().standardize(m);
			LOG.info("Standardizer changes made: {}", changes.size());
			// The molecule passed to standardize is the one wrapped here. No structure format is
			// set on this result.
			return new ChMolecule(m);
		}
	}
	
}
