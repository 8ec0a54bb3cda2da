package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CacheConfigurationTest {

    /** Only the values the override sets win; the result is a copy and a null override changes nothing. */
    @Test
    public void overrideTakesOnlyTheValuesItSets() {
        CacheConfiguration base = CacheConfiguration.create("base").maximumSize(100).expireAfterAccessMinutes(15);
        CacheConfiguration result = base.overrideFrom(CacheConfiguration.create("o").maximumSize(300).expireAfterWriteMinutes(5));
        assertEquals(Integer.valueOf(300), result.getMaximumSize());
        assertEquals(Integer.valueOf(15), result.getExpireAfterAccessMinutes());
        assertEquals(Integer.valueOf(5), result.getExpireAfterWriteMinutes());
        assertEquals(Integer.valueOf(100), base.getMaximumSize());
        assertEquals(Integer.valueOf(100), base.overrideFrom((CacheConfiguration) null).getMaximumSize());
    }
}
