/*
 * Wraps MolExporter so that a null format means "mrv" everywhere: the four static helpers convert
 * a whole document or molecule in one call, while an instance holds one exporter, fixed in the
 * constructor, to which write, flush and close forward unchanged.
 */
package beldetia.jchem.ws2base.util;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Optional;

public final class WsMolExporter implements Closeable {

    private final MolExporter delegate;

    public static String exportToFormat(MDocument document, String format) throws IOException {
        return MolExporter.exportToFormat(document, format(format));
    }

    public static String exportToFormat(Molecule molecule, String format) throws IOException {
        return MolExporter.exportToFormat(molecule, format(format));
    }

    public static byte[] exportToBinFormat(MDocument document, String format) throws IOException {
        return MolExporter.exportToBinFormat(document, format(format));
    }

    public static byte[] exportToBinFormat(Molecule molecule, String format) throws IOException {
        return MolExporter.exportToBinFormat(molecule, format(format));
    }

    /**
     * Only null is replaced; any other string, format options included, reaches MolExporter as
     * given.
     */
    private static String format(final String originalFormat) {
        return Optional.ofNullable(originalFormat).orElse("mrv");
    }

    public WsMolExporter(OutputStream out, String fmtWithOpts) throws IllegalArgumentException, IOException {
        delegate = new MolExporter(out, format(fmtWithOpts));
    }

    /**
     * A null charset takes the two-argument constructor, as above, so MolExporter keeps its own
     * default encoding; otherwise the charset's canonical name is passed.
     */
    public WsMolExporter(OutputStream out, String fmtWithOpts, Charset charset) throws IllegalArgumentException, IOException {
        if (charset == null) {
            delegate = new MolExporter(out, format(fmtWithOpts));
        } else {
            delegate = new MolExporter(out, format(fmtWithOpts), charset.name());
        }
    }

    public WsMolExporter(File file, String fmtWithOpts) throws IllegalArgumentException, IOException {
        // The stream opened here is reachable only through the delegate, so close() is the only
        // way to release the file, unless the delegate cannot be made: then it is closed here.
        final FileOutputStream out = new FileOutputStream(file);
        try {
            delegate = new MolExporter(out, format(fmtWithOpts));
        } catch (IOException | RuntimeException e) {
            out.close();
            throw e;
        }
    }

    /**
     * Every call goes to the delegate built in the constructor; the wrapper keeps no state of its
     * own.
     */
    public void write(Molecule m) throws MolExportException, IOException {
        delegate.write(m);
    }

    public void flush() throws MolExportException, IOException {
        delegate.flush();
    }

    @Override
    public void close() throws MolExportException, IOException {
        delegate.close();
    }
}
