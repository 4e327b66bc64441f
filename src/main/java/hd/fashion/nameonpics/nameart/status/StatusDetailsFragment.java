/*
 * Shows one status text taken from a list held by the application object, and lets the user step
 * through that list, toggle it as a favourite, copy it, share it to other apps or hand it back to
 * the host activity. onCreate reads the fragment arguments: a select flag, an optional status as
 * JSON and a start position. onCreateView wires every button to one shared listener, opens the
 * favourite store and copies the status list. It then shows either the passed status or the one at
 * the start position. statusData and statusPosition are the shared state, and loadCurrentStatus
 * syncs the view with them.
 */
package hd.fashion.nameonpics.nameart.status;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.objects.StatusData;
import com.jalvirio.creativedesigns.MyApplication;
import com.jalvirio.creativedesigns.StatusActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

public class StatusDetailsFragment
        extends Fragment {

    private final String TAG = StatusDetailsFragment.class.getSimpleName();

    /**
     * The status on screen. It may come from the JSON argument and not be an entry of statusList;
     * arrow clicks replace it with a list entry.
     */
    private StatusData statusData;
    private WallpaperDatabaseHelper favouriteStore;
    private TextView statusText;
    private ImageView favouriteButton;
    /**
     * Only changes which icon the dash-status button shows.
     */
    private boolean isSelect = false;
    /**
     * Refilled by loadStatusList. It is a separate list holding the same entry objects as the
     * application's list.
     */
    private final ArrayList<StatusData> statusList = new ArrayList<>();
    /**
     * Index into statusList, taken from the arguments without a range check; loadCurrentStatus
     * ignores values past the end.
     */
    private int statusPosition;

    private final View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no status loaded, every button in this listener does nothing.
                    if (statusData == null) {
                        return;
                    }

                    final int id = view.getId();
                    // Right arrow steps backward: from position 3 it shows entry 2, and at 0
                    // nothing happens.
                    if (id == R.id.img_right_arrow) {
                        if (statusPosition > 0) {
                            statusPosition--;
                            loadCurrentStatus();
                        }
                    } else if (id == R.id.img_left_arrow) {
                        // Left arrow steps forward and stops at the last entry.
                        if (statusList.size() != 0) {
                            // With 5 entries the valid positions are 0 to 4, so at 4 the click is
                            // ignored.
                            if (statusPosition < statusList.size() - 1) {
                                statusPosition++;
                                loadCurrentStatus();
                            }
                        }
                    } else if (id == R.id.img_favourite) {
                        // Whether the status is a favourite is decided by the store, not by
                        // is_favourite. The field, the store and the icon are all updated here so
                        // they stay in step.
                        if (favouriteStore.isStatusFavouriteDataExists(statusData)) {
                            statusData.is_favourite = false;
                            favouriteStore.removeStatusFavourite(statusData);
                            favouriteButton.setImageResource(R.drawable.icon_menu_unfavorite);
                        } else {
                            statusData.is_favourite = true;
                            favouriteStore.saveStatusFavouriteData(statusData);
                            favouriteButton.setImageResource(R.drawable.icon_menu_favorite);
                        }
                    } else if (id == R.id.img_copy_to_clipboard) {
                        // Any exception here is logged and the toast is skipped.
                        try {
                            ((ClipboardManager) getActivity().getSystemService(
                                    Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(
                                    getString(R.string.message),
                                    statusText.getText().toString()
                            ));
                            Toast.makeText(getActivity(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    } else if (id == R.id.img_dash_status) {
                        // The text goes back only when the host is StatusActivity; any other host
                        // ignores the click.
                        if (getActivity() instanceof StatusActivity) {
                            ((StatusActivity) getActivity()).returnText(statusText.getText().toString());
                        }
                    } else if (id == R.id.img_share) {
                        // Each share button sends the TextView's displayed text, which is the
                        // HTML-rendered title, not the raw markup.
                        shareGeneric(statusText.getText().toString());
                    } else if (id == R.id.img_share_what_app) {
                        shareToWhatsApp(statusText.getText().toString());
                    } else if (id == R.id.img_share_facebook) {
                        shareToFacebook(statusText.getText().toString());
                    } else if (id == R.id.img_share_instagram) {
                        shareToInstagram(statusText.getText().toString());
                    }
                }
            };

    /**
     * The cast comes before clear(), so if it throws, the list keeps its earlier contents; on the
     * first call that is empty.
     */
    private void loadStatusList(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            statusList.clear();
            statusList.addAll(myApplication.getStatusList());
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Shows the unfavourite icon when no status is loaded.
     */
    private void updateFavouriteIcon() {
        if (statusData != null && favouriteStore.isStatusFavouriteDataExists(statusData)) {
            favouriteButton.setImageResource(R.drawable.icon_menu_favorite);
        } else {
            favouriteButton.setImageResource(R.drawable.icon_menu_unfavorite);
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void showStatusText() {
        if (statusData != null) {
            // API 24 and later use the flags overload; older versions fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                statusText.setText(Html.fromHtml(statusData.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                statusText.setText(Html.fromHtml(statusData.title));
            }
        }
    }

    /**
     * Passes an empty package name, where the other share methods name a specific app package; the
     * connection check itself is done by StatusActivity.
     */
    private void shareGeneric(String shayari) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(shayari, "");
        }
    }

    private void shareToFacebook(String shayari) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(shayari, "com.facebook.katana");
        }
    }

    private void shareToInstagram(String shayari) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(shayari, "com.instagram.android");
        }
    }

    private void shareToWhatsApp(String shayari) {
        if (getActivity() instanceof StatusActivity) {
            ((StatusActivity) getActivity()).shareWithConnectionCheck(shayari, "com.whatsapp");
        }
    }

    /**
     * Returns the same string as the simple class name held in TAG.
     */
    public static String getFragmentTag() {
        return "StatusDetailsFragment";
    }

    private void loadCurrentStatus() {
        Logger.d(TAG, "statusData.size():" + statusList.size());
        Logger.d(TAG, "status_position:" + statusPosition);
        // An out-of-range position leaves statusData unchanged, but the UI still refreshes. For
        // example, with an empty list and position 0, statusData stays null, the icon shows
        // unfavourite and the text is left as it was.
        if (statusList.size() > statusPosition)
            statusData = statusList.get(statusPosition);
        //---- Update UI ------
        updateFavouriteIcon();
        showStatusText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each argument is optional; a missing key keeps the field's default (false, null, 0).
        if (getArguments() != null && getArguments().containsKey("is_select")) {
            isSelect = getArguments().getBoolean("is_select");
        }

        if (getArguments() != null && getArguments().containsKey("shayari_data")) {
            String jsonData = getArguments().getString("shayari_data");
            // Turns the JSON string back into a StatusData.
            statusData = new Gson().fromJson(jsonData, StatusData.class);
        }

        if (getArguments() != null && getArguments().containsKey("status_position")) {
            // Falls back to 0 when the stored value is absent.
            statusPosition = getArguments().getInt("status_position", 0);
            Logger.d(TAG, "status_position::" + statusPosition);
        }


        // onLevelAchieved is sent once, the first time, and the flag then records it.
        if (!AppUtils.getPrefBoolean(getActivity(), "mobile_level_achieved", Boolean.FALSE)) {
            // The flag is written before the callback, so onLevelAchieved is not repeated later
            // even if the host is not StatusActivity at this point.
            AppUtils.setPrefBoolean(getActivity(), "mobile_level_achieved", Boolean.TRUE);

            if (getActivity() instanceof StatusActivity) {
                ((StatusActivity) getActivity()).onLevelAchieved("Shayari Details");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_status_details, viewGroup, false);

        ((ImageView) root.findViewById(R.id.img_back)).setOnClickListener(view -> onBackClicked(view));

        // Created here, not in onCreate, so the favourite checks in the listener and in
        // updateFavouriteIcon depend on the view having been created.
        favouriteStore = new WallpaperDatabaseHelper(getActivity());

        statusText = root.findViewById(R.id.txt_my_status);
        // Applies the app's custom typeface to the status text.
        statusText.setTypeface(AppUtils.getTypeface(getActivity()));
        ImageView dashStatusButton = root.findViewById(R.id.img_dash_status);
        dashStatusButton.setOnClickListener(clickListener);

        // When the fragment is opened for selection, the dash button shows the apply icon; its
        // click still calls returnText.
        if (isSelect) {
            dashStatusButton.setImageResource(R.drawable.icon_menu_applay);
        } else {
            dashStatusButton.setImageResource(R.drawable.icon_dash_status);
        }
        ((ImageView) root.findViewById(R.id.img_copy_to_clipboard)).setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_share_instagram)).setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_share_what_app)).setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_share_facebook)).setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_share)).setOnClickListener(clickListener);
        favouriteButton = root.findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_right_arrow)).setOnClickListener(clickListener);
        ((ImageView) root.findViewById(R.id.img_left_arrow)).setOnClickListener(clickListener);
        // The list must be loaded before loadCurrentStatus below, or the position lookup would
        // find no entries.
        loadStatusList(getActivity());

        // A status passed in the arguments takes priority over the position. The arrows still
        // start from statusPosition, so the first arrow click moves to a list entry next to that
        // position.
        if (statusData != null) {
            updateFavouriteIcon();
            showStatusText();
        } else {
            loadCurrentStatus();
        }
        return root;
    }
}
