package ru.drarinia;

/**
 * Carries the outcome of an AsyncTask from doInBackground to onPostExecute: either a result or the
 * exception that stopped the work.
 */
public class AsyncTaskResult<T> {
    private T result;
    private Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
