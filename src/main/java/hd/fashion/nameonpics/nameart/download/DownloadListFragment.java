/*
 * Lists the saved images in a vertical RecyclerView and routes taps on each row to preview, delete
 * or share actions. onCreateView sets up the list and a hidden empty view, then starts
 * LoadDownloadsTask. The task clears the shared downloadedPaths list and shows the progress
 * dialog, fills the list from AppUtils.getDownloadedImages in its background step, then hides the
 * dialog and passes the list to updateList. A confirmed delete removes the file, evicts it from
 * the loader's memory and disk caches and runs the task again to refresh the list. onDestroyView
 * empties the list and the adapter and detaches the adapter.
 */
package hd.fashion.nameonpics.nameart.download;

import android.app.Dialog;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.DownloadActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.DownloadAdapter;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class DownloadListFragment extends Fragment {

    /**
     * Returns a constant that equals the simple name of this class.
     */
    public static String getFragmentName() {
        return "DownloadListFragment";
    }

    /**
     * Shows the toasts for missing files reported by onItemClick.
     */
    private final DialogHelper messageHelper = new DialogHelper();

    /**
     * Paths of the downloaded images
     */
    private final ArrayList<String> downloadedPaths = new ArrayList<>();

    /**
     * UI Elements
     */
    private RecyclerView recyclerView;
    /**
     * Visible only after a load yields no paths; onCreateView starts it hidden.
     */
    private TextView emptyView;
    /**
     * Created on the first showProgress(true) and reused by every later reload.
     */
    private Dialog progressDialog;

    /**
     * Adapter
     */
    private DownloadAdapter adapter;

    /**
     * ImageLoader
     */
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_download_list,
                container, false);

        ((ImageView) rootView.findViewById(R.id.img_back)).setOnClickListener(this::onBackClicked);

        // The loader must be set before the adapter is built, because the adapter receives it in
        // its constructor.
        initImageLoader();
        recyclerView = rootView.findViewById(R.id.list_my_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DownloadAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        // Tells the RecyclerView that changes to the adapter's contents do not change the list's
        // own size.
        recyclerView.setHasFixedSize(true);
        // Every row tap arrives with the row position and the tapped child view, and onItemClick
        // picks the action by that view's id.
        adapter.setOnDownloadClickListener((pos, view) -> onItemClick(pos, view));
        emptyView = (TextView) rootView.findViewById(R.id.imgNoMedia);
        // Hidden until the first load finishes, so the empty message does not show while the list
        // is still loading.
        emptyView.setVisibility(View.GONE);
        // Load the downloaded images in the background
        TaskRunner.execute(new LoadDownloadsTask());
        return rootView;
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
                // and calls show only when it is not already visible, so a reload reuses the same
                // dialog. Hiding keeps the instance for the next reload.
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
            // Confirming deletes the file and reloads the list; the negative button only dismisses
            // the dialog.
            builder.onPositive((dialog, which) -> deleteImageAndReload(path, dialog, which));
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

    private void updateList(final ArrayList<String> paths) {
        // A non-empty list hides the empty view and goes to the adapter. A null list leaves the
        // adapter unchanged and only shows the empty view. Example: deleting the only image
        // reloads zero paths, so the adapter receives the empty list and the empty text appears.
        if (paths != null && paths.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setPaths(paths);
        } else {
            // An empty list still clears the adapter
            if (paths != null)
                adapter.setPaths(paths);
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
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
     * Deletes the image, drops it from the image caches and reloads the list.
     *
     * @param path   path
     * @param dialog dialog
     * @param which  which
     */
    private void deleteImageAndReload(String path, CustomDialog dialog, DialogAction which) {
        try {
            // Dismissing first closes the dialog even when the file is missing or deletion throws.
            dialog.dismiss();
            // When the file is already missing, nothing happens, not even a reload.
            if (AppUtils.isFileExists(path)) {
                File imageFile = new File(path);
                AppUtils.deleteFile(getActivity(), imageFile);
                // Cache eviction has its own try block, so a failure there is printed and the list
                // reload below still runs.
                try {
                    // Both caches are keyed by the same file URI form that is built from the
                    // absolute path.
                    MemoryCacheUtils.removeFromCache("file:///" + imageFile.getAbsolutePath(), imageLoader.getMemoryCache());
                    DiskCacheUtils.removeFromCache("file:///" + imageFile.getAbsolutePath(), imageLoader.getDiskCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is rebuilt from storage rather than by dropping one row, so it shows
                // exactly what getDownloadedImages returns after the delete.
                TaskRunner.execute(new LoadDownloadsTask());
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onItemClick(int pos, View view) {
        int viewId = view.getId();
        // Each clickable child carries the image path as its tag, and a null or empty tag makes
        // the tap do nothing.
        String path = (String) view.getTag();
        if (path == null || path.length() == 0)
            return;
        if (viewId == R.id.img_my_download) {
            // Example: tapping the image of a row whose file was removed outside this screen shows
            // the not-exist toast instead of opening the preview.
            if (AppUtils.isFileExists(path)) {
                if (getActivity() instanceof DownloadActivity) {
                    ((DownloadActivity) getActivity()).showImagePreview(path);
                }
            } else {
                messageHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
            }
        } else if (viewId == R.id.img_download) {
            // Delete is offered only for files that still exist; otherwise the fail-to-load toast
            // is shown.
            if (AppUtils.isFileExists(path)) {
                showDeleteDialog(path);
            } else {
                messageHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } else if (viewId == R.id.img_share) {
            // Unlike preview and delete, sharing does not check that the file exists first and
            // goes straight to the host activity.
            if (getActivity() instanceof DownloadActivity) {
                ((DownloadActivity) getActivity()).shareImageIfConnected(path, "");
            }
        } else if (viewId == R.id.img_share_what_app) {
            if (getActivity() instanceof DownloadActivity) {
                ((DownloadActivity) getActivity()).shareImageIfConnected(path, "com.whatsapp");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Release the list and the adapter when the view is destroyed
        try {
            // Clears the held paths, closes the progress dialog and detaches the adapter from the
            // destroyed list. Errors are printed, so super.onDestroyView always runs.
            showProgress(false);
            downloadedPaths.clear();
            adapter.clearPaths();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Loads the downloaded image paths in the background.
     */
    private class LoadDownloadsTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Passes medium task priority and medium thread priority to BackgroundTask.
         */
        LoadDownloadsTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the background step stops a reload from appending to the previous
            // result.
            downloadedPaths.clear();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On an exception the list stays empty, as it was cleared in onPreExecute, so
                // updateList then shows the empty view.
                downloadedPaths.addAll(AppUtils.getDownloadedImages(getActivity()));
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is hidden before updateList hands the collected paths to the adapter.
            showProgress(false);
            updateList(downloadedPaths);
        }
    }
}
