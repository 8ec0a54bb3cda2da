/*
 * Builds, for one request, the ordered map of field calculators used to fill output fields for
 * molecules. Three providers feed getCalculators in turn: the calculators configured for the view,
 * filtered by visibility; calculators built for the database columns in the request context; and
 * temporary calculators parsed from the additionalFields of the display options and held in an
 * expiring cache. The first provider to offer a name wins, and then the include, forceInclude and
 * exclude lists choose and order the final fields. afterPropertiesSet must run before temporary
 * calculators are requested, because it creates that cache and subscribes to the event bus that
 * later clears it.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculatorset.FieldCalculatorSet;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.InvalidateCalculatorCacheEvent;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class FieldCalculatorContextFactoryImpl implements InitializingBean {

    private static final Logger LOG = LoggerFactory.getLogger(FieldCalculatorContextFactoryImpl.class);

    private final EventBus eventBus;
    private FieldCalculatorFactory calculatorFactory;
    /**
     * Minutes a temporary calculator may stay unused before the cache drops it. The value is read
     * only when the cache is built, so it takes effect only if set before afterPropertiesSet.
     */
    private long tempCalcExpireMinutes = 5;

    /**
     * Maps a view id to its calculator set. setCalculatorSets replaces the whole map and reads
     * each set's mappings.
     */
    private Map<String, FieldCalculatorSet> calculatorSets = Maps.newHashMap();

    //calculators defined independently of view
    private Cache<String, FieldCalculator<?, ChMolecule>> tempCalculators = null;

    /**
     * Uses the calculator set of the requested view, or the first set when the view is null, and
     * keeps only the calculators that are visible in the context. Maps.filterValues returns a live
     * filtered view of the set's ordered definitions.
     */
    private final FieldCalculatorProvider defaultCalcProvider = (displayOptions, context) -> {
        FieldCalculatorSet calculatorSet = getCalculatorSet(displayOptions.getView());
        return Maps.filterValues(calculatorSet.getCalculatorDefsOrdered(), calculator -> isVisibleInContext(context, calculator));
    };

    /**
     * Adds calculators only when the context carries column headers. With grouping on, a single
     * dbData calculator stands for all columns; otherwise each column gets its own. A field whose
     * calculator cannot be built is logged at debug level and left out, so one failing column does
     * not fail the request.
     */
    private FieldCalculatorProvider dbCalcProvider = new FieldCalculatorProvider() {
        @Override
        public Map<String, FieldCalculator<?, ChMolecule>> getCalculators(DisplayOptions displayOptions, FieldMapperContext context) {
            FieldCalculatorSet calculatorSet = getCalculatorSet(displayOptions.getView());
            Map<String, FieldCalculator<?, ChMolecule>> calculators = Maps.newLinkedHashMap();
            if (context != null && context.getColumnHeaders() != null) {
                String dbDataGroup = "dbData";
                if (calculatorSet.isGroupDBFields()) {
                    try {
                        calculators.put(dbDataGroup, calculatorFactory.calculator(dbDataGroup, null, Object.class, Object.class));
                    } catch (Exception e) {
                        LOG.debug("skipping field {}, reason: {}", dbDataGroup, e.getMessage());
                    }
                } else {
                    for (Map.Entry<String, HeaderInfo> columnHeader : context.getColumnHeaders().entrySet()) {
                        if (calculators.containsKey(columnHeader.getKey()))
                            continue;
                        try {
                            // Plain-valued columns get a db calculator named after the column.
                            // Binary, structure and molecule columns get a structure calculator
                            // whose parameters are a serialized DisplayOptions for the
                            // detailPrimary view. A header with a null type throws here and is
                            // skipped through the catch below.
                            if (!columnHeader.getValue().getType().equals(FieldType.BINARY)
                                    && !columnHeader.getValue().getType().equals(FieldType.STRUCTURE)
                                    && !columnHeader.getValue().getType().equals(FieldType.MOLECULE)) {
                                calculators.put(columnHeader.getKey(), calculatorFactory.calculator("db", columnHeader.getKey(), Object.class, Object.class));
                            } else {
                                DisplayOptions structureDisplayOptions = new DisplayOptions("detailPrimary");
                                // cd_structure keeps the default display column, and any other
                                // structure column is set as displayColumn; for example, a column
                                // molA yields options whose displayColumn is molA.
                                if (!columnHeader.getKey().equals("cd_structure")) {
                                    structureDisplayOptions.getDisplayMoleculeOptions().setDisplayColumn(columnHeader.getKey());
                                }
                                calculators.put(columnHeader.getKey(), calculatorFactory.calculator("structure", WsGsonBuilder.getGson().toJson(structureDisplayOptions), Object.class, Object.class));
                            }
                        } catch (Exception e) {
                            LOG.debug("skipping field {}, reason: {}", columnHeader.getKey(), e.getMessage());
                        }
                    }
                }
            }
            return calculators;
        }
    };
    /**
     * Turns each additionalFields entry, which maps a field name to a calculator string, into a
     * calculator through the cache. putAll walks the lazily transformed map, so every entry is
     * created here, and a failure in any one of them propagates out of getCalculators.
     */
    private final FieldCalculatorProvider tempCalcProvider = (displayOptions, context) -> {
        Map<String, FieldCalculator<?, ChMolecule>> calculators = Maps.newLinkedHashMap();
        if (displayOptions.getAdditionalFields() != null) {
            calculators.putAll(Maps.transformEntries(displayOptions.getAdditionalFields(), (key, value) -> createTempCalculator(key, value)));
        }
        return calculators;
    };

    /**
     * The order of providers sets precedence: on a duplicate name, the view's set beats the
     * database columns, which beat the temporary calculators.
     */
    private List<FieldCalculatorProvider> calcProviders = Lists.newArrayList(defaultCalcProvider, dbCalcProvider, tempCalcProvider);

    @Autowired
    public FieldCalculatorContextFactoryImpl(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public FieldCalculatorFactory getCalculatorFactory() {
        return calculatorFactory;
    }

    public void setCalculatorFactory(FieldCalculatorFactory calculatorFactory) {
        this.calculatorFactory = calculatorFactory;
    }

    public Map<String, FieldCalculatorSet> getCalculatorSets() {
        return calculatorSets;
    }

    /**
     * With onlyIfNull true an existing cache is kept; otherwise a new cache replaces it and every
     * stored calculator is lost. Entries expire after tempCalcExpireMinutes without access; with
     * the default of 5, a calculator left untouched for five minutes is built again on its next
     * use.
     */
    private void rebuildTempCalcCache(boolean onlyIfNull) {
        if (onlyIfNull && (tempCalculators != null)) return;
        tempCalculators =
                CacheBuilder.newBuilder().expireAfterAccess(tempCalcExpireMinutes, TimeUnit.MINUTES).build();
        LOG.info("temporary FieldCalculators cache created, expire after being unused for {} minutes", tempCalcExpireMinutes);
    }

    @Subscribe
    public void invalidateCache(InvalidateCalculatorCacheEvent<?> event) {
        LOG.info("invalidating field mapper caches...");
        tempCalculators.invalidateAll();
    }

    /**
     * An item passes when the include list is missing or empty, or names the item. An
     * additionalFields key always passes, even when a non-empty include list leaves it out.
     */
    private boolean isIncluded(DisplayOptions displayOptions, String item) {
        boolean included = (displayOptions.getInclude() == null || displayOptions.getInclude().isEmpty() || displayOptions.getInclude().contains(item));
        boolean additional = displayOptions.getAdditionalFields() != null && displayOptions.getAdditionalFields().containsKey(item);
        return included || additional;
    }

    /**
     * True only when a non-empty exclude list names the item.
     */
    private boolean isExcluded(DisplayOptions displayOptions, String item) {
        return (displayOptions.getExclude() != null && !displayOptions.getExclude().isEmpty() && displayOptions.getExclude().contains(item));
    }

    /**
     * Merges all providers into allCalculators, keeping the first calculator for each name, then
     * builds the result in three passes: include order, then forceInclude order, then the
     * remaining candidates in provider order. For example, with candidates a, b, c, d and exclude
     * [d], include [b, a] with forceInclude [c] gives b, a, c, while an empty include with
     * forceInclude [c] gives c, a, b.
     */
    public FieldCalculatorContext getCalculators(DisplayOptions displayOptions, FieldMapperContext context) throws Exception {
        Map<String, FieldCalculator<?, ChMolecule>> calculators = Maps.newLinkedHashMap();
        Map<String, FieldCalculator<?, ChMolecule>> allCalculators = Maps.newLinkedHashMap();

        for (FieldCalculatorProvider calcProvider : calcProviders) {
            for (Map.Entry<String, FieldCalculator<?, ChMolecule>> entry : calcProvider.getCalculators(displayOptions, context).entrySet()) {
                if (allCalculators.containsKey(entry.getKey()))
                    continue;
                allCalculators.put(entry.getKey(), entry.getValue());
            }
        }

        // When the context lists columns but not cd_structure, a cd_structure calculator from any
        // provider is dropped; with no headers, or an empty header map, it is kept.
        if (context != null && context.getColumnHeaders() != null && !context.getColumnHeaders().isEmpty()) {
            if (!context.getColumnHeaders().containsKey("cd_structure")) {
                allCalculators.remove("cd_structure");
            }
        }

        // first add explicitly included fields in order
        if (displayOptions.getInclude() != null) {
            // Names in include are added in list order even when they also appear in exclude;
            // names without a calculator are ignored.
            for (String fieldName : displayOptions.getInclude()) {
                if (allCalculators.containsKey(fieldName)) {
                    calculators.put(fieldName, allCalculators.get(fieldName));
                }
            }
        }

        // then add forced ones that are not included yet
        if (displayOptions.getForceInclude() != null) {
            // Forced names are also exempt from exclude and from the include filter. A name
            // already placed keeps its earlier position, because put on an existing key of a
            // LinkedHashMap does not move it.
            for (String fieldName : displayOptions.getForceInclude()) {
                if (allCalculators.containsKey(fieldName)) {
                    calculators.put(fieldName, allCalculators.get(fieldName));
                }
            }
        }

        //then add remaining fields
        for (Map.Entry<String, FieldCalculator<?, ChMolecule>> entry : allCalculators.entrySet()) {
            // Remaining candidates must pass the include filter, must not be excluded, and must
            // not already be placed.
            if (!isIncluded(displayOptions, entry.getKey()) || isExcluded(displayOptions, entry.getKey()) || calculators.containsKey(entry.getKey()))
                continue;
            calculators.put(entry.getKey(), entry.getValue());
        }

        FieldCalculatorContext result = new FieldCalculatorContext();
        result.setDisplayOptions(displayOptions);
        result.setContext(context);
        result.setFinalCalculators(calculators);
        return result;
    }

    /**
     * A null view falls back to the first set in the map's iteration order. An empty map fails
     * with IllegalStateException, and an unknown view fails with NullPointerException from
     * checkNotNull.
     */
    private FieldCalculatorSet getCalculatorSet(String viewId) {
        if (viewId == null) {
            Preconditions.checkState(!calculatorSets.isEmpty(), "No calculatorSets defined");
            return calculatorSets.values().iterator().next();
        }

        Preconditions.checkNotNull(calculatorSets.get(viewId), "No calculatorSet defined for view: " + viewId);
        return calculatorSets.get(viewId);
    }

    /**
     * Registering here lets invalidateCache receive events; the cache is built only if it does not
     * exist yet.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        eventBus.register(this);
        rebuildTempCalcCache(true);
    }

    public long getTempCalcExpireMinutes() {
        return tempCalcExpireMinutes;
    }

    public void setTempCalcExpireMinutes(long tempCalcExpireMinutes) {
        this.tempCalcExpireMinutes = tempCalcExpireMinutes;
    }

    public void setCalculatorSets(Map<String, FieldCalculatorSet> calculatorSets) {
        this.calculatorSets = calculatorSets;
        reloadPermanentCalculators();
    }

    /**
     * A set whose readMappings throws is logged and stays in the map, so later lookups for that
     * view still return it.
     */
    private void reloadPermanentCalculators() {
        for (FieldCalculatorSet fcs : calculatorSets.values()) {
            try {
                fcs.readMappings();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private FieldCalculator createTempCalculator(String key, String value) {
        try {
            return tempCalculators.get(value, () -> calculatorFactory.calculatorFromString(value, Object.class, Object.class));
        } catch (UncheckedExecutionException e) {
            throw (RuntimeException) e.getCause();
        } catch (ExecutionException e) {
            throw ExceptionHandler.asIllegalState(e.getCause());
        }
    }

    /**
     * A calculator with no header info is hidden. One whose source is contained in
     * FieldSource.DATABASE is shown only when the context's column headers contain its header
     * name, and a calculator with any other source is always shown.
     */
    private static boolean isVisibleInContext(FieldMapperContext context, FieldCalculator calculator) {
        HeaderInfo headerInfo = calculator.getHeaderInfo(context);

        if(headerInfo == null) {
            return false;
        }

        FieldSource source = headerInfo.getSource();

        return !FieldSource.DATABASE.contains(source)
                || (context != null && context.getColumnHeaders() != null && context.getColumnHeaders().containsKey(headerInfo.getName()));
    }
}
