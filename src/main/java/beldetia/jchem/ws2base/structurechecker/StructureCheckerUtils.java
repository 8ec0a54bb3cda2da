/*
 * Finds checker and fixer classes by scanning two fixed packages for their info annotations, keeps
 * them in lazily built, immutable registries, and builds CheckerRunner instances from them. The
 * fixer registry is built first, because building the checker registry calls getFixers to attach
 * to each checker the fixers for its error type. The id lookup maps are built from those two
 * registries in the same lazy way. The runner factories create checker instances, set their fix
 * mode, and pair them with a map holding one fixer instance per error type.
 */
package beldetia.jchem.ws2base.structurechecker;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.FixMode;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.Fixes;
import beldetia.fixers.StructureFixer;
import beldetia.jchem.ws2base.structurechecker.dto.StructureCheckerRequest;
import beldetia.jchem.ws2base.util.ParametersHelper;
import beldetia.jchem.ws2common.structurechecker.dto.CheckerDto;
import beldetia.jchem.ws2common.structurechecker.dto.CheckerSeverityDto;
import beldetia.jchem.ws2common.structurechecker.dto.FixerDto;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Ordering;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.reflections.ReflectionUtils;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util methods for getting available checkers and fixers and for running checkers.
 *
 */
public final class StructureCheckerUtils {
  private static final Logger LOG = LoggerFactory.getLogger(StructureCheckerUtils.class);

  /**
   * Roots passed to Reflections; only annotated types found under these packages are registered.
   */
  private static final String CHECKER_PACKAGE = "beldetia.checkers";
  private static final String FIXER_PACKAGE = "beldetia.fixers";

  /**
   * Built once, on the first call to getFixers, through Suppliers.memoize. Keys keep insertion
   * order, and a fixer that fixes several error types is stored once under each of them.
   * Deprecated classes are skipped.
   */
  private static final Supplier<Multimap<StructureCheckerErrorType, FixerEntity>> FIXERS = Suppliers.memoize(() -> {
    Multimap<StructureCheckerErrorType, FixerEntity> fixers = MultimapBuilder.linkedHashKeys().arrayListValues()
        .build();
    //Add fixers
    Reflections fixerPackage = new Reflections(FIXER_PACKAGE);
    for (Class<?> fixerClass : fixerPackage.getTypesAnnotatedWith(FixerInfo.class)) {
      // Exclude deprecated fixers
      if (fixerClass.getAnnotation(Deprecated.class) != null) {
        continue;
      }
      FixerEntity fixer = new FixerEntity();
      fixer.setFixerClass(fixerClass);
      fixer.setFixerInfo(fixerClass.getAnnotation(FixerInfo.class));
      fixer.setFixes(Arrays.asList(fixerClass.getAnnotation(Fixes.class).value()));
      fixer.setFixerIds(getIds(fixer.getFixerInfo().actionStringToken(), fixerClass));
      //Test if instance can be created
      try {
        // The instance is thrown away; it only probes the no-arg constructor, and a failure is
        // logged while the fixer stays registered.
        StructureFixer fixerInstance = (StructureFixer) fixerClass.newInstance();
      } catch (Exception e) {
        LOG.warn(e.getMessage(), e);
      }
      for (StructureCheckerErrorType errorType : fixer.getFixes()) {
        fixers.put(errorType, fixer);
      }
    }
    // Counts multimap entries, so a fixer listed under two error types counts as 2.
    LOG.info("Fixers found: {}", fixers.values().size());
    return ImmutableMultimap.copyOf(fixers);
  });

  public static Multimap<StructureCheckerErrorType, FixerEntity> getFixers() {
    return FIXERS.get();
  }

  /**
   * Built once, on the first call to getCheckers, and it triggers the fixer scan through
   * getFixers. A checker is dropped if it is deprecated, reports itself unavailable, or throws
   * while being created or inspected.
   */
  private static final Supplier<List<CheckerEntity>> CHECKERS = Suppliers.memoize(() -> {
    List<CheckerEntity> checkers = Lists.newArrayList();
    Multimap<StructureCheckerErrorType, CheckerEntity> checkerMap = MultimapBuilder.linkedHashKeys().arrayListValues()
        .build();
    Multimap<StructureCheckerErrorType, FixerEntity> fixers = getFixers();

    Reflections checkerPackage = new Reflections(CHECKER_PACKAGE);
    for (Class<?> checkerClass : checkerPackage.getTypesAnnotatedWith(CheckerInfo.class)) {
      // Exclude deprecated checkers
      if (checkerClass.getAnnotation(Deprecated.class) != null) {
        continue;
      }
      CheckerEntity checker = new CheckerEntity();
      checker.setCheckerClass(checkerClass);
      checker.setCheckerInfo(checkerClass.getAnnotation(CheckerInfo.class));
      checker.setCheckerIds(getIds(checker.getCheckerInfo().actionStringToken(), checkerClass));
      StructureChecker checkerInstance;
      try {
        // Null parameters give an instance in its default state; getParameters then reads the
        // default values from it.
        checkerInstance = getCheckerInstance(checker, null);
        if (!checkerInstance.isAvailable()) {
          LOG.warn("Checker unavailable: " + checkerInstance.getDescriptor().getName());
          continue;
        }
        checker.setParameters(getParameters(checker, checkerInstance));
        checker.setErrorType(checkerInstance.getErrorType());
        // Copied into a new list because the multimap view is immutable; the copy is sorted by
        // fixer name for display order.
        List<FixerEntity> availableFixers = Lists.newArrayList(fixers.get(checker.getErrorType()));
        Collections.sort(availableFixers,
            Ordering.natural().onResultOf((FixerEntity fixer) -> fixer.getFixerInfo().name()));
        checker.setAvailableFixers(availableFixers);
      } catch (Exception e) {
        LOG.warn(e.getMessage(), e);
        continue;
      }
      checkers.add(checker);
      checkerMap.put(checker.getErrorType(), checker);
    }

    // Checkers that share an error type are all kept; the duplicate only gets a warning.
    for (Map.Entry<StructureCheckerErrorType, Collection<CheckerEntity>> entry : checkerMap.asMap().entrySet()) {
      if (entry.getValue().size() > 1) {
        LOG.warn("Multiple checkers found with same error type {}: {}", entry.getKey(), entry.getValue());
      }
    }
    LOG.info("Checkers found: {}", checkers.size());
    // Final order is by CheckerInfo name, whatever order the scan returned.
    Collections.sort(checkers,
        Ordering.natural().onResultOf((CheckerEntity checker) -> checker.getCheckerInfo().name()));
    return ImmutableList.copyOf(checkers);
  });

  /**
   * Creates a fresh instance through the no-arg constructor. Parameters are applied only when they
   * are a JSON object and the checker declares Persistent fields. A JSON array, a primitive, or
   * null leaves the defaults untouched.
   */
  private static StructureChecker getCheckerInstance(CheckerEntity checker, JsonElement parameters)
      throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    StructureChecker checkerInstance = (StructureChecker) checker.getCheckerClass().newInstance();
    if (parameters != null && parameters.isJsonObject() && checker.getParameters() != null) {
      JsonObject parametersObject = parameters.getAsJsonObject();
      setParameters(checkerInstance, checker.getParameters(), parametersObject);
    }
    return checkerInstance;
  }

  /**
   * Only declared property names that are present in the JSON get set. Unknown JSON keys are
   * ignored, and absent ones keep the instance default. Each value is deserialized to the field's
   * generic type. A parse error becomes an IllegalArgumentException prefixed with the key, e.g.
   * "limit: <gson message>". Errors from PropertyUtils propagate unchanged.
   */
  private static void setParameters(Object instance, Map<String, CheckerEntity.ParamType> forProperties,
      JsonObject parameters) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    for (Map.Entry<String, CheckerEntity.ParamType> entry : forProperties.entrySet()) {
      if (parameters.has(entry.getKey())) {
        //Get Json property, convert it to its proper type and set properties of the checker instance
        try {
          Object value = WsGsonBuilder.getGson().fromJson(parameters.get(entry.getKey()), entry.getValue().getType());
          PropertyUtils.setProperty(instance, entry.getKey(), value);
        } catch (JsonParseException exception) {
          throw new IllegalArgumentException(entry.getKey() + ": " + exception.getMessage());
        }
      }
    }
  }

  /**
   * Maps each Persistent-annotated field name to its default value and generic type. The default
   * is read through the bean getter named after the field, so such a getter must exist. Returns
   * null, not an empty map, when there are no such fields, and callers test for that null.
   */
  private static Map<String, CheckerEntity.ParamType> getParameters(CheckerEntity checker,
      StructureChecker defaultInstance) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    @SuppressWarnings("unchecked")
    Set<Field> parameterFields = ReflectionUtils.getFields(checker.getCheckerClass(),
        ReflectionUtils.withAnnotation(Persistent.class));
    if (parameterFields.isEmpty()) {
      return null;
    }
    Map<String, CheckerEntity.ParamType> result = Maps.newLinkedHashMap();
    for (Field field : parameterFields) {
      Object defaultValue = PropertyUtils.getProperty(defaultInstance, field.getName());
      result.put(field.getName(), new CheckerEntity.ParamType(defaultValue, field.getGenericType()));
    }
    return result;
  }

  public static List<CheckerEntity> getCheckers() {
    return CHECKERS.get();
  }

  /**
   * Maps every id of every checker to its entity, sorted by the TreeMap. If two checkers share an
   * id, the later one in name order overwrites the earlier.
   */
  private static final Supplier<Map<String, CheckerEntity>> CHECKER_CACHE = Suppliers.memoize(() -> {
    Map<String, CheckerEntity> result = Maps.newTreeMap();
    for (CheckerEntity checker : getCheckers()) {
      for (String checkerId : checker.getCheckerIds()) {
        result.put(checkerId, checker);
      }
    }
    return ImmutableMap.copyOf(result);
  });

  /**
   * Returns null for an unknown id; getCheckerRunner turns that into an IllegalArgumentException.
   */
  public static CheckerEntity getChecker(String checkerId) {
    return CHECKER_CACHE.get().get(checkerId);
  }

  /**
   * A fixer stored under several error types is visited once per type, but it puts the same entity
   * each time, so nothing is lost.
   */
  private static final Supplier<Map<String, FixerEntity>> FIXER_CACHE = Suppliers.memoize(() -> {
    Map<String, FixerEntity> result = Maps.newTreeMap();
    for (FixerEntity fixer : getFixers().values()) {
      for (String fixerId : fixer.getFixerIds()) {
        result.put(fixerId, fixer);
      }
    }
    return ImmutableMap.copyOf(result);
  });

  public static FixerEntity getFixer(String fixerId) {
    return FIXER_CACHE.get().get(fixerId);
  }

  /**
   * Returns list of available checkers.
   *
   * @return List of available checkers
   */
  public static List<CheckerDto> getCheckerDtos() {
    // Lists.transform returns a lazy view, so each access to an element converts that entity
    // again.
    return Lists.transform(getCheckers(), StructureCheckerUtils::checkerEntityToDto);
  }

  /**
   * A null or empty token gives the lowercased simple class name, e.g. FooChecker gives
   * "foochecker". Otherwise the token is split on commas and each part trimmed, e.g. "a, b" gives
   * "a" and "b".
   */
  private static List<String> getIds(String actionString, Class<?> clazz) {
    if (actionString == null || "".equals(actionString)) {
      return Lists.newArrayList(clazz.getSimpleName().toLowerCase());
    } else {
      return Lists.newArrayList(Splitter.on(",").trimResults().split(actionString));
    }
  }

  /**
   * @param request the request for checker ids, fixer ids and parameters
   */
  public static CheckerRunner getCheckerRunner(StructureCheckerRequest request)
      throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    // The runner holds one fixer per error type: the first one put for a type is kept.
    Map<StructureCheckerErrorType, StructureFixer> defaultFixerMap = Maps.newHashMap();
    ImmutableList.Builder<StructureChecker> checkerList = ImmutableList.builder();
    // With no checker ids, every listed checker runs in FIX mode with the fixers of its error type.
    // Invalid checkers are skipped here, whereas in the branch below they cause an error.
    if (request.getCheckers() == null || request.getCheckers().isEmpty()) {
      //Request without checker ids, get all checkers
      for (CheckerEntity checker : getCheckers()) {
        // Created without parameters, so every checker runs with its defaults.
        StructureChecker checkerInstance = getCheckerInstance(checker, null);
        if (!checkerInstance.isValid()) {
          continue;
        }
        checkerInstance.getDescriptor().setFixMode(FixMode.FIX);
        for (FixerEntity fixer : getFixers().get(checker.getErrorType())) {
          // Fixers are visited in scan order, and putIfAbsent keeps the first for this type. Every
          // fixer in the loop is still instantiated, even when its instance is not kept.
          defaultFixerMap.putIfAbsent(checker.getErrorType(), (StructureFixer) fixer.getFixerClass().newInstance());
        }
        checkerList.add(checkerInstance);
      }
    } else {
      for (StructureCheckerRequest.StructureCheckerElement elem : request.getCheckers()) {
        // checkArgument throws IllegalArgumentException, so every request error in this branch
        // surfaces as that type.
        Preconditions.checkArgument(elem.getCheckerId() != null, "CheckedId must be defined!");
        CheckerEntity checker = getChecker(elem.getCheckerId());
        Preconditions.checkArgument(checker != null, "No checker exists for id: " + elem.getCheckerId());
        // Parameters from the request override defaults, as described for setParameters.
        StructureChecker checkerInstance = getCheckerInstance(checker, elem.getParameters());
        if (!checkerInstance.isValid()) {
          throw new IllegalArgumentException(checker.getCheckerInfo().name() + " is invalid!");
        }
        // The fixer's instance goes into the map only if no fixer is already there for this error
        // type. Example: two elements whose checkers share an error type, the first naming fixer A
        // and the second fixer B; both checkers are set to FIX, but A handles that type.
        if (elem.getFixerId() != null) {
          FixerEntity fixer = getFixer(elem.getFixerId());
          Preconditions.checkArgument(fixer != null, "No fixer exists for id: " + elem.getFixerId());
          //Check if the specified fixer can fix the error type of the specified checker
          if (!fixer.getFixes().contains(checker.getErrorType())) {
            throw new IllegalArgumentException(
                "Fixer \"" + elem.getFixerId() + "\" cannot fix errors for checker: " + elem.getCheckerId());
          }
          checkerInstance.getDescriptor().setFixMode(FixMode.FIX);
          StructureFixer fixerInstance = (StructureFixer) fixer.getFixerClass().newInstance();
          defaultFixerMap.putIfAbsent(checker.getErrorType(), fixerInstance);
        } else {
          // With no fixer id the checker only reports; nothing is added to the fixer map for it.
          checkerInstance.getDescriptor().setFixMode(FixMode.DO_NOT_FIX);
        }
        checkerList.add(checkerInstance);
      }
    }
    // The fixer map is copied into an ImmutableMap, so later changes to the local map cannot reach
    // the runner.
    return new BasicCheckerRunner(checkerList.build(), ImmutableMap.copyOf(defaultFixerMap));
  }

  /**
   * @param checkerList the list of checkers to run
   */
  public static CheckerRunner getCheckerRunner(List<StructureChecker> checkerList) {
    // Works on instances the caller supplies and changes their descriptors to FIX mode. Fixers are
    // picked per error type as in the request variant, first found wins.
    Map<StructureCheckerErrorType, StructureFixer> defaultFixerMap = Maps.newHashMap();
    for (StructureChecker checkerInstance : checkerList) {
      if (!checkerInstance.isValid()) {
        // Unlike the request variant's no-id branch, one invalid checker here fails the whole
        // call.
        throw new IllegalArgumentException(checkerInstance.getDescriptor().getDescription() + " is invalid!");
      }
      checkerInstance.getDescriptor().setFixMode(FixMode.FIX);
      for (FixerEntity fixer : getFixers().get(checkerInstance.getErrorType())) {
        try {
          defaultFixerMap
              .putIfAbsent(checkerInstance.getErrorType(), (StructureFixer) fixer.getFixerClass().newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
          // Reflection failures are wrapped in an unchecked exception because this method declares
          // no checked ones.
          throw new IllegalStateException(e.getMessage(), e);
        }
      }
    }
    // The caller's list is passed straight through, without a copy.
    return new BasicCheckerRunner(checkerList, ImmutableMap.copyOf(defaultFixerMap));
  }

  private static String structureCheckerErrorTypeToString(StructureCheckerErrorType errorType) {
    return errorType.name();
  }

  /**
   * Maps by constant name, so CheckerSeverityDto must have a constant with each severity's name;
   * otherwise valueOf throws IllegalArgumentException.
   */
  private static CheckerSeverityDto checkerSeverityToDto(CheckerSeverity severity) {
    return CheckerSeverityDto.valueOf(severity.name());
  }

  /**
   * Flattens the annotation data, the error type name and the fixer DTOs, kept in name order, into
   * a CheckerDto. Parameters stay null when the checker has none.
   */
  private static CheckerDto checkerEntityToDto(CheckerEntity checkerEntity) {
    CheckerDto checkerDto = new CheckerDto();
    checkerDto.setCheckerIds(checkerEntity.getCheckerIds());
    checkerDto.setCheckerName(checkerEntity.getCheckerInfo().name());
    checkerDto.setDescription(checkerEntity.getCheckerInfo().description());
    checkerDto.setErrorType(structureCheckerErrorTypeToString(checkerEntity.getErrorType()));
    checkerDto.setSeverity(checkerSeverityToDto(checkerEntity.getCheckerInfo().severity()));
    for (FixerEntity fixer : checkerEntity.getAvailableFixers()) {
      checkerDto.getAvailableFixers().add(fixerEntityToDto(fixer));
    }
    if (checkerEntity.getParameters() != null) {
      // transformValues gives a lazy view, so each schema is built from the default value and the
      // type when it is read.
      checkerDto.setParameters(Maps.transformValues(checkerEntity.getParameters(),
          (CheckerEntity.ParamType paramType) -> ParametersHelper.getSchema(
              paramType.getDefaultValue(), paramType.getType())));
    }
    return checkerDto;
  }

  private static FixerDto fixerEntityToDto(FixerEntity fixerEntity) {
    FixerDto fixerDto = new FixerDto();
    fixerDto.setFixerIds(fixerEntity.getFixerIds());
    fixerDto.setFixerName(fixerEntity.getFixerInfo().name());
    fixerDto.setDescription(fixerEntity.getFixerInfo().description());
    fixerDto.setPriority(fixerEntity.getFixerInfo().priority());
    // Exposes the fully qualified class name, not the simple name.
    fixerDto.setFixerClass(fixerEntity.getFixerClass().getName());
    return fixerDto;
  }


  /**
   * Private so the class, which has only static members, cannot be instantiated.
   */
  private StructureCheckerUtils() {
  }
}
