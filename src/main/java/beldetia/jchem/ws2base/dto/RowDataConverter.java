/*
 * Declares an empty converter class with no fields or methods.
 */
package beldetia.jchem.ws2base.dto;

public class RowDataConverter {

}
