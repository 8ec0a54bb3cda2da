/*
 * Source of calculator mapping properties, plus a modification time used to decide when to reload.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import java.util.Properties;

public interface FieldMapping {

	public abstract long lastModified() throws Exception;

	public abstract Properties getMappingConfig() throws Exception;

}
