/*
 * Returns the converter for a definition; the Spring chain factory treats null as not handled.
 */
package beldetia.jchem.ws2base.mapping.converters;

public interface MolConverterFactory {
	MolConverter<?> converterFromString(String definition);
}
