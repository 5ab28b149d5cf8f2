/*
 * Shows one image full screen, lets the user pan and zoom it, try filters on it and set it as the
 * wallpaper. The path from the launching intent loads into a zoomable view. Each filter renders a
 * fresh bitmap from the current image with Glide, writes it to the cache and shows it as a
 * preview. SaveImage makes that preview the new current image, and ResetImage drops it in favour
 * of the original. Three fields carry this state: originalFileName is set once in onCreate,
 * fileName is the image that filters start from and that gets set, and filterFileName is the
 * unsaved preview. The toolbar action crops what is on screen and hands it to a background task,
 * while a bottom button passes the file to another app instead.
 */
package com.velralio.velralio;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.velralio.velralio.Tasks.SetWallpaperTask;
import com.velralio.velralio.Utils.WallpaperUtils;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;

public class SetWallpaperActivity extends BaseActivity {
    private SubsamplingScaleImageView imageView;
    /**
     * Chooses what action_set applies: true crops the visible part of the view, false sends the
     * whole file at fileName. ShowHorizontalScrollView sets it back to true.
     */
    private boolean fixFlag = true;
    /**
     * Kept so imageLoaded can reveal the set action when the image finishes loading after the menu
     * was built.
     */
    private Menu setMenu;
    private ProgressDialog progressDialog;
    private String fileName,originalFileName,filterFileName;// filterFileName - путь сохраненной фильтрованной картинки
    private ImageView zoomImageView;
    private AutoChange autoChange;
    private SeekBar seekBar;
    /**
     * Tint color for the color filter. It starts from the defColor extra, 0 when absent, and
     * changes only through the picker dialog.
     */
    private int currentColor;
    private Button colorPicker;
    private LinearLayout colorSeekButtons,saveResetButton;
    private SimpleTarget<Bitmap> filterTarget;// the filter preview that is loading or shown

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow acts like the back button.
        onBackPressed();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // Without a fileName extra there is nothing to show, so the activity closes before any
        // view is looked up.
        if(!getIntent().hasExtra("fileName")){finish();return;}

        zoomImageView = findViewById(R.id.imageZoom);
        imageView=findViewById(R.id.imageView);

        seekBar=findViewById(R.id.seekBar);
        colorSeekButtons=findViewById(R.id.color_buttons);
        colorPicker=findViewById(R.id.colorPicker);
        saveResetButton=findViewById(R.id.saveResetButton);

        // Both fields start on the same String object. ResetImage puts that object back, and
        // SetWallpaperDefault relies on this when it compares them with !=.
        fileName = originalFileName = getIntent().getStringExtra("fileName");

        currentColor = getIntent().getIntExtra("defColor",0);
        // The picker button's background must be a GradientDrawable shape, or this cast throws.
        // Its fill shows the current tint.
        GradientDrawable bgShape = (GradientDrawable)colorPicker.getBackground();
        bgShape.setColor(currentColor);

        colorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Choosing a color only stores it and repaints the swatch. The new tint takes
                  // effect the next time the color slider is released.
                  ColorPickerDialogBuilder
                        .with(SetWallpaperActivity.this)
                        .showAlphaSlider(false)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .initialColor(currentColor)
                        .density(12)
                        .setPositiveButton(R.string.set_wal_select, new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                currentColor=selectedColor;
                                GradientDrawable bgShape = (GradientDrawable)colorPicker.getBackground();
                                bgShape.setColor(selectedColor);
                            }
                        })
                        .setNegativeButton(R.string.set_wal_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        // Center-crop as the minimum scale keeps the view covered by the image, the way a
        // wallpaper fills the screen. The minimum DPI of 120 limits how far the user can zoom in.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        imageView.setImage(ImageSource.uri(fileName));
        imageView.setMinimumDpi(120);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                zoomImage();
                imageLoaded();
                // The listener is removed after the first load, so the later setImage calls made
                // by filters do not replay the fade or touch the menu again.
                imageView.setOnImageEventListener(null);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       // Create a progress dialog
        progressDialog = new ProgressDialog(this);
        // Spinner that ignores touches outside it. It stays up until the set task reports back or
        // the crop fails.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.set_wallpaper_dialog));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);


        //Автошпалеры
        autoChange = new AutoChange(getApplication());
        SharedPreferences sharedPref = GlobalContext.GetSharedPreferences();
        // The notice that offers to turn auto change off appears only while auto_switch is on.
        if (sharedPref.getBoolean("auto_switch",false)){
            DialogNoticeAutoChange();
        }

        // An empty VM policy replaces the current one, which drops the file-URI exposure check.
        // SetWallpaperDefault hands other apps a plain file URI for the original image.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        addAd();

    }

    public void addAd(){
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        BannerAdView bottomBanner = this.findViewById(R.id.BottomBanner);
        // The sticky banner width is given in dp: 1080 px wide at density 2.75 gives 392.7,
        // rounded to 393.
        bottomBanner.setAdSize(BannerAdSize.stickySize(getApplicationContext(), Math.round(displayMetrics.widthPixels/displayMetrics.density)));
        bottomBanner.setAdUnitId(getString(R.string.yandexAdd)); // BlockID
        final AdRequest adRequest = new AdRequest.Builder().build();
        bottomBanner.loadAd(adRequest);
    }


    //анимация приближения
    private void zoomImage(){
        zoomImageView.setVisibility(View.VISIBLE);
        // Fades the overlay from opaque to clear over 2.5 s, accelerating toward the end. It is
        // then removed from layout so it no longer covers the image.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation .setDuration(2500);
        alphaAnimation .setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
              zoomImageView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        zoomImageView.startAnimation(alphaAnimation);
    }

    //Изображение загружено
    private void imageLoaded() {
        findViewById(R.id.imageLoad).setVisibility(View.GONE);
        // The menu may not exist yet. onCreateOptionsMenu handles that order by checking isReady
        // itself.
        if(setMenu!=null)setMenu.findItem(R.id.action_set).setVisible(true);
    }

    //Клик по кнопке с крестиком
    public void ShowHorizontalScrollView(View view){
        // Restores zoom and returns the image to its centered, cropped start. It also puts the
        // view back into the crop mode that action_set uses.
        imageView.setZoomEnabled(true);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        imageView.resetScaleAndCenter();

        view.setAlpha(1);
        fixFlag=true;
    }

    //Клик по кнпоке снизу "Лучшего качества"
    public void SetWallpaperDefault(View view) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The comparison is by reference, so it holds only after SaveImage has pointed fileName at
        // a cache file. That file goes out through the FileProvider authority with read permission
        // granted, while the untouched original goes out as a plain file URI.
        if(fileName != originalFileName) {
            intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.velralio.velralio", new File(fileName)), "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else
            intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/jpeg");

        intent.putExtra("mimeType", "image/jpeg");
        // ACTION_ATTACH_DATA behind a chooser lets the user pick another app to apply the image.
        startActivity(Intent.createChooser(intent, getString(R.string.set_as)));


        AppMetrica.reportEvent("SetWallpaper","{\"act\":\"other\"}");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setwallpaper, menu);
        setMenu=menu;
        // The item is shown only once the image is ready. If the image loads later, imageLoaded
        // reveals it.
        setMenu.findItem(R.id.action_set).setVisible(imageView.isReady());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch(item.getItemId()) {
            case R.id.action_set:
                // The dialog is shown before any work and is cancelled on each way out: a crop
                // save failure here, or either result of the task.
                progressDialog.show();
                String filepath;
                if(fixFlag){
                    // The drawing cache captures the view as it looks on screen. The saved file
                    // therefore holds exactly the current crop, the zoom and any filter preview
                    // being shown.
                    imageView.buildDrawingCache();
                    Bitmap bitmap = imageView.getDrawingCache();
                    filepath = WallpaperUtils.saveCropBitmap(this.getCacheDir(), bitmap);
                    if(filepath == null){
                        progressDialog.cancel();
                        Toast.makeText(this,R.string.set_wallpaper_err,Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // The act field tells the crop path, the whole-file path and the external-app
                    // path apart in analytics.
                    AppMetrica.reportEvent("SetWallpaper","{\"act\":\"fix\"}");

                }else {
                    filepath = fileName;
                    AppMetrica.reportEvent("SetWallpaper","{\"act\":\"scroll\"}");
                }

                // Sets the wallpaper through a task whose result arrives in onPostExecute. The
                // activity closes only on success, so after an error the user can try again.
                new SetWallpaperTask(WallpaperManager.getInstance(getApplicationContext()),GlobalContext.GetSharedPreferences() ){
                    @Override
                    protected void onPostExecute(Boolean noErr) {
                        if(noErr){
                            Toast.makeText(getApplicationContext(), R.string.set_wallpaper_suss, Toast.LENGTH_SHORT).show();
                            if(!isFinishing())progressDialog.cancel();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.set_wallpaper_err, Toast.LENGTH_SHORT).show();
                            if(!isFinishing())progressDialog.cancel();
                        }
                    }
                }.execute(filepath);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    };

    //Диалоговое окно отключение автосмены
    private void DialogNoticeAutoChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.autochange_notice_message);
        builder.setPositiveButton(R.string.autochange_notice_off, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Turns auto change off both in AutoChange and in the auto_switch preference, so
                // the notice does not come back on the next open.
                autoChange.offAutoChange();
                SharedPreferences sharedPref =GlobalContext.GetSharedPreferences();
                SharedPreferences.Editor editorPref = sharedPref.edit();
                editorPref.putBoolean("auto_switch",false);
                editorPref.apply();
            }
        });
        // A null listener just dismisses the dialog and leaves auto change running.
        builder.setNegativeButton(R.string.autochange_notice_skip, null);
        builder.create().show();
    }

   //Кнопка вызова фильтров
    public void ShowImageFilter(View view){
        HorizontalScrollView imageFilter = findViewById(R.id.imageFilter);
        // Hiding the filter bar drops an unsaved preview. The current image is reloaded with the
        // same scale and center, and then the filter state is cleared.
        if(imageFilter.getVisibility()==View.VISIBLE) {
            imageFilter.setVisibility(View.GONE);
            if(filterFileName != null) {
                imageView.setImage(ImageSource.uri(fileName), imageView.getState());
            }
            FilterOff();
        }
        else {
            imageFilter.setVisibility(View.VISIBLE);
        }

    }
    //Деактивация кнопки фильтра
    private void FilterAlphaOff(){
        LinearLayout imageFilterButtons = findViewById(R.id.imageFilterButtons);
        int childCount = imageFilterButtons.getChildCount();

        // Starts at index 1, so the first child keeps its alpha. The rest dim to 0.4, which the
        // filter handlers read as inactive.
        for(int i=1;i<childCount;i++) {
                View child=imageFilterButtons.getChildAt(i);
                child.setAlpha(0.4f);
        }
    }

    //Показ кнопок сохранить- сбросить
    private void FilterShow(View view){
        saveResetButton.setVisibility(View.VISIBLE);
        FilterAlphaOff();
        // Alpha 1 marks this button as the active filter, so its handler returns early if it is
        // tapped again.
        view.setAlpha(1);
    }

    //Применение фильтра и показ результата
    private void MakeImageFilter(BitmapTransformation transformation){
        // Both caches are skipped, so each slider release renders from the file on disk rather
        // than reusing an earlier result.
        RequestOptions requestFilter = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        filterTarget = Glide.with(this)
                .asBitmap()
                .load(new File(fileName))
                .apply(requestFilter)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Every preview is written under the same cache name, buc.jpg. The view
                        // keeps its scale and center when it swaps to the preview.
                        filterFileName = WallpaperUtils.saveCropBitmap(SetWallpaperActivity.this.getCacheDir(), resource,"buc.jpg");
                        // The preview could not be written, so the image in effect stays shown.
                        if(filterFileName == null) return;
                        imageView.setImage(ImageSource.uri(filterFileName), imageView.getState());
                    }
                });

        // Reports the filter's class name, for example {"name":"SepiaFilterTransformation"}.
        AppMetrica.reportEvent("UseImageFilter","{\"name\":\"" + transformation.getClass().getSimpleName()+ "\"}");
    }

    /**
     * Resets the filter UI, cancels a preview that is still loading and forgets the preview path.
     * It does not reload the image; callers that need the previous image shown reload it
     * themselves.
     */
    private void FilterOff(){
        // Clearing the pending request stops a late result from setting filterFileName and
        // bringing the preview back after a reset or cancel.
        if(filterTarget != null) Glide.with(this).clear(filterTarget);
        FilterAlphaOff();
        seekBar.setVisibility(View.GONE);
        colorSeekButtons.setVisibility(View.GONE);
        saveResetButton.setVisibility(View.GONE);
        filterFileName=null;
    }


    //Сброс изменений
    public void ResetImage(View view){
        // Dims the reset button itself. SaveImage lights it up again.
        view.setAlpha(0.4f);
        FilterOff();
        fileName = originalFileName;
        imageView.setImage(ImageSource.uri(fileName), imageView.getState());
    }

    //Отменить фильтр
    public void CancelFilter(View view){
        imageView.setImage(ImageSource.uri(fileName), imageView.getState());
        FilterOff();
    }

    //сохранить фильтр
    public void SaveImage(View view){
        if(filterFileName != null && new File(filterFileName).exists()) {
            File newFile, oldFile;
            oldFile =new File(filterFileName);
            // The preview moves to a name built from its own path, so a path ending in buc.jpg
            // becomes one ending in buc.jpgsave.jpg. The image now in use is therefore no longer
            // at the path the next preview is written to.
            newFile = new File(filterFileName + "save.jpg");
            // Requested for deletion when the VM exits normally.
            newFile.deleteOnExit();
            oldFile.renameTo(newFile);
            // From here on, filters start from this saved result, and it is what gets set, instead
            // of the original.
            fileName = newFile.getAbsolutePath();
            FilterOff();
            findViewById(R.id.resetAll).setAlpha(1);
        }
        else FilterOff();
    }

    //Цветной фильтр
    public void ColorImage(View view){
        // A button at alpha 1 is the active filter, so a repeat tap does nothing.
        if(view.getAlpha()==1) return;
        // Any unsaved preview from another filter is replaced by the current image before this
        // filter starts.
        if(filterFileName != null) {
            imageView.setImage(ImageSource.uri(fileName), imageView.getState());
        }
        FilterOff();
        FilterShow(view);
        colorSeekButtons.setVisibility(View.VISIBLE);

        SeekBar seekBarA;
        seekBarA=findViewById(R.id.seekBarA);

        // The image is rendered only when the thumb is released, so dragging does not start a
        // Glide load for each step. onProgressChanged keeps the value for that moment.
        seekBarA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress=0;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The slider value becomes the alpha of the tint. For example, 128 with a pure red
                // tint gives argb(128, 255, 0, 0), a half-strength red over the image.
                ColorFilterTransformation transformation =new ColorFilterTransformation(Color.argb(progress,Color.red(currentColor),Color.green(currentColor),Color.blue(currentColor)));
                MakeImageFilter(transformation);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                progress=pr;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

    }

    //BlurTransformation
    public void BlurImage(View view){
        if(view.getAlpha()==1) return;
        if(filterFileName != null) {
            imageView.setImage(ImageSource.uri(fileName), imageView.getState());
        }
        FilterOff();

        FilterShow(view);
        // The blur radius follows the slider, from 0 to 18.
        seekBar.setMax(18);
        seekBar.setProgress(0);
        seekBar.incrementProgressBy(1);
        seekBar.setVisibility(View.VISIBLE);

         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
             int progress=0;
             @Override
             public void onStopTrackingTouch(SeekBar seekBar) {
                 BlurTransformation transformation =new BlurTransformation(progress);
                 MakeImageFilter(transformation);
             }
             @Override
             public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                 progress=pr;
             }
             @Override
             public void onStartTrackingTouch(SeekBar seekBar) {}
         });
    }

    //BrightnessFilterTRansfortation
    public void BrightnessImage(View view){
        if(view.getAlpha()==1) return;
        if(filterFileName != null) {
            imageView.setImage(ImageSource.uri(fileName), imageView.getState());
        }

        FilterOff();
        FilterShow(view);
        // The slider runs from 0 to 26 and maps to brightness progress / 15 - 1: 0 gives -1, 13
        // gives about -0.13, and 26 gives about 0.73.
        seekBar.setMax(26);
        seekBar.setProgress(13);
        seekBar.incrementProgressBy(1);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress=13;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BrightnessFilterTransformation transformation =new BrightnessFilterTransformation(progress/15f -1);
                MakeImageFilter(transformation);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                progress=pr;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

    }

   //ContrastFilterTransformation
    public void ContrastImage(View view){
        if(view.getAlpha()==1) return;
        if(filterFileName != null) {
            imageView.setImage(ImageSource.uri(fileName), imageView.getState());
        }

        FilterOff();
        FilterShow(view);
        view.setAlpha(1);
        // The slider runs from 0 to 38 and maps to contrast progress * 0.1 + 0.2: 0 gives 0.2, 8
        // gives 1.0, and 38 gives 4.0.
        seekBar.setMax(38);
        seekBar.setProgress(8);
        seekBar.incrementProgressBy(2);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress=8;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ContrastFilterTransformation transformation =new ContrastFilterTransformation(progress*0.1f +0.2f);
                MakeImageFilter(transformation);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                progress=pr;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

    }

    //GrayscaleImage
    public void GrayscaleImage(View view){
        if(view.getAlpha()==1) return;
        // Filters without a parameter render right away. Unlike the slider filters, they do not
        // reload the current image first, and the new result simply replaces any preview on
        // screen.
        FilterOff();
        FilterShow(view);

        MakeImageFilter(new GrayscaleTransformation());
    }

    /**
     * Same one-step flow as GrayscaleImage, with the toon filter.
     */
    public void ToonImage(View view){
        if(view.getAlpha()==1) return;
        FilterOff();
        FilterShow(view);

        MakeImageFilter(new ToonFilterTransformation());
    }

    public void SepiaImage(View view){
        if(view.getAlpha()==1) return;
        FilterOff();
        FilterShow(view);

        MakeImageFilter(new SepiaFilterTransformation());
    }

    public void InvertImage(View view){
        if(view.getAlpha()==1) return;
        FilterOff();
        FilterShow(view);

        MakeImageFilter(new InvertFilterTransformation());
    }

    /**
     * Same one-step flow, with the sketch filter.
     */
    public void SketchImage(View view){
        if(view.getAlpha()==1) return;
        FilterOff();
        FilterShow(view);

        MakeImageFilter(new SketchFilterTransformation());
    }


}
