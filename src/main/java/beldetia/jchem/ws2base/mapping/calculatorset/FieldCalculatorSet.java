/*
 * Builds an ordered map from output field name to field calculator out of a FieldMapping's
 * properties, and keeps that map current. The constructor schedules readMappings every two
 * minutes, starting 30 seconds later. getCalculatorDefsOrdered also triggers a read when nothing
 * is loaded yet or invalidateMapping has cleared the timestamp. readMappings reparses only when
 * the mapping reports a newer modification time. parseMappings rebuilds calculators and
 * originalFieldNames in place, so callers holding the returned map see the change. Calculator
 * definitions are remembered in a static map shared by all instances.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.iface.FieldCalculator;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;

public class FieldCalculatorSet {
	static final Logger LOG = LoggerFactory.getLogger(FieldCalculatorSet.class);

  /**
   * Keyed by the definition text with any alias removed; each Supplier builds a new calculator
   * through calculatorFactory whenever get() is called. Being static, an entry stays for the life
   * of the class and uses the calculatorFactory of the instance that added it first.
   */
  private static Map<String, Supplier<FieldCalculator<?, ChMolecule>>> permanentCalculatorsByDefinition = Collections
    .synchronizedMap(Maps.<String, Supplier<FieldCalculator<?, ChMolecule>>> newLinkedHashMap());
	private Map<String, FieldCalculator<?, ChMolecule>> calculators = Collections.synchronizedMap(Maps
    .<String, FieldCalculator<?, ChMolecule>> newLinkedHashMap());
  /**
   * Maps an alias taken from an "as" clause back to the property key that defined it.
   */
  private Map<String,String> originalFieldNames = Collections.synchronizedMap(Maps.newLinkedHashMap());

	/**
	 * Two minutes, that is 120000 ms, between scheduled reads.
	 */
	private long configReadInterval = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);
	private String fieldOrderPropName = "field_order";
	private FieldMapping mapping;
	/**
	 * Null means not loaded yet or invalidated; the scheduler thread writes it and
	 * getCalculatorDefsOrdered reads it without taking the lock.
	 */
	private volatile Long lastModification = null;
	/**
	 * These flags are only stored and exposed here; nothing in this class reads them.
	 */
	private boolean publicView = false;
  private boolean groupDBFields = false;

	private TaskScheduler scheduler;
	private FieldCalculatorFactory calculatorFactory;


	public FieldCalculatorFactory getCalculatorFactory() {
		return calculatorFactory;
	}

	public void setCalculatorFactory(FieldCalculatorFactory calculatorFactory) {
		this.calculatorFactory = calculatorFactory;
	}

	@Autowired
	public FieldCalculatorSet(TaskScheduler scheduler) {
		this.scheduler = scheduler;
		scheduleConfigReader();
	}

	private void scheduleConfigReader() {
		Preconditions.checkNotNull(scheduler, "Scheduler instance is null, FieldMapper must be used as a Spring bean");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 30);
		// Errors are caught and logged inside the task rather than passed to the scheduler.
		scheduler.scheduleAtFixedRate(() -> {
      try {
        readMappings();
      } catch (Exception e) {
        LOG.error(e.getMessage(), e);
      }
    }, cal.getTime(), configReadInterval);
	}

	/**
	 * Returns the live synchronized map that parseMappings clears and refills, not a copy, so
	 * iterating it during a reload can see a partial set.
	 */
	public Map<String, FieldCalculator<?, ChMolecule>> getCalculatorDefsOrdered() throws Exception {
		if (lastModification == null) {
			readMappings();
		}

		return calculators;
	}
	
	/**
	 * Makes the next read reparse regardless of the timestamp.
	 */
	public void invalidateMapping() {
		lastModification = null;
	}

	public synchronized void readMappings() throws Exception {
		// With no mapping set nothing is loaded and lastModification stays null, so
		// getCalculatorDefsOrdered returns an empty map.
		if (mapping==null) {
			return;
		}

		LOG.trace("read mapping? {} ?<= {}", lastModification, mapping.lastModified());
		if (lastModification == null || lastModification < mapping.lastModified()) {
			// The timestamp is stored before parsing, so a parse that throws is not retried until
			// the source reports a newer time or invalidateMapping is called.
			lastModification = mapping.lastModified();
			parseMappings(mapping.getMappingConfig());
			LOG.info("calculatorset successfully loaded [{}], size: {}", fieldOrderPropName, calculators.size());
		}
	}

	/**
	 * Example: with field_order=mw, logp and mw=mass() as weight, the calculator built from mass()
	 * is registered under weight and originalFieldNames records weight -> mw; logp has no
	 * property, so it is logged and skipped.
	 */
	private void parseMappings(Properties calculatorConfig) {
		calculators.clear();
		originalFieldNames.clear();

		List<String> fieldNames = Lists.newArrayList();
		String fieldOrder = calculatorConfig.getProperty(fieldOrderPropName);
		// A missing order property throws NullPointerException after both maps have been cleared,
		// which leaves the set empty.
		Preconditions.checkNotNull(fieldOrder, "Field order property missing: " + fieldOrderPropName);
		for (String fieldName : fieldOrder.split(",")) {
			fieldNames.add(fieldName.trim());
		}

		for (String field : fieldNames) {
			try {
        String calculatorDef = calculatorConfig.getProperty(field);
        if (calculatorDef == null) {
          LOG.error("missing calculator definition for field: {}", field);
          continue;
        }

        String fieldName = field;

        // The alias is split[1]; any text after a second " as " is ignored.
        String[] split = calculatorDef.split(" as ");
        if (split.length>1) {
          originalFieldNames.put(split[1], fieldName);
          fieldName = split[1];
          calculatorDef = split[0];
        }

        final String finalCalculatorDef = calculatorDef;
        // The lambda only records the definition. calculatorFromString runs later at get(), so its
        // failures are caught by the outer Throwable catch, not by the catch around put().
        if (!permanentCalculatorsByDefinition.containsKey(finalCalculatorDef)) {
          try {
            // this just stores a definition.
            permanentCalculatorsByDefinition.put(finalCalculatorDef, () -> {
              try {
                Preconditions.checkNotNull(calculatorFactory, "FieldCalculatorFactory must be set for CalculatorSet!");
                return calculatorFactory.calculatorFromString(finalCalculatorDef, Object.class, Object.class);
              } catch (Exception e2) {
                throw ExceptionHandler.asIllegalState(e2);
              }
            });
          } catch (Exception e) {
            LOG.warn("cannot create calculator, reason: {}", e.getMessage());
          }
        }


        // get() builds the calculator now. If it throws, the catch below skips only this field,
        // while the definition stays in the static map and is tried again on the next parse.
        if (permanentCalculatorsByDefinition.containsKey(finalCalculatorDef)) {
          calculators.put(fieldName, permanentCalculatorsByDefinition.get(finalCalculatorDef).get());
        }
			} catch (Throwable t) {
				LOG.error(t.getMessage(), t);
			}
		}
	}

	public String getFieldOrderPropName() {
		return fieldOrderPropName;
	}

	public void setFieldOrderPropName(String fieldOrderPropName) {
		this.fieldOrderPropName = fieldOrderPropName;
	}

	public FieldMapping getMapping() {
		return mapping;
	}

	public void setMapping(FieldMapping mapping) {
		this.mapping = mapping;
	}

  public Map<String, String> getOriginalFieldNames() {
    return originalFieldNames;
  }

	public boolean isPublicView() {
		return publicView;
	}

	public void setPublicView(boolean publicView) {
		this.publicView = publicView;
	}

  public boolean isGroupDBFields() {
    return groupDBFields;
  }

  public void setGroupDBFields(boolean groupDBFields) {
    this.groupDBFields = groupDBFields;
  }

}
