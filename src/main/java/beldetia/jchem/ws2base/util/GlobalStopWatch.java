/*
 * Accumulates elapsed nanoseconds and a call count across many measured sections, from any number
 * of threads. Each thread calls startMeasure and then stopMeasure; the start time is kept per
 * thread, while the totals are shared atomic counters.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measure time / benchmark methods globally by measuring by their call numbers.
 *
 */
public class GlobalStopWatch {
    public static final GlobalStopWatch IMPORT = new GlobalStopWatch();

    private final AtomicLong timeCounter = new AtomicLong();
    private final AtomicLong counter = new AtomicLong();

    /**
     * Calling stopMeasure on a thread without a prior startMeasure gets null here and fails with
     * NullPointerException.
     */
    private final ThreadLocal<Stopwatch> stopwatch = new ThreadLocal<>();

    public void startMeasure() {
        stopwatch.set(Stopwatch.createStarted());
    }

    /**
     *
     * @return The new sum of measured time.
     */
    public long stopMeasure() {
        long result = timeCounter.addAndGet(stopwatch.get().elapsed(
                TimeUnit.NANOSECONDS));
        counter.incrementAndGet();
        stopwatch.remove();
        return result;
    }

    public long getElapsedTime(TimeUnit unit) {
        return unit.convert(this.timeCounter.get(), TimeUnit.NANOSECONDS);
    }

    public long getElapsedMillis() {
        return this.getElapsedTime(TimeUnit.MILLISECONDS);
    }

    public String getStatistics() {
        long sum = timeCounter.get();
        long count = counter.get();
        // Integer division in nanoseconds, and no calls gives an average of 0 instead of dividing
        // by zero.
        long avg = count == 0 ? 0 : sum / count;
        return "sum: " + UnitNormalizer.TIME_FORMATTER_NANO.getFormattedValue(sum) + ", count: "
                + count + ", avg: " + UnitNormalizer.TIME_FORMATTER_NANO.getFormattedValue(avg);
    }

}
