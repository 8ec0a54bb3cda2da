package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.ParallelProcessor;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.google.common.base.Preconditions;
import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates or retrieves cache keys for structures. If the molecule has no cache key yet, it is built
 * this way:
 * struc_$MOL_DB_$MOL_TABLE_$MOL_ROWID[_$POSTFIX] for molecules stored in a non temporary database,
 * struc_$DIGEST otherwise, where $DIGEST is the murmur3 128bit hash of the molecule source and format
 * (or of its mrv export as fallback).
 */
public abstract class AbstractCacheKeyFunction implements ParallelProcessor.CacheKeyFunction<String, ChMolecule> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractCacheKeyFunction.class);

    protected static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();


    protected static final Funnel<Object> JSON_FUNNEL = new Funnel<Object>() {

        private static final long serialVersionUID = 1L;

        @Override
        public void funnel(Object object, PrimitiveSink sink) {
            // Hashes the chars of the Gson JSON text, so two objects with equal JSON get equal
            // hashes.
            sink.putUnencodedChars(GsonJsonProvider.getGson().toJson(object));
        }
    };

    @Override
    public String generateCacheKey(ChMolecule molecule) {
        Preconditions.checkNotNull(molecule, "Cannot create cache key for null molecule");

        // A key already on the molecule is returned as-is; new keys are stored there below, so each
        // molecule is keyed once.
        if (molecule.getCacheKey() != null) {
            return molecule.getCacheKey();
        }

        StringBuilder cacheKeyBuilder = new StringBuilder("struc_");
        // Rows in a database whose name starts with "temp" get a content hash instead of a
        // row-based key.
        if (molecule.getProcessResult() != null && molecule.getProcessResult().getDb() != null
                && !molecule.getProcessResult().getDb().startsWith("temp")) {

            StringBuilder sb = new StringBuilder();
            sb.append(molecule.getProcessResult().getDb()).append("_").append(molecule.getProcessResult().getTable());
            sb.append("_").append(molecule.getProcessResult().getRowId());

            String postfix = generateCacheKeyPostfix(molecule);
            if (postfix != null) {
                sb.append("_").append(postfix);
            }
            cacheKeyBuilder.append(sb);
        } else {
            String objectHash;
            try {
                // Source and format are hashed together, so the same source in two formats gives
                // two keys. A null source or any exception here falls back to the mrv export.
                objectHash = generateObjectHash(Preconditions.checkNotNull(molecule.getSource()), molecule.getStructureFormat());
            } catch (Exception e) {
                LOG.trace(e.getMessage(), e);
                //fallback:
                try {
                    objectHash = generateObjectHash(molecule.exportToFormat("mrv"));
                } catch (IOException e1) {
                    LOG.trace(e1.getMessage(), e1);
                    objectHash = null;
                }
            }

            // No key is stored when hashing fails, so the next call for this molecule tries again.
            if (objectHash == null) {
                return null;
            }
            cacheKeyBuilder.append(objectHash);
        }
        String cacheKey = cacheKeyBuilder.toString();
        molecule.setCacheKey(cacheKey);
        return cacheKey;
    }

    /**
     * Order matters: byte[] and String are also Serializable. Checking them first hashes the raw
     * bytes and chars rather than their Java serialized form.
     */
    protected static void putObject(Hasher hasher, Object object) {
        if (byte[].class.isInstance(object)) {
            hasher.putBytes((byte[]) object);
        } else if (String.class.isInstance(object)) {
            hasher.putUnencodedChars((String) object);
        } else if (Serializable.class.isInstance(object)) {
            hasher.putBytes(SerializationUtils.serialize((Serializable) object));
        } else {
            hasher.putObject(object, JSON_FUNNEL);
            LOG.warn("Unhandled structure format serialized as json: {}", object.getClass().getName());
        }
    }

    /**
     * Null elements add nothing to the hash. Null is returned only for a null array or when every
     * element is null, including an empty array.
     */
    protected String generateObjectHash(Object... objects) {
        if (objects == null) {
            return null;
        }
        Hasher hasher = HASH_FUNCTION.newHasher();
        boolean allNull = true;
        for (Object object : objects) {
            if (object != null) {
                putObject(hasher, object);
                allNull = false;
            }
        }
        if (allNull) {
            return null;
        }
        return hasher.hash().toString();
    }

    protected abstract String generateCacheKeyPostfix(ChMolecule molecule);
}
