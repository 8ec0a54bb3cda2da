package beldetia.jchem.ws2common.structurechecker.dto;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describes a structure checker: its ids, what it reports, its parameters and the fixers that
 * repair what it finds.
 */
public class CheckerDto {

    private List<String> checkerIds;
    private String checkerName;
    private String description;
    private String errorType;
    private CheckerSeverityDto severity;
    /**
     * The schema of each parameter, by parameter name.
     */
    private Map<String, JsonElement> parameters;
    private List<FixerDto> availableFixers = new ArrayList<>();

    public void setCheckerIds(List<String> checkerIds) {
        this.checkerIds = checkerIds;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setSeverity(CheckerSeverityDto severity) {
        this.severity = severity;
    }

    public void setParameters(Map<String, JsonElement> parameters) {
        this.parameters = parameters;
    }

    public List<FixerDto> getAvailableFixers() {
        return availableFixers;
    }
}
