/*
 * Supplies calculator mapping properties from a config store chosen by scope, fetched through the
 * injected factory on every call. Both methods look the store up anew, so configStoreScope must be
 * set before either is called.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import beldetia.jchem.ws2base.configstore.ConfigStoreFactory;
import beldetia.jchem.ws2common.configstore.ConfigStore;

import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ConfigStoreFieldMapping  implements FieldMapping {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigStoreFieldMapping.class);

	@Autowired
	@Qualifier("configStore")
	private ConfigStoreFactory configStoreFactory;


	private String configStoreScope;

	public ConfigStoreFieldMapping() {
	}

	@Override
	public long lastModified() throws Exception {

			ConfigStore mappingsDB = configStoreFactory.getConfigStore(configStoreScope);

			Date lastModified = mappingsDB.lastModified();
			// A store with no modification date reports 0, so FieldCalculatorSet loads it once on
			// first use and never treats it as newer afterwards.
			return lastModified == null ? 0L : lastModified.getTime();

	}

	@Override
	public Properties getMappingConfig() throws Exception {
		LOG.info("(re)read configStore mapping: {}", configStoreScope);

			ConfigStore mappingsDB = configStoreFactory.getConfigStore(configStoreScope);
			// The entries go into a fresh Properties, so changes the caller makes to the returned
			// object do not touch the store.
			Properties calculatorConfig = new Properties();
			calculatorConfig.putAll(mappingsDB);

			return calculatorConfig;

	}

	public String getConfigStoreScope() {
		return configStoreScope;
	}

	public void setConfigStoreScope(String configStoreScope) {
		this.configStoreScope = configStoreScope;
	}


}
