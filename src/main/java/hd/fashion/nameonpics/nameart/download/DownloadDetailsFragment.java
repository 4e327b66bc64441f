/*
 * Shows one saved image full screen with pinch zoom and offers share, wallpaper and delete actions
 * for it. onCreate reads the path from the "image_path" argument and leaves the screen when it is
 * missing. onCreateView then wires the buttons, attaches the zoom helper and starts an
 * asynchronous load through the shared ImageLoader, whose callbacks drive the progress dialog and
 * pass the decoded bitmap to the image view. Share and wallpaper actions forward the path to a
 * hosting DownloadActivity and do nothing under any other host. Delete asks for confirmation,
 * removes the file and returns to the previous screen.
 */
package hd.fashion.nameonpics.nameart.download;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvirio.creativedesigns.DownloadActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import hd.fashion.nameonpics.nameart.zoom.PhotoAttacher;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.io.File;

public class DownloadDetailsFragment extends Fragment {


    /**
     * Returns a constant that equals the simple name of this class.
     */
    public static String getFragmentName() {
        return "DownloadDetailsFragment";
    }

    /**
     * Prefix for every debug message written by the loader callbacks below.
     */
    private final String tag = DownloadDetailsFragment.class.getSimpleName();
    /**
     * Used only for the toast shown when the image fails to load.
     */
    private final DialogHelper messageHelper = new DialogHelper();

    /**
     * UI Elements
     */
    private ImageView imageView;
    /**
     * Created on the first showProgress(true) and reused for later calls, so it stays null until a
     * load has started.
     */
    private Dialog progressDialog;

    /**
     * Path of the shown image.
     */
    private String imagePath;

    /**
     * Zoom helper of the shown image.
     */
    private PhotoAttacher photoHelper;

    /**
     * ImageLoader
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a path there is nothing to show, so the fragment backs out at once and imagePath
        // stays null.
        if (getArguments() == null || !getArguments().containsKey("image_path")) {
            getActivity().onBackPressed();
            return;
        }
        imagePath = getArguments().getString("image_path");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_download_details, container,
                false);
        // The loader must be set before loadImage runs at the end of this method, because
        // loadImage calls it directly.
        initImageLoader();
        ((ImageView) rootView.findViewById(R.id.img_back)).setOnClickListener(this::onBackClicked);
        imageView = rootView.findViewById(R.id.shareImageView);
        // The zoom helper wraps the image view before any bitmap exists; showImage resets and
        // updates it once the bitmap arrives.
        photoHelper = new PhotoAttacher(imageView);
        photoHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((ImageView) rootView.findViewById(R.id.lay_share_whats_app)).setOnClickListener(this::shareToWhatsApp);
        ((LinearLayout) rootView.findViewById(R.id.lay_share_insta)).setOnClickListener(this::shareToInstagram);
        ((LinearLayout) rootView.findViewById(R.id.lay_share_facebook)).setOnClickListener(this::shareToFacebook);
        ((ImageView) rootView.findViewById(R.id.lay_share_more)).setOnClickListener(this::shareToMore);
        ((LinearLayout) rootView.findViewById(R.id.lay_set_background)).setOnClickListener(this::setAsWallpaper);
        ((ImageView) rootView.findViewById(R.id.img_delete_home)).setImageResource(R.drawable.icon_share_delete);
        ((LinearLayout) rootView.findViewById(R.id.lay_img_delete)).setOnClickListener(this::onDeleteClicked);
        // The stored value is a plain file path, so the file scheme prefix turns it into a URI the
        // image loader accepts. The load is asynchronous, and the view is returned before the
        // bitmap arrives.
        loadImage("file:///" + imagePath);
        return rootView;
    }


    /**
     * Each share handler acts only when the host is DownloadActivity, so the click is ignored
     * under any other host. This one passes the WhatsApp package name as the target.
     */
    private void shareToWhatsApp(View view) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).shareImageIfConnected(imagePath, "com.whatsapp");
        }
    }

    private void shareToInstagram(View view) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).shareImageIfConnected(imagePath, "com.instagram.android");
        }
    }

    private void shareToFacebook(View view) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).shareImageIfConnected(imagePath, "com.facebook.katana");
        }
    }

    /**
     * Uses the same call as the other shares but passes an empty target string instead of a
     * package name.
     */
    private void shareToMore(View view) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).shareImageIfConnected(imagePath, "");
        }
    }

    /**
     * Goes through the same activity call as the shares, with the marker string "set_wallpaper" as
     * the target.
     */
    private void setAsWallpaper(View view) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).shareImageIfConnected(imagePath, "set_wallpaper");
        }
    }

    /**
     * Only opens the confirmation dialog; nothing is removed until the user confirms.
     */
    private void onDeleteClicked(View view) {
        showDeleteDialog(imagePath);
    }


    /**
     * Shows or hides the progress dialog.
     *
     * @param show TRUE for display the progress UI else FALSE
     */
    private void showProgress(final boolean show) {
        try {
            try {
                // Showing builds the dialog once (no title, not cancelable, transparent window)
                // and calls show only when it is not already visible, so repeated calls reuse one
                // dialog. Hiding keeps the instance for the next load.
                if (show) {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        // getWindow may return null; the message and spinner setup is then
                        // skipped, but the dialog is still shown.
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView textView = window
                                    .findViewById(R.id.txt_message);
                            textView.setText(getString(R.string.loading));
                            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        } catch (Exception e) {
            // Logging the failure may fail as well
            Logger.e(e);
        }
    }

    private void showImage(Bitmap bitmap) {
        // A null bitmap leaves the view as it was. After a new bitmap is set, the zoom helper is
        // reset and updated because it was attached before this image existed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            photoHelper.resetZoom();
            photoHelper.update();
        }
    }

    private void loadImage(String path) {
        Logger.d(tag, "image_path:" + path);
        // onLoadingStarted shows the progress dialog. The complete, failed and cancelled callbacks
        // each hide it, so the dialog closes whichever way the load ends.
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(tag, "Image Loaded");
                showProgress(false);
                showImage(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.d(tag, "onLoadingFailed");
                showProgress(false);
                // On failure only a toast is shown, and the screen stays open without an image.
                messageHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Shows a custom delete dialog
     */
    private void showDeleteDialog(final String path) {
        // Builds a two-button confirmation dialog marked cancelable. Any exception while building
        // or showing it is only logged, and no dialog appears.
        try {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.title(R.string.title_image_delete);
            builder.titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            builder.content(R.string.msg_image_delete);
            builder.cancelable(true);
            builder.positiveText(R.string.button_del);
            builder.positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive));
            builder.negativeText(R.string.button_cancel);
            builder.negativeColor(ContextCompat.getColor(getActivity(), R.color.clr_button_negative));
            // Confirming runs deleteImageAndClose with the path captured when the dialog was
            // built; the negative button only dismisses.
            builder.onPositive((dialog, which) -> deleteImageAndClose(path, dialog, which));
            builder.onNegative((dialog, which) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
            CustomDialog dialog = builder.build();
            dialog.show();
        } catch (Exception exp) {
            Logger.e(exp);
        }
    }

    private void initImageLoader() {
        try {
            // Uses the process-wide ImageLoader singleton. A failure here is only logged and
            // leaves the field null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Deletes the image once confirmed and leaves the screen.
     */
    private void deleteImageAndClose(String path, CustomDialog dialog, DialogAction which) {
        try {
            // Dismissing first closes the dialog even when the file is already gone or deletion
            // throws.
            dialog.dismiss();
            // When the file no longer exists, nothing is deleted and the screen stays open; only a
            // deletion leaves the screen.
            if (AppUtils.isFileExists(path)) {
                File imageFile = new File(imagePath);
                AppUtils.deleteFile(getActivity(), imageFile);
                getActivity().onBackPressed();
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The progress dialog of a load still running closes with the view.
        showProgress(false);
        super.onDestroyView();
    }
}
