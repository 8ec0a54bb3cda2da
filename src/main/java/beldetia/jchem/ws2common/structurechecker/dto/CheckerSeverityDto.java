package beldetia.jchem.ws2common.structurechecker.dto;

/**
 * How serious the problem is that a structure checker reports. The constants share their names
 * with the checkers' own severity.
 */
public enum CheckerSeverityDto {
    ERROR, WARNING
}
