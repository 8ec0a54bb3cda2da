/*
 * A mutable bean that describes one structure checker: its ids, its class and info, the error type
 * it reports, the fixers able to repair that error, and its parameters, each with a reflective
 * type and a default value.
 */
package beldetia.jchem.ws2base.structurechecker;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureCheckerErrorType;

import com.google.common.collect.Lists;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CheckerEntity {
    
    /**
     * Pairs a parameter's reflective type with its default value; note that the constructor takes
     * the default first and the type second.
     */
    public static class ParamType {
        private Type type;
        private Object defaultValue;
     
        public ParamType(Object defaultValue, Type type) {
            this.defaultValue = defaultValue;
            this.type = type;
        }
        public Type getType() {
            return type;
        }
        public void setType(Type type) {
            this.type = type;
        }
        public Object getDefaultValue() {
            return defaultValue;
        }
        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private List<String> checkerIds;

    private Class<?> checkerClass;

    private CheckerInfo checkerInfo;

    private StructureCheckerErrorType errorType;

    /**
     * Starts as an empty mutable list, so getAvailableFixers is non-null until a setter replaces
     * it; all other fields start null.
     */
    private Collection<FixerEntity> availableFixers = Lists.newArrayList();

    /**
     * Stays null until setParameters is called, so callers must check before reading it.
     */
    private Map<String, ParamType> parameters;

    @Override
    public String toString() {
        // Needs checkerInfo to be set; on a fresh entity this line throws NullPointerException.
        return "Checker[" + checkerInfo.actionStringToken() + "]";
    }

    public Class<?> getCheckerClass() {
        return checkerClass;
    }

    public void setCheckerClass(Class<?> checkerClass) {
        this.checkerClass = checkerClass;
    }

    public CheckerInfo getCheckerInfo() {
        return checkerInfo;
    }

    public void setCheckerInfo(CheckerInfo checkerInfo) {
        this.checkerInfo = checkerInfo;
    }

    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Returns the live collection, so adding to it changes this entity.
     */
    public Collection<FixerEntity> getAvailableFixers() {
        return availableFixers;
    }

    public void setAvailableFixers(Collection<FixerEntity> availableFixers) {
        this.availableFixers = availableFixers;
    }

    public List<String> getCheckerIds() {
        return checkerIds;
    }

    public void setCheckerIds(List<String> checkerIds) {
        this.checkerIds = checkerIds;
    }

    public Map<String, ParamType> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, ParamType> parameters) {
        this.parameters = parameters;
    }
}
