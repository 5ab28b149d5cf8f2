/*
 * Loads a user's about data off the UI thread and fills the counters, rating and two link fields
 * of an already inflated layout. doInBackground passes params[0] to VelraLioApi.GetAbout and keeps
 * any failure in exception instead of throwing. onPostExecute then either shows the update_error
 * toast or writes each value into its TextView, found by id inside aboutLayout.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.UserAbout;
import com.velralio.velralio.R;

import java.text.SimpleDateFormat;

public class AboutTask extends BaseAsyncTask<Integer, Void, UserAbout> {
    protected Exception exception;
    protected Context ctx;
    protected View aboutLayout;
    private SimpleDateFormat otherFormat = new SimpleDateFormat("d MMMM yyyy");

    public AboutTask(View aboutLayout) {
        this.aboutLayout = aboutLayout;
        // The context comes from the layout, so the toast and the string lookup need no separate
        // Context argument.
        ctx = aboutLayout.getContext();
    }

    @Override
    protected UserAbout doInBackground(Integer... params) {
        try {
            return VelraLioApi.GetAbout(params[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserAbout userAbout) {
        // A null result only follows a caught exception, so this check also guards the userAbout
        // reads below. This override does not call super, so the base animationStop hook is not
        // run.
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            ((TextView) aboutLayout.findViewById(R.id.uploads)).setText(IntegerFor(userAbout.fon_stat.uploads));
            ((TextView) aboutLayout.findViewById(R.id.downloads)).setText(IntegerFor(userAbout.fon_stat.downloads));
            ((TextView) aboutLayout.findViewById(R.id.favorites)).setText(IntegerFor(userAbout.fon_stat.favorites));
            ((TextView) aboutLayout.findViewById(R.id.comments)).setText(IntegerFor(userAbout.fon_stat.comments));
            ((TextView) aboutLayout.findViewById(R.id.rate)).setText(String.format(ctx.getString(R.string.fragment_about_rate_value), userAbout.rate));
            ((TextView) aboutLayout.findViewById(R.id.url)).setText(userAbout.url);
            ((TextView) aboutLayout.findViewById(R.id.rss_url)).setText(userAbout.rss_url);
        }
    }

    private static String IntegerFor(Integer value) {
        // Groups thousands, then turns commas into spaces: under a comma-grouping default locale,
        // 1234567 becomes "1,234,567" and then "1 234 567".
        return String.format("%,d", value).replace(',', ' ');
    }
}
