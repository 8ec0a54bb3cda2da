/*
 * Pairs a name with a standardizer definition, the type that StandardizerStore.load returns. The
 * no-argument constructor leaves both fields null for the setters to fill.
 */
package beldetia.jchem.ws2common.dto;

/**
 * A named standardizer definition.
 */
public class Standardizer {

    private String name;
    private String definition;

    public Standardizer() {
    }

    public Standardizer(String name, String definition) {
        this.name = name;
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
