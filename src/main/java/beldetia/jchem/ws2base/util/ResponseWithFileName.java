package beldetia.jchem.ws2base.util;

import javax.ws.rs.core.Response;

/**
 * This class allows to create {@link javax.ws.rs.core.Response} in cases,
 * when the file name can be set for the user.
 */
public class ResponseWithFileName {

    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * Marks the response as a download. The file name goes between the quotes as given, without
     * escaping.
     */
    public static Response.ResponseBuilder create(final String fileName, final Object entity) {
        return Response
            .ok(entity)
            .header(
                CONTENT_DISPOSITION,
                "attachment;filename = \"" + fileName + "\"");
    }

    /**
     * Returns the file name.
     * 
     * @param fileName the file name base
     * @param format the file format to be generated
     * @return the complete file name (name + format)
     */
    public static String getFileName(final String fileName, final String format) {
        // Example: "sdf:x" gives "name.sdf". A colon at index 0 is kept, so ":x" gives "name.:x".
        final int firstIndex = format.indexOf(":"); // Some formats also have parameters in them.
        final String extension = firstIndex > 0 ? format.substring(0, firstIndex) : format;
        return fileName + '.' + extension;
    }
}
