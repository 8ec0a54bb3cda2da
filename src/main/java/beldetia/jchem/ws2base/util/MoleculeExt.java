/*
 * Gathers MTextBox objects placed in a molecule and in its document, and lists their texts. The
 * molecule's objects come first, then the document's, each filtered by type in their own order.
 */
package beldetia.jchem.ws2base.util;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Helper methods for handling molecules
 *
 */
public final class MoleculeExt {

    public static final Function<MTextBox, String> TEXT_EXTRACTOR = new Function<MTextBox, String>() {
        @Override
        public String apply(final MTextBox box) {
            return box.getText();
        }
    };

    private MoleculeExt() {
    }

    /**
     * Returns texts of molecule.
     *
     * @param mol
     * @return
     */
    public static List<String> getTexts(final Molecule mol) {
        // Lists.transform returns a lazy view, so getText runs again on every element access.
        return Lists.transform(getTextBoxes(mol), TEXT_EXTRACTOR);
    }

    /**
     * Returns textboxes of molecule and document.
     *
     * @param mol
     * @return
     */
    public static List<MTextBox> getTextBoxes(final Molecule mol) {
        // Both sources are gathered into one immutable list, so boxes added to the molecule later
        // do not show up in it.
        ImmutableList.Builder<MTextBox> texts = ImmutableList.<MTextBox>builder();
        texts.addAll(getTextBoxes(mol.getAllObjects()));
        texts.addAll(getTextBoxes(mol.getDocument()));
        return texts.build();
    }

    private static List<MTextBox> getTextBoxes(final MDocument document) {
        // A molecule without a document contributes only its own text boxes.
        return document == null ? ImmutableList.<MTextBox>of() : getTextBoxes(document.getAllObjects());
    }

    private static List<MTextBox> getTextBoxes(final List<MObject> objects) {
        ImmutableList.Builder<MTextBox> texts = ImmutableList.<MTextBox>builder();
        // Objects of other kinds are skipped, and callers cannot change the immutable result.
        for (MObject obj : objects) {
            if (obj instanceof MTextBox) {
                texts.add((MTextBox) obj);
            }
        }
        return texts.build();
    }

}
