/*
 * Runs ParallelProcessor over a direct executor, so each item is parsed on the calling thread.
 * Checks that results keep input order and that a failed parse is held in its own BatchResult
 * without stopping the batch.
 */
package beldetia.jchem.ws2base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class ParallelProcessorTest {

    @Test
    public void failedItemSurfacesItsErrorThroughTryGetResult() throws Exception {
        ParallelProcessor processor = new ParallelProcessor(MoreExecutors.newDirectExecutorService());
        // Integer.parseInt throws NumberFormatException for "x", and that exception's message is
        // checked below.
        List<BatchResult<Integer>> results = processor.process(Arrays.asList("1", "x", "3"),
                (String input, Object context) -> Integer.parseInt(input), null);

        assertEquals(Integer.valueOf(1), results.get(0).tryGetResult());
        assertEquals(Integer.valueOf(3), results.get(2).tryGetResult());
        try {
            // tryGetResult rethrows the stored failure as an ExecutionException, with the parse
            // error as its cause.
            results.get(1).tryGetResult();
            fail("the failed item must rethrow its error");
        } catch (ExecutionException expected) {
            assertEquals("For input string: \"x\"", expected.getCause().getMessage());
        }
    }
}
