package vn.velvatec.member.services.job;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;

/**
 * Saves the draft of a new iCare member (the ICareMemberBody as JSON) to the Firestore collection
 * "iCareMemberDraft", the collection NewICareMemberNewActivity and NewCaptureLoginActivity read
 * drafts from. A known draft id updates that draft, otherwise a new draft is added. When the
 * immediate write fails, the job is scheduled under the tag "update_firebase" and retried once the
 * device is online.
 */
public class UpdateFirebaseJob extends Job {
    public static final String TAG = "update_firebase";
    private static final String COLLECTION = "iCareMemberDraft";
    private static final String KEY_JSON = "json";
    private static final String KEY_DRAFT_ID = "draftId";

    public UpdateFirebaseJob() {
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        PersistableBundleCompat extras = params.getExtras();
        String json = extras.getString(KEY_JSON, null);
        String draftId = extras.getString(KEY_DRAFT_ID, null);
        Task<?> task = pushDraft(json, draftId);
        if (task == null) {
            return Result.FAILURE;
        }
        try {
            // Jobs run off the main thread, so the write can be waited for here.
            Tasks.await(task, 60, TimeUnit.SECONDS);
            Log.d(TAG, "onRunJob: draft saved");
            return Result.SUCCESS;
        } catch (Exception e) {
            Log.d(TAG, "onRunJob: " + e.getMessage());
            return Result.RESCHEDULE;
        }
    }

    /**
     * Writes the draft now; a failed write is handed to the job manager to retry.
     */
    public void runJobImmediately(String json, String draftId) {
        Task<?> task = pushDraft(json, draftId);
        if (task == null) {
            return;
        }
        task.addOnSuccessListener(result -> Log.d(TAG, "runJobImmediately: draft saved"))
                .addOnFailureListener(e -> {
                    Log.d(TAG, "runJobImmediately: " + e.getMessage());
                    schedule(json, draftId);
                });
    }

    private void schedule(String json, String draftId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(KEY_JSON, json);
        extras.putString(KEY_DRAFT_ID, draftId);
        try {
            new JobRequest.Builder(TAG)
                    .setExecutionWindow(TimeUnit.SECONDS.toMillis(30), TimeUnit.HOURS.toMillis(1))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(true)
                    .setExtras(extras)
                    .build()
                    .schedule();
        } catch (Exception e) {
            Log.d(TAG, "schedule: " + e.getMessage());
        }
    }

    /**
     * Returns the Firestore write, or null when there is nothing to write: no body, or a new draft
     * with no store (the same rule as NewICareMemberNewActivity.addDataToFirebase).
     */
    private Task<?> pushDraft(String json, String draftId) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ICareMemberBody body;
        try {
            body = new Gson().fromJson(json, ICareMemberBody.class);
        } catch (Exception e) {
            Log.d(TAG, "pushDraft: " + e.getMessage());
            return null;
        }
        if (body == null) {
            return null;
        }
        long storeId = body.getStore() != null ? body.getStore().getId() : MOVIMemberApp.getInstance().getStoreId();
        if (TextUtils.isEmpty(draftId) && storeId == 0) {
            return null;
        }

        Map<String, Object> data = body.getMapData();
        data.put("created_by_user_role", "ICM");
        data.put("device_id", MOVIMemberApp.getInstance().getDeviceId_2());
        data.put("status", "pending");
        data.put("store_id", (int) storeId);
        Date currentTime = Calendar.getInstance().getTime();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (TextUtils.isEmpty(draftId)) {
            data.put("created_at", new Timestamp(currentTime));
            return db.collection(COLLECTION).add(data);
        }
        data.put("updated_at", new Timestamp(currentTime));
        return db.collection(COLLECTION).document(draftId).update(data);
    }
}
