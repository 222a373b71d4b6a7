/*
 * Maps job tags from the job library to new job instances. Each of the four known tags gets a
 * fresh job on every call.
 */
package com.evernote.android.collect;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import notification.CollectNotificationActionJob;

class CollectJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "CollectImagesJob":
                return new CollectImagesJob();

            case "CollectNotificationActionJob":
                return new CollectNotificationActionJob();

            case "UnblockCollectJob":
                return new UnblockCollectJob();

            case "CollectCleanUpJob":
                return new CollectCleanUpJob();

            // Any other tag returns null, which the JobCreator contract treats as a tag this
            // creator does not handle; matching is exact and case-sensitive.
            default:
                return null;
        }
    }
}
