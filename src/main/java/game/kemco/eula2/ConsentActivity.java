/*
 * Opens a JavaScript-enabled WebView, fetches the confirmation body through kemcoConsetnGet, cuts
 * out the section for the device language (Japanese, otherwise English) and loads it on the UI
 * thread. The page then calls Agree, which stores its agreement string and closes the form, or
 * Viewprivacypolicy, which opens EulaActivity2. showResetConsentForm removes the stored agreement
 * before starting the form.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;

import game.kemco.eula.R;

/**
 * The consent form: shows the confirmation page in the device's language and keeps the agreement
 * that the page hands to its JavaScript interface kemcoEulaAndroid.
 */
public class ConsentActivity extends Activity {
    /**
     * DialogTest and EulaServerTest read the preference file and key as these same literals, so a
     * rename must change them too.
     */
    private static final String PREFS = "kemcoConsent";
    private static final String AGREEMENT = "agreement";
    // No page has been agreed to when the form opens.
    private static final String PAGE_VER = "0";

    private WebView webView = null;

    public static void showResetConsentMessage(Activity activity){
        new messageDialog(activity).consentDialogView(activity.getString(R.string.eula2_reset_title),
                activity.getString(R.string.eula2_reset_message));
    }
    public static void showResetConsentForm(Activity activity){
        // Removing the key first leaves no agreement stored until Agree writes a new one.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(AGREEMENT).apply();
        activity.startActivity(new Intent(activity, ConsentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ConsentJavascript(), "kemcoEulaAndroid");
        setContentView(webView);

        // Constructing the fetcher is enough to start the request; nothing else is called on it.
        new kemcoConsetnGet(this, PAGE_VER) {
            @Override
            public void connectCompleted(String in) {
                // The body holds one page a language, each between its name and <!--end-->.
                String lang = Locale.getDefault().getLanguage().equals("ja") ? "ja" : "en";
                String name = "<!--eula_agreement_confirmation_" + lang + ".html-->\n";
                // If the marker is missing, start is -1 and indexOf searches from 0, so end alone
                // could still be found; the start check below stops that case.
                int start = in.indexOf(name);
                int end = in.indexOf("<!--end-->", start);
                if ((start < 0) || (end < 0)) return;
                // The text kept begins after the marker and its newline and stops before
                // <!--end-->, so neither marker is shown.
                showPage(in.substring(start + name.length(), end));
            }
        };
    }

    private void showPage(final String page){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * The page calls these methods by their exact names, so Agree and Viewprivacypolicy cannot be
     * renamed on this side alone.
     */
    public class ConsentJavascript {
        @JavascriptInterface
        public void Agree(String agreement){
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(AGREEMENT, agreement).apply();
            finish();
        }
        @JavascriptInterface
        public void Viewprivacypolicy(String s){
            EulaActivity2.showPrivacyPolicy(ConsentActivity.this);
        }
    }
}
