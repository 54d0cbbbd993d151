/*
 * Runs doInBackground on one of five threads in a pool shared by every instance of every subclass;
 * further tasks wait in the pool's queue.
 */
package com.commonsware.cwac.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like base: execute() runs doInBackground on a shared pool of background threads.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
  private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);

  protected abstract Result doInBackground(Params... params);

  public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        doInBackground(params);
      }
    });
    // Returns the task itself so calls can be chained; at this point the work has only been
    // queued.
    return (this);
  }
}
