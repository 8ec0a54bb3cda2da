package beldetia.jchem.ws2base.util;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Utility class to work with UUIDs stored in the JChem WS
 *
 */
public final class UUIDUtils {

    private UUIDUtils() {
    }
    private static final BaseEncoding ENCODING = BaseEncoding.base64Url().omitPadding();

    /**
     * Converts a UUID to byte array.
     *
     * @param uuid The UUID to convert
     * @return The byte array representing the UUID
     */
    public static byte[] toByteArray(final UUID uuid) {
        // Always 16 bytes, most significant long first, big-endian by ByteBuffer default.
        final ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Converts a byte array to UUID.
     *
     * @param bytes The byte array of the UUID
     * @return The converted UUID
     */
    public static UUID fromByteArray(final byte[] bytes) {
        // Reads only the first 16 bytes. Extra bytes are ignored, and a shorter array throws
        // BufferUnderflowException.
        final ByteBuffer bb = ByteBuffer.wrap(bytes);
        final long mostSigBits = bb.getLong();
        final long leastSigBits = bb.getLong();
        return new UUID(mostSigBits, leastSigBits);
    }

    private interface Serializer<T> {

        String serialize(T uuid);

        T deserialize(String serialized);
    }

    /**
     * 16 bytes encode to 22 unpadded characters (ceil of 128 bits / 6). Input that is not
     * base64url makes decode throw IllegalArgumentException.
     */
    private static final Serializer<UUID> BASE64_SERIALIZER = new Serializer<UUID>() {

        private final BaseEncoding encoding = BaseEncoding.base64Url().omitPadding();

        @Override
        public String serialize(final UUID uuid) {
            return encoding.encode(toByteArray(uuid));
        }

        @Override
        public UUID deserialize(final String serialized) {
            return fromByteArray(encoding.decode(serialized));
        }
    };

    private static final Random RANDOM = new SecureRandom();

    /**
     * Returns a random 128-bit UUID serialized as an unpadded URL-safe base64
     * string.
     *
     * @return The randomly generated UUID.
     */
    public static String randomUUID() {
        // Uses UUID.randomUUID, not RANDOM. The result is always 22 characters long.
        return serializeUUID(UUID.randomUUID());
    }

    /**
     * Generates random strings using {@link SecureRandom}.
     *
     * @param length The length of the string
     * @return The generated random string
     */
    public static String randomString(final int length) {
        /*
         * Calculate a byte array size that produces a BaseEncoding with at least the desired given length. 
         */
        final int byteArrayLength = length * 3 / 4 + 1;
        // Example: length 10 gives 8 bytes, which encode to 11 characters, cut back to 10. Length
        // 0 yields "", and a negative length throws on substring.
        return ENCODING.encode(randomBytes(byteArrayLength)).substring(0, length);
    }

    private static byte[] randomBytes(final int byteArrayLength) {
        byte[] bytes = new byte[byteArrayLength];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static String serializeUUID(UUID uuid) {
        return BASE64_SERIALIZER.serialize(uuid);
    }

    public static UUID deserializeUUID(String uuid) {
        return BASE64_SERIALIZER.deserialize(uuid);
    }
}
