/*
 * Shows the statuses of one category in a vertical list and keeps them in sync with a local
 * database and a remote service. On view creation, loadData empties the shared statusList and
 * starts LoadStatusTask. That task reads rows from the database: the favourites table for category
 * "-999", otherwise rows by category and parent. If a non-favourites category comes back empty,
 * fetchStatuses posts a request. The response handler stores the body in responseText, and
 * ParseStatusTask then parses it, saves each item and refreshes the list. Each load publishes the
 * list to the application object through storeStatusList, and loadStatusList reads it back, before
 * showData hands it to the adapter. Row clicks are sent to StatusActivity when the host is one.
 */
package hd.fashion.nameonpics.nameart.status;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.StatusData;
import com.android.objects.StatusDataList;
import com.jalvirio.creativedesigns.MyApplication;
import com.jalvirio.creativedesigns.StatusActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.StatusAdapter;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StatusListFragment extends Fragment {

    private final String logTag = StatusListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private StatusAdapter statusAdapter;
    /**
     * Both ids are set in onCreate, from the arguments or from a preference value. A categoryId of
     * "-999" switches the screen to favourites, both for loading and for the empty-state text.
     */
    private String parentId, categoryId;
    private final DialogHelper dialogHelper = new DialogHelper();
    private Dialog progressDialog;
    /**
     * Taken from the "is_select" argument and passed to the adapter through setShowApplied.
     */
    private boolean selectMode = false;
    private WallpaperDatabaseHelper statusDb;
    /**
     * Raw body of the last successful response. ParseStatusTask reads it after onFinish, and
     * onDestroyView clears it.
     */
    private String responseText;
    private Type responseType;
    private StatusDataList statusDataList;

    /**
     * A new client is built on each fetch, and requests tied to the activity on the previous
     * client are cancelled first.
     */
    private AsyncHttpClient httpClient;

    /**
     * Backing list shared by both tasks, the adapter and the application object. It is cleared and
     * refilled in place and never replaced.
     */
    private final ArrayList<StatusData> statusList = new ArrayList<>();

    /**
     * Besides showing the empty-state message, this view converts HTML titles to plain text in
     * onItemClick. Its text is overwritten there, and showData sets it again on the next refresh.
     */
    private TextView emptyView;

    public StatusListFragment() {
    }

    /**
     * Sets the empty message for the current category, then shows the message only when the list
     * has no rows. For example, 0 rows shows the message and 3 rows hides it. Visibility changes
     * only when the state differs, and the adapter always receives the current list.
     */
    private void showData() {
        try {

            if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                emptyView.setText(getString(R.string.no_favourite_data));
            } else {
                emptyView.setText(getString(R.string.no_data_found));
            }

            if (statusList.size() > 0) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            statusAdapter.setItems(statusList);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Without a connection, no request is made and an alert is shown instead. Any exception while
     * building or sending the request is logged and the list stays as it is.
     */
    private void fetchStatuses() {

        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {

                RequestParams mParams = RequestBuilder.statusListParams(categoryId);

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                // Ports 80 and 443 are the standard HTTP and HTTPS ports.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);

                httpClient.post(getActivity(), RequestBuilder.statusListUrl(), mParams,
                        new StatusListFragment.StatusResponseHandler());

            } catch (Exception e) {
                Logger.e(e);
            }
        } else {

            dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);

        }

    }

    /**
     * Replaces the list contents with the application's copy. If the cast fails, it throws before
     * clear, so the list is left untouched.
     */
    private void loadStatusList(Context context) {

        try {

            MyApplication mApplication = (MyApplication) context.getApplicationContext();
            statusList.clear();
            statusList.addAll(mApplication.getStatusList());

        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * The database, not the flag on the item, decides the current state, so a row that is already
     * stored is removed and any other row is added. Both the tagged item and the list entry at the
     * position are updated, and only that row is redrawn. A position past the end of the list does
     * nothing.
     */
    private void toggleFavourite(int position, StatusData status_item) {

        try {
            if (statusAdapter != null && statusList.size() > position) {

                if (statusDb.isStatusFavouriteDataExists(status_item)) {
                    status_item.is_favourite = false;
                    statusList.get(position).is_favourite = false;
                    statusDb.removeStatusFavourite(status_item);
                } else {
                    status_item.is_favourite = true;
                    statusList.get(position).is_favourite = true;
                    statusDb.saveStatusFavouriteData(status_item);
                }
                statusAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData() {

        // The list must be empty before LoadStatusTask runs, because the task appends with addAll
        // and would otherwise duplicate rows.
        statusList.clear();

        storeStatusList(getActivity(), statusList);
        loadStatusList(getActivity());
        TaskRunner.execute(new LoadStatusTask());

    }

    /**
     * Runs after every network request ends. It turns responseText into rows and caches them in
     * the database.
     */
    private class ParseStatusTask extends BackgroundTask<Void, Void, Void> {

        ParseStatusTask() {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d(logTag, "onPreExecute:Call");
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null or empty body skips parsing, but the current list is still published and
                // shown.
                if (responseText != null && responseText.length() > 0) {

                    responseType = new TypeToken<StatusDataList>() {
                    }.getType();
                    statusDataList = new Gson().fromJson(responseText, responseType);

                    if (statusDataList != null) {
                        // Only statuscode 1 with a non-empty statusData list replaces the rows.
                        // Any other code or an empty payload keeps the rows already loaded.
                        if (statusDataList.statuscode == 1) {

                            if (statusDataList.statusData != null
                                    && !statusDataList.statusData.isEmpty()) {

                                statusList.clear();

                                for (int i = 0; i < statusDataList.statusData.size(); i++) {
                                    // Each item is stored under the current category and parent
                                    // ids, and its favourite flag is then read back from the
                                    // database.
                                    statusDb.saveStatusData(statusDataList.statusData.get(i), categoryId, parentId);
                                    statusDataList.statusData.get(i).is_favourite = statusDb.isStatusFavouriteDataExists(statusDataList.statusData.get(i));
                                    statusList.add(statusDataList.statusData.get(i));
                                }
                            }
                        }
                    }
                }

                storeStatusList(getActivity(), statusList);
                loadStatusList(getActivity());

            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            Logger.d(logTag, "onPostExecute:Call");
            showProgress(false);
            // The progress dialog is hidden before the list and empty-state message are refreshed.
            showData();
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * The adapter position is passed on to openShayari and toggleFavourite.
     */
    private void onItemClick(int position, View view) {

        // Rows carry their StatusData in the view tag, so a click on a view without a tag is
        // ignored.
        StatusData status_item = (StatusData) view.getTag();
        if (status_item == null) {
            return;
        }

        int id = view.getId();

        if (id == R.id.txt_my_status) {
            if (getActivity() instanceof StatusActivity) {
                ((StatusActivity) getActivity()).openShayari(position);
            }
        } else if (id == R.id.img_dash_status) {
            if (getActivity() instanceof StatusActivity) {

                // From API 24 the mode-taking Html.fromHtml overload is used; older devices use
                // the single-argument form. The converted text is then read back from emptyView as
                // a plain string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emptyView.setText(Html.fromHtml(status_item.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(status_item.title));
                }

                ((StatusActivity) getActivity()).returnText(emptyView.getText().toString());
            }
        } else if (id == R.id.img_favourite) {
            toggleFavourite(position, status_item);
        } else if (id == R.id.img_share) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(status_item.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(status_item.title));
            }

            shareStatus(emptyView.getText().toString());
        } else if (id == R.id.img_share_what_app) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(status_item.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(status_item.title));
            }

            shareToWhatsApp(emptyView.getText().toString());
        }
    }

    /**
     * An empty package name is passed for a general share, while shareToWhatsApp passes
     * "com.whatsapp" to target that app.
     */
    private void shareStatus(String text) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(text, "");
        }
    }

    private void shareToWhatsApp(String text) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(text, "com.whatsapp");
        }
    }

    /**
     * Publishes this list to the application object, where loadStatusList reads it back.
     */
    private void storeStatusList(Context context, ArrayList<StatusData> statuses) {
        // A context whose application is not MyApplication throws here, and the exception is only
        // logged.
        try {
            MyApplication mApplication = (MyApplication) context.getApplicationContext();
            mApplication.setStatusList(statuses);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * With no "parent_id" or "category_id" argument, both ids fall back to the same preference
     * value and so end up equal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null
                && getArguments().containsKey("is_select")) {
            selectMode = getArguments().getBoolean("is_select");
        }

        if (getArguments() != null
                && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            parentId = PreferenceUtils.getStatusCategoryId(getActivity());
        }

        if (getArguments() != null
                && getArguments().containsKey("category_id")) {
            categoryId = getArguments().getString("category_id");
        } else {
            categoryId = PreferenceUtils.getStatusCategoryId(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_list, container, false);

        ImageView img_back = rootView.findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> onBackClicked(v));

        // The database helper is created per view and used by both tasks and toggleFavourite.
        statusDb = new WallpaperDatabaseHelper(getActivity());

        emptyView = rootView.findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.list_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        statusAdapter = new StatusAdapter(getActivity());
        recyclerView.setAdapter(statusAdapter);
        statusAdapter.setShowApplied(selectMode);

        statusAdapter.setClickListener((position, view) -> onItemClick(position, view));

        // The empty text is set before loading starts, so the message is correct even before
        // showData first runs.
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyView.setText(getString(R.string.no_data_found));
        }

        // Loading starts last because the tasks touch emptyView, the adapter and the database,
        // which are all created above.
        loadData();

        return rootView;
    }

    /**
     * onStart shows progress, onSuccess only stores the body, and parsing is left to onFinish.
     */
    private class StatusResponseHandler extends AsyncHttpResponseHandler {

        StatusResponseHandler() {

        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.d(logTag, "onFinish:Call");
            // onFinish follows both success and failure, so ParseStatusTask runs either way with
            // whatever responseText holds. Its onPreExecute shows progress again.
            TaskRunner.execute(new StatusListFragment.ParseStatusTask());
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                // The charset name comes from a string resource. If decoding throws, the error is
                // logged and responseText keeps its earlier value.
                responseText = new String(responseBody, getString(R.string.lbl_utf8));

                if (responseText.length() > 0) {
                    Logger.d(logTag, "StatusListResponceHandler response:" + responseText);
                }
            } catch (Exception e) {
                Logger.e(e);
            }

        }

        @Override
        public void onFailure(int status_code, Header[] headers, byte[] response, Throwable error) {

            try {
                Logger.d(logTag, "error:" + error.getMessage());
                // Progress is hidden here, but ParseStatusTask, started from onFinish, shows it
                // again until parsing ends.
                showProgress(false);
            } catch (Exception e) {
                Logger.e(e);
            }
        }

    }

    /**
     * First load for the screen. It reads from the database and falls back to the network when
     * needed.
     */
    private class LoadStatusTask extends BackgroundTask<Void, Void, Void> {

        LoadStatusTask() {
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

                // "-999" is the favourites category
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    // Favourites are read as stored, and their flags are not rechecked.
                    statusList.addAll(statusDb.getFavouriteStatuses());
                } else {
                    statusList.addAll(statusDb.getStatuses(categoryId, parentId));
                    Logger.d(logTag, "statusListData:" + statusList.size());
                    if (statusList.size() > 0) {
                        // For ordinary categories, each row's favourite flag is looked up in the
                        // favourites table so that the star state matches.
                        for (int i = 0; i < statusList.size(); i++) {
                            statusList.get(i).is_favourite = statusDb.isStatusFavouriteDataExists(statusList.get(i));
                        }
                    }
                }

                storeStatusList(getActivity(), statusList);
                loadStatusList(getActivity());

            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            showProgress(false);

            try {

                // Favourites never go to the network. Another category with no cached rows, for
                // example a category id "12" returning 0 rows, calls fetchStatuses, and its
                // handler ends in ParseStatusTask and showData.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {

                    showData();

                } else {

                    if (statusList.size() > 0) {
                        showData();
                    } else {
                        fetchStatuses();
                    }
                }

            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * The dialog is built once, on first use, and reused afterwards. It cannot be dismissed by the
     * user, and show is skipped while it is already visible. Hiding calls cancel and then hide on
     * the same instance, so a later call shows it again. Errors such as a detached activity are
     * only logged.
     */
    private void showProgress(boolean show) {
        try {

            if (show) {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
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

        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the parsed response and detaches the adapter, so the list views are not kept past
        // the view's lifetime. The progress dialog and a pending request go with it.
        try {
            showProgress(false);
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }

            responseText = null;
            responseType = null;
            statusDataList = null;

            statusAdapter.clearItems();

            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The superclass call comes after the cleanup, which still needs the views and the
        // activity.
        super.onDestroyView();
    }

    /**
     * Returns a fixed name equal to the class's simple name.
     */
    public static String fragmentName() {
        return "StatusListFragment";
    }
}
