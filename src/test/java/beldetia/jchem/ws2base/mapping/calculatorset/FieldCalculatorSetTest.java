/*
 * Builds a FieldCalculatorSet from a property map and a stub calculator factory, then reads back
 * the ordered field-to-calculator map it derives. The factory records each calculator it makes
 * against its definition string, so a test can print which definition each field received. The
 * mapping reports a fixed modification time and the shared config, so properties set inside a test
 * are what the set reads. The second test routes the set through a context factory to check which
 * fields remain for a context.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import static org.junit.Assert.assertEquals;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldCalculatorContextFactoryImpl;
import beldetia.jchem.ws2base.mapping.FieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.calculators.DelegatingParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;

import com.google.common.eventbus.EventBus;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.springframework.scheduling.TaskScheduler;

public class FieldCalculatorSetTest {

    /**
     * Keyed by identity, so each calculator instance keeps its own definition even when two fields
     * use equal text.
     */
    private final Map<Object, String> definitions = new IdentityHashMap<>();
    private final Properties config = new Properties();

    /**
     * The scheduler proxy answers null to every call, so no scheduled work ever runs.
     */
    private final FieldCalculatorSet set = new FieldCalculatorSet((TaskScheduler) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {TaskScheduler.class}, (proxy, method, args) -> null));
    {
        set.setCalculatorFactory(new FieldCalculatorFactory() {
            // Throws, so a test fails if the set asks for a calculator by name instead of building
            // it from a definition string.
            public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String n, String d, Class<O> o, Class<P> p) {
                throw new UnsupportedOperationException();
            }

            public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String d, Class<O> o, Class<P> p) {
                ParameterizedFieldCalculator<O, ChMolecule, P> calculator = new DelegatingParameterizedFieldCalculator<O, ChMolecule, P>(null) {
                    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
                        // Definitions that start with db report a database-user source and all
                        // others a calculator source, which the context test relies on.
                        return new HeaderInfo(FieldType.TEXT, d.startsWith("db") ? FieldSource.DATABASE_USER : FieldSource.CALCULATOR);
                    }
                };
                definitions.put(calculator, d);
                return calculator;
            }
        });
        set.setMapping(new FieldMapping() {
            public long lastModified() {
                return 1;
            }

            public Properties getMappingConfig() {
                return config;
            }
        });
    }

    private String fields() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each entry prints as field=definition followed by a space, in the set's order.
        set.getCalculatorDefsOrdered().forEach((field, calculator) -> sb.append(field).append('=').append(definitions.get(calculator)).append(' '));
        return sb.toString();
    }

    @Test
    public void fieldOrderAndRenames() throws Exception {
        // The names carry stray spaces, and missing has no property, so the result shows trimming
        // and the skipping of unknown names.
        config.setProperty("field_order", " c, a ,missing,b");
        config.setProperty("a", "fcsA()");
        config.setProperty("b", "fcsB({\"x\":1}) as bee");
        config.setProperty("c", "fcsA()");
        // c and a share the text fcsA() but are separate entries, and b appears under its alias
        // bee with the alias removed from the definition.
        assertEquals("c=fcsA() a=fcsA() bee=fcsB({\"x\":1}) ", fields());
        // Only renamed fields appear, mapped from alias to original name.
        assertEquals(Collections.singletonMap("bee", "b"), set.getOriginalFieldNames());
    }

    @Test
    public void contextWithoutColumnHeadersHidesDatabaseFields() throws Exception {
        config.setProperty("field_order", "calc,row");
        config.setProperty("calc", "ctxCalc()");
        config.setProperty("row", "dbRow()");
        // The context factory finds set v through the view id in the display options; with a null
        // URI, the database-sourced row field is dropped.
        FieldCalculatorContextFactoryImpl contextFactory = new FieldCalculatorContextFactoryImpl(new EventBus());
        contextFactory.setCalculatorSets(Collections.singletonMap("v", set));
        assertEquals(Collections.singleton("calc"), contextFactory.getCalculators(new DisplayOptions("v"),
                new FieldMapperContext((URI) null, null)).getFinalCalculators().keySet());
    }
}
