/*
 * Fetches the EULA text for a given version from the same server as the consent page, using the
 * same fetch pattern. The constructor records the version and the package name, then starts on the
 * UI thread a simpleAsyncTask that performs one GET and, on HTTP 200, passes the body to
 * connectCompleted. eula2GetCompleted follows from onPostExecute whether or not the fetch
 * succeeded, and both hooks only log, so a subclass overrides them.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.util.Log;

import game.kemco.utility.simpleAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class kemcoEulaClass2Get {
	
	private Activity activity = null;
	private String pacname = "";
	private String ver = "";


    private static final String EULA2_URL = "/eula/confirmation_page/get_eula2.php?";


    /**
     * コンストラクタ
     */
    public kemcoEulaClass2Get(Activity a,String s) {
		// The version and package name must be set before the task is posted, because the
		// background step reads them when it builds the URL.
		activity = a;
		ver = s;
		pacname = a.getPackageName();
	  
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	//マルチスレッド
	    		simpleAsyncTask async = new simpleAsyncTask(activity) {
	    			@Override
	    			protected String doInBackground() {
	    				HttpURLConnection httpcon = null;
	    				StringBuffer result = null;
	    				try {
	    					// The base comes from the system property kemco.eula.server when it is
	    					// set; version 3 and package a.b give
	    					// <base>/eula/confirmation_page/get_eula2.php?eula_ver=3&pname=a.b.
	    					String http = System.getProperty("kemco.eula.server", "https://www.kemco.jp")+EULA2_URL+"eula_ver="+ver+"&pname="+pacname;
	    					
	    					//接続
	    		            URL url = new URL(http);
	    		            httpcon = (HttpURLConnection) url.openConnection();
	    		            httpcon.setUseCaches(false);
	    		            httpcon.setConnectTimeout(5000);	//5s
	    		            httpcon.setReadTimeout(10000);	//10s

	    		            //条件チェック
	    		            if(httpcon.getResponseCode() == HttpURLConnection.HTTP_OK){
	    		                BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
	    		                
	    		                //結果取得
	    		                result = new StringBuffer();
	    		                String line = null;
	    		                while((line = reader.readLine()) != null)
	    		                    result.append(line + "\n");
	    		                reader.close();
	    		            }
	    		      }catch (final ProtocolException pe) {
	    		          // Any exception, including a timeout after 5 s connecting or 10 s
	    		          // reading, discards partial data, so connectCompleted is skipped.
	    		          result = null;
	    		      }catch (final Exception e) {
	    		          result = null;
	    		      }finally{
	    		          if(httpcon != null)
	    		             httpcon.disconnect();

	    		          // Only a fully read 200 body reaches connectCompleted, each line ending
	    		          // in \n.
	    		          if(result != null)
	    		              connectCompleted(result.toString());
	    		      }
	    			  
	    			  return null;
	    		 }
	    		 protected void onPostExecute(String result) {
	    			 eula2GetCompleted();
	    		 }
	    		};
	    		async.start();
	    	  }
	    });

    }
    public void connectCompleted(String in){
    	Log.d("connectCompleted(eula)","Completed");
    }
    public void eula2GetCompleted(){
    	Log.d("eula2GetCompleted","Completed");
    }
	/**
	 * Empty and never called within this class, so a subclass can override it.
	 */
	public void eulaInitCompleted(){}
	
	
	
	

	/**
	 * Returns an empty string, unlike the sample page in kemcoConsetnGet.
	 */
	public String getTestPage(){
		return 
	"";	
	}
}
