/*
 * A small working replacement of the InAppUpdate helper library (in.myinnos.inappupdate), which no
 * registry serves: it hands on to Play Core's AppUpdateManager to start, or resume, an immediate
 * update. Only the members the app calls.
 */
package in.myinnos.inappupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

public class InAppUpdate {

    private static final int REQUEST_CODE_IMMEDIATE_UPDATE = 17362;

    /** Starts the immediate update flow when an update allowing it is available. */
    public static void setImmediateUpdate(final AppUpdateManager appUpdateManager, final Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startImmediateUpdate(appUpdateManager, appUpdateInfo, activity);
                }
            }
        });
    }

    /** Brings back an immediate update that is already in progress. */
    public static void setImmediateUpdateOnResume(final AppUpdateManager appUpdateManager, final Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startImmediateUpdate(appUpdateManager, appUpdateInfo, activity);
                }
            }
        });
    }

    private static void startImmediateUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo, Activity activity) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity,
                    REQUEST_CODE_IMMEDIATE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
}
