/*
 * Collects an export result through setters: the format, the structure as text or as bytes, flags
 * for Markush and reaction, text boxes and content links. Format and both structure fields can
 * also be read back through getters.
 */
package beldetia.jchem.ws2common.calculator.dto;

import java.util.List;

/**
 * A structure exported to a format, as text or as binary data, with what is known of it.
 */
public class MolExporterResult {

    private String format;
    private String structure;
    private byte[] binaryStructure;
    private boolean isMarkush;
    private boolean isReaction;
    private List<String> textBoxes;
    /**
     * The base link and the full link are separate fields, each set on its own.
     */
    private String contentBaseUrl;
    private String contentUrl;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public byte[] getBinaryStructure() {
        return binaryStructure;
    }

    /**
     * Keeps the given array reference without copying it.
     */
    public void setBinaryStructure(byte[] binaryStructure) {
        this.binaryStructure = binaryStructure;
    }

    public void setIsMarkush(boolean isMarkush) {
        this.isMarkush = isMarkush;
    }

    public void setIsReaction(boolean isReaction) {
        this.isReaction = isReaction;
    }

    public void setTextBoxes(List<String> textBoxes) {
        this.textBoxes = textBoxes;
    }

    public void setContentBaseUrl(String contentBaseUrl) {
        this.contentBaseUrl = contentBaseUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
