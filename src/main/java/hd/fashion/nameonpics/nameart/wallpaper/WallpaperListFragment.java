/*
 * Shows a vertical, paged list of wallpapers for one category and parent pair. The list is filled
 * first from a local database and then page by page from a remote service. The list field is the
 * shared state: the database task, the network parse task and the application-wide copy all write
 * into it, and refreshWallpapers hands it to the adapter. A page request stores the raw body in a
 * field, and its finish callback starts a background task that parses it with Gson, saves each
 * item and compares the list size with a stored total count to decide whether more pages remain.
 * Item buttons either pass an already saved file to the hosting activity or download the image,
 * save it in the background, then route it by a share type.
 */
package hd.fashion.nameonpics.nameart.wallpaper;

import android.app.Dialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MyQueue;
import com.android.objects.WallpaperData;
import com.android.objects.WallpaperDataList;
import com.jalvirio.creativedesigns.MyApplication;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.WallpaperAdapter;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.ListLayoutHelper;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WallpaperListFragment extends Fragment {

  /**
   * Created in onCreateView. LoadWallpapersTask and FetchWallpapersTask both read and write rows
   * keyed by categoryId and parentId through it, so it must exist before either task runs.
   */
  private WallpaperDatabaseHelper database;
  /**
   * Replaced with a new client on each page request after the previous client's requests are
   * cancelled. It is null until the first request, which is why both cancel sites check it.
   */
  private AsyncHttpClient httpClient;
  private RecyclerView recyclerView;
  private TextView emptyView;
  public static String getFragmentName() {
    return "WallpaperListFragment";
  }

  private WallpaperAdapter adapter;

  private Dialog progressDialog;
  private ImageLoader imageLoader;

  private final String tag = WallpaperListFragment.class.getSimpleName();

  private final DialogHelper dialogHelper = new DialogHelper();
  /**
   * Working list shown by the adapter. The two loading tasks fill it on a background thread, and
   * refreshWallpapers reads it on the main thread. Its size is compared with the stored total
   * count to decide paging.
   */
  private final ArrayList<WallpaperData> wallpapers = new ArrayList<WallpaperData>();

  private String categoryId;
  private String parentId;
  /**
   * Body of the last successful page response, written by ImagesResponseHandler and read by
   * FetchWallpapersTask. It is null after a failure, which makes the parse task return false
   * without touching the list.
   */
  private String responseBody;
  private Type listType;
  private WallpaperDataList wallpaperDataList;
  /**
   * Whether scrolling near the end may request another page. It is cleared before each request, so
   * repeated scroll events do not start duplicate requests. It is set again only when a task finds
   * that the list size differs from the stored total.
   */
  private boolean hasMorePages = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Argument values win. Without them, both ids fall back to the same stored preference, so a
    // fragment created with no arguments uses one value for both category and parent.
    if (this.getArguments() != null && this.getArguments().containsKey("parent_id")) {
      this.parentId = this.getArguments().getString("parent_id");
    } else {
      this.parentId = PreferenceUtils.getWallpaperCategoryId(this.getActivity());
    }
    if (this.getArguments() != null && this.getArguments().containsKey("category_id")) {
      this.categoryId = this.getArguments().getString("category_id");
    } else {
      this.categoryId = PreferenceUtils.getWallpaperCategoryId(this.getActivity());
    }
  } //onCreate()

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState
  ) {

    View rootView = inflater.inflate(R.layout.fragment_wallpaper_list, container, false);
    ImageView imgBack = rootView.findViewById(R.id.img_back);
    imgBack.setOnClickListener(view -> onBackClicked(view));

    // The adapter below is built with this loader, so the loader must be fetched first.
    this.initImageLoader();

    this.database = new WallpaperDatabaseHelper(this.getActivity());

    recyclerView = rootView.findViewById(R.id.list_wallpaper);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    {
      this.recyclerView.setLayoutManager(mLayoutManager);
      this.recyclerView.setItemAnimator(new DefaultItemAnimator());
      this.recyclerView.addOnScrollListener(this.scrollListener);
    } //layoutManager

    this.adapter = new WallpaperAdapter(this.imageLoader);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.setHasFixedSize(true);
    // The adapter reports the tapped position and the tapped view. The view's tag carries the
    // item, as onWallpaperAction expects.
    this.adapter.setClickListener(
      (position, view) -> onWallpaperAction(position, view)
    );

    this.emptyView = rootView.findViewById(R.id.imgNoMedia);
    this.emptyView.setVisibility(View.GONE);


    try {

      // Starts from an empty list, hands that empty list to the application object and reads its
      // copy back, all before the database task runs.
      this.wallpapers.clear();
      this.storeWallpapers(this.getActivity(), this.wallpapers);
      this.loadWallpapersFromApp(this.getActivity());

      // Runs on a background thread. When it completes, it either shows the stored rows or, if
      // there are none, asks the network for the first page.
      TaskRunner.execute(new LoadWallpapersTask());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rootView;
  } //onCreateView()

  @Override
  public void onDestroyView() {
    try {
      // Parsed data and the list are dropped with the view, and the adapter is detached. The
      // application's saved copy is left as it is. The progress dialog closes and a pending
      // request is cancelled, so neither outlives the view.
      this.showProgress(false);
      if (this.httpClient != null) {
        this.httpClient.cancelRequests(this.getActivity(), true);
      }
      this.responseBody = null;
      this.listType = null;
      this.wallpaperDataList = null;
      this.wallpapers.clear();

      this.adapter.clearItems();
      this.recyclerView.removeAllViewsInLayout();
      this.recyclerView.setAdapter(null);
    } catch (Exception e) {
      e.printStackTrace();
    }


    super.onDestroyView();
  } //onDestroyView()

  /**
   * Toggles the placeholder by whether the list is empty, then gives the adapter the current list.
   * It is called on the main thread after either loading task finishes.
   */
  private void refreshWallpapers() {
    if (this.wallpapers.size() > 0) {
      if (this.emptyView.getVisibility() == View.VISIBLE) {
        this.emptyView.setVisibility(View.GONE);
      }
    } else {
      if (this.emptyView.getVisibility() == View.GONE) {
        this.emptyView.setVisibility(View.VISIBLE);
      }
    }
    this.adapter.setItems(this.wallpapers);
  } //refreshWallpapers()

  /**
   * Replaces the working list's contents with the application's list. A failed cast leaves the
   * list unchanged, while a failure after the clear leaves it empty; both are only logged.
   */
  private void loadWallpapersFromApp(Context context) {
    try {
      MyApplication application = ((MyApplication) context.getApplicationContext());

      this.wallpapers.clear();
      this.wallpapers.addAll(application.getWallpapers());
    } catch (Exception e) {
      Logger.e(e);
    }
  } //loadWallpapersFromApp()

  /**
   * Hands the list to the application object. The loading tasks call this right before
   * loadWallpapersFromApp, so the working list is rebuilt from what the application holds.
   */
  private void storeWallpapers(Context context, ArrayList<WallpaperData> wallpapers) {
    try {
      MyApplication application = ((MyApplication) context.getApplicationContext());

      application.saveWallpapers(wallpapers);
    } catch (Exception e) {
      Logger.e(e);
    }
  } //storeWallpapers()

  /**
   * The dialog is built once on first show and reused; a later show only calls show when it is not
   * already visible. Hiding keeps the instance for the next show. Exceptions, for example from a
   * detached fragment, are only logged.
   */
  private void showProgress(boolean show) {
    try {
      if (show) {
        if (this.progressDialog == null) {
          this.progressDialog = new Dialog(this.getActivity());
          this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          this.progressDialog.setContentView(R.layout.custom_dialog_progress);
          this.progressDialog.setCancelable(false);

          // A transparent background lets the custom layout draw its own shape. The message and
          // spinner views are looked up in the window after setContentView has attached them.
          Window window = progressDialog.getWindow();
          if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView containerMessage = window.findViewById(R.id.txt_message);
            containerMessage.setText(getString(R.string.loading));

            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
            progressBar.setIndeterminateDrawable(new ProgressDrawable());
          }
        }

        if (!this.progressDialog.isShowing()) {
          this.progressDialog.show();
        }
      } else {
        if (this.progressDialog != null) {
          this.progressDialog.cancel();
          this.progressDialog.hide();
        }
      }
    } catch (Exception e) {
      try {
        Logger.e(e);
      } catch (Exception ex) {
        Logger.e(ex);
      }
    }
  } //showProgress()

  private void initImageLoader() {
    try {
      this.imageLoader = ImageLoader.getInstance();
    } catch (Exception e) {
      Logger.e(e);
    }
  } //initImageLoader()

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      ListLayoutHelper layoutHelper = ListLayoutHelper.fromView(recyclerView);

      int visibleItemCount = recyclerView.getChildCount();
      int itemCount = layoutHelper.getItemCount();
      int firstVisibleItem = layoutHelper.findFirstVisiblePosition();

      // Worked example: with 20 items, first visible position 12 and 4 attached children, 16 >=
      // 15, so a request starts; with first visible position 10 the sum is 14 and nothing happens.
      // The visible count is the number of attached child views.
      boolean hasReachedToEnd = (firstVisibleItem + visibleItemCount) >= (itemCount - 5);
      // The flag check keeps repeated scroll callbacks from starting a second request while one is
      // pending, since requestNextPage clears the flag first.
      if (hasReachedToEnd && hasMorePages()) {
        requestNextPage();
      }

    }
  };//OnScrollListener()

  private void enableLoadMore() {
    this.hasMorePages = true;
  } //enableLoadMore()

  private void disableLoadMore() {
    this.hasMorePages = false;
  } //disableLoadMore()

  private boolean hasMorePages() {
    return this.hasMorePages;
  }//hasMorePages()

  private void onBackClicked(View v) {
    (this.getActivity()).onBackPressed();
  } //onBackClicked()

  private void onWallpaperAction(int position, View view) {
    // The adapter stores the item in the tapped view's tag, and a view without one is ignored. The
    // view id then selects the action: open the full image, set as wallpaper, share, or share to
    // WhatsApp.
    WallpaperData model = (WallpaperData) view.getTag();
    if (model == null) return;

    int id = view.getId();

    if (id == R.id.img_wallpaper) {
      try {
        // Opening and sharing go through the hosting activity, so under any other host these taps
        // do nothing.
        if (this.getActivity() instanceof WallpaperActivity) {
          ((WallpaperActivity) this.getActivity()).openImage(position);
        }
      } catch (Exception e) {
        Logger.e(e);
      } //try-catch
    } else if (id == R.id.img_set_image_as) {
      this.setAsWallpaper(model);
    } else if (id == R.id.img_share) {
      this.shareWallpaper(model);
    } else if (id == R.id.img_share_what_app) {
      this.shareToWhatsApp(model);
    } //if-else
  } //onWallpaperAction()

  /**
   * Uses the saved file when there is one. Otherwise it downloads first with share type 1, which
   * handleDownloadedShare maps back to the same set_wallpaper action. Unlike the two share
   * actions, it does not check connectivity first.
   */
  private void setAsWallpaper(WallpaperData wallpaper) {
    if (AppUtils.isDownloaded(this.getActivity(), wallpaper)) {
      String path = AppUtils.getDownloadedPath(this.getActivity(), wallpaper);

      if (path != null && path.length() > 0) {
        if (this.getActivity() instanceof WallpaperActivity) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "set_wallpaper");
        }
      }
    } else {
      MyQueue queue = new MyQueue();
      queue.photo = wallpaper;
      queue.share_type = 1;

      try {
        String storagePath = AppUtils.getDownloadDirectory(this.getActivity());
        // The download only starts when a download directory is available; otherwise the tap has
        // no visible effect.
        if (storagePath != null && storagePath.length() != 0) {
          this.downloadWallpaper(queue);
        }
      } catch (Exception e) {
        Logger.e(e);
      }
    } //if-else
  } //setAsWallpaper()

  /**
   * Requires a connection even for a saved file, then follows the same saved-or-download path as
   * setAsWallpaper. It uses share type 2 and an empty target, which handleDownloadedShare maps
   * back to the same empty target.
   */
  private void shareWallpaper(WallpaperData wallpaper) {
    boolean isConnectionAvailable = AppUtils.isNetworkAvailable(this.getActivity());
    if (!isConnectionAvailable) {
      this.dialogHelper.showAlertDialog(
        this.getActivity(),
        getString(R.string.title_connection),
        getString(R.string.msg_connection_not_available),
        false
      );
      return;
    } //if

    if (AppUtils.isDownloaded(this.getActivity(), wallpaper)) {
      String path = AppUtils.getDownloadedPath(this.getActivity(), wallpaper);

      if (path != null && path.length() > 0) {
        if (this.getActivity() instanceof WallpaperActivity) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "");
        }
      }
    } else {

      MyQueue queue = new MyQueue();
      queue.photo = wallpaper;
      queue.share_type = 2;

      try {
        String storagePath = AppUtils.getDownloadDirectory(this.getActivity());
        if (storagePath != null && storagePath.length() != 0) {
          this.downloadWallpaper(queue);
        }
      } catch (Exception e) {
        Logger.e(e);
      } //try-catch
    } //if-else
  } //shareWallpaper()

  /**
   * Same flow as shareWallpaper with share type 3, which maps to the WhatsApp package name both
   * here and after a download.
   */
  private void shareToWhatsApp(WallpaperData wallpaper) {
    boolean isConnectionAvailable = AppUtils.isNetworkAvailable(this.getActivity());
    if (!isConnectionAvailable) {
      this.dialogHelper.showAlertDialog(
        this.getActivity(),
        getString(R.string.title_connection),
        getString(R.string.msg_connection_not_available),
        false
      );
      return;
    } //if

    if (AppUtils.isDownloaded(this.getActivity(), wallpaper)) {
      String path = AppUtils.getDownloadedPath(this.getActivity(), wallpaper);

      if (path != null && path.length() > 0) {
        if (this.getActivity() instanceof WallpaperActivity) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "com.whatsapp");
        }
      }
    } else {
      MyQueue queue = new MyQueue();
      queue.photo = wallpaper;
      queue.share_type = 3;

      try {
        String storagePath = AppUtils.getDownloadDirectory(this.getActivity());
        if (storagePath != null && storagePath.length() != 0) {
          this.downloadWallpaper(queue);
        }
      } catch (Exception e) {
        Logger.e(e);
      } //try-catch
    } //if-else
  } //shareToWhatsApp()

  /**
   * Fetches the full image through the shared ImageLoader, then saves it on a background thread.
   * Removing the URL from the memory and disk caches first makes the load fetch anew rather than
   * use an earlier cached copy. Every failure callback here closes the progress dialog opened on
   * start; on success, SaveImageTask closes it when saving ends.
   */
  private void downloadWallpaper(final MyQueue queue) {
    String url = RequestBuilder.getImageUrl(queue.photo);
    Logger.d(tag, "url_path:" + url);

    MemoryCacheUtils.removeFromCache(url, this.imageLoader.getMemoryCache());
    DiskCacheUtils.removeFromCache(url, this.imageLoader.getDiskCache());

    this.imageLoader.loadImage(url, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        showProgress(true);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap is handled like a failed load.
        if (null != loadedImage) {
          TaskRunner.execute(new SaveImageTask(queue, loadedImage));
        } else {
          showProgress(false);

          dialogHelper.showToast(
                  getActivity(),
                  getString(R.string.msg_no_images_found)
          );
        } //if-else
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        showProgress(false);

        dialogHelper.showToast(
                getActivity(),
                getString(R.string.msg_no_images_found)
        );
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        showProgress(false);
      }
    });
  } //downloadWallpaper()

  /**
   * Re-derives the saved path from the item rather than taking the saved result, and passes the
   * file to AppUtils.scanFile. It then routes by share type: 1 sets as wallpaper, 2 shares with an
   * empty target, and 3 to 5 share to specific app packages. Any other value just reports a
   * successful download.
   */
  private void handleDownloadedShare(MyQueue queue) {
    String path = AppUtils.getDownloadedPath(this.getActivity(), queue.photo);
    if (path != null && path.length() > 0) {
      Logger.d("sdcardPath", path);

      File filePath = new File(path);
      AppUtils.scanFile(this.getActivity(), filePath);

      if (this.getActivity() instanceof WallpaperActivity) {
        if (queue.share_type == 1) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "set_wallpaper");
        } else if (queue.share_type == 2) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "");
        } else if (queue.share_type == 3) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "com.whatsapp");
        } else if (queue.share_type == 4) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "com.instagram.android");
        } else if (queue.share_type == 5) {
          ((WallpaperActivity) this.getActivity()).shareWithConnectionCheck(path, "com.facebook.katana");
        } else {
          this.dialogHelper.showToast(
            this.getActivity(),
            getString(R.string.msg_downloaded_successfully)
          );
        } //if-else
      } //if
    } //if
  } //handleDownloadedShare()

/* Load wallpapers from local database */

  private class LoadWallpapersTask extends BackgroundTask<Void, Void, Boolean> {

    /**
     * Medium task and thread priority, as for the other tasks here.
     */
    LoadWallpapersTask() {
      super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
    } //LoadWallpapersTask()

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      showProgress(true);
    }

    /**
     * Appends the database rows to the list, which onCreateView emptied, and round-trips the list
     * through the application object. It returns true when the row count differs from the
     * category's stored total, for example 20 rows against a total of 45. Any exception returns
     * false.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        wallpapers.addAll(database.getWallpapers(categoryId, parentId));
        storeWallpapers(getActivity(), wallpapers);
        loadWallpapersFromApp(getActivity());

        Logger.d(tag, "wallpaperListData size:" + wallpapers.size());
        int totalCount = database.getWallpaperCategoryTotalCount(categoryId, parentId);

        return wallpapers.size() != totalCount;
      } catch (Exception e) {
        Logger.e(e);
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      showProgress(false);

      Logger.d(tag, "result:" + result);

      // With stored rows, the list is shown and paging follows the count check. With none, the
      // first page is requested from the network instead, and paging then depends on
      // FetchWallpapersTask.
      if (wallpapers.size() > 0) {
        refreshWallpapers();

        // The flag changes in a later main-thread message, after setItems has handed the list to
        // the adapter.
        recyclerView.post(() -> this.applyMorePages(result));
      } else {
        requestNextPage();
      } //if-else
    }

    /**
     * A true result allows the next scroll-triggered request; false keeps paging off.
     */
    private void applyMorePages(Boolean result) {
      if (!result) {
        disableLoadMore();
      } else {
        enableLoadMore();
      } //if-else
    } //applyMorePages()

  } //LoadWallpapersTask()

/* Fetch wallpaper data from api-service provider */

  private class FetchWallpapersTask extends BackgroundTask<Void, Void, Boolean> {

    FetchWallpapersTask() {
      super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
    } //FetchWallpapersTask()

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      showProgress(true);
    }

    /**
     * Returns true only when a page is parsed with status 1 and the list size still differs from
     * the stored total. Status 0, a null or empty body, a parse failure or any other status
     * returns false and leaves the list untouched.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        if (null != responseBody && responseBody.length() > 0) {
          Logger.d(tag, "response:" + responseBody);

          // The parsed values are kept in fragment fields, which onDestroyView drops.
          listType = new TypeToken<WallpaperDataList>() {}.getType();
          wallpaperDataList = new Gson().fromJson(responseBody, listType);

          if (null != wallpaperDataList && wallpaperDataList.statuscode == 0) {
            return false;
          }
          else if (null != wallpaperDataList
                  && wallpaperDataList.statuscode == 1
                  && null != wallpaperDataList.wallpaperData
                  && !wallpaperDataList.wallpaperData.isEmpty())
          {
            // Each item is written to the database under this category and parent and appended to
            // the list. As a result, the adapter count sent with the next request grows once the
            // list is shown.
            for (int i = 0; i < wallpaperDataList.wallpaperData.size(); i++) {
              database.saveImageData(wallpaperDataList.wallpaperData.get(i), categoryId, parentId);
              wallpapers.add(wallpaperDataList.wallpaperData.get(i));
            } //for

            storeWallpapers(getActivity(), wallpapers);
            loadWallpapersFromApp(getActivity());

            // A non-empty total from the response replaces the stored total before the comparison,
            // so the check uses the latest figure. Worked example: 40 items held against a total
            // of 40 returns false and stops paging.
            if (null != wallpaperDataList.total_count && wallpaperDataList.total_count.length() != 0) {
              database.updateWallpaperCategoryDataTotalCount(
                categoryId,
                parentId,
                wallpaperDataList.total_count
              );
            } //if

            Logger.d(tag, "wallpaperListData.size():" + wallpapers.size());
            int totalCount = database.getWallpaperCategoryTotalCount(categoryId, parentId);

            return wallpapers.size() != totalCount;

          }
          else if (null != wallpaperDataList
                  && wallpaperDataList.statuscode == 1
                  && null != wallpaperDataList.wallpaperData)
          {
            if (null != wallpaperDataList.total_count && wallpaperDataList.total_count.length() != 0) {
              database.updateWallpaperCategoryDataTotalCount(
                      categoryId,
                      parentId,
                      wallpaperDataList.total_count
              );
            } //if

            Logger.d(tag, "wallpaperListData.size():" + wallpapers.size());
            int totalCount = database.getWallpaperCategoryTotalCount(categoryId, parentId);

            return wallpapers.size() != totalCount;
          } //if-else

        } //if
      } catch (Exception e) {
        Logger.e(e);
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      showProgress(false);

      Logger.d(tag, "result:" + result);
      // Refreshes even when parsing returned false, so the placeholder appears if the list is
      // still empty.
      refreshWallpapers();

      recyclerView.post(() -> this.applyMorePages(result));
    }

    private void applyMorePages(Boolean result) {
      if (!result) {
        disableLoadMore();
      } else {
        enableLoadMore();
      } //if-else
    } //applyMorePages()

  } //FetchWallpapersTask()

  /* Save image downloaded from api-service provider */

  private class SaveImageTask extends BackgroundTask<String, Void, String> {
    /**
     * The item and share type to act on once the file is saved.
     */
    private final MyQueue queue;
    private final Bitmap bitmap;

    SaveImageTask(MyQueue queue, Bitmap image) {
      super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);

      this.queue = queue;
      this.bitmap = image;
    } //SaveImageTask

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      String result = null;
      try {
        // The file name joins a fixed prefix with the item id and name. The image is saved as jpg
        // at quality 100, and the saved path, or null on failure, is returned.
        String filename = "Name Art" + "_" + queue.photo.id  + "_" + queue.photo.name;

        if (null != this.bitmap) {
          try {

            result = AppUtils.saveBitmap(getActivity(), this.bitmap, filename, 100, "jpg");
          } catch (Exception e) {
            e.printStackTrace();
          }
        } //if

      } catch (Exception e) {
        Logger.e(e);
      }

      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      try {
        showProgress(false);

        // A path whose file exists continues to the share step. A path with no file is passed to
        // deleteFile and reported as no image found; a null or empty path reports a save failure.
        if (result != null && result.length() != 0) {
          Logger.d(tag, "Wallpaper has been download successfully.");

          File file = new File(result);
          if (file.exists()) {
            handleDownloadedShare(queue);
          } else {
            AppUtils.deleteFile(getActivity(), file);

            dialogHelper.showToast(
                    getActivity(),
                    getString(R.string.msg_no_images_found)
            );
          } //if-else

        } else {
          dialogHelper.showToast(
              getActivity(),
              getString(R.string.msg_failed_to_save_image)
          );
        } //if-else
      } catch (Exception e) {
        dialogHelper.showToast(
                getActivity(),
                getString(R.string.msg_failed_to_save_image)
        );

        Logger.e(e);
      }
    }
  } //SaveImageTask()

/* Handles the response of the wallpaper list request */

  private class ImagesResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Hides the progress dialog and drops any earlier body, so it is not parsed again. onFinish
     * still runs afterwards and decides whether parsing starts.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
      responseBody = null;
      try {
        Logger.d(tag, "error:" + error.getMessage());
        showProgress(false);
      } catch (Exception e) {
        Logger.e(e);
      }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
      try {
        // Decodes with the charset named by a string resource and keeps the body for
        // FetchWallpapersTask. A decoding failure leaves the field at its previous value.
        responseBody = new String(
          bytes,
          getString(R.string.lbl_utf8)
        );

        if (responseBody.length() > 0) {
          Logger.d(tag, "getImages response:" + responseBody);
        }

      } catch (Exception e) {
        Logger.e(e);
      }
    }

    @Override
    public void onStart() {
      super.onStart();

      // Each request shows the dialog; either onFinish or the parse task closes it.
      showProgress(true);
    }

    @Override
    public void onFinish() {
      super.onFinish();

      // Runs after both success and failure. Because requestNextPage clears the flag before
      // posting, the parse task normally starts here. After a failure it finds a null body and
      // returns false, so the list is refreshed and paging stays off. If the flag is set, only the
      // dialog is closed.
      if (!hasMorePages()) {
        TaskRunner.execute(new FetchWallpapersTask());
      } else {
        showProgress(false);
      } //if-else
    } //onFinish()

  } //ImagesResponseHandler
  
  /**
   * Sends the next page request only when a connection is available; otherwise it shows an alert.
   * The adapter's current item count is passed to RequestBuilder as a string, for example "20"
   * after twenty items are shown.
   */
  private void requestNextPage() {
    try {
      if (AppUtils.isNetworkAvailable(this.getActivity())) {
        RequestParams params = RequestBuilder.getWallpapersParams(
                this.getActivity(),
                this.categoryId,
                String.valueOf(this.adapter.getItemCount())
        );

        Logger.d(this.tag, "params:" + params);

        {
          // Paging is switched off before the request, so scroll callbacks stop requesting until a
          // task turns it back on. Any pending request from the old client is cancelled before a
          // new client on ports 80 and 443 replaces it.
          this.disableLoadMore();

          if (this.httpClient != null) {
            this.httpClient.cancelRequests(this.getActivity(), true);
          }

          this.httpClient = new AsyncHttpClient(false, 80, 443);
          AppUtils.configureHttpClient(this.getActivity(), httpClient);

          httpClient.post(
                  this.getActivity(),
                  RequestBuilder.getWallpapersUrl(),
                  params,
                  new ImagesResponseHandler()
          );
        }
      } else {
        this.dialogHelper.showAlertDialog(
                this.getActivity(),
                getString(R.string.title_connection),
                getString(R.string.msg_connection_not_available),
                false
        );
      } //if-else
    } catch (Exception e) {
      Logger.e(e);
    }

  } //requestNextPage()

} //WallpaperListFragment
