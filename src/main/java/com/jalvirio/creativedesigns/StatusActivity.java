/*
 * Hosts the status-text screens as fragments in one container. onCreate picks the first screen
 * from the intent extras or from the category JSON stored under the "meta_data" preference, which
 * Gson parses into MetaDataCategory. Hosted fragments then move between screens through
 * openCategory, openParentCategory and openShayari, each of which goes through replaceFragment. A
 * chosen text reaches the caller in one of two ways: returnText hands it over directly, or the
 * keyboard activity started under request 999 sends it back. Both ways end in finishWithResult,
 * which returns "status_text". Sharing goes through shareWithConnectionCheck, which appends a
 * footer, copies the text and then sends it.
 */
package com.jalvirio.creativedesigns;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.objects.MetaDataCategory;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.ActivityUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.status.StatusDetailsFragment;
import hd.fashion.nameonpics.nameart.status.StatusListFragment;
import hd.fashion.nameonpics.nameart.status.StatusParentCategoryFragment;
import hd.fashion.nameonpics.nameart.status.StatusSubCategoryFragment;

import java.lang.reflect.Type;

public class StatusActivity extends LocalBaseActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * Holds the text from the "shayari_data" extra and stays null when that extra is absent, so a
     * notification launch without it falls through to the category choice in onCreate.
     */
    private String shayariData;
    private String metaJson;
    private Type metaType;
    private MetaDataCategory metaData;
    /**
     * Read from the "is_select" extra and copied into the keyboard intent and into most fragment
     * arguments built here.
     */
    private boolean isSelect = false;
    /**
     * Set when the intent carries a "notify_open" extra, whatever its value; it decides both the
     * first screen and what back does.
     */
    private boolean notifyOpened = false;


    /**
     * Starts the keyboard activity under request code 999, the code onActivityResult matches to
     * take its "status_text" back and finish with it.
     */
    private void launchKeyboard() {
        startActivityForResult(new Intent(getActivity(), CustomKeyboardActivity.class)
                .putExtra("is_select", isSelect), 999);
    }

    /**
     * Hands the text to the activity that started this one as the "status_text" extra with
     * RESULT_OK, then closes this activity; a null text is passed along as a null extra.
     */
    private void finishWithResult(String text) {
        Intent data = new Intent();
        data.putExtra("status_text", text);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Copies the text to the clipboard before sending it with ACTION_SEND; a clipboard failure is
     * only logged and does not stop the send.
     */
    private void shareText(String sAux, String packageName) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.message), sAux));
            dialogHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
        } catch (Exception e) {
            Logger.e(e);
        }

        // A non-empty packageName limits the send to that app, while null or empty leaves the
        // choice of receiver to the system; if the named app is not installed the start throws and
        // the toast reports that no app was found.
        if (packageName != null && packageName.length() != 0) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                share.setPackage(packageName);
                // Sent under SHARE_REQUEST_CODE, so onActivityResult calls setActiveState(false)
                // when the receiving app returns.
                startActivityForResult(share, RequestCodes.SHARE_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
            }

        } else {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(share, RequestCodes.SHARE_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
            }
        }
    }

    /**
     * Replaces whatever is in fragment_container and records the change on the back stack under
     * the given tag, so back returns to the previous screen. commitAllowingStateLoss lets the
     * commit run even after the state is saved, though that change is then not kept in the saved
     * state; any exception is printed and the screen stays as it was.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a share calls setActiveState(false), whatever the result code; a
        // keyboard return counts only when it is RESULT_OK with data, and then this activity
        // closes with the returned text.
        if (requestCode == RequestCodes.SHARE_REQUEST_CODE) {
            setActiveState(false);
        } else if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
            finishWithResult(data.getStringExtra("status_text"));
        }
    }

    @Override
    public void onBackPressed() {
        // After a notification launch, back starts SplashActivity with CLEAR_TOP and SINGLE_TOP,
        // which reuses an existing splash instance in the task and drops the activities above it,
        // then finishes this activity instead of walking the fragment stack.
        if (notifyOpened) {
            Intent i = new Intent(getActivity(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 9824);
            finish();
        } else {
            // replaceFragment puts every screen on the back stack, the first one too, so one pop
            // can leave the container empty; when the count reaches zero, the inherited back
            // handling runs a second time with no entries left.
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Each extra is checked with containsKey first, so a missing extra keeps the field's
        // default.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("shayari_data")) {
            shayariData = getIntent().getExtras().getString("shayari_data");
            Logger.d(tag, "Shayari Details::" + shayariData);
        }

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("is_select")) {
            isSelect = getIntent().getExtras().getBoolean("is_select", false);
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("notify_open")) {
            String notify_data = getIntent().getExtras().getString("notify_open");
            Logger.d(tag, "notify_open::" + notify_data);
            notifyOpened = true;
            logEvent("notify_open", "Image Details");
        }

        Logger.d(tag, "is_from_notification::" + notifyOpened);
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
        // Example: a launch with both "notify_open" and "shayari_data" opens the details screen
        // for that text directly, while "notify_open" alone goes to the category choice below.
        if (notifyOpened && shayariData != null) {
            fragment = new StatusDetailsFragment();
            bundle = new Bundle();
            bundle.putBoolean("is_select", isSelect);
            bundle.putString("shayari_data", shayariData);
            fragment.setArguments(bundle);
            replaceFragment(fragment, StatusDetailsFragment.getFragmentTag());
        } else {
            // With nothing stored, the "" default fails the length check and the plain list opens.
            metaJson = AppUtils.getPrefString(getActivity(), "meta_data", "");
            if (metaJson != null && metaJson.length() > 0) {
                metaType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
                }.getType();
                metaData = new com.google.gson.Gson().fromJson(metaJson, metaType);
                // Category choice: a missing or empty statusCategoryData opens the plain list, two
                // or more entries open the parent category screen, and exactly one entry opens
                // either its sub categories or its list directly.
                if (metaData != null && metaData.statusCategoryData != null && !metaData.statusCategoryData.isEmpty()) {
                    if (metaData.statusCategoryData.size() == 1) {
                        // A missing parent_id matches no id, so that entry opens its list.
                        if (metaData.statusCategoryData.get(0).id
                                .equalsIgnoreCase(metaData.statusCategoryData.get(0).parent_id)) {
                            // Example: an entry with id "7" and parent_id "7" opens the sub
                            // category screen with parent_id "7"; letter case is ignored in the
                            // match.
                            fragment = new StatusSubCategoryFragment();
                            bundle = new Bundle();
                            bundle.putBoolean("is_select", isSelect);
                            bundle.putString("parent_id", metaData.statusCategoryData.get(0).id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, StatusSubCategoryFragment.getTagName());
                        } else {
                            // The single entry's id fills both parent_id and category_id, so the
                            // list opens on that one category.
                            fragment = new StatusListFragment();
                            bundle = new Bundle();
                            bundle.putBoolean("is_select", isSelect);
                            bundle.putString("parent_id", metaData.statusCategoryData.get(0).id);
                            bundle.putString("category_id", metaData.statusCategoryData.get(0).id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, StatusListFragment.fragmentName());
                        }
                    } else {
                        fragment = new StatusParentCategoryFragment();
                        bundle = new Bundle();
                        bundle.putBoolean("is_select", isSelect);
                        fragment.setArguments(bundle);
                        replaceFragment(fragment, StatusParentCategoryFragment.fragmentName());
                    }
                } else {
                    fragment = new StatusListFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("is_select", isSelect);
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, StatusListFragment.fragmentName());
                }
            } else {
                fragment = new StatusListFragment();
                bundle = new Bundle();
                bundle.putBoolean("is_select", isSelect);
                fragment.setArguments(bundle);
                replaceFragment(fragment, StatusListFragment.fragmentName());
            }
        }
        completeSetup();
        setActiveState(true);
    }

    /**
     * Drops the parsed category data, which only onCreate reads.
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

    public void openKeyboard() {
        runAction(this::launchKeyboard, 2);
    }

    /**
     * Ends this activity with the given text through runAction, the same result path that a
     * RESULT_OK keyboard return takes.
     */
    public void returnText(String text) {
        runAction(() -> finishWithResult(text), 2);
    }

    /**
     * Opens the details screen at a position in the current list with no text attached, unlike the
     * notification path in onCreate, which passes "shayari_data".
     */
    public void openShayari(int status_position) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Fragment fragment = new StatusDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_select", isSelect);
        bundle.putInt("status_position", status_position);
        fragment.setArguments(bundle);
        replaceFragment(fragment, StatusDetailsFragment.getFragmentTag());
    }

    /**
     * Opens the status list for one category inside parent_id, with both ids going into the
     * arguments.
     */
    public void openCategory(String parent_id, String category_id) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Logger.d(tag, "category_id:" + category_id);
        Fragment fragment = new StatusListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_select", isSelect);
        bundle.putString("parent_id", parent_id);
        bundle.putString("category_id", category_id);
        fragment.setArguments(bundle);
        replaceFragment(fragment, StatusListFragment.fragmentName());
    }

    /**
     * Opens the sub category screen for parent_id, which is the only argument it gets.
     */
    public void openParentCategory(String parent_id) {
        ActivityUtils.prepareNavigation(getActivity());
        setActiveState(false);
        Logger.d(tag, "parent_id:" + parent_id);
        Fragment fragment = new StatusSubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parent_id);
        fragment.setArguments(bundle);
        replaceFragment(fragment, StatusSubCategoryFragment.getTagName());
    }

    /**
     * Offline, only the connection alert shows and nothing is copied or sent. Online, the footer
     * is appended: "Good morning" becomes "Good morning\n From : " followed by the footer.
     */
    public void shareWithConnectionCheck(String sAux, String packageName) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            } else {
                sAux += "\n From : " + PreferenceUtils.getShareFooter(getActivity());
                // A copy is needed because sAux is reassigned above, and a lambda can capture only
                // effectively final locals.
                String finalSAux = sAux;
                runAction(() -> shareText(finalSAux, packageName), 0);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
