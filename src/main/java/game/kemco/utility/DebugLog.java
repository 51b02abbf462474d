package game.kemco.utility;

/**
 * Debug output of the library, written to Android's log.
 */
public class DebugLog {
    public static void Log(String tag, String msg){
        android.util.Log.d(tag, msg);
    }
}
