package cn.evvavia.api.biz.task;

import android.os.AsyncTask;

/**
 * Local work (database, files) off the main thread: doInBackground does it and onPostExecute
 * gets its result on the main thread. No progress is published.
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
