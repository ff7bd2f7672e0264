package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's AsyncTask: onPreExecute runs on the caller's thread, doInBackground on a background
 * thread (one at a time, in order), then onPostExecute on the main thread unless cancelled. The
 * status is FINISHED by the time onPostExecute runs, so it may start the next task.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    public final Status getStatus() {
        return status;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("A task can be executed only once");
        }
        status = Status.RUNNING;
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> {
                status = Status.FINISHED;
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
