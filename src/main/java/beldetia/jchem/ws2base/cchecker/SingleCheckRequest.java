package beldetia.jchem.ws2base.cchecker;

/**
 * Request body of a check call: one structure (the client sends MRV).
 */
public class SingleCheckRequest {

    private final String structure;

    public SingleCheckRequest(String structure) {
        this.structure = structure;
    }

    public String getStructure() {
        return structure;
    }
}
