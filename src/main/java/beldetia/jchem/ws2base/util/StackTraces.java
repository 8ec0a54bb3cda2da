/*
 * Captures the current thread's stack through a new Throwable, then slices, formats, prints or
 * searches it. Each public method adds one to startDepth before delegating, so depth 0 starts at
 * the outside caller: print(0, l) reaches getStacktrace as 3, which skips 5 frames, exactly the
 * helper frames. Frames render as Class.method(File:line), each indented two spaces more than the
 * last.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public final class StackTraces {

    private StackTraces() {
    }

    private static final String STACKTRACE_ELEMENT_FORMAT = "%s.%s(%s)";

    private static final Function<StackTraceElement, String> TO_STRING
            = new Function<StackTraceElement, String>() {

                public String apply(final StackTraceElement input) {
                    final String str;
                    // The fallbacks are tested in this order: native first, then a missing file
                    // name, then a negative (unknown) line number, which prints only the file.
                    if (input.isNativeMethod()) {
                        str = "Native Method";
                    } else if (input.getFileName() == null) {
                        str = "Unknown Source";
                    } else if (input.getLineNumber() < 0) {
                        str = input.getFileName();
                    } else {
                        str = input.getFileName() + ":" + input.getLineNumber();
                    }
                    return String.format(STACKTRACE_ELEMENT_FORMAT, input.getClassName(), input.getMethodName(), str);
                }
            };

    /**
     * The counter lives in the returned function, so each call builds a fresh one; the i-th frame
     * formatted gets 2*i spaces, e.g. the third gets four.
     */
    private static Function<StackTraceElement, String> newIndentedToString() {
        return Functions.compose(new Function<String, String>() {

            private int counter = 0;

            @Override
            public String apply(final String formattedStacktraceElement) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < counter; i++) {
                    sb.append("  ");
                }
                counter++;

                return sb.append(formattedStacktraceElement).toString();
            }

        }, TO_STRING);
    }

    public static String getStacktraceAsString(final int startDepth, final int limit) {
        return Joiner.on(System.getProperty("line.separator")).join(Iterables.transform(getStacktrace(startDepth + 1, limit), newIndentedToString()));
    }

    /**
     * A startDepth of 0 yields the direct caller's frame first; limit caps how many frames follow,
     * fewer if the stack is shorter.
     */
    public static Iterable<StackTraceElement> getStacktrace(final int startDepth, final int limit) {
        // +2: for skipping the frames of currentStacktrace and of this method
        //    (which are also on the stack)
        return Iterables.limit(Iterables.skip(currentStacktrace(), startDepth + 2), limit);
    }

    public static void print(final int startDepth, final int limit) {
        print(startDepth + 1, limit, System.out);
    }

    public static void print(final int startDepth, final int limit, final PrintStream s) {
        s.println(getStacktraceAsString(startDepth + 1, limit));
    }

    private static List<StackTraceElement> currentStacktrace() {
        return Arrays.asList(new Throwable().getStackTrace());
    }

    /**
     * This class's own frames are not skipped, so its package always matches; the appended dot
     * keeps "a.b" from matching classes in "a.bc".
     */
    public static boolean containsPackage(final String packageName) {
        for (final StackTraceElement element : currentStacktrace()) {
            if (element.getClassName().startsWith(packageName + ".")) {
                return true;
            }
        }
        return false;
    }
}
