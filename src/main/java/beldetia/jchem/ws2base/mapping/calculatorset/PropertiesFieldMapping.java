/*
 * Supplies calculator mapping properties from the classpath resource at mappingsPath and uses that
 * resource's file timestamp to signal changes. Each call resolves the resource again, so a newer
 * timestamp on a plain file makes FieldCalculatorSet read it again.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.common.io.Resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesFieldMapping  implements FieldMapping {
	private static final Logger LOG = LoggerFactory.getLogger(PropertiesFieldMapping.class);
	
	private String mappingsPath;

	public PropertiesFieldMapping() {
	}
	
	public PropertiesFieldMapping(String mappingsPath) {
		this.mappingsPath = mappingsPath;
	}

	@Override
	public long lastModified() {
		URL resourceURL = Resources.getResource(mappingsPath);
		Preconditions.checkNotNull(resourceURL, mappingsPath + " is missing from classpath!");
		// File.lastModified returns 0 when the URL does not name a plain file, such as a resource
		// inside a jar, so such a mapping is read once and never reloaded.
		File mapping = new File(resourceURL.getFile());
		return mapping.lastModified();
	}

	@Override
	public Properties getMappingConfig() {
		LOG.info("(re)read fiel mapping: {}", mappingsPath);
		Properties calculatorConfig = new Properties();
		// Try-with-resources closes the stream; load failures are rethrown unchecked through
		// ExceptionHandler.
		try (InputStream in = Resources.getResource(mappingsPath).openStream()) {
			calculatorConfig.load(in);
			return calculatorConfig;
		} catch (FileNotFoundException e) {
			throw ExceptionHandler.asIllegalState(e);
		} catch (IOException e) {
			throw ExceptionHandler.asIllegalState(e);
		}
	}

	public String getMappingsPath() {
		return mappingsPath;
	}

	public void setMappingsPath(String mappingsPath) {
		this.mappingsPath = mappingsPath;
	}


}
