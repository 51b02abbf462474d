/*
 * Shows a two-button confirmation dialog: the positive button opens the consent reset form through
 * ConsentActivity, while the negative button only closes it.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import game.kemco.eula.R;

public class messageDialog{
	private Activity activity = null;
	public AlertDialog dialog = null;
	public String title;
	public String message;

    public messageDialog(Activity a){
		activity = a;
	}
	/**
	 * Title and message are stored in fields and read later on the UI thread, so a second call
	 * made before the first Runnable runs shows the second pair.
	 */
	public void consentDialogView(String t, String m){
		title = t;
		message = m;
		
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		// A new dialog is built only when none is showing, so calls made while one is open
        		// show nothing new, although their text still replaces the fields.
        		if((dialog==null)||(!dialog.isShowing())){
        			//選択ダイアログ
            		dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        			.setTitle(title)
        			.setMessage(message)
        			.setPositiveButton(activity.getString(R.string.eula2_yes), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					//OK時の処理
        					ConsentActivity.showResetConsentForm(activity);
        				}
        			})
        			.setNegativeButton(activity.getString(R.string.eula2_no), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				}
        			})
        			.show();
                }
            }
        });
	}
}
