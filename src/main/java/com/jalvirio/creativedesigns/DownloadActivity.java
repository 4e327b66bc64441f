/*
 * Hosts the downloads screens as fragments in R.id.fragment_container and shares or applies saved
 * images. onCreate discards any fragments restored from saved state and pushes a
 * DownloadListFragment. showImagePreview pushes a DownloadDetailsFragment carrying "image_path".
 * Every push goes through addFragment onto the back stack. shareImageIfConnected checks the
 * network and then runs performShare, which picks an intent by the target package name and starts
 * it under SHARE_REQUEST_CODE; onActivityResult handles that code when control returns.
 */
package com.jalvirio.creativedesigns;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.ActivityUtils;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.download.DownloadDetailsFragment;
import hd.fashion.nameonpics.nameart.download.DownloadListFragment;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends LocalBaseActivity {
    /**
     * Used only as the log tag.
     */
    private final String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);
        attachActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Only on recreation from saved state: the restored screens leave with their back stack. A
        // new list fragment is added in both cases.
        if (savedInstanceState != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Flushes pending transactions so findFragmentById sees the state after the pop.
            getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Removes whatever fragment is still in the container after the pop.
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }
        // The list fragment goes onto the back stack too, so the list screen has one entry and the
        // details screen two.
        addFragment(new DownloadListFragment(),
                DownloadListFragment.getFragmentName());

        completeSetup();
        setActiveState(true);
    }


    /**
     * Replaces the container's fragment, records the step under TAG and commits with state loss
     * allowed, so a call after state has been saved does not throw. The animations are given in
     * enter, exit, pop-enter and pop-exit order.
     */
    public void addFragment(Fragment nextFragment, String TAG) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
        ft.addToBackStack(TAG);
        ft.replace(R.id.fragment_container, nextFragment, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The first call pops the top entry. From the list screen the count falls from 1 to 0 and
        // the second call finishes the activity, so the user never sees an empty container. From
        // details it falls from 2 to 1 and the list is shown.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    /**
     * The detail fragment reads the path from its arguments under "image_path".
     */
    public void showImagePreview(String imagePath) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Logger.d(className, "image_path:" + imagePath);
        Fragment fragment = new DownloadDetailsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("image_path", imagePath);
        fragment.setArguments(mBundle);
        addFragment(fragment, DownloadDetailsFragment.getFragmentName());
    }

    /**
     * Without a connection only an alert is shown and nothing is shared.
     */
    public void shareImageIfConnected(final String picPath, final String packageName) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            runAction(() -> performShare(picPath, packageName), 0);
        } else {
            dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Builds a share, view or attach intent by packageName: "set_wallpaper", a "com.facebook"
     * prefix, another named package, or none. Failures end in toasts rather than exceptions.
     */
    private void performShare(String picPath, String packageName) {
        try {
            Uri picUri = null;
            Intent shareIntent;

            File file = new File(picPath);
            // A path that is not an existing file does nothing, with no message.
            if (file.isFile() && file.exists()) {
                // The extension is the text after the last dot: "/d/pic.png" gives "png" and the
                // MIME type "image/png". A path without a dot makes substring(-1) throw, and the
                // outer catch shows the load-failure toast.
                String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
                Logger.d(className, "picUri extension : " + extension);


                String mimeType = "image/" + picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
                Logger.d(className, "picUri mineType : " + mimeType);


                // From Android N on, file URIs cannot be handed to other apps, so a FileProvider
                // URI under the authority package name plus ".provider" is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() +
                            ".provider", file);
                } else
                    picUri = Uri.fromFile(file);

                Logger.d(className, "picUri : " + picUri);

                // "set_wallpaper" asks for an app to attach the image to, falling back to a plain
                // view intent if none can take it.
                if (packageName != null && packageName.length() != 0 &&
                        packageName.equalsIgnoreCase("set_wallpaper")) {
                    try {
                        shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        shareIntent.setDataAndType(picUri, mimeType);
                        shareIntent.putExtra("mimeType", mimeType);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        try {
                            shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_VIEW);
                            shareIntent.setDataAndType(picUri, mimeType);

                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                        }
                    }
                } else {
                    try {
                        // The caption is copied for every non-null package except "com.whatsapp",
                        // including "set_wallpaper"-free branches below; a null package gets no
                        // copy.
                        if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), PreferenceUtils.getShareCaption(getActivity()));
                            clipboard.setPrimaryClip(clip);
                            dialogHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // These packages get a one-item ACTION_SEND_MULTIPLE with no caption extra, so
                    // the caption reaches them only through the clipboard.
                    if (packageName != null && packageName.length() != 0 &&
                            packageName.startsWith("com.facebook")) {
                        try {
                            ArrayList<Uri> imageUris = new ArrayList<Uri>();
                            imageUris.add(picUri);

                            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            shareIntent.setType("image/" + extension);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            shareIntent.setPackage(packageName);
                            startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                        }
                    } else if (packageName != null && packageName.length() != 0) {
                        // Any other named package receives the image plus caption and subject,
                        // limited to that package by setPackage.
                        try {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                            shareIntent.setType("image/" + extension);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            shareIntent.setPackage(packageName);
                            startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                        }
                    } else {
                        try {
                            // With no package given, the implicit send is left for the system to
                            // resolve; if that fails, a view intent is tried.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                            shareIntent.setType("image/" + extension);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            try {
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_VIEW);
                                shareIntent.setDataAndType(picUri, "image/" + extension);

                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a share, whatever its result code, calls setActiveState(false).
        if (requestCode == RequestCodes.SHARE_REQUEST_CODE) {
            setActiveState(false);
        }
    }
}
