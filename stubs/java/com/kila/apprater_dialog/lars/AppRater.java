// Stand-in for the AppRater rating prompt (com.kila.apprater_dialog.lars.AppRater), which no
// registry here serves. Counts launches in its own SharedPreferences and, once enough launches and
// days have passed, shows a star-rating AlertDialog: enough stars open the store page, fewer open
// an email to the given address.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import java.util.concurrent.TimeUnit;

public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_NEXT_PROMPT = "next_prompt";
    private static final String KEY_DONE = "done";

    public static class StarBuilder {

        private final Context context;
        private final String packageName;
        private String title;
        private String message;
        private String rateText;
        private String notNowText;
        private String neverText;
        private String email;
        private int minimumNumberOfStars = 1;
        private long waitMillis;
        private int timesToLaunch = 1;
        private int timesToLaunchInterval = 1;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /**
         * Uses the default title, message and button texts.
         */
        public StarBuilder showDefault() {
            title = "Rate this app";
            message = "If you enjoy this app, please take a moment to rate it. Thanks for your support!";
            rateText = "Rate";
            notNowText = "Not now";
            neverText = "No, thanks";
            return this;
        }

        /**
         * Ratings with at least this many stars go to the store page; lower ones to the email.
         */
        public StarBuilder minimumNumberOfStars(int stars) {
            minimumNumberOfStars = stars;
            return this;
        }

        public StarBuilder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * Text of the button that stops the prompt for good; null leaves the button out.
         */
        public StarBuilder neverButton(String text) {
            neverText = text;
            return this;
        }

        /**
         * Time since the first launch before the prompt may appear.
         */
        public StarBuilder timeToWait(TimeUnit unit, long amount) {
            waitMillis = unit.toMillis(amount);
            return this;
        }

        /**
         * Launches after a "not now" before the prompt appears again.
         */
        public StarBuilder timesToLaunchInterval(int times) {
            timesToLaunchInterval = times;
            return this;
        }

        /**
         * Launches before the prompt first appears.
         */
        public StarBuilder timesToLaunch(int times) {
            timesToLaunch = times;
            return this;
        }

        /**
         * Counts this launch and shows the prompt when it is due.
         */
        public void appLaunched() {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
            long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, now);
            SharedPreferences.Editor editor = prefs.edit()
                    .putInt(KEY_LAUNCHES, launches)
                    .putLong(KEY_FIRST_LAUNCH, firstLaunch);
            boolean due = !prefs.getBoolean(KEY_DONE, false)
                    && launches >= prefs.getInt(KEY_NEXT_PROMPT, timesToLaunch)
                    && now - firstLaunch >= waitMillis;
            if (due) {
                // A "not now" or a dismissed dialog brings the prompt back after the interval.
                editor.putInt(KEY_NEXT_PROMPT, launches + timesToLaunchInterval);
            }
            editor.apply();
            if (due) {
                showDialog(prefs);
            }
        }

        private void showDialog(final SharedPreferences prefs) {
            final RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(frame)
                    .setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean(KEY_DONE, true).apply();
                            if (ratingBar.getRating() >= minimumNumberOfStars) {
                                openStore();
                            } else if (email != null) {
                                openEmail();
                            }
                        }
                    })
                    .setNegativeButton(notNowText, null);
            if (neverText != null) {
                builder.setNeutralButton(neverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                });
            }
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Rating is possible only after at least one star is chosen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0);
                }
            });
        }

        private void openStore() {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        private void openEmail() {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No email app: the feedback is dropped.
            }
        }
    }
}
