/*
 * Drives ppresetDialog and messageDialog on a plain Robolectric Activity and checks which Activity
 * each button starts and what happens to the stored agreement. Each step that shows or dismisses a
 * dialog is followed by idle(), so the main looper's queued work runs before the checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import game.kemco.eula.R;
import game.kemco.eula2.ConsentActivity;
import game.kemco.eula2.EulaActivity2;
import game.kemco.eula2.messageDialog;
import game.kemco.eula2.ppresetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The privacy dialog and the reset-consent question, as a game's Activity opens them. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * JUnit makes a new DialogTest for each test, so each test gets its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start
        // and a later null means nothing new was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void privacyDialogButtons() {
        ppresetDialog privacy = new ppresetDialog(activity);
        privacy.choiceDialogView();
        // The second call checks that an open privacy dialog is not shown twice; the count below
        // must stay at one.
        privacy.choiceDialogView();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The privacy-policy text starts EulaActivity2 and dismisses the privacy dialog in the
        // same click.
        privacy.dialogView.findViewById(R.id.dialog_text_pp).performClick();
        assertEquals(EulaActivity2.class.getName(), started());
        assertFalse(privacy.dialog.isShowing());

        privacy.choiceDialogView();
        idle();
        assertTrue(privacy.dialog.isShowing());
        // The reset button replaces the privacy dialog with the reset question, whose message must
        // be eula2_reset_message.
        privacy.dialogView.findViewById(R.id.dialog_consent_reset).performClick();
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals(activity.getString(R.string.eula2_reset_message), shadowOf(question).getMessage());
        assertFalse(privacy.dialog.isShowing());

        privacy.choiceDialogView();
        idle();
        privacy.dialogView.findViewById(R.id.dialog_pp_close).performClick();
        assertFalse(privacy.dialog.isShowing());
        // Null here because started() already took the EulaActivity2 intent and the reset question
        // was never answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetQuestion() {
        SharedPreferences kept = activity.getSharedPreferences("kemcoConsent", Activity.MODE_PRIVATE);
        // Same file and key that ConsentActivity uses, so the reset can be seen to remove it.
        kept.edit().putString("agreement", "adtargeting=true,age=true").apply();
        new messageDialog(activity).consentDialogView("Reset", "Reset your consent?");
        idle();
        // The negative button must leave both the stored agreement and the started-Activity queue
        // untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(kept.contains("agreement"));

        new messageDialog(activity).consentDialogView("Reset", "Reset your consent?");
        idle();
        // The positive button has the same effect as showResetConsentForm: the key is removed and
        // ConsentActivity starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConsentActivity.class.getName(), started());
        assertFalse(kept.contains("agreement"));
    }
}
