/*
 * Holds optional cache limits (maximum size, and expiry after write or after access in minutes)
 * that can be layered and then applied to a Guava CacheBuilder. A null setting means unset:
 * overrideFrom copies the receiver and replaces only the settings the other configuration defines
 * with a different value, logging each change at debug level unless silent, and apply falls back
 * to a default configuration for settings still unset. The name, set through Spring's bean-name
 * callback or create, is used only to label those log messages.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;

public class CacheConfiguration implements Cloneable, BeanNameAware {
    private static final Logger LOG = LoggerFactory.getLogger(CacheConfiguration.class);

    private String name;

    private Integer maximumSize;
    private Integer expireAfterWriteMinutes;
    private Integer expireAfterAccessMinutes;

    public static CacheConfiguration create(String name) {
        return new CacheConfiguration(name);
    }

    /**
     * Used only by cloneConfiguration; leaves every field null.
     */
    private CacheConfiguration() {
    }

    private CacheConfiguration(String name) {
        setBeanName(name);
    }

    @Override
    public void setBeanName(String name) {
        this.name = name;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneConfiguration();
    }

    /**
     * Copies all four fields one by one; the settings are immutable Integer values, so changing
     * the copy's settings leaves the original untouched.
     */
    private CacheConfiguration cloneConfiguration() {
        CacheConfiguration clone = new CacheConfiguration();
        clone.name = this.name;
        clone.maximumSize = this.maximumSize;
        clone.expireAfterWriteMinutes = this.expireAfterWriteMinutes;
        clone.expireAfterAccessMinutes = this.expireAfterAccessMinutes;
        return clone;
    }

    /**
     * Applies each config in turn silently onto a copy, then applies the merged result once to
     * this config, so each changed setting gets a single log line naming the whole chain, e.g.
     * (base -> a -> b). Later configs win: if a sets maximumSize 100 and b sets 200, the result
     * has 200. A null element throws a NullPointerException when its name is read.
     */
    public CacheConfiguration overrideFrom(CacheConfiguration... cacheConfigs) {
        CacheConfiguration result = cloneConfiguration();
        List<String> names = Lists.newArrayList(this.name);
        for (CacheConfiguration cacheConfig : cacheConfigs) {
            result = result.overrideFrom(cacheConfig, null, true);
            names.add(cacheConfig.name);
        }
        return overrideFrom(result, names, false);
    }

    public CacheConfiguration overrideFrom(CacheConfiguration cacheConfig) {
        return overrideFrom(cacheConfig, false);
    }

    public CacheConfiguration overrideFrom(CacheConfiguration cacheConfig, boolean silent) {
        return overrideFrom(cacheConfig, Lists.newArrayList(this.name, (cacheConfig == null) ? null : cacheConfig.name), silent);
    }

    public CacheConfiguration overrideFrom(CacheConfiguration cacheConfig, List<String> names, boolean silent) {
        CacheConfiguration overridden = cloneConfiguration();

        // A null source yields an unchanged copy, never the receiver itself.
        if (cacheConfig == null) {
            return overridden;
        }

        // With null names the log messages carry no source label.
        String from = (names == null) ? "" : " (" + Joiner.on(" -> ").join(names) + ")";

        // A setting is taken only when the source defines it and it differs from the current
        // value; equal values are skipped without a log line, e.g. current 10 and source 10 leaves
        // 10 silently.
        if (cacheConfig.getMaximumSize() != null && !cacheConfig.getMaximumSize().equals(overridden.getMaximumSize())) {
            if (!silent) {
                LOG.debug("Override maximumSize{}: {} -> {}", from, overridden.getMaximumSize(), cacheConfig.getMaximumSize());
            }
            overridden.setMaximumSize(cacheConfig.getMaximumSize());
        }

        if (cacheConfig.getExpireAfterAccessMinutes() != null
                && !cacheConfig.getExpireAfterAccessMinutes().equals(overridden.getExpireAfterAccessMinutes())) {
            if (!silent) {
                LOG.debug("Override expireAfterAccessMinutes{}: {} -> {}", from, overridden.getExpireAfterAccessMinutes(), cacheConfig.getExpireAfterAccessMinutes());
            }
            overridden.setExpireAfterAccessMinutes(cacheConfig.getExpireAfterAccessMinutes());
        }

        if (cacheConfig.getExpireAfterWriteMinutes() != null
                && !cacheConfig.getExpireAfterWriteMinutes().equals(overridden.getExpireAfterWriteMinutes())) {
            if (!silent) {
                LOG.debug("Override expireAfterWriteMinutes{}: {} -> {}", from, overridden.getExpireAfterWriteMinutes(), cacheConfig.getExpireAfterWriteMinutes());
            }
            overridden.setExpireAfterWriteMinutes(cacheConfig.getExpireAfterWriteMinutes());
        }

        return overridden;
    }

    public Integer getMaximumSize() {
        return maximumSize;
    }

    public void setMaximumSize(Integer maximumSize) {
        this.maximumSize = maximumSize;
    }

    public CacheConfiguration maximumSize(Integer maximumSize) {
        setMaximumSize(maximumSize);
        return this;
    }

    public Integer getExpireAfterWriteMinutes() {
        return expireAfterWriteMinutes;
    }

    public void setExpireAfterWriteMinutes(Integer expireAfterWriteMinutes) {
        this.expireAfterWriteMinutes = expireAfterWriteMinutes;
    }

    public CacheConfiguration expireAfterWriteMinutes(Integer expireAfterWriteMinutes) {
        setExpireAfterWriteMinutes(expireAfterWriteMinutes);
        return this;
    }

    public Integer getExpireAfterAccessMinutes() {
        return expireAfterAccessMinutes;
    }

    public void setExpireAfterAccessMinutes(Integer expireAfterAccessMinutes) {
        this.expireAfterAccessMinutes = expireAfterAccessMinutes;
    }

    public CacheConfiguration expireAfterAccessMinutes(Integer expireAfterAccessMinutes) {
        setExpireAfterAccessMinutes(expireAfterAccessMinutes);
        return this;
    }

    public <K, V> CacheBuilder<K, V> apply(CacheBuilder<K, V> cacheBuilder) {
        return apply(cacheBuilder, null);
    }

    /**
     * Each setting comes from this config if set, else from defaultConfig if set, else is not
     * applied; e.g. maximumSize null here and 500 in the default gives maximumSize(500).
     */
    public <K, V> CacheBuilder<K, V> apply(CacheBuilder<K, V> cacheBuilder, CacheConfiguration defaultConfig) {
        CacheBuilder<K, V> result = cacheBuilder;
        if (maximumSize != null) {
            result = result.maximumSize(maximumSize);
        } else if (defaultConfig != null && defaultConfig.getMaximumSize() != null) {
            result = result.maximumSize(defaultConfig.getMaximumSize());
        }

        if (expireAfterWriteMinutes != null) {
            // Both expiry settings are always passed to the builder in minutes.
            result = result.expireAfterWrite(expireAfterWriteMinutes, TimeUnit.MINUTES);
        } else if (defaultConfig != null && defaultConfig.getExpireAfterWriteMinutes() != null) {
            result = result.expireAfterWrite(defaultConfig.getExpireAfterWriteMinutes(), TimeUnit.MINUTES);
        }

        if (expireAfterAccessMinutes  != null) {
            result = result.expireAfterAccess(expireAfterAccessMinutes, TimeUnit.MINUTES);
        } else if (defaultConfig != null && defaultConfig.getExpireAfterAccessMinutes() != null) {
            result = result.expireAfterAccess(defaultConfig.getExpireAfterAccessMinutes(), TimeUnit.MINUTES);
        }

        return result;
    }
}
