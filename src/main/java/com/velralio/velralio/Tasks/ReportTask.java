/*
 * Posts params[0] via VelraLioApi.PostReport in the background; exceptions are caught and dropped.
 */
package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Report;

public class ReportTask extends BaseAsyncTask<Report, Void, Void> {

    @Override
    protected Void doInBackground(Report... params) {
        try {
            VelraLioApi.PostReport(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
