package game.kemco.utility;

import android.app.Activity;

/**
 * Runs doInBackground on a background thread, then hands its result to onPostExecute on the
 * Activity's UI thread.
 */
public abstract class simpleAsyncTask {
    private Activity activity = null;

    public simpleAsyncTask(Activity a){
        activity = a;
    }
    protected abstract String doInBackground();

    protected void onPostExecute(String result){}

    public void start(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
