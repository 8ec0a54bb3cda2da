package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

/**
 * Identification of a mapping request, part of constructing the content of {@link FieldCalculatorContext} instances.
 * Holds the base URI of the request and the column header data.
 *
 */
public class FieldMapperContext {

	private Map<String,HeaderInfo> columnHeaders;
	private URI baseUri;
	
	/**
	 * Without UriInfo the base URI stays null. The header map is kept by reference and not copied.
	 */
	public FieldMapperContext(UriInfo uriInfo, Map<String,HeaderInfo> columnHeaders) {
		this.columnHeaders = columnHeaders;
		if (uriInfo != null) {
			setBaseUri(uriInfo.getBaseUri());
		}
	}
	
	public FieldMapperContext(URI baseUri, Map<String,HeaderInfo> columnHeaders) {
		this.columnHeaders = columnHeaders;
		setBaseUri(baseUri);
	}

	public Map<String, HeaderInfo> getColumnHeaders() {
		return columnHeaders;
	}

	public void setColumnHeaders(Map<String, HeaderInfo> columnHeaders) {
		this.columnHeaders = columnHeaders;
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public void setBaseUri(URI baseUri) {
		this.baseUri = baseUri;
	}
	
}
