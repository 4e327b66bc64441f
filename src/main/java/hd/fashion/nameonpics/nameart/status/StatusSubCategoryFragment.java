/*
 * Shows a two-column grid of status subcategories for the parent id taken from the fragment
 * arguments. LoadCategoriesTask reads stored categories off the main thread. Only if it finds none
 * does fetchCategories post a request. ParseCategoriesTask then parses the response body with
 * Gson, saves each item to the database and puts the items in the shared categories list. Tapping
 * an item asks the hosting StatusActivity to open that category under the same parent.
 */
package hd.fashion.nameonpics.nameart.status;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.StatusCategoryData;
import com.android.objects.StatusCategoryDataList;
import com.jalvirio.creativedesigns.StatusActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.StatusCategoryAdapter;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StatusSubCategoryFragment extends Fragment {
    private final String TAG = StatusSubCategoryFragment.class.getSimpleName();
    /**
     * Read from the "parent_id" argument in onCreate; it keys the database read and save, the
     * request parameters and the call to StatusActivity.
     */
    private String parentId;
    /**
     * Empty-state view, shown only while categories has no items after a refresh.
     */
    private TextView noMediaView;
    private WallpaperDatabaseHelper dbHelper;
    private StatusCategoryAdapter categoryAdapter;
    /**
     * The adapter's data: filled from the database or replaced from a parsed response, and cleared
     * when the view is created or destroyed.
     */
    private final ArrayList<StatusCategoryData> categories = new ArrayList<>();
    private Dialog progressDialog;
    private RecyclerView recyclerView;
    private Type listType;
    /**
     * responseBody carries the raw text from onSuccess to ParseCategoriesTask; listType and
     * categoryData hold the parse result; all three are nulled in onDestroyView.
     */
    private String responseBody;
    private StatusCategoryDataList categoryData;
    /**
     * Kept so a pending request can be cancelled before a new post and when the view is destroyed.
     */
    private AsyncHttpClient httpClient;
    private final DialogHelper dialogHelper = new DialogHelper();

    /**
     * With a network, cancels this activity's earlier requests, builds a new client and posts the
     * request for parentId. Without one it only shows an alert, leaving the grid empty and the
     * empty-state view hidden.
     */
    private void fetchCategories() {
        Activity activity = getActivity();
        if (AppUtils.isNetworkAvailable(activity))
            try {

                RequestParams params = RequestBuilder.getStatusCategoryParams(parentId);
                Logger.d(TAG, "url:" + RequestBuilder.getStatusCategoryUrl());
                Logger.d(TAG, "params:" + params.toString());
                if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(activity, httpClient);
                httpClient.post(getActivity(), RequestBuilder.getStatusCategoryUrl(),
                        params, new CategoryResponseHandler());
            } catch (Exception e) {
                // Failures while building or sending the request are only logged; the dialog and
                // empty view are not updated.
                Logger.e(e);
            }
        else
            dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
    }

    /**
     * Back-arrow handler that hands the press to the activity.
     */
    private void onBackClicked(View vw) {
        getActivity().onBackPressed();
    }

    /**
     * Takes the category from the clicked view's tag rather than from position; nothing happens
     * when the tag is null or the host is not a StatusActivity.
     */
    private void onCategoryClicked(int position, View view) {
        StatusCategoryData category = (StatusCategoryData) view.getTag();
        if (category != null)
            if (getActivity() instanceof StatusActivity)
                ((StatusActivity) getActivity()).openCategory(parentId, category.id);
    }

    /**
     * Shows or hides the loading dialog and may be called repeatedly: show is skipped while the
     * dialog is already showing, and hiding before it exists does nothing. Any exception is logged
     * and ignored.
     */
    private void setProgressVisible(boolean startProgress) {
        try {

            if (startProgress) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView message = window.findViewById(R.id.txt_message);
                        message.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) progressDialog.show();
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept, so the next show reuses it without rebuilding the
                    // layout.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (
                Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Needs onCreateView to have run for noMediaView and categoryAdapter; e.g. 0 items show the
     * empty-state view, 4 items hide it, and the adapter gets the list either way.
     */
    private void refreshCategoryList() {
        if (categories != null && categories.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE)
                noMediaView.setVisibility(View.GONE);
        } else {
            if (noMediaView.getVisibility() == View.GONE)
                noMediaView.setVisibility(View.VISIBLE);
        }
        categoryAdapter.setItems(categories);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or without "parent_id", the fragment asks the activity to go back and
        // parentId stays null.
        if (getArguments() != null) {
            if (getArguments().containsKey("parent_id"))
                parentId = getArguments().getString("parent_id");
            else getActivity().onBackPressed();
        } else getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets up the views and adapter, then starts LoadCategoriesTask; categories is cleared
        // first so a recreated view does not add stored rows to old ones.
        View view = inflater.inflate(R.layout.fragment_status_sub_category, container, false);
        ImageView imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this::onBackClicked);
        dbHelper = new WallpaperDatabaseHelper(getActivity());
        noMediaView = view.findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.list_category);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryAdapter = new StatusCategoryAdapter(getActivity());
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setClickListener(this::onCategoryClicked);
        try {
            categories.clear();
            TaskRunner.execute(new LoadCategoriesTask());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops parsed data and the adapter before the super call; exceptions are swallowed, e.g.
        // when no view was ever created and categoryAdapter is still null. The progress dialog and
        // a pending request go with the view.
        try {
            setProgressVisible(false);
            if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
            responseBody = null;
            listType = null;
            categoryData = null;
            categories.clear();
            categoryAdapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public static String getTagName() {
        return "StatusSubCategoryFragment";
    }


    /**
     * Reads the stored categories on a background thread, then shows them or falls back
     * to the network.
     */
    private class LoadCategoriesTask extends BackgroundTask<Void, Void, Void> {
        // Read in the background; the shared list changes on the main thread only.
        private final ArrayList<StatusCategoryData> storedCategories = new ArrayList<>();

        LoadCategoriesTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        @Override
        protected Void doInBackground(final Void... param) {
            try {
                // If the read throws, the error is logged and storedCategories stays empty, so
                // onPostExecute falls back to the network.
                storedCategories.addAll(dbHelper.getStatusCategories(parentId));
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setProgressVisible(false);
            categories.addAll(storedCategories);
            // Only an empty result starts a request: 6 stored rows show at once with no network
            // call, while 0 rows call fetchCategories.
            if (categories.size() > 0)
                refreshCategoryList();
            else
                fetchCategories();
        }
    }


    /**
     * Turns the request's callbacks into UI steps: the dialog shows on start, the decoded body is
     * stored on success, and parsing starts once the request finishes.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            try {
                Logger.d(TAG, "error:" + throwable.getMessage());
                setProgressVisible(false);
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // AsyncHttpResponseHandler calls onFinish after both success and failure, so parsing
            // runs either way. After a failure it finds nothing new, and the refresh shows the
            // empty-state view if categories is still empty.
            TaskRunner.execute(new ParseCategoriesTask());
        }

        @Override
        public void onStart() {
            super.onStart();
            setProgressVisible(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                // Decodes with the charset named by the lbl_utf8 string resource; a decoding error
                // is logged and leaves responseBody as it was.
                responseBody = new String(bytes, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0)
                    Logger.d(TAG, "StatusCategoryResponceHandler response:" + responseBody);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    private class ParseCategoriesTask extends BackgroundTask<Void, Void, Void> {

        ParseCategoriesTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.d(TAG, "response:" + responseBody);
                    // The Type comes from an anonymous TypeToken subclass and is kept in listType
                    // until onDestroyView.
                    listType = new TypeToken<StatusCategoryDataList>() {
                    }.getType();
                    categoryData = new Gson().fromJson(responseBody, listType);
                    // A response is used only when statuscode is 1 and its item list is non-null
                    // and non-empty; e.g. statuscode 0 with 5 items, or statuscode 1 with none,
                    // leaves categories unchanged.
                    if (categoryData != null && categoryData.statuscode == 1
                            && categoryData.statusCategoryData != null && (!categoryData.statusCategoryData.isEmpty())) {
                        // Cleared only after the response is accepted, so a rejected response
                        // never empties the list.
                        categories.clear();
                        for (int k = 0; k < categoryData.statusCategoryData.size(); k++) {
                            // Each item is saved before it is added; if a save throws, the loop
                            // stops. A failure on the third of five items leaves two in categories
                            // and in the database.
                            dbHelper.saveStatusCategoryData(categoryData.statusCategoryData.get(k), parentId);
                            categories.add(categoryData.statusCategoryData.get(k));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setProgressVisible(false);
            refreshCategoryList();
        }
    }
}
