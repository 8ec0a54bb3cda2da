/*
 * Extracts a zip stream into a directory, packs a file or directory tree into a zip file, and
 * checks that a directory exists, is writable and has room. Both zip routines return the number of
 * uncompressed content bytes written. The directory check works on the FileSource interface; the
 * File overload wraps the file in DiskFileSource, which forwards each call to java.io.File.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File handling / manipulation utility functions.
 */
public class FileUtils {

    private static final Logger LOG = LoggerFactory
            .getLogger(FileUtils.class);

    private static final class DiskFileSource implements FileSource {
        private final File file;

        DiskFileSource(File file) {
            this.file = file;
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public boolean mkdirs() {
            return file.mkdirs();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean canWrite() {
            return file.canWrite();
        }

        @Override
        public long getFreeSpace() {
            return file.getFreeSpace();
        }

        @Override
        public String toString() {
            return file.toString();
        }

    }

    /**
     * The checks prepareWritableDir needs, so it can run against any implementation, not only a
     * real disk directory.
     */
    public interface FileSource {
        boolean exists();

        boolean mkdirs();

        boolean isDirectory();

        boolean canWrite();

        long getFreeSpace();
    }

    /**
     * Extract zip file to target folder.
     *
     * @param in
     * @param targetPath
     * @return extracted size.
     * @throws IOException
     */
    public static long extractZip(final InputStream in,
            final String targetPath) throws IOException {

        File targetParent = new File(targetPath);
        // A failed mkdirs is not reported here; the isDirectory check below then throws
        // IllegalStateException instead.
        if (!targetParent.exists()) {
            targetParent.mkdirs();
        }
        Preconditions.checkState(targetParent.isDirectory(),
                "Target path must be a directory: %s!", targetPath);
        Preconditions.checkState(targetParent.canWrite(),
                "Cannot write in directory: %s!", targetParent);

        ZipInputStream zipStream = new ZipInputStream(in);
        long fullSize = 0;
        // The trailing separator keeps sibling folders out. For target /data/out, entry
        // "../out2/x" resolves to /data/out2/x, which starts with /data/out but not with
        // /data/out/, so it is rejected.
        String targetRoot = targetParent.getCanonicalPath() + File.separator;

        ZipEntry entry = null;
        // The zip stream wraps the caller's stream and is not closed here, so closing it is left
        // to the caller.
        while ((entry = zipStream.getNextEntry()) != null) {
            File target = new File(targetParent, entry.getName());
            // reject entries that would be written outside the target folder
            if (!target.getCanonicalPath().startsWith(targetRoot)) {
                throw new IOException("Zip entry is outside of the target dir: "
                        + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Entries may arrive without entries for their folders, so parent directories are
                // created for each file.
                target.getParentFile().mkdirs();
                try (FileOutputStream outputStream = new FileOutputStream(target)) {
                    // ByteStreams.copy reads only up to the end of the current entry, so the sum
                    // counts uncompressed bytes, and directory entries add nothing.
                    fullSize += ByteStreams.copy(zipStream, outputStream);
                }
            }
        }
        return fullSize;
    }

    /**
     * Compress a folder.
     *
     * @param src
     * @return
     * @throws Exception
     */
    public static long packZip(final File src, final String destZipFile)
            throws Exception {

        try (FileOutputStream fileOut = new FileOutputStream(destZipFile);
                ZipOutputStream zip = new ZipOutputStream(fileOut);) {
            // Starting with an empty path makes the source's own name the first component of every
            // entry.
            return addFileToZip("", src, zip);
        }

    }

    private static long addFileToZip(final String path, final File srcFile,
            final ZipOutputStream zip) throws Exception {

        if (srcFile.isDirectory()) {
            return addFolderToZip(path, srcFile, zip);
        } else {
            zip.putNextEntry(new ZipEntry(path + "/" + srcFile.getName()));
            long size = Files.copy(srcFile.toPath(), zip);
            zip.closeEntry();
            return size;
        }
    }

    /**
     * Entry names are built from the enclosing folder names. Packing folder data holding a.txt and
     * sub/b.txt gives data/a.txt, then addFolderToZip("data", sub) gives data/sub/b.txt. Folders
     * with no files add no entries, since only files create entries.
     */
    private static long addFolderToZip(final String path,
            final File srcFolder, final ZipOutputStream zip) throws Exception {
        long size = 0;
        for (String fileName : srcFolder.list()) {
            if (path.equals("")) {
                size += addFileToZip(srcFolder.getName(), new File(srcFolder,
                        fileName), zip);
            } else {
                size += addFileToZip(path + "/" + srcFolder.getName(),
                        new File(srcFolder, fileName), zip);
            }
        }
        return size;
    }

    public static void prepareWritableDir(final File dir,
            final long freeSpaceRequired) throws IOException {
        prepareWritableDir(new DiskFileSource(dir), freeSpaceRequired);
    }

    public static void prepareWritableDir(final FileSource dir,
            final long freeSpaceRequired) throws IOException {
        // Steps run in order: create if missing, reject a non-directory, require write access,
        // then require free space.
        if (!dir.exists()) {
            LOG.debug("directory does not exist: {} ", dir);
            boolean created = dir.mkdirs();
            if (!created) {
                throw new IOException(
                        String.format("Cannot create dir: %s!", dir));
            }
            LOG.debug("successfully created directory: {} ", dir);
        } else if (!dir.isDirectory()) {
            throw new IOException(String.format("Not a directory: %s!", dir));
        }

        if (!dir.canWrite()) {
            throw new IOException(
                    String.format("Directory is not writable: %s!", dir));
        }
        // Free space must be strictly greater than required, so with 100 bytes free and 100
        // required the call throws.
        boolean hasFreeSpace = dir.getFreeSpace() > freeSpaceRequired;
        if (!hasFreeSpace) {
            throw new IOException(
                    String.format("No enough free space in: %s!", dir));
        }
        LOG.debug("directory exists, writable and has enough free space: {} ",
                dir);
    }
}
