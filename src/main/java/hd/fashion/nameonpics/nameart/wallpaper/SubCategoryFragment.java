/*
 * Shows a two-column grid of wallpaper sub-categories for the parent id passed in the "parent_id"
 * argument. On view creation LocalCategoryTask reads cached categories from the local database in
 * the background; if there are none, fetchFromServer posts a request whose handler keeps the body
 * in responseBody. When the request finishes, ParseCategoryTask parses that body with Gson, saves
 * each item to the database under parentId and fills the shared categories list, which refreshList
 * hands to the adapter. Tapping an item checks the network and asks WallpaperActivity to open that
 * category; onDestroyView cancels the request and clears the state.
 */
package hd.fashion.nameonpics.nameart.wallpaper;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.WallpaperCategoryData;
import com.android.objects.WallpaperCategoryDataList;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.WallpaperCategoryAdapter;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubCategoryFragment extends Fragment {

    //region ===== PROPERTIES =====

    public static String getFragmentName() {
        // Fixed name for this fragment type, which differs from the simple class name.
        return "WallpaperSubCategoryFragment";
    }

    private WallpaperCategoryAdapter adapter;

    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Read from the arguments in onCreate; it keys the database lookup and save, goes into the
     * request parameters and is passed to openWallpaperCategory.
     */
    private String parentId;

    /**
     * Replaced on each fetch; requests from the previous client are cancelled first.
     */
    private AsyncHttpClient httpClient;
    private Dialog progressDialog;

    /**
     * Set by onSuccess and read by ParseCategoryTask; it stays null when the request fails, so the
     * parse step adds nothing.
     */
    private String responseBody;
    private Type responseType;
    private WallpaperCategoryDataList categoryDataList;
    private final String tag = SubCategoryFragment.class.getSimpleName();
    private final DialogHelper dialogHelper = new DialogHelper();
    /**
     * Filled by LocalCategoryTask from the database or by ParseCategoryTask from the server, then
     * passed to the adapter in refreshList.
     */
    private final ArrayList<WallpaperCategoryData> categories = new ArrayList<WallpaperCategoryData>();
    private WallpaperDatabaseHelper dataSource;

    //endregion

    //region ===== INITIAL METHOD =====

    public SubCategoryFragment() {
        // Required empty public constructor
    }

    //endregion

    //region ===== Override Methods =====

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a parent_id argument the fragment backs out instead of loading, leaving parentId
        // null.
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_sub_category, container, false);

        ImageView headerLeft = rootView.findViewById(R.id.img_back);
        headerLeft.setOnClickListener(this::onBackClick);

        dataSource = new WallpaperDatabaseHelper(getActivity());

        emptyView = rootView.findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.list_wallpaper_category);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new WallpaperCategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        adapter.setClickListener((position, view) -> onCategoryClick(position, view));

        try {
            // LocalCategoryTask appends with addAll, so the list is emptied first to avoid
            // duplicating entries when the view is created again.
            categories.clear();
            TaskRunner.execute(new LocalCategoryTask());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        try {
            // The progress dialog and a pending request go with the view.
            showProgress(false);
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            responseBody = null;
            responseType = null;
            categoryDataList = null;
            categories.clear();
            adapter.clearItems();

            // Detaching the adapter lets the RecyclerView let go of its item views along with the
            // destroyed view.
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    //endregion

    //region ===== Methods =====

    private void showProgress(final boolean show) {
        // The dialog is built once on first use and reused after that; it is shown only if not
        // already showing. Every step is wrapped so that a failure, such as a missing activity, is
        // logged instead of thrown.
        try {
            if (show) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        // Not cancelable, so the user cannot close it with back; only
                        // showProgress(false) closes it.
                        progressDialog.setCancelable(false);

                        final Window window = progressDialog.getWindow();
                        if (window != null) {
                            // A transparent window background leaves only the custom layout
                            // visible.
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            final TextView tvMessage = window.findViewById(R.id.txt_message);
                            tvMessage.setText(getString(R.string.loading));

                            final ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }

                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } catch (final Exception e) {
                    Logger.e(e);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (final Exception e) {
                    Logger.e(e);
                }
            }
        } catch (final Exception e) {
            Logger.e(e);
        }
    }

    private void refreshList() {

        // The empty view is shown only when no categories were loaded from either source.
        if (categories != null && categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(categories);
    }

    private void fetchFromServer() {
        // Offline, an alert is shown and nothing loads. For example, a first visit with an empty
        // cache and no network shows the alert over an empty grid, and the empty view stays hidden
        // because refreshList is never reached.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {
                RequestParams params = RequestBuilder.getSubCategoryParams(parentId);

                if (httpClient != null)
                    httpClient.cancelRequests(getActivity(), true);

                // In this library's constructor, false leaves its no-response workaround off, and
                // 80 and 443 are the standard HTTP and HTTPS ports.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                // CategoryResponseHandler takes the reply; the rest of the flow continues from its
                // onFinish.
                httpClient.post(getActivity(), RequestBuilder.getSubCategoryUrl(), params, new CategoryResponseHandler());

            } catch (final Exception e) {
                Logger.e(e);
            }
        } else {
            dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    //endregion

    //region ===== Click Events =====

    private void onBackClick(final View view) {
        getActivity().onBackPressed();
    }

    private void onCategoryClick(int position, View v) {
        // The category comes from the clicked view's tag; a view with no tag is ignored.
        WallpaperCategoryData category = (WallpaperCategoryData) v.getTag();
        if (category != null) {

            // Tapping an item while offline shows the connection alert and stays on this screen.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
                return;
            }

            // The current parentId is passed along with the chosen child's id.
            if (getActivity() instanceof WallpaperActivity) {
                ((WallpaperActivity) getActivity()).openWallpaperCategory(parentId, category.category_id);
            }
        }
    }

    //endregion

    //region ===== Inner Classes =====

    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // The dialog stays up for the whole request.
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, so parsing always starts; after a failure
            // responseBody is still null and the task only refreshes the list.
            TaskRunner.execute(new ParseCategoryTask());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            try {

                // Decodes the bytes with the charset name kept in the string resource.
                responseBody = new String(data, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.d(tag, "WallpaperCategoryResponceHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] data, Throwable error) {
            try {
                Logger.d(tag, "error:" + error.getMessage());
                // Hides the dialog on failure; ParseCategoryTask, started from onFinish, shows it
                // again until it has refreshed the list.
                showProgress(false);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    private class ParseCategoryTask extends BackgroundTask<Void, Void, Void> {

        ParseCategoryTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                if (responseBody != null && responseBody.length() > 0) {
                    Logger.d(tag, "response:" + responseBody);

                    responseType = new TypeToken<WallpaperCategoryDataList>() {}.getType();
                    categoryDataList = new Gson().fromJson(responseBody, responseType);
                    // Only a response with statuscode 1 and a non-empty list replaces the
                    // categories; otherwise the list keeps what it had, usually empty after a
                    // cache miss, and refreshList then shows the empty view.
                    if (categoryDataList != null && categoryDataList.statuscode == 1 && categoryDataList.wallpaperCategoryData != null && !categoryDataList.wallpaperCategoryData.isEmpty()) {
                        categories.clear();

                        for (int i = 0; i < categoryDataList.wallpaperCategoryData.size(); i++) {
                            // Saving each item under parentId lets the next LocalCategoryTask for
                            // the same parent find it in the database and skip the network.
                            dataSource.saveWallpaperCategoryData(categoryDataList.wallpaperCategoryData.get(i), parentId);
                            categories.add(categoryDataList.wallpaperCategoryData.get(i));
                        }
                    }
                }
            } catch (final Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after the background parse, so the dialog closes and the grid updates with
            // whatever was parsed.
            showProgress(false);
            refreshList();
        }
    }

    private class LocalCategoryTask extends BackgroundTask<Void, Void, Void> {

        LocalCategoryTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Appends the cached categories for this parent; the list was cleared in
                // onCreateView.
                categories.addAll(dataSource.getWallpaperCategories(parentId));

            } catch (final Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            showProgress(false);

            // A cache hit shows the list at once; a miss starts the server fetch. For example, the
            // first visit to a parent fetches and saves, and later visits load from the database.
            if (categories.size() > 0) {
                refreshList();
            } else {
                fetchFromServer();
            }
        }
    }

    //endregion
}
