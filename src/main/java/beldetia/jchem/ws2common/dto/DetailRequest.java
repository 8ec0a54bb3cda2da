package beldetia.jchem.ws2common.dto;

import java.util.List;
import java.util.Map;

/**
 * Asks for the detail fields of a stored molecule (by id) or of structures sent in the request.
 * With a molecule id, the request itself serves as the display options.
 */
public class DetailRequest extends DisplayOptions {

    private String moleculeId;
    /**
     * Each entry holds one structure under the key "structure".
     */
    private List<Map<String, String>> structures;
    private String inputFormat;
    /**
     * Display options for the structures of the request.
     */
    private DisplayOptions display;

    public String getMoleculeId() {
        return moleculeId;
    }

    public List<Map<String, String>> getStructures() {
        return structures;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public DisplayOptions getDisplay() {
        return display;
    }
}
