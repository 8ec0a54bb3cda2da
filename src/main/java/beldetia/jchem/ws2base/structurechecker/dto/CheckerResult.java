package beldetia.jchem.ws2base.structurechecker.dto;

import beldetia.jchem.ws2common.dto.MoleculeSelection;

/**
 * One checker's finding: the checker's name, the finding's description, the atoms and bonds in
 * error, and a message when the fix asked for failed.
 */
public class CheckerResult {

    private String checkerName;
    private String description;
    private MoleculeSelection errors;
    private String errorMessage;

    public String getCheckerName() {
        return checkerName;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MoleculeSelection getErrors() {
        return errors;
    }

    public void setErrors(MoleculeSelection errors) {
        this.errors = errors;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
