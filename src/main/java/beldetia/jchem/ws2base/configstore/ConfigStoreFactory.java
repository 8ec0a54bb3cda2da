package beldetia.jchem.ws2base.configstore;

import beldetia.jchem.ws2common.configstore.ConfigStore;

/**
 * A factory to provide {@link ConfigStore} instances.
 */
public interface ConfigStoreFactory {
    /**
     * Gets an instance of the {@link ConfigStore} instance with the given configuration scope.
     *
     * @param scope the scope to return the appropriate {@link ConfigStore} instance
     *
     * @return the {@link ConfigStore} instance specified by the given scope
     */
    ConfigStore getConfigStore(final String scope);
}
