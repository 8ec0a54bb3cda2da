/* Stand-in for the chemistry toolkit's TaskManager (see README, "Stand-ins"). */
package beldetia.jchem.monitor.api;

import java.util.concurrent.ExecutorService;

/**
 * Hands out the three executors a field mapper runs its work on.
 */
public interface TaskManager {

    ExecutorService getExecutor1();

    ExecutorService getExecutor2();

    ExecutorService getExecutor3();
}
