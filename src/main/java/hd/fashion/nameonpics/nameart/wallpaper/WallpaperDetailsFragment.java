/*
 * Shows one wallpaper full screen with zoom, lets the user step through the application's
 * wallpaper list, and acts on the shown image: download, delete a saved copy, set it as wallpaper,
 * share it in general or to a target app, or open a reverse image search. The current item lives
 * in wallpaper and its index in imagePosition; navigation changes both, then refreshes the
 * download/delete icon and reloads the image through the shared ImageLoader. An action that needs
 * a local file first checks whether the image is already saved. If it is not, the action builds a
 * MyQueue with a share_type code, reloads the image past the caches, saves the bitmap in a
 * background task, and handleDownloaded then performs the action that code names. A modal progress
 * dialog stays up from the start of that load until the save finishes or fails.
 */
package hd.fashion.nameonpics.nameart.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.objects.MyQueue;
import com.android.objects.WallpaperData;
import com.jalvirio.creativedesigns.MyApplication;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.jalvirio.creativedesigns.WebViewActivity;

import hd.fashion.nameonpics.nameart.R;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.zoom.PhotoAttacher;

import java.io.File;
import java.util.ArrayList;

public class WallpaperDetailsFragment extends Fragment {

    private final String logTag = WallpaperDetailsFragment.class.getSimpleName();
    /**
     * Shows every short message in this fragment, including load, save and download results.
     */
    private final DialogHelper toaster = new DialogHelper();
    /**
     * Copy of the application's wallpapers, refilled in onCreateView and indexed by imagePosition
     * for arrow navigation.
     */
    private final ArrayList<WallpaperData> wallpaperList = new ArrayList<>();
    /**
     * Adds zoom to fullPhotoView; created once per view in onCreateView and refreshed after each
     * image finishes loading.
     */
    private PhotoAttacher photoAttacher;
    private ImageView fullPhotoView;
    private ImageView downloadButton;
    private ProgressBar progressBar;
    /**
     * Item being shown and acted on; set from the JSON argument in onCreate or from the list;
     * while null, clickListener ignores every button.
     */
    private WallpaperData wallpaper;
    private ImageLoader imageLoader;
    /**
     * Index into wallpaperList, taken from the "image_position" argument and otherwise 0; the
     * arrows keep it within the list bounds.
     */
    private int imagePosition;
    /**
     * Created lazily by showProgress and then reused for every later download.
     */
    private Dialog progressDialog;

    /**
     * Returns a fixed literal, so renaming the class does not change the name callers receive.
     */
    public static String getFragmentName() {
        return "WallpaperDetailsFragment";
    }

    /**
     * Blanks the view and cancels any pending display task, so a load that ends late does not
     * write into a view that is being torn down; failures are only logged.
     */
    private void clearImage() {
        try {
            fullPhotoView.invalidate();
            fullPhotoView.setImageResource(0);
            fullPhotoView.setTag(null);
            imageLoader.cancelDisplayTask(fullPhotoView);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The cast runs before the clear, so if the application context is not a MyApplication the
     * exception is logged and the previous contents stay. Clearing before the add keeps a
     * recreated view from doubling the list.
     */
    private void loadWallpaperList(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            wallpaperList.clear();
            wallpaperList.addAll(app.getWallpapers());
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * Builds a confirm dialog for removing the saved copy; the positive button hands the dialog to
     * deleteWallpaper, which dismisses it, and the negative button only dismisses it.
     */
    private void showDeleteDialog(final WallpaperData photo) {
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
            builder.onPositive((dialog, which) -> deleteWallpaper(photo, dialog, which));
            builder.onNegative((dialog, which) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
            CustomDialog dialog = builder.build();
            dialog.show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Stores the library's shared instance; it must be set before any display or cache call, which
     * is why onCreateView runs it before the first image load.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Shows the download icon when the item is not saved and the delete icon when it is;
     * clickListener uses the same isDownloaded check, so icon and tap behaviour match. Does
     * nothing while no wallpaper is set.
     */
    private void updateDownloadButton() {
        if (wallpaper != null) {
            if (AppUtils.isDownloaded(getActivity(), wallpaper) == false) {
                downloadButton.setImageResource(R.drawable.icon_menu_download);
            } else {
                downloadButton.setImageResource(R.drawable.icon_menu_delete);
            }
        }
    }

    /**
     * Takes the item at imagePosition only when the index is in range; with 3 items and position 5
     * the previous wallpaper stays and is simply redrawn. The icon and the image are refreshed in
     * either case.
     */
    private void showCurrentWallpaper() {
        Logger.d(logTag, "wallpaperListData.size():" + wallpaperList.size());
        Logger.d(logTag, "image_position:" + imagePosition);
        if (wallpaperList.size() > imagePosition) {
            wallpaper = wallpaperList.get(imagePosition);
        }
        updateDownloadButton();
        loadFullImage();
    }

    /**
     * Shared by all action and arrow buttons and dispatches on the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Without a current item every button does nothing, the arrows included.
            if (wallpaper == null) {
                return;
            }

            int id = v.getId();
            // The right arrow moves to a lower index and stops at 0.
            if (id == R.id.img_right_arrow) {
                if (imagePosition > 0) {
                    imagePosition--;
                    showCurrentWallpaper();
                }
            } else if (id == R.id.img_left_arrow) {
                // The left arrow moves to a higher index and stops at the last one: with 4 items,
                // position 3 returns at once, and an empty list never moves.
                if (wallpaperList.size() == 0 || imagePosition >= wallpaperList.size() - 1) {
                    return;
                }
                imagePosition++;
                showCurrentWallpaper();
            } else if (id == R.id.img_buy) {
                searchByImage(wallpaper);
            } else if (id == R.id.img_set_image_as) {
                setAsWallpaper(wallpaper);
            } else if (id == R.id.img_download) {
                // The download button toggles: an unsaved item is downloaded, a saved one opens
                // the delete confirmation.
                if (AppUtils.isDownloaded(getActivity(), wallpaper) == false) {
                    downloadWallpaper(wallpaper);
                } else {
                    showDeleteDialog(wallpaper);
                }
            } else if (id == R.id.img_share) {
                shareWallpaper(wallpaper);
            } else if (id == R.id.img_share_what_app) {
                shareToWhatsApp(wallpaper);
            } else if (id == R.id.img_share_facebook) {
                shareToFacebook(wallpaper);
            } else if (id == R.id.img_share_instagram) {
                shareToInstagram(wallpaper);
            }
        }
    };

    /**
     * Dismisses the dialog first, so it closes even if the deletion throws. Only a saved item with
     * a non-empty path is removed. The file path is then evicted from both image caches, so a
     * later load by that path cannot return the old bitmap. A cache failure is printed and the
     * icon is still refreshed.
     */
    private void deleteWallpaper(final WallpaperData photoData, CustomDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            if (AppUtils.isDownloaded(getActivity(), photoData)) {
                String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photoData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    File file = new File(sdcardPath);
                    AppUtils.deleteFile(getActivity(), file);
                    try {
                        // The cache key here is the local absolute path, not the remote URL used
                        // for display.
                        MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateDownloadButton();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Ignores the clicked view and hands control to the host activity's back handling.
     */
    private void goBack(final View v) {
        getActivity().onBackPressed();
    }

    /**
     * Both clears blank the view, so the old image is not seen while the new one loads. With no
     * wallpaper nothing is requested and the view stays empty.
     */
    private void loadFullImage() {
        fullPhotoView.setImageResource(0);
        fullPhotoView.setImageBitmap(null);
        if (wallpaper != null) {
            // The URL comes from RequestBuilder for the current item, and the listener drives the
            // inline progress bar rather than the modal dialog.
            imageLoader.displayImage(RequestBuilder.getImageUrl(wallpaper), fullPhotoView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                setLoading(false);
                                // After a new bitmap the attacher must re-measure and reset its
                                // zoom; otherwise the scale and offset of the previous image would
                                // carry over.
                                photoAttacher.update();
                                photoAttacher.resetZoom();
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            setLoading(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            try {
                                setLoading(false);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try {
                                setLoading(false);
                                // The spinner is hidden before the toast, so a failed load does
                                // not leave it spinning.
                                toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    });
        }
    }

    /**
     * Reads two optional arguments: "picture_data" is parsed from JSON into wallpaper, and a
     * WallpaperActivity host logs an open event; "image_position" sets the starting index. Both
     * are checked independently, so either may be present without the other.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("picture_data")) {
                String wallpaperJson = getArguments().getString(
                        "picture_data");
                Gson jsonParser = new Gson();
                // A wallpaper parsed here is shown directly by onCreateView instead of the list
                // item at imagePosition.
                wallpaper = jsonParser.fromJson(wallpaperJson,
                        WallpaperData.class);
                if (getActivity() instanceof WallpaperActivity) {
                    ((WallpaperActivity) getActivity()).logEvent(
                            "notify_open", "Image Details");
                }
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey("image_position")) {
                imagePosition = getArguments().getInt("image_position",
                        0);

                Logger.d(logTag, "image_position::" + imagePosition);
            }
        }
        // The event is sent once, while the preference is still false; the write then records it.
        boolean isLevelAchieved = AppUtils.getPrefBoolean(getActivity(), "mobile_level_achieved", false);
        if (!isLevelAchieved) {
            AppUtils.setPrefBoolean(getActivity(), "mobile_level_achieved", true);
            if (getActivity() instanceof WallpaperActivity) {
                ((WallpaperActivity) getActivity()).onLevelAchieved("Image Details");
            }
        }
    }

    /**
     * Inflates the layout, wires every button to clickListener, prepares the loader and zoom,
     * loads the list, and then shows the first image. The order matters: the loader must exist
     * before any display, the progress bar before a load listener toggles it, and the list before
     * showCurrentWallpaper indexes into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentview = inflater.inflate(R.layout.fragment_wallpaper_details, container, false);
        ImageView buttonBack = (ImageView) contentview.findViewById(R.id.img_back);
        buttonBack.setOnClickListener(v -> goBack(v));
        initImageLoader();
        fullPhotoView = (ImageView) contentview.findViewById(R.id.imgFullPhoto);
        photoAttacher = new PhotoAttacher(fullPhotoView);
        // CENTER_INSIDE scales the image down to fit whole inside the view and never enlarges it.
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        progressBar = (ProgressBar) contentview.findViewById(R.id.progressBarView);
        // Stays hidden until a display load reports that it has started.
        progressBar.setVisibility(View.GONE);
        ImageView imageBuy = (ImageView) contentview.findViewById(R.id.img_buy);
        imageBuy.setOnClickListener(clickListener);
        ImageView imageShare = (ImageView) contentview.findViewById(R.id.img_share);
        imageShare.setOnClickListener(clickListener);
        downloadButton = (ImageView) contentview.findViewById(R.id.img_download);
        downloadButton.setOnClickListener(clickListener);
        ImageView imageShareToWhatsApp = (ImageView) contentview.findViewById(R.id.img_share_what_app);
        imageShareToWhatsApp.setOnClickListener(clickListener);
        ImageView imageShareToFacebook = (ImageView) contentview.findViewById(R.id.img_share_facebook);
        imageShareToFacebook.setOnClickListener(clickListener);
        ImageView imageShareToInstagram = (ImageView) contentview.findViewById(R.id.img_share_instagram);
        imageShareToInstagram.setOnClickListener(clickListener);
        ImageView imageSetImageAs = (ImageView) contentview.findViewById(R.id.img_set_image_as);
        imageSetImageAs.setOnClickListener(clickListener);
        ImageView imageRightArrow = (ImageView) contentview.findViewById(R.id.img_right_arrow);
        imageRightArrow.setOnClickListener(clickListener);
        ImageView imageLeftArrow = (ImageView) contentview.findViewById(R.id.img_left_arrow);
        imageLeftArrow.setOnClickListener(clickListener);
        loadWallpaperList(getActivity());
        // When an argument supplied the wallpaper it is shown as is, and imagePosition only
        // matters for later arrow taps; otherwise the item at imagePosition is chosen from the
        // list.
        if (wallpaper != null) {
            updateDownloadButton();
            loadFullImage();
        } else {
            showCurrentWallpaper();
        }
        return contentview;
    }

    /**
     * Toggles only the inline progress bar used by display loads; downloads use the modal dialog
     * in showProgress instead.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Clears the image and closes the progress dialog before calling super so the view is
            // released first; any failure is printed and super still runs.
            clearImage();
            showProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Share code 0 falls through to the success toast in handleDownloaded, so a plain download
     * ends with a message and no further action. Without a download directory it returns silently,
     * with no dialog or toast.
     */
    private void downloadWallpaper(final WallpaperData photoData) {
        MyQueue queue = new MyQueue();
        queue.photo = photoData;
        queue.share_type = 0;
        try {
            String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
            if (sdcardPath == null || sdcardPath.length() == 0) {
                return;
            }
            downloadImage(queue);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Looks the saved path up again through AppUtils instead of reusing the path returned by the
     * save task, and passes the file to AppUtils.scanFile. The code is then mapped to an action: 1
     * sets the wallpaper, 2 is a general share with an empty target, 3 to 5 each pass one package
     * string, and any other value, such as 0, shows the success toast. Actions run only on a
     * WallpaperActivity host, but the icon is refreshed whenever a path is found.
     */
    private void handleDownloaded(final MyQueue queue) {
        String sdcardPath = AppUtils.getDownloadedPath(getActivity(), queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.d("sdcardPath", sdcardPath);
            File file = new File(sdcardPath);
            AppUtils.scanFile(getActivity(),
                    file);
            if (getActivity() instanceof WallpaperActivity) {
                WallpaperActivity parent = (WallpaperActivity) getActivity();
                if (queue.share_type == 1) {
                    parent.shareWithConnectionCheck(sdcardPath, "set_wallpaper");
                } else if (queue.share_type == 2) {
                    parent.shareWithConnectionCheck(sdcardPath, "");
                } else if (queue.share_type == 3) {
                    parent.shareWithConnectionCheck(sdcardPath, "com.whatsapp");
                } else if (queue.share_type == 4) {
                    parent.shareWithConnectionCheck(sdcardPath, "com.instagram.android");
                } else if (queue.share_type == 5) {
                    parent.shareWithConnectionCheck(sdcardPath, "com.facebook.katana");
                } else {
                    toaster.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
                }
            }
            updateDownloadButton();
        }
    }


    /**
     * Writes the loaded bitmap off the main thread at medium task and thread priority. It keeps
     * the queue so onPostExecute knows which follow-up action the save was for.
     */
    private class SaveImageTask extends BackgroundTask<String, Void, String> {
        private final MyQueue queue;
        private final Bitmap bitmap;

        SaveImageTask(MyQueue queue, Bitmap bitmap) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sdcardPath = null;

            try {
                // The name joins a prefix, the id and the name: id 12 with name "Sky" gives "Name
                // Art_12_Sky", which is passed to saveBitmap with quality 100 and the "jpg"
                // format.
                String filenameImage = "Name Art_" + queue.photo.id + "_" + queue.photo.name;
                // A null bitmap leaves the path null, and onPostExecute then reports the save as
                // failed.
                if (bitmap != null) {
                    try {
                        sdcardPath = AppUtils.saveBitmap(getActivity(), bitmap, filenameImage, 100, "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }

            return sdcardPath;
        }

        /**
         * Closes the progress dialog first in every outcome. A null or empty path gives the
         * failure toast; a path whose file does not exist gets a delete call and the "no images"
         * toast; only an existing file goes on to handleDownloaded. Any exception also shows the
         * failure toast.
         */
        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            try {
                showProgress(false);
                if (imagePath == null || imagePath.length() == 0) {
                    toaster.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                    return;
                }

                Logger.d(logTag, "Wallpaper has been download successfully.");
                File file = new File(imagePath);
                if (file.exists()) {
                    handleDownloaded(queue);
                } else {
                    AppUtils.deleteFile(getActivity(), file);
                    toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception e) {
                toaster.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.e(e);
            }
        }
    }

    /**
     * An unsaved item is downloaded with share code 1, and handleDownloaded then sets it. A saved
     * item skips the download, and its existing path goes straight to the host with
     * "set_wallpaper". As in handleDownloaded, nothing happens unless the host is a
     * WallpaperActivity.
     */
    private void setAsWallpaper(final WallpaperData photo) {
        if (AppUtils.isDownloaded(getActivity(), photo) == false) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 1;
            try {
                String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (getActivity() instanceof WallpaperActivity) {
                    WallpaperActivity wallpaperActivity = (WallpaperActivity) getActivity();
                    wallpaperActivity.shareWithConnectionCheck(sdcardPath, "set_wallpaper");
                }
            }
        }
    }

    /**
     * Same two paths with share code 2; the empty target string is the same one handleDownloaded
     * passes for code 2.
     */
    private void shareWallpaper(final WallpaperData photo) {
        if (AppUtils.isDownloaded(getActivity(), photo) == false) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 2;
            try {
                String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (getActivity() instanceof WallpaperActivity) {
                    WallpaperActivity wallpaperActivity = (WallpaperActivity) getActivity();
                    wallpaperActivity.shareWithConnectionCheck(sdcardPath, "");
                }
            }
        }
    }

    /**
     * Same two paths with share code 3; the package string here must match the one
     * handleDownloaded uses for code 3, or a fresh download and a saved copy would go to different
     * targets.
     */
    private void shareToWhatsApp(final WallpaperData photo) {
        if (AppUtils.isDownloaded(getActivity(), photo) == false) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 3;
            try {
                String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (getActivity() instanceof WallpaperActivity) {
                    WallpaperActivity wallpaperActivity = (WallpaperActivity) getActivity();
                    wallpaperActivity.shareWithConnectionCheck(sdcardPath, "com.whatsapp");
                }
            }
        }
    }

    /**
     * Same two paths with share code 4; keep this package string in step with the code 4 branch of
     * handleDownloaded.
     */
    private void shareToInstagram(final WallpaperData photo) {
        if (AppUtils.isDownloaded(getActivity(), photo) == false) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 4;
            try {
                String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (getActivity() instanceof WallpaperActivity) {
                    WallpaperActivity wallpaperActivity = (WallpaperActivity) getActivity();
                    wallpaperActivity.shareWithConnectionCheck(sdcardPath, "com.instagram.android");
                }
            }
        }
    }

    /**
     * Same two paths with share code 5; keep this package string in step with the code 5 branch of
     * handleDownloaded.
     */
    private void shareToFacebook(final WallpaperData photo) {
        if (AppUtils.isDownloaded(getActivity(), photo) == false) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 5;
            try {
                String sdcardPath = AppUtils.getDownloadDirectory(getActivity());
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            String sdcardPath = AppUtils.getDownloadedPath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (getActivity() instanceof WallpaperActivity) {
                    WallpaperActivity wallpaperActivity = (WallpaperActivity) getActivity();
                    wallpaperActivity.shareWithConnectionCheck(sdcardPath, "com.facebook.katana");
                }
            }
        }
    }

    /**
     * Builds a reverse image search address from the item's source_url when it is non-empty, and
     * from its RequestBuilder image URL otherwise. It is opened in WebViewActivity through the
     * host activity's startActivityForResult with RequestCodes.WEB_VIEW, so the result reaches the
     * activity, not this fragment.
     */
    private void searchByImage(final WallpaperData photo) {
        try {
            String url = "https://www.google.com/searchbyimage?client=webbrowser&rls=en&site=search&image_url=";
            if (photo.source_url == null || photo.source_url.length() == 0) {
                url += RequestBuilder.getImageUrl(photo);
            } else {
                url += photo.source_url;
            }

            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", url);
            getActivity().startActivityForResult(intent, RequestCodes.WEB_VIEW);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Creates the dialog once: non-cancelable, with a transparent background, the loading text and
     * a ProgressDrawable spinner. It is shown only when not already showing, so repeated start
     * calls do not stack. Hiding keeps the instance for reuse, and a hide before any show does
     * nothing.
     */
    private void showProgress(boolean is_show) {
        try {
            if (is_show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = this.progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar custom_progress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());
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
            try {
                Logger.e(e);
            } catch (Exception e1) {
                Logger.e(e1);
            }
        }
    }

    /**
     * Loads the image with no target view, so only the listener sees the bitmap. The start
     * callback opens the modal dialog; a null bitmap, a cancel or a failure closes it.
     */
    private void downloadImage(final MyQueue queue) {
        String url_path = RequestBuilder.getImageUrl(queue.photo);
        Logger.d(logTag, "url_path:" + url_path);
        // Drop cached copies so the image is fetched again
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The dialog stays open here and is closed by SaveImageTask.onPostExecute once
                    // the file has been written or the save has failed.
                    TaskRunner.execute(new SaveImageTask(queue,
                            loadedImage));
                } else {
                    showProgress(false);
                    toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }

            @Override
            public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                showProgress(false);
                toaster.showToast(getActivity(), getString(R.string.msg_no_images_found));
            }
        });
    }

}
