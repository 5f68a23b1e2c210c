/*
 * Runs a subclass's call() on a pooled worker thread and reports each stage to callbacks on a
 * Handler's thread, the main looper's unless another handler was set. execute() records the
 * caller's stack, sets running, wraps a new TaskWorker in a FutureTask and hands it to the
 * executor. The worker posts onPreExecute, then onResult or an error hook, and finally
 * markFinished. It waits for each post to finish before going on, so the hooks run in that order
 * and running turns false only after the last one.
 */
package com.altetix.sdk.push;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class BackgroundTask<ResultT> implements Callable<ResultT> {

  /**
   * One pool of five threads serves every instance that keeps the default executor, and further
   * tasks wait in the pool's queue.
   */
  protected static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(5);

  protected Executor executor = DEFAULT_EXECUTOR;
  /**
   * Read when the worker is built in prepareTask; if it is still null then, callbacks go to the
   * main looper.
   */
  protected Handler handler;
  protected FutureTask<Void> task;
  /**
   * Stack of the thread that called execute, appended to error traces so they show where the task
   * was launched.
   */
  protected StackTraceElement[] stackTrace;
  /**
   * Volatile because it is set on the launching thread and cleared on the handler's thread, while
   * isRunning may be read from either.
   */
  protected volatile boolean running;

  public FutureTask<Void> prepareTask() {
    task = new FutureTask<Void>(newWorker());
    return task;
  }

  public void execute() {
    executeWithStack(Thread.currentThread().getStackTrace());
  }

  protected void executeWithStack(StackTraceElement[] launchLocation) {
    // Set before submission so isRunning is already true when execute returns.
    running = true;
    stackTrace = launchLocation;
    executor.execute(prepareTask());
  }

  protected void onPreExecute() throws Exception {

  }

  protected void onResult(ResultT result) throws Exception {

  }

  protected void onError(Exception e) {
    onException(e);
  }

  protected void onException(Exception e) throws RuntimeException {
    logError(e);
  }

  protected void logError(Throwable t) throws RuntimeException {
    Log.e("", t.toString());
  }

  protected void markFinished() throws RuntimeException {
    running = false;
  }

  protected TaskWorker<ResultT> newWorker() {
    return new TaskWorker<ResultT>(this);
  }

  public boolean isRunning() {
    return running;
  }

  public static class TaskWorker<ResultT> implements Callable<Void> {

    protected BackgroundTask<ResultT> owner;
    protected Handler handler;

    public TaskWorker(BackgroundTask<ResultT> parent) {
      owner = parent;
      // The handler is captured once here, so changing owner.handler later does not affect this
      // worker.
      handler = parent.handler != null ? parent.handler : new Handler(Looper.getMainLooper());
    }

    @Override
    public Void call() throws Exception {
      return runTask();
    }

    /**
     * Must run off the handler's thread, because each notify step blocks until the handler has run
     * its callback. An exception thrown by onPreExecute or onResult is rethrown here and reported
     * through notifyError. If onPreExecute fails, call() is skipped. Throwables that are not
     * Exceptions go to notifyThrowable.
     */
    public Void runTask() throws Exception {
      try {
        notifyStart();
        notifyResult(doInBackground());
      } catch (Exception e) {
        try {
          notifyError(e);
        } catch (Exception e1) {
          Log.e("", e1.toString());
        }
      } catch (Throwable t) {
        try {
          notifyThrowable(t);
        } catch (Exception e) {
          Log.e("", e.toString());
        }
      } finally {
        // Runs on every path, so markFinished is reached even after a failure.
        notifyFinish();
      }

      return null;
    }

    protected void notifyStart() throws Exception {
      runOnUiThread(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          owner.onPreExecute();
          return null;
        }
      });
    }

    protected ResultT doInBackground() throws Exception {
      return owner.call();
    }

    protected void notifyResult(final ResultT r) throws Exception {
      runOnUiThread(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          owner.onResult(r);
          return null;
        }
      });
    }

    protected void notifyError(final Exception e) throws Exception {
      if (owner.stackTrace != null) {
        // Worker frames come first, then launch frames: a 3-frame trace plus a 10-frame launch
        // stack becomes 13 frames.
        ArrayList<StackTraceElement> stack = new ArrayList<StackTraceElement>(Arrays.asList(e.getStackTrace()));
        stack.addAll(Arrays.asList(owner.stackTrace));
        e.setStackTrace(stack.toArray(new StackTraceElement[stack.size()]));
      }
      runOnUiThread(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          // Both thread interruption and interrupted I/O go to onError, which by default forwards
          // to onException; everything else goes straight to onException.
          if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            owner.onError(e);
          } else {
            owner.onException(e);
          }
          return null;
        }
      });
    }

    protected void notifyThrowable(final Throwable e) throws Exception {
      if (owner.stackTrace != null) {
        ArrayList<StackTraceElement> stack = new ArrayList<StackTraceElement>(Arrays.asList(e.getStackTrace()));
        stack.addAll(Arrays.asList(owner.stackTrace));
        e.setStackTrace(stack.toArray(new StackTraceElement[stack.size()]));
      }

      runOnUiThread(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          owner.logError(e);
          return null;
        }
      });
    }

    protected void notifyFinish() throws Exception {
      runOnUiThread(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          owner.markFinished();
          return null;
        }
      });
    }

    /**
     * Posts c to the handler and parks the worker on the latch until it has run; an exception from
     * c is carried back through the array and rethrown on the worker thread.
     */
    protected void runOnUiThread(final Callable c) throws Exception {
      final CountDownLatch latch = new CountDownLatch(1);
      final Exception[] exceptions = new Exception[1];

      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            c.call();
          } catch (Exception e) {
            exceptions[0] = e;
          } finally {
            latch.countDown();
          }
        }
      });

      // Throws InterruptedException if the worker thread is interrupted while waiting.
      latch.await();

      if (exceptions[0] != null) {
        throw exceptions[0];
      }
    }

  }
}
