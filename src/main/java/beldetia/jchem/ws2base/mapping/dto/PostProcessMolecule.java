package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.common.base.Function;

/**
 * Simple helper class for calculator return types that encapsulate {@link AdvancedFieldResult}.
 *
 */
public class PostProcessMolecule {

  /**
   * Neither field is checked for null, here or in the constructor.
   */
  private ChMolecule molecule = null;
  private AdvancedFieldResult additional = null;

  public PostProcessMolecule(ChMolecule molecule, AdvancedFieldResult additional) {
    super();
    this.molecule = molecule;
    this.setAdditional(additional);
  }

  public ChMolecule getMolecule() {
    return molecule;
  }

  public void setMolecule(ChMolecule molecule) {
    this.molecule = molecule;
  }

  public AdvancedFieldResult getAdditional() {
    return additional;
  }

  public void setAdditional(AdvancedFieldResult additional) {
    this.additional = additional;
  }

  /**
   * @return a function converting {@link PostProcessMolecule} instances to {@link ChMolecule}s.
   */
  public static Function<PostProcessMolecule, ChMolecule> toMolecule() {
    // The returned function keeps only the molecule and drops the attached AdvancedFieldResult, so
    // apply it only after the additional data has been read.
    return PostProcessMolecule::getMolecule;
  }

}
