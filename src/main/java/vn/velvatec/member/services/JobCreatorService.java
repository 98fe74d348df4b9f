/*
 * Maps job tags to jobs for the Evernote android-job library: "update_firebase" creates a new
 * UpdateFirebaseJob on each call, and any other tag yields null.
 */
package vn.velvatec.member.services;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobCreatorService implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "update_firebase":
                return new vn.velvatec.member.services.job.UpdateFirebaseJob();
        }
        return null;
    }
}
