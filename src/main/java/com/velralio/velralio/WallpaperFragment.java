/*
 * Shows the detail screen for one wallpaper: the preview image, its stats, votes, tags, colours,
 * similar wallpapers, favourites, comments and an ad, plus actions to download, set as wallpaper,
 * share and report. SetItem stores the chosen list item in the arguments. onCreateView wires the
 * views, paints the item's colour as a placeholder and starts GetWallpaperTask, whose result goes
 * to SetFon, which fills every block and starts GetCommentTask. Votes, favourites and downloads
 * are written to repositories borrowed from the hosting WallpaperActivity before the matching
 * server task runs, and the icons are drawn from those repositories. Background callbacks return
 * early once the fragment has no activity.
 */
package com.velralio.velralio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Comment;
import com.velralio.velralio.DomainModel.CommentMark;
import com.velralio.velralio.DomainModel.CommentTree;
import com.velralio.velralio.DomainModel.Download;
import com.velralio.velralio.DomainModel.Favorite;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.DomainModel.FonFull;
import com.velralio.velralio.DomainModel.Mark;
import com.velralio.velralio.DomainModel.Report;
import com.velralio.velralio.DomainModel.Tag;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Repositories.FavoriteRepository;
import com.velralio.velralio.Repositories.MarkCommentRepository;
import com.velralio.velralio.Repositories.MarkRepository;
import com.velralio.velralio.Tasks.AddFavoriteTask;
import com.velralio.velralio.Tasks.CommentTask;
import com.velralio.velralio.Tasks.DeleteFavoriteTask;
import com.velralio.velralio.Tasks.PostCommentMarkTask;
import com.velralio.velralio.Tasks.PostMarkTask;
import com.velralio.velralio.Tasks.ReportTask;
import com.velralio.velralio.Utils.DateTime;
import com.velralio.velralio.Utils.FilePermission;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.SavePath;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import io.appmetrica.analytics.AppMetrica;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WallpaperFragment extends Fragment {
    private View view;
    /**
     * Index of the reason picked in the report dialog. SendReport resets it to 0 each time the
     * dialog opens, and the submit button reads it.
     */
    public int reportID;
    /**
     * Full-screen image overlay. Whether it is VISIBLE is what showFillImage uses to choose
     * between opening and closing.
     */
    public RelativeLayout fullRelativeLayoutView;
    /**
     * Created by MakeDownloadDialog when SetFon runs. The listeners in DownloadWallpaper and
     * SetWallpaper both use it.
     */
    private ProgressDialog downloadProgressDialog;
    /**
     * Metrics of the whole system display, not of the activity's window. addAd divides its pixel
     * width by density to size the banner in dp.
     */
    final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    private FilePermission filePermission;
    private ImageView imageView;
    private SubsamplingScaleImageView fullImageView;
    private TextView sizeBlock;
    private LinearLayout statBlock;
    private View shareBlock;

    /**
     * Null until GetWallpaperTask delivers the record to SetFon. The block builders and most click
     * handlers read it.
     */
    private FonFull fon;
    private FlexboxLayout tagFlex;
    private LinearLayout commentBlock;
    private LinearLayout commentBlockLayout;
    private LinearLayout userBlockLinear;
    private LinearLayout similarBlock;
    private LinearLayout colorBlock;
    private FlexboxLayout favoritesFlex;
    private DateTime dateFormat;
    private boolean permissionRequestedBySetWallpaper;

    /**
     * Longest side, in pixels, at which the download is requested. getRash scales larger images
     * down to this while keeping the aspect ratio.
     */
    private Integer maxSize = 4096;
    /**
     * Set once the full-size image request has started, so later openings of the overlay reuse
     * what was loaded instead of requesting it again.
     */
    private boolean fillLoadedFlag = false;
    private FrameLayout adBlock;
    private FloatingActionButton favoriteActionButton;
    private NestedScrollView nestedScrollView;

    /**
     * Directory for downloads, taken from SavePath in onCreateView. getDownloadFile joins it with
     * the wallpaper slug.
     */
    private String savePath;

    private FavoriteRepository favoriteRepository;
    private MarkRepository markRepository;
    private MarkCommentRepository markCommentRepository;
    private DownloadsRepository downloadsRepository;

    /**
     * The list item this screen was opened for, read back from the arguments in onCreateView.
     * AddSimilar builds these in the order id, image URL, colour, nsize. Here first is used as the
     * id and third as a colour string.
     */
    private Quads<Integer, String, String, String> item;

    /**
     * Groups digits with the default locale's separator and turns commas into spaces. Where the
     * locale groups with commas, 1234567 becomes "1 234 567"; other separators are left untouched.
     */
    private static String IntegerFor(Integer i) {
        return String.format("%,d", i).replace(',', ' ');
    }

    /**
     * Stores the item under "item", merging into an existing arguments bundle rather than
     * replacing it, and returns this for chaining. It has to run before the view is created,
     * because onCreateView reads the item and starts loading by its id.
     */
    public WallpaperFragment SetItem(Quads<Integer, String, String, String> item) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);

        if (this.getArguments() == null)
            this.setArguments(bundle);
        else
            this.getArguments().putAll(bundle);

        return this;
    }


    /**
     * Receives the loaded wallpaper from GetWallpaperTask. Without an activity it returns before
     * storing anything, so fon stays null and nothing is filled in.
     */
    private void SetFon(FonFull fon) {
        if (getActivity() == null) {
            return;
        }
        this.fon = fon;

        // With comments blocked, the input layout is hidden and the view with id
        // commentBlockLayout is shown instead. No comments are fetched in that case.
        if (this.fon.block_comments) {
            this.commentBlockLayout.setVisibility(View.GONE);
            this.view.findViewById(R.id.commentBlockLayout).setVisibility(View.VISIBLE);
        } else {
            // Anonymous users on a wallpaper that blocks anonymous comments get a disabled field
            // and a greyed, disabled button. The auth layout turns into a link to LoginActivity.
            // The post listener below is still attached, but the button stays disabled.
            if (this.fon.block_anonymous && !GlobalContext.IsAuth()) {
                this.commentBlockLayout.findViewById(R.id.comment_text).setEnabled(false);
                this.commentBlockLayout.findViewById(R.id.comment_post).setEnabled(false);
                this.commentBlockLayout.findViewById(R.id.comment_post).setBackgroundColor(getResources().getColor(R.color.commentGray));
                this.commentBlockLayout.findViewById(R.id.commentAuthReqLayout).setVisibility(View.VISIBLE);
                this.commentBlockLayout.findViewById(R.id.commentAuthReqLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            }

            this.commentBlockLayout.findViewById(R.id.comment_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPost(v, null);
                }
            });

            // Comments load alongside the blocks built below. GetCommentTask fills commentBlock
            // whenever it returns.
            new GetCommentTask().execute(this.fon.id);
        }

        // UpdateFon fills the image and the lists. MakeDownloadDialog must have run before any
        // download listener touches downloadProgressDialog.
        UpdateFon();

        MakeDownloadDialog();

        StatBlock();
        MarkBlock();
        FavoriteBlock();

        // These parts stay hidden by the layout until a wallpaper record has arrived.
        this.sizeBlock.setVisibility(View.VISIBLE);
        this.statBlock.setVisibility(View.VISIBLE);
        this.shareBlock.setVisibility(View.VISIBLE);
        this.favoriteActionButton.setVisibility(View.VISIBLE);
        this.nestedScrollView.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // Built from the host activity. DownloadWallpaper and SetWallpaper check and request
        // storage access through it.
        filePermission = new FilePermission(getActivity());
        dateFormat = new DateTime(getResources());
        tagFlex = view.findViewById(R.id.tags);
        adBlock = view.findViewById(R.id.adView);
        similarBlock = view.findViewById(R.id.similar_block);
        userBlockLinear = view.findViewById(R.id.user_block);
        colorBlock = view.findViewById(R.id.color_block);
        favoritesFlex = view.findViewById(R.id.favorites);

        commentBlock = view.findViewById(R.id.comments_block);
        commentBlockLayout = view.findViewById(R.id.commentLayout);

        // Tapping the preview or the full-screen image both go through showFillImage, which
        // toggles the overlay.
        imageView = view.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFillImage(v);
            }
        });
        fullImageView = view.findViewById(R.id.fullImageView);
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFillImage(v);
            }
        });
        fullRelativeLayoutView = view.findViewById(R.id.fullRelativeLayoutView);

        favoriteActionButton = view.findViewById(R.id.favorite);

        nestedScrollView = view.findViewById(R.id.nested_scroll);

        statBlock = view.findViewById(R.id.stat);
        shareBlock = view.findViewById(R.id.share);
        sizeBlock = view.findViewById(R.id.size);

        // The fragment assumes its host is WallpaperActivity and shares that activity's
        // repositories. Any other host makes these casts throw ClassCastException.
        markRepository = ((WallpaperActivity) getActivity()).markRepository;
        markCommentRepository = ((WallpaperActivity) getActivity()).markCommentRepository;
        favoriteRepository = ((WallpaperActivity) getActivity()).favoriteRepository;
        downloadsRepository = ((WallpaperActivity) getActivity()).downloadsRepository;

        shareBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share(v);
            }
        });

        view.findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendReport(v);
            }
        });

        view.findViewById(R.id.user_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCopyright(v);
            }
        });

        view.findViewById(R.id.download_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadWallpaper(v);
            }
        });

        view.findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWallpaper(v);
            }
        });

        savePath = (new SavePath(getContext())).GetPath();

        // The unchecked cast relies on SetItem having stored a Quads. Without arguments,
        // getArguments() is null and this line throws.
        this.item = (Quads<Integer, String, String, String>) this.getArguments().getSerializable("item");

        // item.first is the wallpaper id. The full record arrives later in SetFon.
        new GetWallpaperTask().execute(this.item.first);

        // Shows the list item's colour at once, so the image area is not blank while the record
        // loads.
        preload();

        // The toolbar becomes the activity's action bar. Its navigation icon and
        // onOptionsItemSelected both lead to back.
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    private void preload() {

        // item.third must be a colour string that Color.parseColor accepts, such as "#336699"; any
        // other format throws here.
        imageView.setBackgroundColor(Color.parseColor(item.third));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, home/up included, is handled as back and reported as consumed.
        getActivity().onBackPressed();
        return true;
    }

    public void StatBlock() {
        // Pairs the download resolution from getRash with hsize. A 6000x4000 wallpaper reads
        // "4096x2730 | " followed by hsize.
        this.sizeBlock.setText(getRash() + " | " + this.fon.hsize.toString());
        ((TextView) this.statBlock.findViewById(R.id.stat_favorite)).setText(IntegerFor(this.fon.fon_stat.favorites));
        ((TextView) this.statBlock.findViewById(R.id.stat_download)).setText(IntegerFor(this.fon.fon_stat.downloads));
    }

    public void FavoriteBlock() {

        // The listener is reattached on every redraw. The icon is red when the favourite is known
        // either from the local repository or from the server flag.
        this.favoriteActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteAdd(v);
            }
        });

        if (this.favoriteRepository.getById(this.fon.id) != null || this.fon.in_favorite) {
            this.favoriteActionButton.setImageResource(R.drawable.favorite_red);
        } else {
            this.favoriteActionButton.setImageResource(R.drawable.favorite_grey);
        }
    }

    public void FavoriteAdd(View v) {
        // The toggle follows what the button shows: a favourite known locally or only from the
        // server is removed.
        if (this.favoriteRepository.getById(this.fon.id) != null || this.fon.in_favorite) {
            this.fon.in_favorite = false;
            this.favoriteRepository.delete(this.fon.id);
            // The local repository always changes. The server is told only when a user is signed
            // in, so an anonymous favourite exists only on this device.
            if (GlobalContext.IsAuth()) {
                new DeleteFavoriteTask().execute(new Favorite(this.fon.id));
            }
            AppMetrica.reportEvent("Favorite", "{\"act\":\"remove\"}");

        } else {
            this.favoriteRepository.create(this.fon.id);
            this.fon.in_favorite = true;
            if (GlobalContext.IsAuth()) {
                new AddFavoriteTask().execute(new Favorite(this.fon.id));
            }
            AppMetrica.reportEvent("Favorite", "{\"act\":\"add\"}");
        }
        // Redraws the icon from the updated local state and flag.
        FavoriteBlock();
    }

    // Red shade for negative votes, green for positive, brighter with more votes
    private String MakeColor(Integer votings) {
        String result;
        // Worked numbers: -20 gives 90, hex "5a", so "5a0000"; -200 gives 270, which is capped to
        // "ff0000". 10 gives 80, hex "50", so "005000"; 0 gives "004600". Callers prepend "#"
        // before parsing.
        if (votings < 0) {
            if (Math.abs(votings) + 70 > 255) {
                result = Integer.toHexString(255) + "0000";
            } else {
                result = Integer.toHexString(Math.abs(votings) + 70) + "0000";
            }
        } else {
            if (Math.abs(votings + 70) > 255) {
                result = "00" + Integer.toHexString(255) + "00";
            } else {
                result = "00" + Integer.toHexString(Math.abs(votings) + 70) + "00";
            }

            result = result.replace("0x", "");
            if (result.length() < 6) result = '0' + votings.toString();
        }
        return result;
    }

    public void MarkBlock() {
        // The listeners are attached before the clickable flags below, because setOnClickListener
        // makes a view clickable again. In the reverse order, the already chosen arrow could be
        // tapped twice.
        LinearLayout markBlock = this.view.findViewById(R.id.markBlock);

        ImageView markUp = markBlock.findViewById(R.id.markBlockUp);
        markUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkUp(v);
            }
        });

        ImageView markDown = markBlock.findViewById(R.id.markBlockDown);
        markDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkDown(v);
            }
        });

        TextView markText = markBlock.findViewById(R.id.markText);
        // A string that parseColor rejects throws IllegalArgumentException. It is swallowed, so
        // the count keeps its current text colour.
        try {
            markText.setTextColor(Color.parseColor("#" + MakeColor(this.fon.fon_stat.votings)));
        } catch (IllegalArgumentException e) {
        }
        // Positive totals get a "+" sign: 3 shows "+3", 0 shows "0", -2 shows "-2".
        markText.setText(this.fon.fon_stat.votings > 0
                ? "+" + this.fon.fon_stat.votings.toString()
                : this.fon.fon_stat.votings.toString());

        // The local mark decides the arrows: the chosen one gets its full-colour icon and stops
        // responding, and the other turns grey and stays clickable. With no stored mark, both keep
        // the layout's images.
        Mark mark = this.markRepository.getById(this.fon.id);
        if (mark != null) {
            if (mark.getMark() < 0) {
                markDown.setClickable(false);
                markDown.setImageResource(R.drawable.mark_down);
                markUp.setClickable(true);
                markUp.setImageResource(R.drawable.mark_up_grey);
            } else {
                markUp.setClickable(false);
                markUp.setImageResource(R.drawable.mark_up);
                markDown.setClickable(true);
                markDown.setImageResource(R.drawable.mark_down_grey);
            }
        }
    }

    public void MarkUp(View v) {
        // The mark is stored locally and the count bumped before the server replies: by one, or by
        // two when a down vote is switched. The displayed total is never refreshed from the server
        // here.
        Mark old = this.markRepository.getById(this.fon.id);
        if (old != null && old.getMark() < 0) this.fon.fon_stat.votings++;
        this.markRepository.createOrUpdate(this.fon.id, (short) 1);
        this.fon.fon_stat.votings++;
        new PostMarkTask().execute(new Mark(this.fon.id, (short) 1));
        MarkBlock();
        AppMetrica.reportEvent("Vote", "{\"act\":\"up\"}");
    }

    /**
     * Mirror of MarkUp. Switching from an up vote takes a total of 5 to 4 and then to 3. A first
     * down vote takes 5 to 4.
     */
    public void MarkDown(View v) {
        Mark old = this.markRepository.getById(this.fon.id);
        if (old != null && old.getMark() > 0) this.fon.fon_stat.votings--;
        this.markRepository.createOrUpdate(this.fon.id, (short) -1);
        this.fon.fon_stat.votings--;
        new PostMarkTask().execute(new Mark(this.fon.id, (short) -1));
        MarkBlock();
        AppMetrica.reportEvent("Vote", "{\"act\":\"down\"}");
    }

    public void CommentMark(
            View v, int comment_id, short mark
    ) {
        // v is the tapped arrow, so its parent is the block holding both arrows and the count,
        // which SetCommentMark redraws later.
        final View parent = (View) v.getParent();
        // The choice is stored locally at once. The arrows and count change only when the server
        // returns the new total.
        this.markCommentRepository.createOrUpdate(comment_id, mark);

        new PostCommentMarkTask() {
            @Override
            protected void onPostExecute(Integer votings) {
                super.onPostExecute(votings);
                // Dropped when the fragment has left its activity meanwhile.
                if (votings != null && getActivity() != null) SetCommentMark(parent, new Comment(comment_id, votings));
            }
        }.execute(new CommentMark(comment_id, mark));

        AppMetrica.reportEvent("CommentVote");
    }


    private void MakeDownloadDialog() {
        // Built on each SetFon and reused by every download and set-wallpaper action. Cancel
        // pauses all FileDownloader tasks, not only this wallpaper's, and closes the dialog.
        this.downloadProgressDialog = new ProgressDialog(getActivity());
        this.downloadProgressDialog.setMessage(getString(R.string.download_dialog_message));
        this.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.report_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileDownloader.getImpl().pauseAll();
                dialog.dismiss();
            }
        });
    }

    private File getDownloadFile() {
        // The name depends only on the slug, so every download of one wallpaper targets the same
        // path, and IsFileExists can find it later.
        return new File(savePath, fon.slug + ".jpg");
    }

    /**
     * Besides checking, it keeps the downloads repository in step with the disk. An existing file
     * without a record gets one, and a record with another path is replaced. A missing file
     * returns false and leaves any old record in place.
     */
    private boolean IsFileExists() {
        File file = getDownloadFile();
        if (file.exists()) {
            Download download = downloadsRepository.getById(this.fon.id);
            if (download == null) {
                downloadsRepository.create(this.fon.id, getDownloadFile().getAbsolutePath());
                return true;
            }

            if (!download.getPath().equals(getDownloadFile().getAbsolutePath())) {
                downloadsRepository.delete(this.fon.id);
                downloadsRepository.create(this.fon.id, getDownloadFile().getAbsolutePath());
            }

            return true;
        } else {
            return false;
        }
    }

    private String getRash() {
        // Returns "WxH" with the longer side capped at maxSize. Worked: 6000x4000 takes the width
        // branch, giving "4096x" plus 4000*4096/6000, about 2730. 3000x8000 takes the height
        // branch, giving "1536x4096". 1920x1080 is unchanged. A square image over the cap takes
        // the first branch, since width >= height.
        String DownloadSize = this.fon.width + "x" + this.fon.height;
        if (this.fon.width > this.maxSize && this.fon.width >= this.fon.height) {
            DownloadSize = this.maxSize + "x" + Math.round(this.fon.height * this.maxSize / this.fon.width);
        } else if (this.fon.height > this.maxSize) {
            DownloadSize = Math.round(this.fon.width * this.maxSize / this.fon.height) + "x" + this.maxSize;
        }
        return DownloadSize;
    }

    private void DownloadFile(FileDownloadSampleListener listener) {
        File file = getDownloadFile();
        String size = getRash();
        // img_or is a URL template whose "-x-" is replaced by the size from getRash. Forced
        // re-download writes the target even if a file is already there. The 1 ms settings ask for
        // progress callbacks and speed updates at most that far apart. The request carries a
        // custom User-Agent header.
        FileDownloader.getImpl().create(this.fon.img_or.replace("-x-", size))
                .setPath(file.getAbsolutePath())
                .setForceReDownload(true)
                .setListener(listener)
                .setCallbackProgressMinInterval(1)
                .setMinIntervalUpdateSpeed(1)
                .addHeader("User-Agent", "YandexImages")
                .start();
    }

    public void DownloadWallpaper(View v) {
        // permissionRequestedBySetWallpaper records which button asked for permission: false here, true in SetWallpaper. The
        // action returns and must be tapped again after permission is granted.
        if (!filePermission.verify()) {
            permissionRequestedBySetWallpaper = false;
            filePermission.ask();
            return;
        }

        // An existing file counts as done and nothing is fetched; IsFileExists has already
        // re-recorded it.
        if (IsFileExists()) {
            Toast.makeText(getContext(), R.string.download_already, Toast.LENGTH_SHORT).show();
        } else {
            DownloadFile(new FileDownloadSampleListener() {
                @Override
                protected void started(BaseDownloadTask task) {
                    // Each callback checks for an activity first, since the download can outlive
                    // the fragment's attachment.
                    if (getActivity() == null) return;
                    downloadProgressDialog.setIndeterminate(true);
                    downloadProgressDialog.setProgressNumberFormat(null);
                    downloadProgressDialog.show();
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // A non-positive total means the length is unknown, so the dialog stays
                    // indeterminate. Bytes become KB by multiplying by 0.00098: 2,000,000 bytes
                    // shows as 1960 KB.
                    if (getActivity() == null || totalBytes <= 0) return;

                    downloadProgressDialog.setIndeterminate(false);
                    downloadProgressDialog.setProgressNumberFormat("%1d KB / %2d KB");
                    downloadProgressDialog.setMax(Math.round(totalBytes * 0.00098f));
                    downloadProgressDialog.setProgress(Math.round(soFarBytes * 0.00098f));
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    if (getActivity() == null) return;
                    downloadProgressDialog.cancel();
                    // The repository may have been closed meanwhile, so it is reopened before the
                    // record is written.
                    if (!downloadsRepository.isOpen()) {
                        downloadsRepository.open();
                    }
                    downloadsRepository.create(
                            fon.id, task.getTargetFilePath()
                    );
                    // Has the media scanner index the new file before the user is told it is
                    // saved.
                    GalleryAddPic(task.getTargetFilePath());
                    Toast.makeText(getContext(), R.string.download_complite, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    if (getActivity() == null) return;
                    downloadProgressDialog.cancel();
                    Toast.makeText(getContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
                }

            });
        }

        // Reported on every tap that passes the permission check, whether the file existed or a
        // download has only just started.
        AppMetrica.reportEvent("DownloadWallpaperBtn");
    }

    public void SetWallpaper(View v) {
        // Same flow as DownloadWallpaper, except that an existing file goes straight to
        // SetWallpaperActivity. A finished download opens it after the file is recorded and
        // scanned.
        if (!filePermission.verify()) {
            permissionRequestedBySetWallpaper = true;
            filePermission.ask();
            return;
        }

        if (IsFileExists()) {
            StartSetWallpaperActivity(getDownloadFile().getAbsolutePath());
        } else {
            DownloadFile(new FileDownloadSampleListener() {
                @Override
                protected void started(BaseDownloadTask task) {
                    if (getActivity() == null) return;
                    downloadProgressDialog.setIndeterminate(true);
                    downloadProgressDialog.setProgressNumberFormat(null);
                    downloadProgressDialog.show();
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (getActivity() == null || totalBytes <= 0) return;

                    downloadProgressDialog.setIndeterminate(false);
                    downloadProgressDialog.setProgressNumberFormat("%1d KB / %2d KB");
                    downloadProgressDialog.setMax(Math.round(totalBytes * 0.00098f));
                    downloadProgressDialog.setProgress(Math.round(soFarBytes * 0.00098f));
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    if (getActivity() == null) return;
                    downloadProgressDialog.cancel();
                    if (!downloadsRepository.isOpen()) {
                        downloadsRepository.open();
                    }
                    downloadsRepository.create(
                            fon.id, task.getTargetFilePath()
                    );
                    GalleryAddPic(task.getTargetFilePath());
                    StartSetWallpaperActivity(task.getTargetFilePath());
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    if (getActivity() == null) return;
                    downloadProgressDialog.cancel();
                    Toast.makeText(getContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        AppMetrica.reportEvent("SetWallpaperBtn");
    }

    private void GalleryAddPic(String imagePath) {
        if (getActivity() == null) return;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);

        mediaScanIntent.setData(contentUri);
        getActivity().getApplication().sendBroadcast(mediaScanIntent);
    }

    public void StartSetWallpaperActivity(String imagePath) {
        // Passes the file path and, as the default colour, the last entry of fon.colors parsed as
        // hex; "336699" is read as "#336699". This uses the full list, not the shortened copy
        // AddColor shows.
        Intent intent = new Intent(getContext(), SetWallpaperActivity.class);
        intent.putExtra("fileName", imagePath);
        intent.putExtra("defColor", Color.parseColor("#" + this.fon.colors.get(this.fon.colors.size() - 1).color));
        startActivity(intent);
    }

    public void addAd() {
        // The banner width in dp is the screen width in pixels divided by density: 1080 px at
        // density 3 gives 360 dp, with a maximum height of 350 dp. Each call adds another banner
        // view to adBlock.
        BannerAdView mAdView = new BannerAdView(getContext());
        mAdView.setAdSize(BannerAdSize.inlineSize(getContext(), Math.round(displayMetrics.widthPixels / displayMetrics.density), 350));
        mAdView.setAdUnitId(getString(R.string.yandexAdd));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adBlock.addView(mAdView);
    }

    public void UpdateFon() {
        // The big image loads asynchronously. Until Glide puts a drawable into imageView,
        // showFillImage returns without doing anything.
        GlideApp
                .with(this)
                .load(this.fon.img_big)
                .into(imageView);

        AddTags(this.fon.tags);

        addAd();

        AddSimilar(this.fon.similar);
        AddUser(this.fon.created_by, this.fon.published_on);
        AddColor(this.fon.colors);
        AddFavorites(this.fon.favorites);
    }

    /**
     * Wires both arrows of one comment and recolours them from the local record. The chosen arrow
     * loses its filter and stops responding, and the other is tinted markGray. Listeners are set
     * first, because setting a listener makes the view clickable again.
     */
    private void SetCommentMark(View v, Comment comment) {
        ImageView markUp = v.findViewById(R.id.comment_mark_up);
        ImageView markDown = v.findViewById(R.id.comment_mark_down);

        markUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentMark(v, comment.id, (short) 1);
            }
        });

        markDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentMark(v, comment.id, (short) -1);
            }
        });

        CommentMark commentMark = this.markCommentRepository.getById(comment.id);
        if (commentMark != null) {
            if (commentMark.mark < 0) {
                markDown.setClickable(false);
                markUp.setColorFilter(getResources().getColor(R.color.markGray), PorterDuff.Mode.SRC_IN);
                markDown.setColorFilter(null);
            } else {
                markUp.setClickable(false);
                markUp.setColorFilter(null);
                markDown.setColorFilter(getResources().getColor(R.color.markGray), PorterDuff.Mode.SRC_IN);
            }
        }


        TextView markText = v.findViewById(R.id.comment_mark_txt);
        // A zero total shows empty text and leaves the text colour as it was.
        if (comment.votings != 0) {

            try {
                markText.setTextColor(Color.parseColor("#" + MakeColor(comment.votings)));
            } catch (IllegalArgumentException e) {
            }

            markText.setText(comment.votings > 0
                    ? "+" + comment.votings.toString()
                    : comment.votings.toString());
        } else {
            markText.setText("");
        }

    }

    /**
     * Appends one inflated item per comment to commentBlock and recurses into its replies straight
     * after it, so the flat list is in depth-first order. Replies get a fixed 25 px indent at
     * every depth, so a reply to a reply lines up with the reply above it.
     */
    private void SetComments(List<Comment> ls, int offset) {
        if (ls == null) return;

        for (final Comment comment : ls) {
            // Inflated without a parent, so the layout params are built by hand below.
            LinearLayout block = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(offset, 0, 0, 25);
            block.setLayoutParams(params);

            View commentMark = block.findViewById(R.id.comment_mark_block);
            SetCommentMark(commentMark, comment);

            ((TextView) block.findViewById(R.id.comment)).setText(comment.comment);
            ((TextView) block.findViewById(R.id.user_block_date)).setText(this.dateFormat.format(comment.created_on));

            View answer = block.findViewById(R.id.comment_answer);
            // Reply links are hidden for anonymous users when the wallpaper blocks anonymous
            // comments, matching the main form in SetFon.
            if (this.fon.block_anonymous && !GlobalContext.IsAuth()) {
                answer.setVisibility(View.GONE);
            } else {
                answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentAnswer(v, comment.id);
                    }
                });
            }

            // A comment without an author hides the name and leaves the avatar as the layout draws
            // it.
            if (comment.created_by != null) {

                block.findViewById(R.id.user_block).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserActivity.class);
                        intent.putExtra("user", comment.created_by);
                        startActivity(intent);
                    }
                });

                ((TextView) block.findViewById(R.id.user_block_name)).setText(comment.created_by.username);

                if (comment.created_by.avatar != null) {
                    GlideApp
                            .with(this)
                            .load(comment.created_by.avatar)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into((ImageView) block.findViewById(R.id.user_block_avatar));
                }

            } else {
                block.findViewById(R.id.user_block_name).setVisibility(View.GONE);
            }

            this.commentBlock.addView(block);

            // comment.child must not be null here; an empty list ends the recursion.
            if (comment.child.size() > 0) SetComments(comment.child, 25);
        }
    }

    /**
     * More than seven colours are cut to the first six, while seven or fewer are all shown: ten
     * colours give six buttons, seven give seven. Reassigning ls leaves fon.colors itself
     * untouched.
     */
    private void AddColor(List<com.velralio.velralio.DomainModel.Color> ls) {
        if (ls == null) return;

        if (ls.size() > 7) ls = ls.subList(0, 6);

        for (final com.velralio.velralio.DomainModel.Color color : ls) {
            Button colorButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.color_item, this.colorBlock, false);
            // White colours switch to the oval_border background before the fill is set. The cast
            // below requires that background, like the layout's own, to be a GradientDrawable.
            if (color.isWhite()) {
                colorButton.setBackgroundResource(R.drawable.oval_border);
            }

            ((GradientDrawable) colorButton.getBackground()).setColor(Color.parseColor("#" + color.color));

            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ColorActivity.class);
                    intent.putExtra("color", color);
                    startActivity(intent);
                }
            });
            this.colorBlock.addView(colorButton);
        }
    }

    /**
     * The date is set only when published is present, and the name, avatar and click handler only
     * when there is a user. The handler reads fon.created_by, the same object UpdateFon passes as
     * user.
     */
    private void AddUser(final User user, Date published) {

        if (published != null) {
            ((TextView) this.userBlockLinear.findViewById(R.id.user_block_date)).setText(this.dateFormat.format(published));
        }

        if (user != null) {
            this.userBlockLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra("user", fon.created_by);
                    startActivity(intent);
                }
            });

            ((TextView) this.userBlockLinear.findViewById(R.id.user_block_name)).setText(user.username);
            if (user.avatar != null) {
                GlideApp
                        .with(this)
                        .load(user.avatar)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into((ImageView) this.userBlockLinear.findViewById(R.id.user_block_avatar));
            }
        }
    }

    /**
     * An empty or missing list hides the whole tag row. Separators go only between tags, so three
     * tags give tag, separator, tag, separator, tag.
     */
    private void AddTags(List<Tag> ls) {
        if (ls == null || ls.size() == 0) {
            this.tagFlex.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < ls.size(); i++) {
            final Tag tag = ls.get(i);
            TextView btnTag = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tag, null);
            btnTag.setText(tag.name);
            btnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TagActivity.class);
                    intent.putExtra("tag", tag);
                    startActivity(intent);
                }
            });
            this.tagFlex.addView(btnTag);

            if (i != ls.size() - 1) {
                TextView sep = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_separator, null);
                this.tagFlex.addView(sep);
            }
        }

    }

    /**
     * The row stays hidden unless there is at least one user. A user with a non-empty avatar gets
     * a round image; otherwise a text chip shows the username. The casts require the two layouts'
     * root views to be an ImageView and a TextView. Tapping opens the profile with showFavorite
     * set.
     */
    private void AddFavorites(List<User> ls) {
        if (ls == null || ls.size() == 0) return;

        this.favoritesFlex.setVisibility(View.VISIBLE);

        for (final User user : ls) {
            View favBlock;

            if (user.avatar != null && !user.avatar.isEmpty()) {
                favBlock = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_img, this.favoritesFlex, false);

                GlideApp
                        .with(this)
                        .load(user.avatar)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into((ImageView) favBlock);

            } else {
                favBlock = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_txt, this.favoritesFlex, false);
                ((TextView) favBlock).setText(user.username);
            }

            favBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("showFavorite", true);
                    startActivity(intent);
                }
            });

            this.favoritesFlex.addView(favBlock);
        }
    }

    private void AddSimilar(List<Fon> ls) {
        if (ls == null || ls.size() == 0) {
            this.similarBlock.setVisibility(View.GONE);
            return;
        }

        // Every similar wallpaper is turned into a Quads in the same order this fragment reads
        // from its own arguments. The whole list is handed on, whichever thumbnail is tapped.
        final ArrayList<Quads<Integer, String, String, String>> items = new ArrayList<Quads<Integer, String, String, String>>();

        for (Fon fon : ls) {
            items.add(new Quads<Integer, String, String, String>(
                    fon.id, fon.img, fon.color, fon.nsize
            ));
        }

        // The 8 dp gap is converted to pixels, 24 px at density 3. The thumbnail size below is a
        // fixed 715 x 456 pixels, whatever the density.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        LinearLayout similar = this.similarBlock.findViewById(R.id.similar);

        for (final Fon fon : ls) {
            ImageView similarImage = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.similar_image, null);
            // The view id is set to the wallpaper id.
            similarImage.setId(fon.id);
            similarImage.setBackgroundColor(Color.parseColor(fon.color));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(715, 456);
            params.setMargins(0, 0, px, 0);
            similarImage.setLayoutParams(params);

            similarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WallpaperActivity.class);
                    intent.putExtra("id", fon.id);
                    // Each tap stores the list in the global memory cache under a new random key.
                    // That key goes along as "bag_hash", together with the tapped id.
                    String hash = UUID.randomUUID().toString();
                    intent.putExtra("bag_hash", hash);
                    GlobalContext.getInstance().memoryCache.set(hash, items);
                    startActivity(intent);
                }
            });

            GlideApp
                    .with(this)
                    .load(fon.img)
                    .into(similarImage);

            similar.addView(similarImage);
        }

    }


    public void Share(View view) {
        // Shares what the preview currently shows, not the downloaded file. The view's drawing
        // cache is written as quality-100 JPEG to share.jpg in the cache dir, replacing any
        // earlier one.
        imageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageView.getDrawingCache();
        File file = new File(getActivity().getCacheDir(), "share.jpg");
        file.delete();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The text carries fon.url after the localized share text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + this.fon.url);
        // The authority has to match a FileProvider declared by the app. The read grant lets the
        // receiving app open the content Uri.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.velralio.velralio", file);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));

        AppMetrica.reportEvent("Share");
    }

    public void SendReport(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_title);

        // Submit sends the chosen reason's index with the wallpaper id and shows the confirmation
        // at once, without waiting for the server.
        alert.setPositiveButton(R.string.report_submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new ReportTask().execute(new Report(fon.id, (short) reportID));
                Toast.makeText(getContext(), R.string.report_submit_ok, Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNegativeButton(R.string.report_cancel, null);

        // The dialog opens on the first reason, so a submit without tapping sends that one.
        reportID = 0;
        alert.setSingleChoiceItems(
                R.array.report_items,
                0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportID = which;
                    }
                });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void openUserCopyright(View v) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.user_copyright_ok, null)
                .setTitle(R.string.user_copyright_title)
                .setMessage(R.string.user_copyright_body)
                .create();
        dialog.show();
    }

    public void closeShowFillImage() {
        // Reverses showFillImage: leaves full-screen mode, hides the overlay, and shows the
        // favourite button and the ad container again. The ad container is looked up by id through
        // the activity.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.fullRelativeLayoutView.setVisibility(View.GONE);
        this.favoriteActionButton.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    public void showFillImage(View v) {
        // Toggles the overlay on taps of either image. The first opening shows the preview's
        // drawing cache at once with zoom off, then requests a bitmap no taller than the height
        // from GlobalContext.GetSize(). If the drawing cache is null, it returns before
        // fillLoadedFlag is set, so the next tap tries again.
        if (this.imageView.getDrawable() == null) return;
        if (this.fullRelativeLayoutView.getVisibility() == View.VISIBLE) {
            closeShowFillImage();
        } else {

            if (!fillLoadedFlag) {

                this.imageView.buildDrawingCache();

                if (this.imageView.getDrawingCache() == null) return;

                fillLoadedFlag = true;
                this.fullImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

                // Show the cached preview until the full-size image is loaded
                this.fullImageView.setImage(
                        ImageSource.cachedBitmap(
                                this.imageView.getDrawingCache()
                        )
                );

                this.fullImageView.setMinimumDpi(1);
                this.fullImageView.setZoomEnabled(false);

                // Worked: 3000x6000 with a height of 2400 becomes "1200x2400". An image no taller
                // than that height is requested at its own size.
                String size = this.fon.width + "x" + this.fon.height;

                String imageUrl = this.fon.img_or.replace("-x-", size);

                int height = GlobalContext.GetSize().second;
                if (this.fon.height > height) {
                    size = Math.round(this.fon.width * height / this.fon.height) + "x" + height;
                    imageUrl = this.fon.img_or.replace("-x-", size);
                }

                GlideUrl url = new GlideUrl(imageUrl,
                        new LazyHeaders.Builder()
                                .addHeader("User-Agent", "YandexImages")
                                .build()
                );

                GlideApp
                        .with(this)
                        .asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // During the preview, a minimum dpi of 1 and no zoom are used.
                                // Once the full bitmap arrives, 160 dpi bounds the maximum zoom,
                                // zoom is allowed and the loading indicator is hidden.
                                fullImageView.setMinimumDpi(160);
                                fullImageView.setZoomEnabled(true);
                                fullImageView.setImage(
                                        ImageSource.bitmap(resource)
                                );
                                fullRelativeLayoutView.findViewById(R.id.fullImageLoad).setVisibility(View.GONE);
                            }
                        });

            }

            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            this.fullRelativeLayoutView.setVisibility(View.VISIBLE);
            this.favoriteActionButton.setVisibility(View.GONE);
            getActivity().findViewById(R.id.adView).setVisibility(View.INVISIBLE);

            AppMetrica.reportEvent("ShowFullImage");
        }

    }

    public void CommentPost(View buttonView, final Integer parent_id) {
        // Serves both the main form and reply forms. The field is found in the button's parent, so
        // each form must keep the button and field as siblings. A null parent_id posts a top-level
        // comment; otherwise the comment is a reply.
        final TextView textView = ((View) buttonView.getParent()).findViewById(R.id.comment_text);
        String txt = textView.getText().toString();

        textView.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the field and button are disabled for the duration of the
        // request.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        textView.setEnabled(false);
        buttonView.setEnabled(false);
        buttonView.setBackgroundColor(getResources().getColor(R.color.commentGray));

        new CommentTask() {
            @Override
            protected void onPostExecute(Void result) {
                // Dropped when the fragment has left its activity meanwhile.
                if (getActivity() == null) return;
                buttonView.setEnabled(true);
                buttonView.setBackgroundColor(getResources().getColor(R.color.commentButton));
                // A comment that was not sent stays in the field, so it can be sent again.
                if (exception == null) textView.setText("");
                else Toast.makeText(getContext(), R.string.update_error, Toast.LENGTH_SHORT).show();
                textView.setEnabled(true);
                // The list is reloaded after success or failure. When there are comments,
                // GetCommentTask clears commentBlock first, so open reply forms disappear.
                new GetCommentTask().execute(fon.id);
                super.onPostExecute(result);
            }
        }.execute(new Comment(this.fon.id, parent_id, txt));

        AppMetrica.reportEvent("CommentPost");
    }

    public void CommentAnswer(View v, final int parent_id) {
        // Replaces the tapped reply link with an inline form added to the link's parent, 40 dp
        // tall with a 25 px top margin. Posting from the form passes parent_id, then the field is
        // focused and the keyboard is forced open.
        v.setVisibility(View.GONE);
        LinearLayout form = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.comment_form, null);
        form.setId(R.id.comment_form);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())
        );

        params.setMargins(0, 25, 0, 0);

        form.setLayoutParams(params);
        ((LinearLayout) v.getParent()).addView(form);

        form.findViewById(R.id.comment_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPost(v, parent_id);
            }
        });

        form.findViewById(R.id.comment_text).requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Fetches the full record on a background thread. The exception is kept in a field so
     * onPostExecute, on the main thread, can show the error. A failure shows update_error and
     * leaves the placeholder screen; nothing is retried.
     */
    private class GetWallpaperTask extends AsyncTask<Integer, Void, FonFull> {
        private Exception exception;

        protected FonFull doInBackground(Integer... id) {
            try {
                return VelraLioApi.Get(id[0]);
            } catch (Exception e) {
                this.exception = e;
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(FonFull fonFull) {
            if (getActivity() == null) return;
            if (this.exception != null) {
                Toast.makeText(getContext(), R.string.update_error, Toast.LENGTH_SHORT).show();
                return;
            }

            SetFon(fonFull);
        }
    }

    /**
     * Loads the comment tree with the same background and main-thread split as GetWallpaperTask.
     * It runs at first load and again after each post.
     */
    private class GetCommentTask extends AsyncTask<Integer, Void, CommentTree> {
        private Exception exception;

        protected CommentTree doInBackground(Integer... id) {
            try {
                return VelraLioApi.GetCommentList(id[0]);
            } catch (Exception e) {
                this.exception = e;
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(CommentTree commentTree) {
            if (getActivity() == null) return;
            if (this.exception != null) {
                Toast.makeText(getContext(), R.string.update_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty tree returns before anything is cleared, so comments already on screen
            // stay.
            if (commentTree.count == 0 || commentTree.tree == null) {
                return;
            }

            // Cleared before rebuilding, so a reload after posting does not show each comment
            // twice.
            commentBlock.removeAllViewsInLayout();

            TextView commentCount = commentBlockLayout.findViewById(R.id.comments_cnt);
            commentCount.setVisibility(View.VISIBLE);
            // 12 comments show as " • 12" beside the heading.
            commentCount.setText(
                    String.format(" \u2022 %d", commentTree.count)
            );

            SetComments(commentTree.tree, 0);
        }
    }

}
