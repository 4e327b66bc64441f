/*
 * Lets the user pick a background picture, or a cropped photo of their own, and hands the choice
 * back to the calling screen as a result. Categories come from JSON kept in preferences. Opening a
 * category first reads its saved paths from the local database in a background task. Only when
 * none are saved does it post a directory request; a second task then parses the JSON list of
 * paths, saves it and shows it. responseBody is shared by these steps, the grid's list is replaced
 * only on the main thread, and one lazily built dialog covers every load. Adding a photo runs the
 * picker, a JPEG save and the crop screen, then returns both paths.
 */
package com.jalvirio.creativedesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.adapter.BackgroundAdapter;
import hd.fashion.nameonpics.nameart.adapter.DirectoryCategoryAdapter;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BackgroundActivity extends LocalBaseActivity {

    /**
     * Log tag: the runtime simple name of the class.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Handed to the adapter by refreshBackgroundList; for category 0 the opening picture, when one
     * was passed in, sits at index 0.
     */
    private final ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Filled once in onCreate from the stored metadata; when it stays empty, onCreate closes the
     * screen.
     */
    private final ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private RecyclerView backgroundRecycler;
    private BackgroundAdapter backgroundAdapter;
    private WallpaperDatabaseHelper backgroundDao;
    private TextView noMediaView;
    private RecyclerView categoryRecycler;
    private DirectoryCategoryAdapter categoryAdapter;
    private ImageLoader imageLoader;
    private String imagePath;
    /**
     * Built on the first showLoading(true) and reused for every later load.
     */
    private Dialog progressDialog;
    /**
     * Shared text: first the stored metadata JSON from loadMetaData, later the body of the latest
     * directory response, written by the response handler and read by BackgroundLoadTask.
     */
    private String responseBody;
    /**
     * Gson target type, reset before each parse: MetaDataCategory for metadata, a list of strings
     * for directory responses.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    /**
     * Kept so a new request, or onDestroy, can cancel the one still pending.
     */
    private AsyncHttpClient httpClient;

    /**
     * Ends the screen with RESULT_OK and the chosen background under the key backgrounds_path.
     */
    private void returnBackgroundPath(String path) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("backgrounds_path", path);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Ends the screen with RESULT_OK and both paths exactly as the crop screen returned them.
     */
    private void returnCroppedImage(String imagePath, String cropPath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("image_path", imagePath);
        resultIntent.putExtra("crop_path", cropPath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Takes the path from the tapped view's tag; a null or empty tag does nothing.
     */
    private void onBackgroundClicked(int position, View view) {
        String backgrounds_path = (String) view.getTag();
        if (backgrounds_path != null && backgrounds_path.length() != 0) {
            // Strips the prefix onCreate adds to local paths, so the caller gets a plain file
            // path.
            if (backgrounds_path.startsWith("file:///")) {
                backgrounds_path = backgrounds_path.replaceFirst("file:///", "");
            }
            Logger.d(tag, "backgrounds_path::" + backgrounds_path);
            // Copied into a final local because the lambda below cannot capture a variable that
            // was reassigned.
            String finalBackgrounds_path = backgrounds_path;
            runAction(() -> returnBackgroundPath(finalBackgrounds_path), 2);
        }
    }

    /**
     * Each tap starts a fresh load: saved paths first, the server only when none are saved.
     */
    private void onCategoryClicked(int position, DirectoryCategoryData categoryData) {
        if (categoryData != null) {
            loadBackgrounds(position, categoryData);
        }
    }

    /**
     * Reads the JSON saved under meta_data in preferences; with no saved text, or no background
     * categories in it, categories stays empty.
     */
    private void loadMetaData() {
        responseBody = AppUtils.getPrefString(getActivity(), "meta_data", "");
        if (responseBody != null && responseBody.length() > 0) {
            Logger.d(tag, "response:" + responseBody);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseBody, responseType);
            if (metaData != null && metaData.backgrounds_categoryDatas != null && !metaData.backgrounds_categoryDatas.isEmpty()) {
                Logger.d(tag, "backgrounds_categoryDatas:" + metaData.backgrounds_categoryDatas.size());
                categories.addAll(metaData.backgrounds_categoryDatas);
            }
        }
    }

    /**
     * If starting the task throws, the exception is only printed and the grid is not refreshed.
     */
    private void loadBackgrounds(int position, DirectoryCategoryData category) {
        try {
            // Cleared on the main thread; the task reads the stored paths in the background and puts
            // them in place of the list's on the main thread, so no other category's are mixed in.
            backgroundPaths.clear();
            TaskRunner.execute(new CategoryLoadTask(position, category));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener addPhotoListener = view -> onAddPhotoClicked(view);

    /**
     * Showing twice does not stack: the dialog is built once and show is called only when it is
     * not already visible.
     */
    private void showLoading(boolean show) {
        if (show) {
            try {
                // Built with a transparent window, a loading message and the custom spinner
                // drawable; it cannot be cancelled by the user, so only showLoading(false) removes
                // it.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } catch (Exception e) {
                try {
                    Logger.e(e);
                } catch (Exception e1) {
                    Logger.e(e1);
                }
            }

        } else {
            try {
                // Nothing to hide when no load has shown the dialog yet.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                try {
                    Logger.e(e);
                } catch (Exception e1) {
                    Logger.e(e1);
                }
            }
        }
    }

    /**
     * Sets the empty-state text by list size (shown for zero paths, hidden otherwise), then hands
     * the list to the adapter.
     */
    private void refreshBackgroundList() {
        if (backgroundPaths != null && backgroundPaths.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        }
        backgroundAdapter.setBackgrounds(backgroundPaths);
    }

    /**
     * Posts a directory request for the category; with no network it only shows an alert and the
     * grid keeps the list as the last load left it.
     */
    private void fetchBackgrounds(int position, DirectoryCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {
                // The directory is the id alone, or the path prefix joined to it: dir_path bg/
                // with id 12 gives bg/12.
                String dir = category.category_id;
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    dir = category.dir_path + category.category_id;
                }
                final RequestParams params = RequestBuilder.getDirectoryParams(dir);
                // Requests this screen still has pending are cancelled before a fresh client
                // replaces the old one.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Library constructor arguments: no workaround for missing-response errors, HTTP
                // on port 80, HTTPS on port 443.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                // The handler carries position and category on to BackgroundLoadTask, which saves
                // under that category and adds the opening picture only for position 0.
                httpClient.post(getActivity(), RequestBuilder.getDirectoryUrl(), params, new BackgroundResponseHandler(position, category));
            } catch (Exception e) {
                Logger.e(e);
            }

        } else {
            DialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private void initImageLoader() {
        try {
            // If this throws, imageLoader stays null and is still handed to BackgroundAdapter in
            // onCreate.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void onAddPhotoClicked(View view) {
        pickImage();
    }


    /**
     * Writes the picture as a JPEG at quality 90 to a new file from AppUtils.createImageFile and
     * returns its absolute path.
     */
    public String saveBitmapToFile(Bitmap bm) {
        // A picture the decoder could not read arrives as null and ends like a failed write.
        if (bm == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try {
            File f = AppUtils.createImageFile(getActivity());
            // try-with-resources closes the stream even when write throws; the file is scanned
            // only after its bytes are written.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
                AppUtils.scanFile(getActivity(), f);
            }
            Logger.info(tag, "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty string on write failure (and for a null picture, above); onActivityResult builds a
        // File from it that does not exist, so openCropScreen shows the missing-picture message.
        return "";
    }

    /**
     * Request code 898 is the one onActivityResult matches for the crop result; the extra named
     * image_uri carries a plain file path.
     */
    public void openCropScreen() {

        if (pickedFile != null && pickedFile.exists()) {
            String file_path = pickedFile.getAbsolutePath();
            Logger.d(tag, "file_path::" + file_path);
            Intent cropIntent = new Intent(getActivity(), CropActivity.class);
            cropIntent.putExtra("image_uri", file_path);
            startActivityForResult(cropIntent, 898);

        } else {
            DialogHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }

    }

    /**
     * Opens the system picker for any image; its result comes back to onActivityResult under
     * RequestCodes.PICK_IMAGE.
     */
    public void pickImage() {

        try {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Keeps the picker out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, RequestCodes.PICK_IMAGE);
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * JPEG copy of the last picked picture; set in onActivityResult and read by openCropScreen.
     */
    public File pickedFile;


    /**
     * Handles two results: the image picker, which leads on to the crop screen, and the crop
     * screen (code 898), which ends this screen with both paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.PICK_IMAGE) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    try (InputStream input = getContentResolver().openInputStream(uri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        pickedFile = new File(saveBitmapToFile(bitmap));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Content that can't be opened is not replaced by an earlier pick.
                        pickedFile = null;
                    }
                }

                // Runs even when no data came back; it then uses pickedFile from an earlier pick,
                // or shows the missing-picture message when there is none.
                openCropScreen();
            } else {
                setActiveState(false);
            }
        } else if (requestCode == 898) {
            // handling crop
            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null) {

                    // Both extras must be present and non-empty; otherwise the result is dropped
                    // and this screen stays open.
                    if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                        String crop_path = data.getStringExtra("crop_path");
                        String image_path = data.getStringExtra("image_path");
                        if (crop_path != null && crop_path.length() != 0) {

                            if (image_path != null && image_path.length() != 0) {

                                Logger.d(tag, "crop_path::" + crop_path);
                                Logger.d(tag, "image_path::" + image_path);
                                try {
                                    runAction(() -> returnCroppedImage(image_path, crop_path), 2);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * Reports RESULT_CANCELED so the caller can tell a back press from a choice.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Reads the optional opening picture, loads categories, wires both lists and opens the first
     * category; with no categories the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        attachActivity(BackgroundActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            if (imagePath != null && !imagePath.startsWith("https://") && !imagePath.startsWith("http://")) {
                imagePath = "file:///" + imagePath;
            }
        }

        // Order matters: imageLoader must be set before BackgroundAdapter is built, and loadMetaData
        // must fill categories before the adapter and the checks below read it.
        initImageLoader();
        backgroundDao = new WallpaperDatabaseHelper(getActivity());
        loadMetaData();
        ImageView btnBack = (ImageView) findViewById(R.id.img_back);
        btnBack.setOnClickListener(view -> onBackButtonClicked(view));

        ImageView btnAddPhoto = (ImageView) findViewById(R.id.img_add_photo);
        btnAddPhoto.setOnClickListener(addPhotoListener);

        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);

        backgroundRecycler = (RecyclerView) findViewById(R.id.list_backgrounds);

        // Backgrounds are laid out in a two-column grid.
        RecyclerView.LayoutManager manager = new androidx.recyclerview.widget.GridLayoutManager(getActivity(), 2);
        backgroundRecycler.setLayoutManager(manager);

        backgroundAdapter = new BackgroundAdapter(imageLoader);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundRecycler.setHasFixedSize(true);
        backgroundAdapter.setOnBackgroundClickListener((position, view) -> onBackgroundClicked(position, view));

        categoryRecycler = (RecyclerView) findViewById(R.id.list_directory_category);
        RecyclerView.LayoutManager categoryManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryManager);
        // Categories scroll in one horizontal row.
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryAdapter.setOnCategorySelectedListener((position, category) -> onCategoryClicked(position, category));
        if (categoryAdapter != null) {
            // Marks the first category as selected, matching the load of categories.get(0) below.
            categoryAdapter.setSelectedPosition(0);
        }
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);

        if (categories.size() != 0) {
            categoryRecycler.setVisibility(View.VISIBLE);
        } else {
            categoryRecycler.setVisibility(View.GONE);
        }

        // A single category hides the row, since there is nothing to switch to; two or more show
        // it. This overrides the visibility set just above.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryRecycler.setVisibility(View.GONE);
            } else {
                categoryRecycler.setVisibility(View.VISIBLE);
            }
            loadBackgrounds(0, categories.get(0));
            completeSetup();
            setActiveState(true);
        } else {
            // Closing without setResult gives the caller the default RESULT_CANCELED.
            finish();
        }

    }

    /**
     * Exceptions while releasing lists and adapters are printed, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            // A pending request is cancelled and the loader closed, so neither outlives the screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showLoading(false);
            responseBody = null;
            responseType = null;
            metaData = null;
            backgroundPaths.clear();
            categories.clear();
            backgroundAdapter.clearBackgrounds();
            backgroundRecycler.removeAllViewsInLayout();
            backgroundRecycler.setAdapter(null);
            categoryAdapter.clearCategories();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    // Loads the stored background paths of a category; fetches them from the server when none are stored.
    private class CategoryLoadTask extends BackgroundTask<Void, Void, DirectoryCategoryData> {
        DirectoryCategoryData category;
        /**
         * Only position 0 gets the opening picture put in front.
         */
        int position;
        // Read in the background; backgroundPaths changes on the main thread only.
        final ArrayList<String> storedPaths = new ArrayList<>();

        CategoryLoadTask(int pos, DirectoryCategoryData category) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.category = category;
            position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... voids) {
            try {
                // A failed read leaves storedPaths empty, which onPostExecute treats as nothing
                // saved, so the server is asked.
                storedPaths.addAll(backgroundDao.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.e(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showLoading(false);
            backgroundPaths.clear();
            backgroundPaths.addAll(storedPaths);
            // The opening picture is added here only when saved paths exist; when none do,
            // BackgroundLoadTask adds it after the fetch, so each load of category 0 adds it once.
            if (backgroundPaths.size() > 0) {
                if (position == 0) {
                    if (imagePath != null && imagePath.length() != 0) {
                        backgroundPaths.add(0, imagePath);
                    }
                }
                refreshBackgroundList();
            } else {
                // Nothing saved: the server is asked, and its handler starts BackgroundLoadTask
                // when the request ends.
                fetchBackgrounds(position, category);
            }
        }
    }

    // Parses the server response into background paths and stores them for the category.
    private class BackgroundLoadTask extends BackgroundTask<Void, Void, Void> {
        DirectoryCategoryData category;
        int position;
        // Parsed in the background; backgroundPaths changes on the main thread only.
        final ArrayList<String> fetchedPaths = new ArrayList<>();

        BackgroundLoadTask(int pos, DirectoryCategoryData category) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.category = category;
            position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // onFinish starts this task after failures too; onFailure clears responseBody so
                // a failed request parses nothing.
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.d(tag, "response:" + responseBody);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // The response is read as a JSON array of path strings; each is saved under
                    // the category id and kept in the same order for display.
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseBody, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.d(tag, "directoryArrayList:" + directoryArrayList.size());
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            backgroundDao.saveDirectoryData(category.category_id, directoryArrayList.get(i));
                            fetchedPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showLoading(false);
            // An empty or failed fetch keeps the list CategoryLoadTask set, which is empty because
            // nothing was saved; for category 0 the opening picture may then be the only item.
            if (!fetchedPaths.isEmpty()) {
                backgroundPaths.clear();
                backgroundPaths.addAll(fetchedPaths);
            }
            if (position == 0) {
                if (imagePath != null && imagePath.length() != 0) {
                    backgroundPaths.add(0, imagePath);
                }
            }
            refreshBackgroundList();
        }
    }

    /**
     * Links the directory request to BackgroundLoadTask: onStart shows the dialog, onSuccess or
     * onFailure sets responseBody, and onFinish, which the library calls after either, starts the
     * task.
     */
    private class BackgroundResponseHandler extends AsyncHttpResponseHandler {
        DirectoryCategoryData category;
        int position;

        BackgroundResponseHandler(int pos, DirectoryCategoryData category) {
            this.category = category;
            position = pos;
        }

        /**
         * Hides the dialog; the empty result is shown once onFinish has run BackgroundLoadTask.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            responseBody = null;
            try {
                Logger.d(tag, "error:" + e.getMessage());
                showLoading(false);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            TaskRunner.execute(new BackgroundLoadTask(position, category));
        }

        @Override
        public void onStart() {
            super.onStart();
            // Shown again because CategoryLoadTask hid the dialog before this request started.
            showLoading(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Decodes the body with the charset named by a string resource; decoding errors
                // are only logged.
                responseBody = new String(response, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.d(tag, "DirectoryResponceHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }
}
