/*
 * Wraps exactly one structure as a field result. setStructure stores the molecule and passes it to
 * the inherited four-argument addPostProcessData with a null field name and forceList false. Each
 * addPostProcessData overload declared here throws, so setStructure, called once, is the way to
 * add data through this class.
 */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.struc.Molecule;

/**
 * Special case of AdvancedFieldResult class which contains only one structure. The structure can be
 * set only once; all other ways of adding post process data are unsupported.
 *
 */
public class SingleStructureFieldResult extends AdvancedFieldResult {

  private static final long serialVersionUID = 1L;

  private ChMolecule structure;

  public SingleStructureFieldResult() {
    super();
  }

  public void setStructure(ChMolecule structure, DisplayOptions displayOptions) {
    // The guard tests the stored field, so passing a null structure leaves it null and a later
    // call is still accepted.
    if (this.structure != null) {
      throw new IllegalStateException("SingleStructureFieldResult structure already set");
    }
    this.structure = structure;
    // The super qualifier is required because this class's own override of the same overload
    // throws, so an unqualified call would fail.
    super.addPostProcessData(null, structure, displayOptions, false);
  }

  public ChMolecule getStructure() {
    return structure;
  }

  /**
   * Blocked so the one structure from setStructure stays the only post process data added through
   * this class.
   */
  @Override
  public void addPostProcessData(String fieldName, Molecule molecule, boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

  @Override
  public void addPostProcessData(String fieldName, ChMolecule molecule, boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

  @Override
  public void addPostProcessData(String fieldName, Molecule molecule,
      DisplayOptions displayOptions, boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

  @Override
  public void addPostProcessData(String fieldName, ChMolecule molecule,
      DisplayOptions displayOptions, boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

  @Override
  public void addPostProcessData(String fieldName, Molecule molecule, AdvancedFieldResult additional,
      boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

  @Override
  public void addPostProcessData(String fieldName, Molecule molecule,
      DisplayOptions displayOptions, AdvancedFieldResult additional, boolean forceList) {
    throw new IllegalStateException("Not supported");
  }

}
