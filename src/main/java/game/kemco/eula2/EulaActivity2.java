/*
 * Shows the EULA: onCreate puts a WebView in place and constructs a kemcoEulaClass2Get for version
 * "0", whose connectCompleted loads the response on the UI thread. ConsentActivity reaches this
 * screen through showPrivacyPolicy.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The privacy policy / EULA screen: shows the EULA fetched from the server.
 */
public class EulaActivity2 extends Activity {
    // Asks for the newest EULA.
    private static final String EULA_VER = "0";

    private WebView webView = null;

    public static void showPrivacyPolicy(Activity activity){
        activity.startActivity(new Intent(activity, EulaActivity2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        new kemcoEulaClass2Get(this, EULA_VER) {
            @Override
            public void connectCompleted(final String in) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the consent form, the whole body is loaded unchanged, with no
                        // language split and JavaScript left off.
                        webView.loadDataWithBaseURL(null, in, "text/html", "utf-8", null);
                    }
                });
            }
        };
    }
}
