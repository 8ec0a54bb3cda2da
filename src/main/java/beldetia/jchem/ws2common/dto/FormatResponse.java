package beldetia.jchem.ws2common.dto;

import java.util.List;
import java.util.Map;

/**
 * What an uploaded structure file holds: its format, its properties and its text boxes.
 */
public class FormatResponse {

    private String type;
    private Map<String, String> properties;
    private List<String> textBoxes;

    public void setType(String type) {
        this.type = type;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setTextBoxes(List<String> textBoxes) {
        this.textBoxes = textBoxes;
    }
}
