package beldetia.jchem.ws2base.util;

import beldetia.struc.Molecule;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Dumps molecule to file. Useful for debugging.
 */
public final class MolDump {

    private MolDump() {
    }

    /**
     * Dumps molecule to file.
     *
     * @param molecule
     * @param fileName
     * @param format
     * @throws IOException
     */
    public static void dump(final Molecule molecule, final String fileName, final String format) throws IOException {
        Files.write(WsMolExporter.exportToBinFormat(molecule, format), new File(fileName));
    }

    /**
     * Dumps molecule to file that identifies this source location explicitly.
     *
     * @param molecule
     * @param format see {@link WsMolExporter}
     * @param depth
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static void dump(final Molecule molecule, final String format, final int depth)
            throws IOException, ClassNotFoundException {
        // getOnlyElement throws unless exactly one element is returned.
        StackTraceElement ste = Iterables.getOnlyElement(StackTraces.getStacktrace(depth, 1));
        String className = Class.forName(ste.getClassName()).getSimpleName();
        String methodName = ste.getMethodName();
        String timestamp = System.currentTimeMillis() + "";
        // Example: "Foo.bar" + millis + ".smiles" for format "smiles:u". The format's options
        // before the extension are dropped. The file is written relative to the working directory.
        String fileName = className + "." + methodName + timestamp + "." + format.split(":")[0];
        dump(molecule, fileName, format);
    }

    /**
     * Dumps molecule to file that identifies this source location explicitly.
     *
     * @param molecule
     * @param format see {@link WsMolExporter}
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static void dump(final Molecule molecule, final String format) throws IOException, ClassNotFoundException {
        // Both public overloads pass the same depth, so the named frame is the same distance from
        // either entry point.
        dump(molecule, format, 1);
    }

    /**
     * Dumps molecule to an mrv file that identifies this source location explicitly.
     *
     * @param molecule
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static void dump(final Molecule molecule) throws IOException, ClassNotFoundException {
        dump(molecule, "mrv", 1);
    }

}
