/*
 * Gives a single static yes/no connectivity check from ConnectivityManager's active network,
 * returning false rather than throwing when there is none.
 */
package in.obtania.janatamedicalstores;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {
    /** True where the device has a connected network. */
    public static boolean checkAndPass(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no default network.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
