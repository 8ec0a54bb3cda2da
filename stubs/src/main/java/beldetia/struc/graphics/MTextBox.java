/* Stand-in for the chemistry toolkit's text box (see README, "Stand-ins"). */
package beldetia.struc.graphics;

import beldetia.struc.MObject;

/**
 * A free text placed in a document.
 */
public class MTextBox extends MObject {

    private final String text;

    public MTextBox(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
