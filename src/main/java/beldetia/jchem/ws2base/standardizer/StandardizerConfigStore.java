/*
 * Keeps standardizer definitions in the config store scope "standardizer", with one key per name
 * and an index entry under "_standardizers" that holds the stored names joined by commas. When the
 * store is constructed, it saves every file it finds in a "standardizers" directory on the
 * classpath. list and loadAll read that index, load reads a single key, and save writes the index
 * and the definition through one updateAll call. Each access asks the factory for the scope's
 * store again rather than caching it.
 */
package beldetia.jchem.ws2base.standardizer;

import beldetia.jchem.ws2base.configstore.ConfigStoreFactory;
import beldetia.jchem.ws2common.configstore.ConfigStore;
import beldetia.jchem.ws2common.dto.Standardizer;
import beldetia.jchem.ws2common.standardizer.StandardizerStore;
import beldetia.util.ConfigTools;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Resources;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardizerConfigStore implements StandardizerStore {

    private static final Logger LOG = LoggerFactory.getLogger(StandardizerConfigStore.class);
    
    private static final String SCOPE = "standardizer";
    /**
     * The index key shares one key space with the standardizer names, since getPrefix maps a name
     * straight to its key.
     */
    private static final String LIST = "_standardizers";
    private final ConfigStoreFactory configStoreFactory;
    
    public StandardizerConfigStore(ConfigStoreFactory configStoreFactory) throws Exception {
        this.configStoreFactory = Preconditions.checkNotNull(configStoreFactory,
                "StandardizerConfigStore requires a ConfigStoreFactory instance!");
        // Seeding runs during construction, so the factory must already be able to return the
        // scope's store here.
        loadFromClassPathResource();
    }
    
    private void loadFromClassPathResource() throws Exception {
    	URL standardizerDirUrl;
    	try {
    		// Resources.getResource throws IllegalArgumentException when the resource is absent,
    		// so seeding is skipped with a warning and construction does not fail.
    		standardizerDirUrl = Resources.getResource("standardizers");
    	} catch (IllegalArgumentException e) {
            LOG.warn(e.getMessage());
    		return;
    	}
    	// URL.getFile gives only the path part, so a resource packed inside a jar yields no
    	// existing directory and the check below logs and returns.
    	File dir = new File(standardizerDirUrl.getFile());
    	if (dir != null) {
	    	if (!(dir.exists() && dir.isDirectory())) {
	            LOG.warn("Standardizers directory not found on classpath! {}", standardizerDirUrl);
	            return;
	    	}
    	}
    	// Each file is handled on its own, so one failure is logged and the loop goes on; the name
    	// drops only the last extension, e.g. "a.b.xml" gives "a.b", and "basic" stays whole.
    	for (File standardizerFile : dir.listFiles()) {
            try {
            	String name = standardizerFile.getName();
            	int index = name.lastIndexOf('.');
            	if (index > -1) {
            		name = name.substring(0, index);
            	}
                // A file whose name matches a stored standardizer overwrites that definition and
                // leaves the index unchanged.
                save(new Standardizer(name, ConfigTools.convertStructures(standardizerFile, null)));
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * The method declares no checked exceptions, so whatever ExceptionHandler returns must be
     * unchecked and is thrown in place of the factory's failure.
     */
    private ConfigStore getConfigStore() {
        try {
            return configStoreFactory.getConfigStore(SCOPE);
        } catch (Exception ex) {
            throw ExceptionHandler.asIllegalState(ex);
        }
    }
    
    /**
     * Identity mapping: the config key is the name itself, and getNameFromPrefix must stay its
     * inverse for loadAll to report the right names.
     */
    private String getPrefix(String name) {
        return name;
    }
    
    private String getNameFromPrefix(String prefix) {
        return prefix;
    }

    /**
     * Fetches every key listed in the index in one getAll call, and the linked map keeps the order
     * in which that call returns the entries.
     */
    public Map<String, Standardizer> loadAll() {
        Map<String, Standardizer> result = Maps.newLinkedHashMap();
        for (Map.Entry<String, String> entry : getConfigStore().getAll(list()).entrySet()) {
            String name = getNameFromPrefix(entry.getKey());
            Standardizer standardizer = new Standardizer();
            standardizer.setName(name);
            standardizer.setDefinition(entry.getValue());
            result.put(name, standardizer);
        }
        return result;
    }
    
    /**
     * Parses the index, e.g. "a, b,a" gives {"a", "b"}: parts are trimmed, duplicates dropped,
     * first-seen order kept, and a null value gives an empty set.
     */
    private Set<String> getPrefixes(String storedValue) {
        Set<String> result = Sets.newLinkedHashSet();
        
        if (storedValue != null) {
            for (String standardizerPrefix : storedValue.split(",")) {
                result.add(standardizerPrefix.trim());
            }
        }
        return result;
    }

    public Set<String> list() {
        return getPrefixes(getConfigStore().get(LIST));
    }

    @Override
    public Standardizer load(String name) {
        // A missing name is not an error: the caller gets a Standardizer with a null definition,
        // and the warning logs the store's string form.
        String definition = getConfigStore().get(getPrefix(name));
        if (definition == null) {
            LOG.warn("standardizer not found: {}\n{}", name, getConfigStore());
        }
        
        Standardizer standardizer = new Standardizer();
        standardizer.setName(name);
        standardizer.setDefinition(definition);
        return standardizer;
    }

    public void save(final Standardizer standardizer) {
        final String keyPrefix = getPrefix(standardizer.getName());
        // Both keys are passed so that the function sees the old index and the old definition
        // together; e.g. with index "a,b", saving "c" gives "a,b,c", while saving "a" keeps "a,b"
        // and only replaces a's definition.
        getConfigStore().updateAll(
                Sets.newHashSet(LIST, keyPrefix),
                oldValues -> {
                    Map<String, String> newValues = Maps.newLinkedHashMap(oldValues);
                    Set<String> prefixList = getPrefixes(oldValues.get(LIST));
                    prefixList.add(keyPrefix);
                    newValues.put(LIST, Joiner.on(",").join(prefixList));
                    LOG.debug("updating standardizer list: {}", newValues.get(LIST));
                    newValues.put(keyPrefix, standardizer.getDefinition());
                    return newValues;
                });
    }
}
