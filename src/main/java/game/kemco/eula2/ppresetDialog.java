/*
 * Builds a privacy menu view once and shows it as a dialog on demand. The constructor inflates the
 * layout and wires three buttons: one opens the privacy policy via EulaActivity2, one starts the
 * consent reset message via ConsentActivity, and one only closes. Each button dismisses the
 * current dialog. choiceDialogView wraps the same view in a new AlertDialog on every call.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import game.kemco.eula.R;

public class ppresetDialog{
	private Activity activity = null;
	public AlertDialog dialog = null;
	public View dialogView = null;

    public ppresetDialog(Activity a){
		activity = a;
		// Inflated once with no parent, so the same View object is reused by every dialog this
		// instance shows.
		dialogView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.prybacy_dialog, null);
		Button b1 = dialogView.findViewById(R.id.dialog_text_pp);
		b1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	EulaActivity2.showPrivacyPolicy(activity);

		    	// dialog stays null until choiceDialogView has run on the UI thread, hence the
		    	// check.
		    	if (dialog != null) dialog.dismiss();
		    }
		});
		Button b2 = dialogView.findViewById(R.id.dialog_consent_reset);
		b2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	ConsentActivity.showResetConsentMessage(activity);

		        if (dialog != null) dialog.dismiss();
		    }
		});
		Button b3 = dialogView.findViewById(R.id.dialog_pp_close);
		b3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		         if (dialog != null) dialog.dismiss();
		    }
		});

	}
    public void choiceDialogView(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		// Skips when a dialog is already showing, so repeated calls do not stack copies of
        		// the menu.
        		if((dialog==null)||(!dialog.isShowing())){
        			//選択ダイアログ
        			// The view still sits in the dialog that showed it last, and takes one parent only.
        			if (dialogView.getParent() != null) ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        			dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        			.setView(dialogView)
        			.create();
        			dialog.show();
                }
            }
        });
	}
}
