// Stand-in for the Play Games sample helpers (BaseGameUtils, not served) that BiserClient calls unqualified.
package GooglePlayServices;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    /** A failure that has no resolution (the only kind the stand-in gives) shows its message, a string resource name or plain text, and returns false. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String message) {
        if (result.hasResolution()) return true;
        int id = activity.getResources().getIdentifier(message, "string", activity.getPackageName());
        showAlert(activity, id != 0 ? activity.getString(id) : message);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorStringRes) {
        showAlert(activity, activity.getString(errorStringRes));
    }
}
