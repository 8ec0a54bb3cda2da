/* Stand-in for the chemistry toolkit's configuration file tools (see README, "Stand-ins"). */
package beldetia.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads configuration files into their one-line string form.
 */
public final class ConfigTools {

    private ConfigTools() {
    }

    /**
     * Reads a standardizer file, one action per line ("#" starts a comment line), into a
     * definition with the actions joined by "..". The stand-in's definitions hold no structures,
     * so there is nothing for the options to convert and they are not read.
     */
    public static String convertStructures(File file, String options) throws IOException {
        List<String> actions = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                actions.add(line);
            }
        }
        return String.join("..", actions);
    }
}
