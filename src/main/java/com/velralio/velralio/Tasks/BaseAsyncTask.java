/*
 * Base for the app's AsyncTasks: after the default post-execute step it runs animationStop, an
 * empty hook subclasses may override.
 */
package com.velralio.velralio.Tasks;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        animationStop();
    }

    protected void animationStop() {
    }
}
