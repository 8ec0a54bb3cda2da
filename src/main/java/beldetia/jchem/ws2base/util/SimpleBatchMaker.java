/*
 * Wraps values in BatchResult one by one; makeBatchResult applies that to a whole list.
 */
package beldetia.jchem.ws2base.util;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Function used for {@linkplain BatchResult batch} creation.
 */
public final class SimpleBatchMaker<T> implements Function<T, BatchResult<T>> {

    private SimpleBatchMaker() {
    }

    @Override
    public BatchResult<T> apply(T input) {
        return new BatchResult<>(input);
    }

    /**
     * Lists.transform returns a lazy view, so each get wraps the element anew; null stays null.
     */
    public static <T> List<BatchResult<T>> makeBatchResult(List<T> fromList) {
        if (null == fromList) {
            return null;
        }
        return Lists.transform(
            fromList,
            new SimpleBatchMaker<T>());
    }
}
