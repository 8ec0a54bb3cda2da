/*
 * Holds one field calculator's outcome: the field name, the batch values or the error that
 * replaced them, the elapsed time, and an optional pending task for plugin post-processing.
 * getValues throws a stored error instead of returning the values, and getSummaryRow renders the
 * state as a row of four text columns. postProcessPluginResults submits the pending task to an
 * executor and clears it once that run finishes.
 */
package beldetia.jchem.ws2base.mapping.dto;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Represents the result of a field calculator for one of its attributes.
 * Used internally to hold result references, fieldname properties and other runtime related details.
 * 
 */
public class FieldCalculatorResult<T> {

	private String fieldName;
	private List<BatchResult<T>> values;
	private String elapsedTime;
	private Exception error;
	private Callable<Void> pluginPostprocessTask = null;
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * Returns values in a {@link BatchResult} list.
	 * @return the calculated values
	 * @throws Exception - the stored error, when one has been set.
	 */
	public List<BatchResult<T>> getValues() throws Exception {
		// An error takes precedence over values: once setError stores a non-null exception, every
		// call throws it, even if values were set.
		if (getError() != null) {
			throw getError();
		} else {
			return values;
		}
	}
	public void setValues(List<BatchResult<T>> values) {
		this.values = values;
	}
	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public void setError(Exception error) {
		this.error = error;
	}
	public String[] getSummaryRow() {
		// The columns are the field name, the elapsed time, the value count ("0" when values are
		// null), and either "OK" or "ERR: " followed by the error message.
		String size = values == null ? "0" : Integer.toString(values.size());
		String message = error == null ? "OK" : "ERR: " + error.getMessage();
		return new String[]{fieldName,elapsedTime,size,message};
	}

	public ListenableFuture<Void> postProcessPluginResults(ListeningExecutorService executor) throws InterruptedException,
			ExecutionException {
		// Returns null when no task is pending. The callback clears the task on both success and
		// failure, so later calls return null until a new task is set; a call made before the run
		// ends submits the same task again.
		if (pluginPostprocessTask != null) {
			ListenableFuture<Void> future = executor.submit(pluginPostprocessTask);
			Futures.addCallback(future, new FutureCallback<Void>() {
				@Override
				public void onFailure(Throwable error) {
					FieldCalculatorResult.this.setPluginPostprocessTask(null);
				}
				@Override
				public void onSuccess(Void result) {
					FieldCalculatorResult.this.setPluginPostprocessTask(null);
				}});
			return future;
		} else {
			return null;
		}
	}
	
	public Callable<Void> getPluginPostprocessTask() {
		return pluginPostprocessTask;
	}
	public void setPluginPostprocessTask(Callable<Void> pluginPostprocessTask) {
		this.pluginPostprocessTask = pluginPostprocessTask;
	}
	public Exception getError() {
		return error;
	}
	
}
