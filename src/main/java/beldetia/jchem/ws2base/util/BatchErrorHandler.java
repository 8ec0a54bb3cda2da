/*
 * Guava function that unwraps a batch result: with no error it returns the result, otherwise
 * whatever the subclass's handleError returns for that error.
 */
package beldetia.jchem.ws2base.util;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Function;

public abstract class BatchErrorHandler<T> implements Function<BatchResult<T>, T> {
    @Override
    public T apply(BatchResult<T> batchResult) {
        if (batchResult.getError() != null) {
            return handleError(batchResult.getError());
        } else {
            return batchResult.getResult();
        }
    }

    protected abstract T handleError(Exception e);
}
