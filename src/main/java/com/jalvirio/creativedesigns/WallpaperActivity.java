/*
 * Hosts the wallpaper screens as fragments in one container and shares image files with other
 * apps. onCreate picks the first screen from the intent extras or from the categories parsed out
 * of the "meta_data" preference. Hosted fragments then move between screens through
 * openWallpaperCategory, openParentWallpaper and openImage, each of which goes through
 * replaceFragment. Sharing starts at shareWithConnectionCheck, which checks the network before
 * handing the path and package name to shareWallpaper. shareWallpaper turns the file into a URI
 * and picks an intent by the package name: attach as data, a multi-item send, a targeted send, or
 * a send whose receiver the system chooses.
 */
package com.jalvirio.creativedesigns;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.objects.MetaDataCategory;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.ActivityUtils;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.wallpaper.SubCategoryFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperDetailsFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperListFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperParentCategoryFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WallpaperActivity extends LocalBaseActivity {
    private final String tag = getClass().getSimpleName();
    private String metaJson;
    private Type metaType;
    private MetaDataCategory metaData;
    /**
     * Set when the launch intent has a "notify_open" extra; it selects the details screen in
     * onCreate and the splash route in onBackPressed.
     */
    boolean notifyOpened = false;

    /**
     * A missing file or a directory at imagePath returns silently, with no toast.
     */
    private void shareWallpaper(String imagePath, String packageName) {
        try {
            File imageFile = new File(imagePath);
            if(!imageFile.isFile()
                    || !imageFile.exists())
                return;
            // The extension is the text after the last dot, so "/files/art.png" gives "png" and
            // the MIME type "image/png". A path with no dot at all makes lastIndexOf return -1,
            // substring then throws, and the outer catch shows the load failure toast.
            String extension = imagePath.substring(imagePath.lastIndexOf(".")).replace(".","");
            Logger.d(tag, "picUri extension : " + extension);
            String mimeType = "image/" + imagePath.substring(imagePath.lastIndexOf(".")).replace(".","");
            Logger.d(tag, "picUri mineType : " + mimeType);
            Uri picUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile);
            } else {
                picUri = Uri.fromFile(imageFile);
            }
            Logger.d(tag, "picUri : " + picUri);
            // "set_wallpaper", in any letter case, is not a package name: it selects
            // ACTION_ATTACH_DATA so an app that accepts image data can take the picture, and
            // ACTION_VIEW is tried if no app takes it.
            if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                try {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    attachIntent.setDataAndType(picUri, "image/" + extension);
                    attachIntent.putExtra("mimeType", "image/" + extension);
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Both the attach and the view intent use SHARE_REQUEST_CODE, so
                    // onActivityResult calls setActiveState(false) on return either way.
                    startActivityForResult(attachIntent, RequestCodes.SHARE_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(picUri, "image/" + extension);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                    }
                }

            } else {

                try {
                    // The caption goes to the clipboard for any non-null package other than
                    // "com.whatsapp", an empty string included; a null package copies nothing.
                    // "com.whatsapp" gets the caption only through EXTRA_TEXT below.
                    if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(getActivity().getString(R.string.app_name), PreferenceUtils.getShareCaption(getActivity())));
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }

                // Packages starting with "com.facebook" get ACTION_SEND_MULTIPLE with a one-item
                // URI list and no caption text, so for them the caption exists only on the
                // clipboard.
                if (packageName != null && packageName.length() != 0 && packageName.startsWith("com.facebook")) {
                    try {
                        ArrayList<Uri> imageUris = new ArrayList<>();
                        imageUris.add(picUri);
                        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        share.setType(mimeType);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share.setPackage(packageName);
                        startActivityForResult(share, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                    }
                } else if (packageName != null && packageName.length() != 0) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.putExtra(Intent.EXTRA_STREAM, picUri);
                        share.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        share.setType(mimeType);

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share.setPackage(packageName);
                        startActivityForResult(share, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                    }
                } else {
                    // With no package, the system picks the receiver; if even that start throws,
                    // ACTION_VIEW is tried, and the toast shows only when that fails too.
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.putExtra(Intent.EXTRA_STREAM, picUri);
                        share.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        share.setType(mimeType);

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(share, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(picUri, "image/" + extension);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Anything thrown outside the inner tries ends here with the load failure toast, such
            // as a path with no dot or a file outside the provider's configured paths.
            Logger.e(e);
            dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Replaces the container's screen and records it on the back stack under the tag, committing
     * even after state is saved; an exception from the transaction reaches the caller.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Opens the details screen at a list position; the notification path in onCreate passes
     * "picture_data" instead.
     */
    public void openImage(int position) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Fragment fragment = new WallpaperDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("image_position", position);
        fragment.setArguments(bundle);
        replaceFragment(fragment, WallpaperDetailsFragment.getFragmentName());
    }

    /**
     * Opens the list for one category inside parent_id, with both ids going into the arguments.
     */
    public void openWallpaperCategory(String parent_id, String category_id) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Fragment fragment = new WallpaperListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parent_id);
        bundle.putString("category_id", category_id);
        fragment.setArguments(bundle);
        replaceFragment(fragment, WallpaperListFragment.getFragmentName());
    }

    /**
     * Opens the sub category screen, whose only argument is parent_id.
     */
    public void openParentWallpaper(String parent_id) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Logger.d(tag, "parent_id:" + parent_id);
        Fragment fragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parent_id);
        fragment.setArguments(bundle);
        replaceFragment(fragment, SubCategoryFragment.getFragmentName());
    }

    /**
     * Offline, only the connection alert shows and nothing is copied or sent; online, the share
     * runs through runAction with the argument 0.
     */
    public void shareWithConnectionCheck(String imagePath, String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            runAction(() -> shareWallpaper(imagePath, packageName), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return under SHARE_REQUEST_CODE calls setActiveState(false), whether it comes from a
        // send, an attach or a view; the result code is not checked.
        if (requestCode == RequestCodes.SHARE_REQUEST_CODE) {
            setActiveState(false);
        }
    }
    @Override
    public void onBackPressed() {
        // After a notification launch, back starts SplashActivity with CLEAR_TOP and SINGLE_TOP,
        // which reuses an existing splash instance and drops the activities above it, then
        // finishes this activity without walking the fragment stack.
        if(notifyOpened) {
            Intent i = new Intent(getActivity(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 9824);
            finish();
        }
        else {
            // Every screen, the first one too, is on the back stack, so one pop can leave the
            // container empty; at zero entries the inherited back handling runs once more.
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Starts as "" rather than null, so a notification launch without "picture_data" still
        // opens the details screen with an empty "picture_data" argument; only an extra that holds
        // null skips it.
        String pictureData = "";
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("picture_data")) {
            pictureData = getIntent().getExtras().getString("picture_data");
            Logger.d(tag, "Picture Details::" + pictureData);
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("notify_open")) {
            String notify_data = getIntent().getExtras().getString("notify_open");
            Logger.d(tag, "notify_open::" + notify_data);
            notifyOpened = true;
            logEvent("notify_open","Picture Details");
        }
        if (savedInstanceState != null) {
            // The restored screens leave with their back stack, so the first screen below starts
            // the stack again and back leaves from it.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Flushes pending transactions so findFragmentById sees the container after the pop; a
            // fragment still there is removed before the first screen is added.
            getSupportFragmentManager().executePendingTransactions();
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (f != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(f);
                fragmentTransaction.commit();
            }
        }
        Fragment fragment;
        Bundle bundle;
        if (notifyOpened && pictureData != null) {
            fragment = new WallpaperDetailsFragment();
            bundle = new Bundle();
            bundle.putString("picture_data", pictureData);
            fragment.setArguments(bundle);
            replaceFragment(fragment, WallpaperDetailsFragment.getFragmentName());
        } else {
            metaJson = AppUtils.getPrefString(getActivity(), "meta_data", "");
            if (metaJson != null && metaJson.length() > 0) {
                metaType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
                }.getType();
                metaData = new com.google.gson.Gson().fromJson(metaJson, metaType);
                // Category choice: no entries opens the plain list, two or more open the parent
                // category screen, and a single entry opens its list when is_parent_id is true or
                // its sub categories when it is false.
                if (metaData != null && metaData.wallpaperCategoryData != null && !metaData.wallpaperCategoryData.isEmpty()) {
                    if (metaData.wallpaperCategoryData.size() == 1) {
                        if (metaData.wallpaperCategoryData.get(0).is_parent_id) {
                            fragment = new WallpaperListFragment();
                            bundle = new Bundle();
                            // The single entry's category_id fills both parent_id and category_id.
                            bundle.putString("parent_id", metaData.wallpaperCategoryData.get(0).category_id);
                            bundle.putString("category_id", metaData.wallpaperCategoryData.get(0).category_id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, WallpaperListFragment.getFragmentName());
                        } else {
                            // Sub categories are looked up with the entry's category_id as
                            // parent_id.
                            fragment = new SubCategoryFragment();
                            bundle = new Bundle();
                            bundle.putString("parent_id", metaData.wallpaperCategoryData.get(0).category_id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, SubCategoryFragment.getFragmentName());
                        }
                    } else {
                        // The parent category screen, like the fallback lists below, gets no
                        // arguments.
                        replaceFragment(new WallpaperParentCategoryFragment(), WallpaperParentCategoryFragment.getFragmentName());
                    }
                } else {
                    // A stored JSON with no wallpaper categories and an empty stored value both
                    // end on the list screen with no arguments.
                    replaceFragment(new WallpaperListFragment(), WallpaperListFragment.getFragmentName());
                }
            } else {
                replaceFragment(new WallpaperListFragment(), WallpaperListFragment.getFragmentName());
            }
        }
        completeSetup();
        setActiveState(true);
    }

    /**
     * Drops the parsed categories, which only onCreate reads.
     */
    @Override
    public void onDestroy() {
        try {
            metaJson = null;
            metaType = null;
            metaData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
