/*
 * Reads a properties file from the classpath at mappingsPath and reports that resource's
 * modification time. mappingsPath must be set before either method is called. A missing resource
 * fails lastModified with an exception, but getMappingConfig only logs it.
 */
package beldetia.jchem.ws2base.mapping.calculatorset;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileFieldMapping implements FieldMapping {

    private static final Logger log = LoggerFactory.getLogger(FileFieldMapping.class);

    private String mappingsPath;

    @Override
    public long lastModified() {
        // The URL's path becomes a File. For a resource inside a jar no such file exists, and
        // lastModified then returns 0.
        URL resourceURL = this.getClass().getClassLoader().getResource(mappingsPath);
        // A missing resource throws NullPointerException with this message.
        Preconditions.checkNotNull(resourceURL, mappingsPath + " is missing from classpath!");
        File mapping = new File(resourceURL.getFile());
        return mapping.lastModified();
    }

    @Override
    public Properties getMappingConfig() {
        log.info("(re)read fiel mapping: {}", mappingsPath);
        final Properties calculatorConfig = new Properties();
        // A missing resource or a read error is logged, not thrown, and the Properties object is
        // returned empty or partly loaded.
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(mappingsPath)) {
            if (in == null) {
                throw new FileNotFoundException(mappingsPath + " is missing from classpath!");
            }
            calculatorConfig.load(in);
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return calculatorConfig;
    }

    public String getMappingsPath() {
        return mappingsPath;
    }

    public void setMappingsPath(String mappingsPath) {
        this.mappingsPath = mappingsPath;
    }
}
