/*
 * Runs doInBackground on a fresh single-thread executor and passes its boolean result to
 * onPostExecute on that same background thread, not the UI thread. onPreExecute runs on the
 * calling thread before the work is submitted.
 */
package com.eldarex.projectreader.Web;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class RunnableAsyncTask {

    /** - - - - - - - Variables - - - - - - - **/

    private Future longRunningTaskFuture = null;

    private Runnable runnable = new Runnable() {
        public void run() {
            onPostExecute(doInBackground());
        }
    };

    /** - - - - - - - Public Methods - - - - - - - **/

    public RunnableAsyncTask execute() {
        onPreExecute();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        longRunningTaskFuture = executor.submit(this.runnable);
        // shutdown lets the submitted job finish and then frees its thread; each call to execute
        // creates its own executor.
        executor.shutdown();
        return this;
    }

    public void cancel() {
        if (longRunningTaskFuture != null) {
            // This interrupts a running job, but doInBackground must react to the interrupt, or
            // onPostExecute still runs; onCancelled is called only if execute was called first.
            longRunningTaskFuture.cancel(true);
            onCancelled();
        }
    }

    /** - - - - - - - Protected Methods - - - - - - - **/

    protected abstract boolean doInBackground();

    protected abstract void onPostExecute(boolean success);
    protected void onPreExecute(){}
    protected void onCancelled(){}

}
