package beldetia.jchem.ws2common.dbmeta;

/**
 * Provides the metadata stored beside the database tables.
 */
public interface DBMetaDataProvider {

    /**
     * Makes a new object from the stored one (null when there is none).
     */
    interface ObjectUpdater<T> {
        T update(T old);
    }
}
