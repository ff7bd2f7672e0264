package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, one task after another, between onPreExecute and
 * onPostExecute on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("The task has already been executed");
        }
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(() -> {
            final Result result = cancelled ? null : doInBackground(params);
            MAIN_HANDLER.post(() -> finish(result));
        });
        return this;
    }

    private void finish(Result result) {
        status = Status.FINISHED;
        if (!cancelled) {
            onPostExecute(result);
        }
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == Status.FINISHED) {
            return false;
        }
        cancelled = true;
        return true;
    }
}
