/*
 * Runs graph work on one thread named GraphThread, with further tasks waiting in an unbounded
 * queue so they execute one at a time in submission order. After each task, its failure is
 * recovered and logged as a warning, including failures that submit wraps in a Future.
 */
package graph;

import android.util.Log;

import com.dalnotix.android.utils.LogUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor to ensure all graph operations occur on the same thread.
 */
public class GraphExecutor extends ThreadPoolExecutor {
    private static final String TAG = "c";

    public GraphExecutor() {
      super(1, 1, 0L,
          TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory() {
              @Override
              public Thread newThread(Runnable r) {
                  Thread thread = new Thread(r);
                  thread.setName("GraphThread");
                  return thread;
              }
          });
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Tasks given to submit arrive as Futures that hold their exception, so t is null here;
        // calling get on a finished Future brings back the cancellation or the original cause.
        if (t == null && r instanceof Future<?>) {
            Future<?> f = (Future<?>) r;
            if (f.isDone()) {
                try {
                    f.get();
                } catch (CancellationException ce) {
                    t = ce;
                } catch (ExecutionException ee) {
                    t = ee.getCause();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt(); // ignore/reset
                }
            }
        }
        if (t != null)
            Log.w(TAG, t);
    }

    @Override
    protected void terminated() {
        LogUtils.logDebug(TAG, "Terminated");
        super.terminated();
    }
}
