/*
 * Describes a fixer through setters only. CheckerDto keeps a list of these as its available
 * fixers.
 */
package beldetia.jchem.ws2common.structurechecker.dto;

import java.util.List;

/**
 * Describes a fixer that can repair the problem a structure checker reports.
 */
public class FixerDto {

    private List<String> fixerIds;
    private String fixerName;
    private String description;
    /**
     * Primitive, so an unset priority reads as 0; nothing here sorts fixers by it.
     */
    private int priority;
    /**
     * Only text naming a class; nothing here loads or checks it.
     */
    private String fixerClass;

    public void setFixerIds(List<String> fixerIds) {
        this.fixerIds = fixerIds;
    }

    public void setFixerName(String fixerName) {
        this.fixerName = fixerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFixerClass(String fixerClass) {
        this.fixerClass = fixerClass;
    }
}
