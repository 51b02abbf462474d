/*
 * Fetches the consent confirmation page for this app from a server and passes the body to an
 * overridable hook. The constructor collects the page version, the package name and an ad flag
 * from the app's meta-data. It then starts, on the UI thread, a simpleAsyncTask whose background
 * step builds the query URL, makes one GET and, on HTTP 200, reads the whole body.
 * connectCompleted gets the body only on success, cosentGetCompleted is reached from
 * onPostExecute, and both only log, so a subclass overrides them. getTestPage returns a fixed
 * sample of the format: a page_ver line, then per-language HTML pages between marker comments,
 * ending in an EOF marker.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.pm.PackageManager;

import game.kemco.utility.DebugLog;
import game.kemco.utility.simpleAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Creating an instance starts the request, since there is no separate start call, so every new
 * instance performs exactly one fetch.
 */
public class kemcoConsetnGet {


    /**
     * Tag for every DebugLog line this class writes.
     */
    private static final String TAG = "kemcoConsetnGet";

    /**
     * Set once in the constructor and used for the package name, the meta-data lookup, posting to
     * the UI thread and as the task's owner.
     */
    private Activity activity = null;
    /**
     * Sent as page_ver without any check, so a null version becomes the text "null" in the query.
     */
    private String pagever;
    /**
     * The app's own package name, sent as pname and used to look up this app's meta-data.
     */
    private String mypacname ="";
    /**
     * Value of the kemcoAdMobFlag meta-data entry, sent as ad; it stays 0 when the entry is
     * missing or the lookup fails.
     */
    private int ad = 0;


    /**
     * Path and start of the query, appended to the server base; it ends with '?' so the first
     * parameter follows directly.
     */
    private static final String CONFIRMA_URL = "/eula/confirmation_page/get_eula_confirmation_page.php?";


    /**
     * コンストラクタ
     */
    public kemcoConsetnGet(Activity a,String s) {
		// All three fields must be set before the task is posted below, because the background
		// step reads them when it builds the URL.
		activity = a;
      	pagever = s;

        mypacname = activity.getPackageName();

        try{
            // getInt returns 0 when the key is absent; the catch covers a package that cannot be
            // found and a null metaData bundle when the manifest declares no meta-data at all.
            ad = activity.getPackageManager()
                    .getApplicationInfo(mypacname,PackageManager.GET_META_DATA)
                    .metaData.getInt("kemcoAdMobFlag", 0);
        }catch (Exception e){
            ad = 0;
        }

		// runOnUiThread runs the Runnable at once when already on the UI thread and posts it
		// otherwise, so the task is always built and started on the UI thread, whichever thread
		// calls the constructor.
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	//マルチスレッド
	    		simpleAsyncTask async = new simpleAsyncTask(activity) {
	    			// Does the network work and reports a successful body through connectCompleted
	    			// before returning; the returned value does not matter, because onPostExecute
	    			// ignores its argument.
	    			@Override
	    			protected String doInBackground() {
	    				// Declared outside the try so the finally block can disconnect whatever
	    				// was opened.
	    				HttpURLConnection httpcon = null;
	    				// Stays null unless a 200 response is read completely, and null at the end
	    				// means connectCompleted is not called.
	    				StringBuffer result = null;
	    				try {
	    					// The base comes from the system property kemco.eula.server when it is
	    					// set. For example, page version 7, package a.b and ad 1 give
	    					// <base>/eula/confirmation_page/get_eula_confirmation_page.php?page_ver=7&pname=a.b&ad=1.
	    					String http = System.getProperty("kemco.eula.server", "https://www.kemco.jp")+CONFIRMA_URL+"page_ver="+pagever+"&pname="+mypacname+"&ad="+ad;

                            DebugLog.Log(TAG,"CONFIRMA_URL="+http);

	    					//接続
	    		            URL url = new URL(http);
	    		            httpcon = (HttpURLConnection) url.openConnection();
	    		            // Caching is off so each new instance asks the server again rather
	    		            // than getting a stored reply.
	    		            httpcon.setUseCaches(false);
                            // A connect taking over 5 s, or a read that stalls for over 10 s,
                            // throws a timeout exception caught below, so the fetch ends without a
                            // connectCompleted call.
                            httpcon.setConnectTimeout(5000);	//5s
                            httpcon.setReadTimeout(10000);	//10s

	    		            //条件チェック
	    		            if(httpcon.getResponseCode() == HttpURLConnection.HTTP_OK){
	    		                // InputStreamReader without a charset uses the platform default,
	    		                // which is UTF-8 on Android.
	    		                BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));

	    		                //結果取得
	    		                result = new StringBuffer();
	    		                // An empty 200 body still leaves result non-null, so
	    		                // connectCompleted receives an empty string.
	    		                String line = null;
	    		                // readLine drops each line terminator and a \n is put back, so
	    		                // \r\n endings become \n and the body always ends with \n; for
	    		                // example "a\r\nb" is delivered as "a\nb\n".
	    		                while((line = reader.readLine()) != null)
	    		                    result.append(line + "\n");
	    		                reader.close();
                                DebugLog.Log(TAG, ":" + result.toString());
	    		            }
	    		      }catch (final ProtocolException pe) {
	    		          // Both catches throw away any partial body, so a failure midway through
	    		          // reading is treated like no response at all.
	    		          result = null;
                      }catch (final Exception e) {
                          result = null;
                      }finally{
	    		          // Runs on success, on error and on non-200 codes alike; the connection
	    		          // is released before the hook runs.
	    		          if(httpcon != null)
	    		             httpcon.disconnect();

	    		          // Only a fully read 200 body reaches connectCompleted, since non-200
	    		          // codes and exceptions leave result null. The hook runs inside
	    		          // doInBackground, on whatever thread simpleAsyncTask uses for that step.
	    		          if(result != null)
	    		              connectCompleted(result.toString());
	    		      }

	    			  return null;
	    		 }
	    		 // cosentGetCompleted is reached here whatever the fetch outcome, so this call
	    		 // alone does not tell a subclass whether the body arrived.
	    		 protected void onPostExecute(String result) {
	    			 cosentGetCompleted();
	    		 }
	    		};
	    		// No reference to the task is kept, so it cannot be cancelled through this class.
	    		async.start();
	    	  }
	    });
    }
    /**
     * Hook for the response body. This version only logs, so a subclass overrides it to parse the
     * page; getTestPage shows the expected shape.
     */
    public void connectCompleted(String in){
    	DebugLog.Log(TAG,"connectCompleted Completed");
    }
    /**
     * Hook for the end of the attempt, reached from onPostExecute both after a successful
     * connectCompleted and when the fetch failed.
     */
    public void cosentGetCompleted(){
    	DebugLog.Log(TAG,"cosentGetCompleted Completed");
    }

    /////////////////////////////////////////////////////////////////////////////////////
    public String getTestPage(){
        //同意画面ページのテスト用データ

        return
        "page_ver=202102101000_en,202106101800_ja\n"+
        "<!--START-->\n"+
        "<!--eula_agreement_confirmation_en.html-->\n"+
        "<!DOCTYPE html>\n" +
        "<html lang=\"ja\">\n" +
        "<head>\n" +
        "<meta charset=\"utf-8\">\n" +
        "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
        "<title></title>\n" +
        "<style>\n" +
        "body{\n" +
        "\tfont-size:small;\n" +
        "\tbackground-color:#000;\n" +
        "\tcolor:#fff;\n" +
        "}\n" +
        "#div1{\n" +
        "\tborder:solid 1px #696969;\n" +
        "\tmargin:2%;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\n" +
        "}\n" +
        "\n" +
        "table{\n" +
        "\twidth:80%;\n" +
        "\tmargin:1% auto;\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tborder-collapse: collapse;\n" +
        "\n" +
        "}\n" +
        "td,tr{\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tpadding: 1%;\n" +
        "}\n" +
        ".td-chkbox{\n" +
        "\twidth:50px;\n" +
        "\n" +
        "}\n" +
        "#td-01 div{\n" +
        "\twidth:65%;\n" +
        "\tborder: solid 1px #ffd700;\n" +
        "\tmargin:1% auto;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\tcursor: pointer;\n" +
        "\n" +
        "}\n" +
        "\n" +
        "#appstart{\n" +
        "\twidth:40%;\n" +
        "\tmargin:2% auto;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\tborder-radius:2px;\n" +
        "\tletter-spacing:0.1em;\n" +
        "}\n" +
        ".off{\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tbackground-color:#696969;\n" +
        "\tcursor:default;\n" +
        "}\n" +
        ".on{\n" +
        "\tborder: solid 1px #000080;\n" +
        "\tbackground-color:#000080;\n" +
        "\tcursor: pointer;\n" +
        "}\n" +
        "\n" +
        "</style>\n" +
        "</head>\n" +
        "<body>\n" +
        "<section>\n" +
        "\n" +
        "<div id=\"div1\">\n" +
        "This application implements a system for in-game transactions. However, using it is not required to finish the game.\n"+
        "In-game transactions merely allow access to convenient items, special equipment, etc. for further enjoyment of the game.\n" +
        "<br>\n" +
        "<br>\n" +
        "* In order to use this application, you must confirm all of the following items.\n" +
        "(Each box that is ticked will be deemed as confirmed and accepted.)\n"+
        "\n" +
        "</div>\n" +
        "\n" +
        "\n" +
        "<table >\n" +
        "<tr>\n" +
        "<td class='td-chkbox'><input type='checkbox' id='checkbox1' onclick=\"check()\"></td>\n" +
        "<td id='td-01'> I have read and accepted the End User License Agreement and Privacy Policy and Notice.\n" +
        "<br>\n"+
        "<div  onclick='eula_btn();'>End User License Agreement (EULA) and Privacy Policy and Notice <br>(Ver.20210610)</div>\n"+
        "</td>\n" +
        "</tr>\n" +
        "</table>\n" +
        "\n" +
        "\n" +
        "<div id='appstart' class='off' onclick='appstart_btn();'>Proceed</div>\n" +
        "\n" +
        "</section>\n" +
        "\n" +
        "\n" +
        "\n" +
        "<script>\n" +
        "<!--\n"+
        "\n"+
        "function check(){\n" +
        "\tlet e = document.getElementById('checkbox1');\n" +
        "\n" +
        "\tlet e_btn = document.getElementById('appstart');\n" +
        "\n" +
        "\tif(e.checked ){\n" +
        "\t  e_btn.classList.add(\"on\");\n" +
        "\t  e_btn.classList.remove(\"off\");\n" +
        "\t}\n" +
        "\telse if(!e_btn.classList.contains(\"off\")){\n" +
        "\t\te_btn.classList.add(\"off\");\n" +
        "\t\te_btn.classList.remove(\"on\");\n" +
        "\t}\n" +
        "\n" +
        "}\n" +
        "\n" +
        "\n" +
        "function get_os(){\n" +
        "\tvar ua = window.navigator.userAgent;\n" +
        "\n" +
        "\tif(ua.indexOf('Android') > 0) {\n" +
        "\t\treturn 'Android';\n" +
        "\t}\n" +
        "\telse{\n" +
        "\t\treturn 'iOS';\n" +
        "\t}\n" +
        "}\n" +
        "\n" +
        "\n" +
        "function appstart_btn(){//同意する\n" +
        "\tlet e = document.getElementById('checkbox1');\n" +
        "\n" +
        "\tif(!e.checked ){\n" +
        "\t\treturn false;\n" +
        "\t}\n" +
        "\n" +
        "\tos = get_os();\n" +
        "\tif(os == 'iOS'){\n" +
        "\t\twindow.webkit.messageHandlers.Agree.postMessage(\"adtargeting=true,age=true\");\n" +
        "\t}\n" +
        "\telse if(os == 'Android'){\n" +
        "\t\tkemcoEulaAndroid.Agree(\"adtargeting=true,age=true\");\n" +
        "\t}\n" +
        "}\n" +
        "function eula_btn(){//EULA表示\n" +
        "\tos = get_os();\n" +
        "\tif(os == 'iOS'){\n" +
        "\t\twindow.webkit.messageHandlers.Viewprivacypolicy.postMessage(\"\");\n" +
        "\t}\n" +
        "\telse if(os == 'Android'){\n" +
        "\t\tkemcoEulaAndroid.Viewprivacypolicy(\"\");\n" +
        "\t}\n" +
        "}\n" +
        "-->\n"+
        "</script>\n" +
        "</body>\n"+
        "</html>\n"+
        "<!--end-->\n"+
        "<!--eula_agreement_confirmation_ja.html-->\n"+
        "<!DOCTYPE html>\n" +
        "<html lang=\"ja\">\n" +
        "<head>\n" +
        "<meta charset=\"utf-8\">\n" +
        "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
        "<title></title>\n" +
        "<style>\n" +
        "body{\n" +
        "\tfont-size:small;\n" +
        "\tbackground-color:#000;\n" +
        "\tcolor:#fff;\n" +
        "}\n" +
        "#div1{\n" +
        "\tborder:solid 1px #696969;\n" +
        "\tmargin:2%;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\n" +
        "}\n" +
        "\n" +
        "table{\n" +
        "\twidth:80%;\n" +
        "\tmargin:1% auto;\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tborder-collapse: collapse;\n" +
        "\n" +
        "}\n" +
        "td,tr{\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tpadding: 1%;\n" +
        "}\n" +
        ".td-chkbox{\n" +
        "\twidth:50px;\n" +
        "\n" +
        "}\n" +
        "#td-01 div{\n" +
        "\twidth:65%;\n" +
        "\tborder: solid 1px #ffd700;\n" +
        "\tmargin:1% auto;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\tcursor: pointer;\n" +
        "\n" +
        "}\n" +
        "\n" +
        "#appstart{\n" +
        "\twidth:40%;\n" +
        "\tmargin:2% auto;\n" +
        "\tpadding:1%;\n" +
        "\ttext-align:center;\n" +
        "\tborder-radius:2px;\n" +
        "\tletter-spacing:0.1em;\n" +
        "}\n" +
        ".off{\n" +
        "\tborder: solid 1px #696969;\n" +
        "\tbackground-color:#696969;\n" +
        "\tcursor:default;\n" +
        "}\n" +
        ".on{\n" +
        "\tborder: solid 1px #000080;\n" +
        "\tbackground-color:#000080;\n" +
        "\tcursor: pointer;\n" +
        "}\n" +
        "\n" +
        "</style>\n" +
        "</head>\n" +
        "<body>\n" +
        "<section>\n" +
        "\n" +
        "<div id=\"div1\">\n" +
        "このアプリには追加課金要素が含まれていますが追加課金なしでも本編を最後までプレイすることができます。\n" +
        "追加課金によって便利なアイテムや特別な装備などが利用でき、アプリをより快適に楽しむことができます。<br>\n" +
        "<br>\n" +
        "※本アプリをプレイするには以下の項目を全て確認して頂く必要があります。<br>\n" +
        "（各項目のチェックボックスにチェックを入れることにより確認をして意思を表明されたものとみなします。）\n" +
        "\n" +
        "</div>\n" +
        "\n" +
        "\n" +
        "<table >\n" +
        "<tr>\n" +
        "<td class='td-chkbox'><input type='checkbox' id='checkbox1' onclick=\"check()\"></td>\n" +
        "<td id='td-01'>私は、エンドユーザーライセンス同意書とプライバシーポリシー及びノーティスを確認し、その内容に同意します。\n" +
        "<br>\n"+
        "<div  onclick='eula_btn();'>エンドユーザーライセンス同意書とプライバシーポリシー及びノーティス<br>(Ver.20210610)</div>\n"+
        "</td>\n" +
        "</tr>\n" +
        "</table>\n" +
        "\n" +
        "\n" +
        "<div id='appstart' class='off' onclick='appstart_btn();'>アプリを開始する</div>\n" +
        "\n" +
        "</section>\n" +
        "\n" +
        "\n" +
        "\n" +
        "<script>\n" +
        "<!--\n"+
        "\n"+
        "function check(){\n" +
        "\tlet e = document.getElementById('checkbox1');\n" +
        "\n" +
        "\tlet e_btn = document.getElementById('appstart');\n" +
        "\n" +
        "\tif(e.checked ){\n" +
        "\t  e_btn.classList.add(\"on\");\n" +
        "\t  e_btn.classList.remove(\"off\");\n" +
        "\t}\n" +
        "\telse if(!e_btn.classList.contains(\"off\")){\n" +
        "\t\te_btn.classList.add(\"off\");\n" +
        "\t\te_btn.classList.remove(\"on\");\n" +
        "\t}\n" +
        "\n" +
        "}\n" +
        "\n" +
        "\n" +
        "function get_os(){\n" +
        "\tvar ua = window.navigator.userAgent;\n" +
        "\n" +
        "\tif(ua.indexOf('Android') > 0) {\n" +
        "\t\treturn 'Android';\n" +
        "\t}\n" +
        "\telse{\n" +
        "\t\treturn 'iOS';\n" +
        "\t}\n" +
        "\n" +
        "}\n" +
        "\n" +
        "\n" +
        "function appstart_btn(){//同意する\n" +
        "\tlet e = document.getElementById('checkbox1');\n" +
        "\n" +
        "\tif(!e.checked){\n" +
        "\t\treturn false;\n" +
        "\t}\n" +
        "\n" +
        "\tos = get_os();\n" +
        "\tif(os == 'iOS'){\n" +
        "\t\twindow.webkit.messageHandlers.Agree.postMessage(\"adtargeting=true,age=true\");\n" +
        "\t}\n" +
        "\telse if(os == 'Android'){\n" +
        "\t\tkemcoEulaAndroid.Agree(\"adtargeting=true,age=true\");\n" +
        "\t}\n" +
        "}\n" +
        "function eula_btn(){//EULA表示\n" +
        "\tos = get_os();\n" +
        "\tif(os == 'iOS'){\n" +
        "\t\twindow.webkit.messageHandlers.Viewprivacypolicy.postMessage(\"\");\n" +
        "\t}\n" +
        "\telse if(os == 'Android'){\n" +
        "\t\tkemcoEulaAndroid.Viewprivacypolicy(\"\");\n" +
        "\t}\n" +
        "\telse{\n" +
        "\t\talert(\"error!\");\n" +
        "\t}\n" +
        "}\n" +
        "-->\n"+
        "</script>\n" +
        "</body>\n"+
        "</html>\n"+
        "<!--end-->\n"+
        "<!--EOF-->"
        ;
    }


}//////////////////////////////////////////////////////
