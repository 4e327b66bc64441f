/*
 * Lets the user crop one image and hands the result back to the caller. onCreate reads the path
 * from the "image_uri" extra and wires every control to one shared click listener. It then sends
 * the path to one of two loaders: the crop view's own URI loader for local files, or the image
 * loader, which decodes a bitmap and sets it on the crop view. Ratio buttons change the crop mode
 * and the highlighted option, and rotate buttons turn the image 90 degrees either way. Done crops
 * on a background task, writes a PNG into app-private storage and returns both paths with
 * RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.jalvirio.creativedesigns;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.isseiaoki.simplecropview.CropImageView;

import hd.fashion.nameonpics.nameart.R;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {
    /**
     * Uses the runtime class, so logs from a subclass carry the subclass's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set only by initImageLoader inside onCreate. loadImage and saveCroppedImage both read it, so
     * they rely on onCreate having found an "image_uri" extra.
     */
    ImageLoader imageLoader;
    private CropImageView cropImageView;
    /**
     * The six ratio options. Each is a click target, and its matching text and icon below show
     * whether it is the active option.
     */
    private LinearLayout freeCropLayout, ratio11Layout, ratio43Layout, ratio34Layout, ratio169Layout, ratio916Layout;
    private ImageView rotateClockwiseButton, rotateCounterClockwiseButton;
    private ImageView doneButton;
    private TextView freeCropText, ratio11Text, ratio43Text, ratio34Text, ratio169Text, ratio916Text;
    private ImageView freeCropIcon, ratio11Icon, ratio43Icon, ratio169Icon, ratio34Icon, ratio916Icon;
    /**
     * Raw value of the "image_uri" extra: a local path or an http/https URL. It is returned
     * unchanged to the caller as "image_path".
     */
    private String imagePath;
    /**
     * Target file of the current save. A new one is named each time done is pressed, and
     * saveCroppedImage writes to whatever this holds.
     */
    private File croppedFile;
    /**
     * Created lazily by the first showProgress(true) and reused for every later load and save.
     */
    private Dialog progressDialog;
    /**
     * One listener serves every control. It tells them apart by comparing the clicked view by
     * reference against the stored fields, so a view not held in these fields falls through and
     * nothing happens.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (v == doneButton) {
                try {
                    // The task hooks split the save into steps: onPreExecute shows the dialog,
                    // doInBackground crops and writes the file, and onPostExecute hides the dialog
                    // and closes the screen.
                    TaskRunner.execute(new BackgroundTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Named by whole seconds since the epoch. For example, 12345678 ms
                                // gives cropped_12345.png. Two presses within the same second
                                // therefore target the same name.
                                croppedFile = new File(getFilesDir(), "cropped_" + (System
                                        .currentTimeMillis() / 1000) + ".png");
                                // The caller gets both the source path, exactly as it came in the
                                // extra, and the absolute path of the saved crop.
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("image_path", imagePath);
                                resultIntent.putExtra("crop_path", saveCroppedImage());
                                setResult(RESULT_OK, resultIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            super.onPostExecute(unused);
                            showProgress(false);
                            // Runs whether or not the save succeeded, because the result, if any,
                            // was already set in doInBackground.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v == freeCropLayout) {
                try {
                    // Every ratio branch follows the same pattern. The chosen option gets the
                    // active text colour and the only visible icon, the other five are reset to
                    // normal and hidden, and then the crop view switches mode. Adding a ratio
                    // means touching every branch.
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));

                    freeCropIcon.setVisibility(View.VISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);

                    // FREE lets the frame take any shape. It is also the mode onCreate sets before
                    // any option is tapped.
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == ratio11Layout) {
                try {
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));

                    freeCropIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.VISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);

                    // SQUARE is the 1:1 option.
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == ratio43Layout) {
                try {
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));

                    freeCropIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.VISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == ratio34Layout) {
                try {
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));

                    freeCropIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.VISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);

                    // 3:4 is the portrait counterpart of 4:3, just as 9:16 below mirrors 16:9.
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == ratio169Layout) {
                try {
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));

                    freeCropIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.VISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == ratio916Layout) {
                try {
                    freeCropText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));

                    freeCropIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.VISIBLE);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == rotateClockwiseButton) {
                try {
                    // Turns the shown image 90 degrees clockwise, and ROTATE_M90D below turns it
                    // the other way. The crop mode is left unchanged.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (v == rotateCounterClockwiseButton) {
                try {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    };

    /**
     * Loads a file from storage straight into the crop view through a URI. The progress dialog
     * stays up until the crop view's callback reports success or error.
     */
    private void loadLocalImage() {
        Logger.d(TAG, "file_path:" + imagePath);
        try {
            showProgress(true);
            File imageFile = new File(imagePath);
            // Only an existing regular file is loaded. A directory or a missing path shows the
            // failure and closes the screen.
            if (imageFile.isFile() && imageFile.exists()) {
                try {
                    Uri picUri = null;
                    // On Android N and later a FileProvider content URI is built instead of a file
                    // URI. Its authority is the package name plus ".provider", which has to match
                    // a provider the app declares.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        picUri = FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".provider", imageFile);
                    } else picUri = Uri.fromFile(imageFile);
                    Logger.d(TAG, "picUri : " + picUri);

                    try {
                        // The load finishes asynchronously, so the dialog shown at the start of
                        // this method is hidden only in these callbacks.
                        cropImageView.startLoad(picUri, new LoadCallback() {
                            @Override
                            public void onSuccess() {
                                showProgress(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                showProgress(false);
                                // A failed decode shows a toast but leaves the screen open, unlike
                                // a missing file below.
                                dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    showProgress(false);
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                }
            }
            else {
                // Unlike the other failures, a missing file also finishes the screen, which
                // returns the default result to the caller.
                showProgress(false);
                dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                finish();
            }
        } catch (Exception e) {
            Logger.e(e);
            showProgress(false);
            dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The on-screen back arrow behaves exactly like the system back key, including the cancelled
     * result.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Crops the current frame into a bitmap, writes it as PNG to croppedFile and returns its
     * absolute path. croppedFile must be set first, as the done handler does. The quality value
     * 100 has no effect for PNG, which is lossless.
     */
    private String saveCroppedImage() {
        Bitmap cropped = cropImageView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is only logged. The path is still built and returned below, so the
            // caller receives it either way.
            e.printStackTrace();
        }
        String cropImgPath = croppedFile.getAbsolutePath();
        try {
            AppUtils.scanFile(getActivity(), croppedFile);
            Logger.d(TAG, "crop_path:" + cropImgPath);
            // Drops any cached copy stored under this path from both image loader caches, so a
            // later load of the same path decodes the new file.
            DiskCacheUtils.removeFromCache(cropImgPath, imageLoader.getDiskCache());
            MemoryCacheUtils.removeFromCache(cropImgPath, imageLoader.getMemoryCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cropImgPath;
    }

    /**
     * Takes the image loader's shared singleton instance. Any exception is only logged and leaves
     * the field unset.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Shows or hides the single shared dialog. On first show it is built with no title, no
     * cancelling, a transparent window and a loading message over a custom indeterminate drawable.
     * Later calls only show or dismiss it. Calling with false before any show does nothing,
     * because the dialog is still null.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Keeps the back key and outside touches from dismissing the dialog while a
                    // load or save is running.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color
                                .TRANSPARENT));
                        TextView messageView = window.findViewById(R.id
                                .txt_message);
                        messageView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id
                                .custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Skipped when the dialog is already visible, so repeated show calls from the load
                // callbacks don't stack anything.
                if (!progressDialog.isShowing()) progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Loads a file or http/https URL through the image loader and puts the decoded bitmap into the
     * crop view. Both caches are cleared for this key first, so a file rewritten under the same
     * path is decoded again rather than served from the cache.
     */
    private void loadImage(String imagePath) {
        Logger.d(TAG, "file_path:" + imagePath);
        DiskCacheUtils.removeFromCache(imagePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imagePath, imageLoader.getMemoryCache());

        // The listener drives the dialog: starting shows it, and completion, failure or
        // cancellation hides it. A failure here shows no toast, unlike loadLocalImage.
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(TAG, "Image Loaded");
                showProgress(false);
                // The decoded bitmap replaces whatever the crop view showed before, and cropping
                // then works on this image.
                cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(TAG, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.d(TAG, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(TAG, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the normal back handling finishes the activity, so
        // the caller can tell back apart from a save.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an "image_uri" extra the screen closes at once and no views are bound.
        // Everything inside the branch below assumes the extra is present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropview);
        attachActivity(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
                .containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            // Must run before either loader branch below, because loadImage reads imageLoader at
            // once.
            initImageLoader();

            rotateClockwiseButton = findViewById(R.id.img_rotate_clockwise);
            rotateClockwiseButton.setOnClickListener(clickListener);

            rotateCounterClockwiseButton = findViewById(R.id.img_rotate_counter_clockwise);
            rotateCounterClockwiseButton.setOnClickListener(clickListener);

            doneButton = findViewById(R.id.img_crop_done);
            doneButton.setOnClickListener(clickListener);

            cropImageView = findViewById(R.id.crop_image_view);
            // The crop view starts in free mode, with handles always visible and guide lines shown
            // only while the frame is touched.
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
            cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

            freeCropLayout = findViewById(R.id.lay_crop_free);
            ratio11Layout = findViewById(R.id.lay_crop_11);
            ratio43Layout = findViewById(R.id.lay_crop_4_3);
            ratio34Layout = findViewById(R.id.lay_crop_3_4);
            ratio169Layout = findViewById(R.id.lay_crop_16_9);
            ratio916Layout = findViewById(R.id.lay_crop_9_16);

            freeCropText = findViewById(R.id.txt_crop_free);
            ratio11Text = findViewById(R.id.txt_crop_11);
            ratio43Text = findViewById(R.id.txt_crop_4_3);
            ratio34Text = findViewById(R.id.txt_crop_3_4);
            ratio169Text = findViewById(R.id.txt_crop_16_9);
            ratio916Text = findViewById(R.id.txt_crop_9_16);

            freeCropIcon = findViewById(R.id.img_crop_free);
            ratio11Icon = findViewById(R.id.img_crop_11);
            ratio43Icon = findViewById(R.id.img_crop_4_3);
            ratio34Icon = findViewById(R.id.img_crop_3_4);
            ratio169Icon = findViewById(R.id.img_crop_16_9);
            ratio916Icon = findViewById(R.id.img_crop_9_16);

            freeCropLayout.setOnClickListener(clickListener);
            ratio11Layout.setOnClickListener(clickListener);
            ratio43Layout.setOnClickListener(clickListener);
            ratio34Layout.setOnClickListener(clickListener);
            ratio169Layout.setOnClickListener(clickListener);
            ratio916Layout.setOnClickListener(clickListener);

            final ImageView backImageView = findViewById(R.id.img_back);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked(view);
                }
            });
            try {
                // Routing depends on the form of the path. A path containing the package name is
                // loaded through the image loader as a file URL, and only if it exists. http and
                // https URLs go to the image loader directly. Anything else goes through
                // loadLocalImage, which also reports a missing file.
                if (imagePath.contains(getPackageName())) {
                    File imagePathFile = new File(imagePath);
                    if (imagePathFile.exists()) {
                        // The image loader needs a URI scheme, so the absolute path is given a
                        // file URL prefix.
                        loadImage("file:///" + imagePathFile.getAbsolutePath());
                    }
                    else loadLocalImage();
                } else if (imagePath.startsWith(
                        "https://") || imagePath.startsWith("http://")) {
                    // Remote URLs skip the existence check and go to the image loader unchanged.
                    // Its failure callback only hides the dialog.
                    loadImage(imagePath);
                } else loadLocalImage();
            } catch (Exception e) {
                Logger.e(e);
            }

            completeSetup();
        } else {
            finish();
        }
    }
}
