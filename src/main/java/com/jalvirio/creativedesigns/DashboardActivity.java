/*
 * Runs the main editing screen: a background picture is loaded, fitted into a frame, optionally
 * filtered or bordered, covered with movable text and image stickers, then rendered to a JPEG and
 * passed to a share screen. Tool buttons open one of two drawers: a filter strip whose entries are
 * built on a worker thread, or a shared directory list whose adapter is swapped between colors,
 * fonts and server-backed asset categories. Category assets are read from a local database first
 * and fetched over HTTP only when none are stored; the response is then parsed, saved and shown
 * through background tasks. The field selectedView ties the pieces together: touch callbacks set
 * it, the color, font, texture, size and lock actions act on the sticker it holds, and a color
 * pick with nothing selected repaints the background instead. Other screens return through
 * onActivityResult by request code to add or edit text, replace the background, or finish after a
 * share.
 */
package com.jalvirio.creativedesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.multitouch.StickerTouchCallback;
import com.android.objects.DirectoryCategoryData;
import com.android.objects.DirectoryData;
import com.android.objects.FilterEffectItem;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.ColorAdapter;
import hd.fashion.nameonpics.nameart.adapter.DirectoryAdapter;
import hd.fashion.nameonpics.nameart.adapter.DirectoryCategoryAdapter;
import hd.fashion.nameonpics.nameart.adapter.FilterAdapter;
import hd.fashion.nameonpics.nameart.adapter.FontAdapter;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import hd.fashion.nameonpics.nameart.stickers.ImageStickerView;
import hd.fashion.nameonpics.nameart.stickers.TextStickerView;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardActivity extends LocalBaseActivity {
    static {
        // Loaded once, when the class is first initialized, so the native code is in place before
        // any filter from the photo-filter library runs on a bitmap.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    ImageLoader imageLoader;
    protected FrameLayout stickerLayer;
    /**
     * The sticker that lock, color, font, texture, size, opacity and delete actions apply to; null
     * means no sticker is selected. It is set by the touch callback and by addImageSticker, and
     * cleared by deselectSticker(true), deleteSelectedSticker and updateStickerControls.
     */
    protected View selectedView;
    protected View textEditPanel;
    protected View imageEditPanel;
    private ImageView mainForegroundView;
    protected SeekBar opacitySeek;
    private SeekBar alphaSeek;
    private LinearLayout stickerEditLayout;
    private LinearLayout effectDrawer;
    private LinearLayout directoryDrawer;
    private RecyclerView filtersList;
    private RecyclerView directoryList;
    private RecyclerView categoryList;
    private FrameLayout mainFrame;
    private ImageView imageTranslateLockButton;
    private ImageView imageZoomLockButton;
    private ImageView imageRotateLockButton;
    private ImageView textTranslateLockButton;
    private ImageView textZoomLockButton;
    private ImageView textRotateLockButton;
    private ImageView stickerDeleteButton;
    private ImageView stickerVisibleButton;
    private ImageView closeStickerButton;
    /**
     * Created lazily on the first showProgressDialog(true) and reused for every later load, so at
     * most one progress dialog exists for this screen.
     */
    private Dialog progressDialog;
    /**
     * Both sizes are read from mainFrame only while still zero, then kept; see createFittedBitmap
     * for why the first measurement must stick.
     */
    private int viewHeight;
    private int viewWidth;
    private String statusText;
    /* Bitmap */
    private Bitmap originalBitmap;
    /**
     * The unfiltered picture scaled to fit the frame; every filter starts from a fresh copy of it,
     * so filters never stack.
     */
    private Bitmap previewBitmap;
    /**
     * The mutable copy most recently handed to a filter; it is kept only so onDestroy can recycle
     * it.
     */
    private Bitmap filterBitmap;
    /**
     * Hides any sticker panels and both drawers, starts building the filter list on the first tap
     * only, then opens the effect drawer.
     */
    View.OnClickListener effectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectSticker(true);
            hideAllViews(null);
            if (!filtersLoaded) {
                // Set at once, so a second tap during the load starts no second load.
                filtersLoaded = true;
                startFilterLoading();
            }
            // hideAllViews(null) has just hidden this drawer, so the else branch always runs and
            // the tap always ends with the drawer shown.
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            } else {
                effectDrawer.setVisibility(View.VISIBLE);
            }
        }
    };
    View.OnClickListener closeEffectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    };
    View.OnClickListener photoClickListener = (v) -> {
        onAddPhotoClick(v);
    };
    View.OnClickListener statusClickListener = (v) -> {
        onAddStatusClick(v);
    };
    View.OnClickListener textClickListener = (v) -> {
        onAddTextClick(v);
    };
    /**
     * One listener serves the delete, visibility, close and the text and image lock buttons. Each
     * branch checks the type of selectedView, and the icon it updates belongs to that type, not to
     * the button tapped: pressing the image zoom button while a text sticker is selected toggles
     * the text sticker and changes the text zoom icon. With no sticker, or a view of another type,
     * the tap just runs deselectSticker(true).
     */
    View.OnClickListener stickerControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == stickerDeleteButton) {
                if (selectedView != null) {
                    showDeleteStickerDialog();
                }
            } else if (v == stickerVisibleButton) {
                // The edit panel's visibility stands for the sticker's visible state here: a shown
                // panel means the sticker is visible, so the tap hides both together and swaps the
                // icon.
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                            textStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
                            textStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else if (selectedView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                            imageStickerView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
                            imageStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        deselectSticker(true);
                    }
                } else {
                    deselectSticker(true);
                }
            } else if (v == imageZoomLockButton || v == textZoomLockButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        if (textStickerView.getScaleEnabled()) {
                            textStickerView.setScaleEnabled(false);
                            textZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom_lock_enable);
                        } else {
                            textStickerView.setScaleEnabled(true);
                            textZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom);
                        }
                    } else if (selectedView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                        if (imageStickerView.getScaleEnabled()) {
                            imageStickerView.setScaleEnabled(false);
                            imageZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom_lock_enable);
                        } else {
                            imageStickerView.setScaleEnabled(true);
                            imageZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom);
                        }
                    } else {
                        deselectSticker(true);
                    }
                } else {
                    deselectSticker(true);
                }
            } else if (v == imageRotateLockButton || v == textRotateLockButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        if (textStickerView.getRotateEnabled()) {
                            textStickerView.setRotateEnabled(false);
                            textRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock_enable);
                        } else {
                            textStickerView.setRotateEnabled(true);
                            textRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock);
                        }
                    } else if (selectedView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                        if (imageStickerView.getRotateEnabled()) {
                            imageStickerView.setRotateEnabled(false);
                            imageRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock_enable);
                        } else {
                            imageStickerView.setRotateEnabled(true);
                            imageRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock);
                        }
                    } else {
                        deselectSticker(true);
                    }
                } else {
                    deselectSticker(true);
                }
            } else if (v == imageTranslateLockButton || v == textTranslateLockButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        if (textStickerView.getTranslateEnabled()) {
                            textStickerView.setTranslateEnabled(false);
                            textTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock_enable);
                        } else {
                            textStickerView.setTranslateEnabled(true);
                            textTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock);
                        }
                    } else if (selectedView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                        if (imageStickerView.getTranslateEnabled()) {
                            imageStickerView.setTranslateEnabled(false);
                            imageTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock_enable);
                        } else {
                            imageStickerView.setTranslateEnabled(true);
                            imageTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock);
                        }
                    } else {
                        deselectSticker(true);
                    }
                } else {
                    deselectSticker(true);
                }
            } else if (v == closeStickerButton) {
                deselectSticker(true);
            }
        }
    };
    /**
     * Set by nearly every edit and cleared after a save; onBackPressed asks to save only while it
     * is true. The first image load also passes through loadSourceBitmap, which sets it, so it is
     * true soon after the screen opens.
     */
    boolean modified = false;
    private Type responseType;
    private WallpaperDatabaseHelper directoryDatabase;
    private MetaDataCategory metaData;
    private String imagePath;
    private String cropPath;
    /**
     * Kept so the next category fetch can cancel requests still pending from the previous one.
     */
    private AsyncHttpClient httpClient;
    /**
     * One listener for two seek bars, told apart by view id: opacity_seek changes only a text
     * sticker and sb_alpha only an image sticker.
     */
    SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.opacity_seek) {
                // Only user drags count. updateStickerControls calls setProgress with the stored
                // alpha when a sticker is selected, and without this check that call would be
                // written straight back to the sticker.
                if (fromUser) {
                    if (selectedView != null && selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        textStickerView.setLayerAlpha(progress);
                        // The stored layer alpha is divided by 255 to give the view's 0 to 1
                        // alpha; a stored 128 becomes about 0.502, and 255 gives fully opaque.
                        textStickerView.setAlpha((float) textStickerView.getLayerAlpha() / 255f);
                    }
                }
            } else if (id == R.id.sb_alpha) {
                if (fromUser) {
                    if (selectedView != null && selectedView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                        imageStickerView.setLayerAlpha(progress);
                        imageStickerView.setAlpha((float) imageStickerView.getLayerAlpha() / 255f);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Shared by every sticker through its createTouchListener wrapper. Each event records the
     * touched sticker as selectedView, and only an event matching the ACTION_DOWN test refreshes
     * the edit panel and lock icons.
     */
    StickerTouchCallback touchListener = new StickerTouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            Logger.d(TAG, "::myTouchListener :: " + event.getAction());
            selectedView = view;
            if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
                updateStickerControls();
            }
        }
    };
    /* List */
    private final ArrayList<Integer> colorList = new ArrayList<>();
    private final ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Background color used when no picture path is given, when a color is picked with no sticker
     * selected, and as the palette's highlighted entry in that case; resetImageStickerColor
     * restores an image sticker's layer color to this same starting value.
     */
    private int selectedColor = 0x80FFA86F;
    /**
     * Passes false to deselectSticker, so the edit panels close but the sticker stays selected for
     * the next action; the category strip is hidden along with the drawer.
     */
    View.OnClickListener closeDirectoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectSticker(false);
            if (directoryDrawer.getVisibility() == View.VISIBLE) {
                categoryList.setVisibility(View.INVISIBLE);
                directoryDrawer.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Drives the directory drawer from the string tag of the tapped view, set in initViews and
     * bindEntityListeners. A color or font tag swaps in the local color or font adapter; a
     * texture, sticker or border tag swaps in the server-backed category adapters and loads the
     * first category. A null or empty tag does nothing.
     */
    View.OnClickListener directoryItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String directory_type = (String) v.getTag();
            if (directory_type == null || directory_type.length() == 0) {
                return;
            }
            // The highlighted swatch comes from the selected sticker if there is one, else from
            // the current background color; deselectSticker(false) then closes the panels but
            // keeps the sticker selected, so the color picked next still reaches it.
            if (directory_type.equalsIgnoreCase("directory_color")) {
                int color = selectedColor;
                if (selectedView != null && selectedView instanceof ImageStickerView) {
                    ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                    color = imageStickerView.getLayerColor();
                } else if (selectedView != null && selectedView instanceof TextStickerView) {
                    TextStickerView textStickerView = (TextStickerView) selectedView;
                    color = textStickerView.getFontColor();
                }
                deselectSticker(false);
                if (colorAdapter != null) {
                    colorAdapter.setSelectedColor(color);
                }
                directoryList.removeAllViewsInLayout();
                directoryList.setAdapter(colorAdapter);
                categoryList.removeAllViewsInLayout();
                categoryList.setVisibility(View.INVISIBLE);
                colorAdapter.setColors(colorList);
            } else if (directory_type.equalsIgnoreCase("directory_font_typeface")) {
                if (selectedView != null && selectedView instanceof TextStickerView) {
                    TextStickerView textStickerView = (TextStickerView) selectedView;
                    if (fontAdapter != null) {
                        fontAdapter.setSelectedFont(textStickerView.getFontTypeface());
                    }
                }
                deselectSticker(false);
                directoryList.removeAllViewsInLayout();
                directoryList.setAdapter(fontAdapter);
                categoryList.removeAllViewsInLayout();
                categoryList.setVisibility(View.INVISIBLE);
                fontAdapter.setFontList(fontNames);
            } else {
                // A texture keeps a selected text sticker, since the texture is painted into its
                // text. Sticker and border tags clear the selection: setStickerBitmap replaces the
                // bitmap of a selected image sticker instead of adding one, and a border applies
                // to the frame, not to a sticker.
                if (directory_type.equalsIgnoreCase("directory_texture")) {
                    if (selectedView != null && selectedView instanceof TextStickerView) {
                        deselectSticker(false);
                    }
                } else if (directory_type.equalsIgnoreCase("directory_sticker")) {
                    deselectSticker(true);
                } else if (directory_type.equalsIgnoreCase("directory_border")) {
                    deselectSticker(true);
                }
                // Clears the item highlight and selects the first category, matching the category
                // loaded just below.
                if (directoryAdapter != null) {
                    directoryAdapter.setSelectedPosition(-1);
                }
                if (categoryAdapter != null) {
                    categoryAdapter.setSelectedPosition(0);
                }
                directoryList.removeAllViewsInLayout();
                directoryList.setAdapter(directoryAdapter);
                categoryList.removeAllViewsInLayout();
                categoryList.setAdapter(categoryAdapter);
                // Fills categoryItems synchronously from the stored meta data, so the adapter gets
                // the new list on the next line.
                loadDirectoryCategories(directory_type);
                categoryAdapter.setCategories(categoryItems);
                // The category strip is shown only when there is a choice: with one category it
                // stays hidden and that category's items load; with none nothing loads.
                if (categoryItems.size() != 0) {
                    if (categoryItems.size() == 1) {
                        categoryList.setVisibility(View.INVISIBLE);
                    } else {
                        categoryList.setVisibility(View.VISIBLE);
                    }
                    loadCategoryItems(0, categoryItems.get(0));
                } else {
                    categoryList.setVisibility(View.INVISIBLE);
                }
            }
            // As with the effect drawer, hideAllViews(null) leaves this drawer hidden, so the
            // toggle below always shows it.
            hideAllViews(null);
            if (directoryDrawer.getVisibility() == View.VISIBLE) {
                directoryDrawer.setVisibility(View.GONE);
            } else {
                directoryDrawer.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Closes the sticker and drawer panels first, so no edit panel or selection outline is on
     * screen when the frame is captured.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                deselectSticker(true);
                hideAllViews(null);
                TaskRunner.execute(new SaveImageTask(mainFrame));
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    };
    /**
     * Filled on a worker thread by loadFilterEffects and handed to the adapter on the main thread
     * once complete.
     */
    private final ArrayList<FilterEffectItem> filterItems = new ArrayList<>();
    private boolean filtersLoaded = false;
    /**
     * The items of the category being shown; only main-thread code touches it, while the
     * background tasks collect into their own lists.
     */
    private final ArrayList<DirectoryData> directoryItems = new ArrayList<>();
    private final ArrayList<DirectoryCategoryData> categoryItems = new ArrayList<>();
    private DirectoryAdapter directoryAdapter;
    private DirectoryCategoryAdapter categoryAdapter;
    /**
     * Shared text buffer: loadDirectoryCategories stores the saved meta-data JSON here, while
     * onSuccess stores the HTTP body that ParseDirectoryResponseTask reads; onFailure clears it.
     */
    private String directoryResponse;
    /**
     * Builds a 216-color palette, six levels per channel (00, 33, 66, 99, CC, FF). The outer
     * loop's 36 steps give red through indexFirst (step divided by 6) and green through mod (step
     * mod 6), and the inner loop gives blue; for step 7, red is 33 and green is 33, so blue level
     * 2 yields #333366. Colors are appended in red-major order.
     */
    private void buildColorPalette() {
        int deepColor = 0;
        int indexFirst = 0;
        for (int i = 0; i < 36; i++) {
            int mod = i % 6;
            // indexFirst rises by one at steps 6, 12, 18, 24 and 30, so it runs from 0 to 5 and
            // each red level covers six outer steps.
            if (mod == 0 && i > 0) {
                indexFirst += 1;
            }
            Log.e(TAG, "mod_value>> " + mod);
            Log.e(TAG, "first_value>> " + indexFirst);
            String first_hex = "00";
            switch (indexFirst) {
                case 0:
                    first_hex = "00";
                    break;
                case 1:
                    first_hex = "33";
                    break;
                case 2:
                    first_hex = "66";
                    break;
                case 3:
                    first_hex = "99";
                    break;
                case 4:
                    first_hex = "CC";
                    break;
                case 5:
                    first_hex = "FF";
                    break;
                default:
                    break;
            }
            String second_hex = "00";
            switch (mod) {
                case 0:
                    second_hex = "00";
                    break;
                case 1:
                    second_hex = "33";
                    break;
                case 2:
                    second_hex = "66";
                    break;
                case 3:
                    second_hex = "99";
                    break;
                case 4:
                    second_hex = "CC";
                    break;
                case 5:
                    second_hex = "FF";
                    break;
                default:
                    break;
            }
            for (int next_mod = 0; next_mod < 6; next_mod++) {
                String third_hex = "00";
                switch (next_mod) {
                    case 0:
                        third_hex = "00";
                        break;
                    case 1:
                        third_hex = "33";
                        break;
                    case 2:
                        third_hex = "66";
                        break;
                    case 3:
                        third_hex = "99";
                        break;
                    case 4:
                        third_hex = "CC";
                        break;
                    case 5:
                        third_hex = "FF";
                        break;
                    default:
                        break;
                }
                // A seven-character #RRGGBB string, which Color.parseColor returns as a fully
                // opaque color.
                String hex_color = "#" + first_hex + second_hex + third_hex;
                if (hex_color.length() > 6) {
                    deepColor = Color.parseColor(hex_color);
                    Log.e(TAG, "hex_color>> " + hex_color);
                    Log.e(TAG, "deepColor>> " + deepColor);
                    colorList.add(deepColor);
                }
            }
        }
    }
    private void onIncreaseFontSizeClick(View view) {
        increaseTextSize();
    }
    /**
     * Rebuilds categoryItems from the meta-data JSON saved under the meta_data preference, picking
     * the texture, sticker or border category list by type. Each category is tagged with the
     * requested type so that its items, and the picks made from them, know which loader to use.
     * With no saved JSON, an unknown type or an empty list, categoryItems is left empty.
     */
    private void loadDirectoryCategories(String directory_type) {
        categoryItems.clear();
        directoryResponse = AppUtils.getPrefString(getActivity(),
                "meta_data", "");
        if (directoryResponse != null && directoryResponse.length() > 0) {
            Logger.d(TAG, "response:" + directoryResponse);
            // Parsed again on every call, so a newer stored meta-data string is picked up the next
            // time a drawer opens.
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(directoryResponse, responseType);
            if (directory_type != null) {
                if (directory_type.equalsIgnoreCase("directory_texture")) {
                    if (metaData != null) {
                        if (metaData.texture_categoryDatas != null
                                && !metaData.texture_categoryDatas.isEmpty()) {
                            Logger.d(TAG, "texture_categoryDatas:"
                                    + metaData.texture_categoryDatas.size());
                            for (int i = 0; i < metaData.texture_categoryDatas.size(); i++) {
                                metaData.texture_categoryDatas.get(i).directory_type = directory_type;
                                categoryItems.add(metaData.texture_categoryDatas.get(i));
                            }
                        }
                    }
                } else if (directory_type.equalsIgnoreCase("directory_sticker")) {
                    if (metaData != null) {
                        if (metaData.stickers_categoryDatas != null
                                && !metaData.stickers_categoryDatas.isEmpty()) {
                            Logger.d(TAG, "stickers_categoryDatas:"
                                    + metaData.stickers_categoryDatas.size());
                            for (int i = 0; i < metaData.stickers_categoryDatas.size(); i++) {
                                metaData.stickers_categoryDatas.get(i).directory_type = directory_type;
                                categoryItems.add(metaData.stickers_categoryDatas.get(i));
                            }
                        }
                    }
                } else if (directory_type.equalsIgnoreCase("directory_border")) {
                    if (metaData != null) {
                        if (metaData.border_categoryDatas != null
                                && !metaData.border_categoryDatas.isEmpty()) {
                            Logger.d(TAG, "border_categoryDatas:"
                                    + metaData.border_categoryDatas.size());
                            for (int i = 0; i < metaData.border_categoryDatas.size(); i++) {
                                metaData.border_categoryDatas.get(i).directory_type = directory_type;
                                categoryItems.add(metaData.border_categoryDatas.get(i));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Starts the load chain for one category: the local database first, and the server only when
     * it holds nothing. position is carried along because category 0 of textures and borders gets
     * an extra reset entry at the front.
     */
    private void loadCategoryItems(int position, DirectoryCategoryData category) {
        try {
            directoryItems.clear();
            TaskRunner.execute(new LoadDirectoryItemsTask(position, category));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onDecreaseFontSizeClick(View view) {
        decreaseTextSize();
    }
    private void onResetImageColorClick(View view) {
        resetImageStickerColor();
    }
    /**
     * bringToFront moves the view to the end of stickerLayer's children so it draws last; the
     * layer is invalidated to redraw the new order.
     */
    private void bringImageStickerToFront() {
        if (selectedView != null && selectedView instanceof ImageStickerView) {
            ImageStickerView imageStickerView = (ImageStickerView) selectedView;
            imageStickerView.bringToFront();
            stickerLayer.invalidate();
        }
    }
    /**
     * FilterPack creates every filter and is kept off the main thread; loadFilterEffects posts the
     * finished list back itself.
     */
    private void startFilterLoading() {
        new Thread(() -> loadFilterEffects()).start();
    }
    /**
     * Asset-relative font paths, passed as they stand to Typeface.createFromAsset when a font is
     * chosen; the list order is the order shown in the font drawer.
     */
    private void populateFontList() {
        fontNames.clear();
        fontNames.add("fonts/Dark Garden.ttf");
        fontNames.add("fonts/Tribal Two.ttf");
        fontNames.add("fonts/VTKS ROCK.ttf");
        fontNames.add("fonts/VTKS Tattoo.ttf");
        fontNames.add("fonts/Black Ball Tattoo.ttf");
        fontNames.add("fonts/entinel.ttf");
        fontNames.add("fonts/Extra Ornamental.ttf");
        fontNames.add("fonts/Held x Fast.ttf");
        fontNames.add("fonts/Soul Of Holitter.ttf");
        fontNames.add("fonts/Teitheas.ttf");
        fontNames.add("fonts/Arial.ttf");
        fontNames.add("fonts/Eutemia.ttf");
        fontNames.add("fonts/Grinched.ttf");
        fontNames.add("fonts/Helvetica.ttf");
        fontNames.add("fonts/Libertango.ttf");
        fontNames.add("fonts/MetalMacabre.ttf");
        fontNames.add("fonts/ParryHotter.ttf");
        fontNames.add("fonts/SCRIPTIN.ttf");
        fontNames.add("fonts/TheGodfather_v2.ttf");
        fontNames.add("fonts/akaDora.ttf");
        fontNames.add("fonts/waltograph42.ttf");
        fontNames.add("fonts/shruti.ttf");
    }
    private void onEditTextClick(View view) {
        openTextKeyboard();
    }
    private void onResetTextColorClick(View view) {
        resetTextStyle();
    }
    /* Reset Image Color*/
    private void resetImageStickerColor() {
        // Drops the tint and sets the stored layer color back to the same starting value
        // selectedColor has, so the color drawer highlights that entry next time.
        if (selectedView != null && selectedView instanceof ImageStickerView) {
            ImageStickerView imageStickerView = (ImageStickerView) selectedView;
            imageStickerView.setColorFilter(null);
            imageStickerView.setLayerColor(0x80FFA86F);
        }
    }
    /* Reset Text Style */
    private void resetTextStyle() {
        // Restores the same defaults addTextSticker gives a new sticker: padding 5, light gray, 20
        // dip and the sticker's default font. The last step repaints the text with a solid shader
        // of that gray, which replaces any texture; with a shader on the paint, the plain text
        // color alone would not show.
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            textStickerView.setPadding(5, 5, 5, 5);
            textStickerView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
            textStickerView.setTextColor(textStickerView.getFontColor());
            textStickerView.setFontSize(20);
            textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
            textStickerView.setFontTypeface(textStickerView.getDefaultFontName());
            textStickerView.setTypeface(Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()));
            applyTextureShader(AppUtils.getColorBitmap(textStickerView.getFontColor()));
        }
    }
    private void onBringTextToFrontClick(View view) {
        bringTextStickerToFront();
    }
    /**
     * Shows or hides the single shared progress dialog. No count of open loads is kept, so the
     * first call with false closes it even while another load is still running.
     */
    private void showProgressDialog(boolean visible) {
        try {
            if (visible) {
                // Built only once: no title, not cancelable, transparent window, and a loading
                // label with a custom spinning drawable.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
                        ProgressBar custom_progress = window.findViewById(R.id.custom_progress);
                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Checked so that repeated calls from nested loads do not show the dialog again.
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
            try {
                Logger.e(e);
            } catch (Exception e1) {
                Logger.e(e1);
            }
        }
    }
    private void onBringImageToFrontClick(View view) {
        bringImageStickerToFront();
    }
    /**
     * Opens the text keyboard with the sticker's current text under request 999; the result
     * replaces the text of whatever sticker is selected when it comes back.
     */
    private void openTextKeyboard() {
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("editor_text_arg", textStickerView.getFontText());
            startActivityForResult(intent, 999);
        }
    }
    /**
     * FrameLayout draws its foreground drawable over its children, so a border covers the picture
     * and stickers inside mainFrame.
     */
    private void setForegroundBitmap(Bitmap cropResultBitmap) {
        if (cropResultBitmap != null) {
            try {
                modified = true;
                mainFrame.setForeground(new BitmapDrawable(getResources(), cropResultBitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // Load the selected Image
    @SuppressLint("ClickableViewAccessibility")
    private void loadSourceBitmap(Bitmap cropResultBitmap) {
        // Null bitmaps are ignored, so a failed or cancelled load leaves the current picture in
        // place.
        if (cropResultBitmap != null) {
            modified = true;
            try {
                originalBitmap = cropResultBitmap;
                showProgressDialog(true);
                // The fitted preview is built 1.5 seconds later on this thread's looper;
                // createFittedBitmap reads mainFrame's size and originalBitmap at that moment, not
                // now.
                new Handler().postDelayed(this::showPreviewImage, 1500);
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void onFontStyleClick(View view) {
        showFontStyleDialog();
    }
    /* Apply Texture Shader */
    private void applyTextureShader(Bitmap bitmap) {
        // Wraps the bitmap in a shader that repeats in both directions and sets it on the text
        // sticker's paint, so glyphs are filled with the tiled image; a single-color bitmap from
        // AppUtils gives plain colored text.
        if (bitmap != null) {
            try {
                if (selectedView != null && selectedView instanceof TextStickerView) {
                    TextStickerView textStickerView = (TextStickerView) selectedView;
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    textStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textStickerView.getPaint().setShader(shader);
                    textStickerView.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Filters a mutable ARGB_8888 copy of previewBitmap, not the preview itself, so picking
     * another filter starts from the unfiltered picture again instead of stacking effects.
     */
    private void applyPhotoFilter(Filter filter) {
        if (filter != null) {
            try {
                modified = true;
                filterBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                mainForegroundView.setImageBitmap(filter.processFilter(filterBitmap));
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }
    /**
     * Routes a palette pick by selection: an image sticker gets a tint, a text sticker a new font
     * color, and with nothing selected the background is replaced by a solid bitmap of that color
     * and fitted like any picture.
     */
    private void onColorSelected(int color) {
        Logger.d(TAG, "selectedColor::" + color);
        try {
            if (selectedView != null && selectedView instanceof ImageStickerView) {
                updateStickerImageColorFilter(color);
            } else if (selectedView != null && selectedView instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) selectedView;
                textStickerView.setFontColor(color);
                applyTextureShader(AppUtils.getColorBitmap(textStickerView.getFontColor()));
            } else {
                modified = true;
                selectedColor = color;
                loadSourceBitmap(AppUtils.getColorBitmap(color));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Loads the chosen face from assets; the one-argument setTypeface drops any bold or italic
     * style chosen earlier in the font style dialog.
     */
    private void onFontTypefaceSelected(String fontTypeFace) {
        Logger.d(TAG, "selectedFontTypeFace::" + fontTypeFace);
        try {
            if (selectedView != null && selectedView instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) selectedView;
                textStickerView.setFontTypeface(fontTypeFace);
                textStickerView.setTypeface(Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Null categories are ignored; otherwise the chosen category's items replace the list through
     * the same database-then-server chain.
     */
    private void onCategorySelected(int position, DirectoryCategoryData category) {
        if (category != null) {
            loadCategoryItems(position, category);
        }
    }
    /**
     * Sends a picked item to the loader for its type: textures paint the selected text, stickers
     * go to the sticker layer, borders to mainFrame's foreground. Items without a type are
     * ignored.
     */
    private void onDirectoryItemSelected(DirectoryData data) {
        try {
            if (data.directory_type == null || data.directory_type.length() == 0) {
                return;
            }
            if (data.directory_type.equalsIgnoreCase("directory_texture")) {
                Logger.d(TAG, "texture_path::" + data.dir_path);
                loadTexture(data.dir_path);
            } else if (data.directory_type.equalsIgnoreCase("directory_sticker")) {
                Logger.d(TAG, "sticker_path::" + data.dir_path);
                loadSticker(data.dir_path);
            } else if (data.directory_type.equalsIgnoreCase("directory_border")) {
                Logger.d(TAG, "border_path::" + data.dir_path);
                loadBorder(data.dir_path);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    private void addInitialStatusText() {
        addStatusText(statusText);
    }
    /**
     * Runs on the worker thread from startFilterLoading. Entry 0 is a plain Filter named by the
     * filter_normal string, so choosing it shows the unfiltered picture; every pack filter
     * follows, each with an assets thumbnail named after the filter.
     */
    private void loadFilterEffects() {
        filterItems.clear();
        FilterEffectItem original = new FilterEffectItem();
        original.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
        original.filterName = getString(R.string.filter_normal);
        original.filter = new Filter();
        filterItems.add(original);
        List<Filter> filters = FilterPack.getFilterPack(getActivity());
        for (Filter filter : filters) {
            FilterEffectItem effect = new FilterEffectItem();
            effect.image = "assets://Filters/" + filter.getName() + ".jpg";
            effect.filter = filter;
            effect.filterName = filter.getName();
            filterItems.add(effect);
        }
        // The adapter is updated only on the main thread, after the list is complete.
        getActivity().runOnUiThread(this::onFiltersLoaded);
    }
    /* add Image Sticker */
    @SuppressLint("ClickableViewAccessibility")
    private void setStickerBitmap(Bitmap bitmap) {
        // With an image sticker selected, its bitmap is replaced; otherwise a new sticker is added
        // on stickerLayer's message queue, after work already queued there.
        modified = true;
        if (selectedView != null && selectedView instanceof ImageStickerView) {
            ImageStickerView imageStickerView = (ImageStickerView) selectedView;
            imageStickerView.setImageBitmap(bitmap);
        } else {
            stickerLayer.post(() -> addImageSticker(bitmap));
        }
    }
    /**
     * Closes every sticker panel and drawer before starting the status picker, whose text comes
     * back under request 595.
     */
    private void onAddStatusClick(View view) {
        try {
            deselectSticker(true);
            hideAllViews(null);
            modified = true;
            runAction(this::openStatusActivity, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void bringTextStickerToFront() {
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            textStickerView.bringToFront();
            stickerLayer.invalidate();
        }
    }

    /**
     * Lists the styles from ArrayFontStyle; onFontStyleSelected maps the tapped position to a
     * typeface style.
     */
    private void showFontStyleDialog() {
        try {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.title(R.string.title_font_style);
            builder.titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            builder.cancelable(true);
            builder.items(R.array.ArrayFontStyle);
            builder.itemsCallback((dialog, itemView, position, text) -> onFontStyleSelected(dialog, itemView, position, text));
            builder.build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Opens the keyboard with no starting text under request 595, the same code the status screen
     * uses, so both add a new text sticker.
     */
    private void onAddTextClick(View view) {
        try {
            modified = true;
            deselectSticker(true);
            hideAllViews(null);
            runAction(this::openKeyboardForNewText, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Steps the stored font size down by 2 and reapplies it in dip, so 20 becomes 18; the log
     * shows TextView's size in pixels.
     */
    private void decreaseTextSize() {
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            textStickerView.decreaseFontSize(2);
            textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
            Logger.d(TAG, "TextSize::" + textStickerView.getTextSize());
        }
    }
    /**
     * Loads the border through the image loader and lays the result over mainFrame, with the
     * progress dialog open while it loads.
     */
    private void loadBorder(final String border_path) {
        Logger.d(TAG, "border_path:" + border_path);
        imageLoader.loadImage(border_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(TAG, "Image Loaded");
                showProgressDialog(false);
                setForegroundBitmap(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(TAG, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                Logger.d(TAG, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(TAG, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }
    /**
     * Skips empty lists, so the adapter keeps showing whatever it last received when a category
     * yields no items.
     */
    private void updateDirectoryAdapter() {
        if (directoryItems != null && directoryItems.size() > 0) {
            directoryAdapter.setDirectories(directoryItems);
        }
    }

    private void onAddPhotoClick(View view) {
        try {
            deselectSticker(true);
            openBackgroundPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a background by URI through the image loader; on success the bitmap becomes
     * originalBitmap and the fitted preview follows. On failure or cancel the dialog just closes
     * and the current picture stays.
     */
    private void loadImage(final String image_path) {
        Logger.d(TAG, "image_path:" + image_path);
        imageLoader.loadImage(image_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(TAG, "Image Loaded");
                showProgressDialog(false);
                loadSourceBitmap(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(TAG, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                Logger.d(TAG, "onLoadingFailed");
                showProgressDialog(false);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(TAG, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }
    /**
     * Needs both paths; if either is null or empty a solid bitmap of selectedColor is used.
     * Otherwise cropPath alone picks the source: a path containing this app's package name loads
     * only when the file exists, an http or https address loads as a URL, and anything else is
     * treated as a local file path.
     */
    private void loadInitialImage() {
        if (cropPath == null || cropPath.length() == 0 || imagePath == null || imagePath.length() == 0) {
            loadSourceBitmap(AppUtils.getColorBitmap(selectedColor));
            return;
        }
        Logger.d(TAG, "crop_path::" + cropPath);
        Logger.d(TAG, "image_path::" + imagePath);
        try {
            if (cropPath.contains(getPackageName())) {
                File mediaFile = new File(cropPath);
                if (mediaFile.exists()) {
                    loadImage("file:///" + mediaFile.getAbsolutePath());
                }
            } else if (cropPath.startsWith("https://") || cropPath.startsWith("http://")) {
                loadImage(cropPath);
            } else {
                loadImage("file:///" + cropPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Brings the edit panel and lock icons in line with selectedView: the matching panel opens
     * unless the sticker's visibility is GONE, the other panel closes, and the seek bar takes the
     * stored alpha. A view that is not a sticker clears the selection and closes all panels.
     */
    private void updateStickerControls() {
        modified = true;
        hideAllViews(null);
        if (selectedView != null) {
            if (selectedView instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) selectedView;
                if (textStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditLayout.getVisibility() == View.GONE) {
                    stickerEditLayout.setVisibility(View.VISIBLE);
                }
                // Each pair re-applies the sticker's current flag, so only the icon changes, to
                // match that flag.
                if (!textStickerView.getRotateEnabled()) {
                    textStickerView.setRotateEnabled(false);
                    textRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock_enable);
                } else {
                    textStickerView.setRotateEnabled(true);
                    textRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock);
                }
                if (!textStickerView.getTranslateEnabled()) {
                    textStickerView.setTranslateEnabled(false);
                    textTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock_enable);
                } else {
                    textStickerView.setTranslateEnabled(true);
                    textTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock);
                }
                if (!textStickerView.getScaleEnabled()) {
                    textStickerView.setScaleEnabled(false);
                    textZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom_lock_enable);
                } else {
                    textStickerView.setScaleEnabled(true);
                    textZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom);
                }
                opacitySeek.setProgress(textStickerView.getLayerAlpha());
            } else if (selectedView instanceof ImageStickerView) {
                ImageStickerView imageStickerView = (ImageStickerView) selectedView;
                if (imageStickerView.getViewVisibility() == View.GONE) {
                    imageEditPanel.setVisibility(View.GONE);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
                }
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditLayout.getVisibility() == View.GONE) {
                    stickerEditLayout.setVisibility(View.VISIBLE);
                }
                if (!imageStickerView.getRotateEnabled()) {
                    imageStickerView.setRotateEnabled(false);
                    imageRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock_enable);
                } else {
                    imageStickerView.setRotateEnabled(true);
                    imageRotateLockButton.setImageResource(R.drawable.icon_sticker_rotate_lock);
                }
                if (!imageStickerView.getTranslateEnabled()) {
                    imageStickerView.setTranslateEnabled(false);
                    imageTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock_enable);
                } else {
                    imageStickerView.setTranslateEnabled(true);
                    imageTranslateLockButton.setImageResource(R.drawable.icon_sticker_movement_lock);
                }
                if (!imageStickerView.getScaleEnabled()) {
                    imageStickerView.setScaleEnabled(false);
                    imageZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom_lock_enable);
                } else {
                    imageStickerView.setScaleEnabled(true);
                    imageZoomLockButton.setImageResource(R.drawable.icon_sticker_zoom);
                }
                alphaSeek.setProgress(imageStickerView.getLayerAlpha());
            } else {
                selectedView = null;
                stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.setVisibility(View.GONE);
                }
            }
        } else {
            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }
            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }
            if (stickerEditLayout.getVisibility() == View.VISIBLE) {
                stickerEditLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens the status picker in selection mode under request 595; a returned status_text becomes
     * a new text sticker.
     */
    private void openStatusActivity() {
        Intent intent = new Intent(getActivity(), StatusActivity.class);
        intent.putExtra("is_select", true);
        startActivityForResult(intent, 595);
    }
    /**
     * Applies a texture to the selected text sticker. The reset entry added at the front of
     * category 0 skips loading and just repaints the text in its plain font color; any other path
     * is loaded and tiled into the text.
     */
    private void loadTexture(final String image_path) {
        if (image_path == null || image_path.length() == 0) {
            return;
        }
        Logger.d(TAG, "image_path:" + image_path);
        if (image_path.equalsIgnoreCase("assets://border_00.png")) {
            try {
                if (selectedView != null && selectedView instanceof TextStickerView) {
                    TextStickerView textStickerView = (TextStickerView) selectedView;
                    applyTextureShader(AppUtils.getColorBitmap(textStickerView.getFontColor()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        imageLoader.loadImage(image_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(TAG, "Image Loaded");
                showProgressDialog(false);
                applyTextureShader(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(TAG, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                Logger.d(TAG, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(TAG, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }
    /**
     * Builds the request key from the category: with a dir_path such as a/ and category id 5 it
     * becomes a/5, and with no dir_path just the id. Earlier requests for this screen are
     * cancelled first, and a new client is built for each fetch. With no network an alert is shown
     * and nothing is requested.
     */
    private void fetchDirectoryFromServer(int position, DirectoryCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                String ref_url = null;
                if (category.dir_path == null || category.dir_path.length() == 0) {
                    ref_url = category.category_id;
                } else {
                    ref_url = category.dir_path + category.category_id;
                }
                RequestParams params = RequestBuilder.getDirectoryParams(ref_url);
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Keep the default SSL certificate verification
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(),
                        RequestBuilder.getDirectoryUrl(), params, new DirectoryResponseHandler(position, category));
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            DialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }
    /**
     * Steps the stored font size up by 2 and reapplies it in dip, so 20 becomes 22.
     */
    private void increaseTextSize() {
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            textStickerView.increaseFontSize(2);
            textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
            Logger.d(TAG, "TextSize::" + textStickerView.getTextSize());
        }
    }
    private void openKeyboardForNewText() {
        startActivityForResult(
                new Intent(getActivity(), CustomKeyboardActivity.class), 595);
    }
    /**
     * Must run before initViews, because FilterAdapter and DirectoryAdapter are constructed with
     * this loader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Wires the edit panel buttons. The color, font and texture buttons reuse
     * directoryItemListener and are told apart only by the string tag set here; the two color
     * buttons share the directory_color tag.
     */
    private void bindEntityListeners() {
        findViewById(R.id.text_entity_color_change).
                setOnClickListener(directoryItemListener);
        findViewById(R.id.text_entity_color_change).setTag("directory_color");

        findViewById(R.id.image_entity_color_change).
                setOnClickListener(directoryItemListener);
        findViewById(R.id.image_entity_color_change).setTag("directory_color");

        findViewById(R.id.text_entity_font_change).
                setOnClickListener(directoryItemListener);
        findViewById(R.id.text_entity_font_change).setTag("directory_font_typeface");

        findViewById(R.id.text_entity_font_texture).
                setOnClickListener(directoryItemListener);
        findViewById(R.id.text_entity_font_texture).setTag("directory_texture");

        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(
                (v) -> onIncreaseFontSizeClick(v));
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(
                (v) -> onDecreaseFontSizeClick(v));
        findViewById(R.id.text_entity_edit).setOnClickListener(
                (v) -> onEditTextClick(v));
        findViewById(R.id.text_entity_color_reset).setOnClickListener(
                (v) -> onResetTextColorClick(v));
        findViewById(R.id.text_entity_bring_front).setOnClickListener(
                (v) -> onBringTextToFrontClick(v));
        findViewById(R.id.image_entity_bring_front).setOnClickListener(
                (v) -> onBringImageToFrontClick(v));
        findViewById(R.id.image_entity_color_reset).setOnClickListener(
                (v) -> onResetImageColorClick(v));
        findViewById(R.id.text_entity_font_style).setOnClickListener(
                (v) -> onFontStyleClick(v));
    }
    /**
     * Runs on the main thread; filtersLoaded is already true from the first tap, and this
     * publishes the completed list to the adapter.
     */
    private void onFiltersLoaded() {
        filtersLoaded = true;
        filterAdapter.setFilters(filterItems);
    }
    /**
     * Binds the toolbar, the two drawers and their adapters, the stage views and the sticker
     * controls, then starts the first image load. The adapters and stage views must exist before
     * loadInitialImage, because its callbacks use them.
     */
    private void initViews() {
        ImageView img_save = findViewById(R.id.img_save);
        img_save.setOnClickListener(saveListener);
        LinearLayout lay_add_sticker = findViewById(R.id.lay_add_sticker);
        lay_add_sticker.setOnClickListener(directoryItemListener);
        lay_add_sticker.setTag("directory_sticker");
        LinearLayout lay_add_text = findViewById(R.id.lay_add_text);
        lay_add_text.setOnClickListener(textClickListener);
        LinearLayout lay_add_photo = findViewById(R.id.lay_add_photo);
        lay_add_photo.setOnClickListener(photoClickListener);
        LinearLayout lay_add_bg_color = findViewById(R.id.lay_add_bg_color);
        lay_add_bg_color.setOnClickListener(directoryItemListener);
        lay_add_bg_color.setTag("directory_color");
        LinearLayout lay_add_outline = findViewById(R.id.lay_add_outline);
        lay_add_outline.setOnClickListener(directoryItemListener);
        lay_add_outline.setTag("directory_border");
        LinearLayout lay_add_status = findViewById(R.id.lay_add_status);
        lay_add_status.setOnClickListener(statusClickListener);
        LinearLayout lay_add_effects = findViewById(R.id.lay_add_effects);
        lay_add_effects.setOnClickListener(effectsClickListener);

        effectDrawer = findViewById(R.id.effect_drawer);
        effectDrawer.setVisibility(View.GONE);
        ImageView img_close_effect = findViewById(R.id.img_close_effect);
        img_close_effect.setOnClickListener(closeEffectListener);
        filtersList = findViewById(R.id.list_filters);
        filtersList.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        filtersList.setAdapter(filterAdapter);
        // Every filter pick goes through applyPhotoFilter, which works on a copy of previewBitmap.
        filterAdapter.setOnFilterSelectedListener((filter) -> applyPhotoFilter(filter));

        directoryDrawer = findViewById(R.id.directory_drawer);
        directoryDrawer.setVisibility(View.GONE);
        ImageView img_close_directory = findViewById(R.id.img_close_directory);
        img_close_directory.setOnClickListener(closeDirectoryListener);
        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(
                new LinearLayoutManager(
                        getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Stays invisible until a server-backed drawer has more than one category.
        categoryList.setVisibility(View.INVISIBLE);
        directoryList = findViewById(R.id.list_directory);
        directoryList.setLayoutManager(
                new LinearLayoutManager(
                        getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Color and font adapters are created empty; directoryItemListener fills them from
        // colorList and fontNames when their drawer opens.
        colorAdapter = new ColorAdapter();
        colorAdapter.setOnColorSelectedListener((color) -> onColorSelected(color));
        fontAdapter = new FontAdapter(getActivity());
        fontAdapter.setFontSelectListener((fontTypeFace) -> onFontTypefaceSelected(fontTypeFace));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryAdapter.setOnCategorySelectedListener((position, category) -> onCategorySelected(position, category));
        directoryAdapter = new DirectoryAdapter(imageLoader);
        directoryAdapter.setOnDirectorySelectedListener((data) -> onDirectoryItemSelected(data));
        mainFrame = findViewById(R.id.frameMainLayout);
        mainForegroundView = findViewById(R.id.img_main_fg);
        stickerLayer = findViewById(R.id.main_sticker_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);
        opacitySeek = findViewById(R.id.opacity_seek);
        opacitySeek.setOnSeekBarChangeListener(alphaSeekListener);
        alphaSeek = findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(alphaSeekListener);
        bindEntityListeners();
        textTranslateLockButton = findViewById(R.id.text_entity_sticker_translate_lock);
        textTranslateLockButton.setOnClickListener(stickerControlListener);
        imageTranslateLockButton = findViewById(R.id.img_sticker_translate_lock);
        imageTranslateLockButton.setOnClickListener(stickerControlListener);
        textZoomLockButton = findViewById(R.id.text_entity_sticker_zoom_lock);
        textZoomLockButton.setOnClickListener(stickerControlListener);
        imageZoomLockButton = findViewById(R.id.img_sticker_zoom_lock);
        imageZoomLockButton.setOnClickListener(stickerControlListener);
        textRotateLockButton = findViewById(R.id.text_entity_sticker_rotate_lock);
        textRotateLockButton.setOnClickListener(stickerControlListener);
        imageRotateLockButton = findViewById(R.id.img_sticker_rotate_lock);
        imageRotateLockButton.setOnClickListener(stickerControlListener);
        stickerDeleteButton = findViewById(R.id.img_sticker_delete);
        stickerDeleteButton.setOnClickListener(stickerControlListener);
        stickerVisibleButton = findViewById(R.id.img_sticker_visible);
        stickerVisibleButton.setOnClickListener(stickerControlListener);
        closeStickerButton = findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerControlListener);
        stickerEditLayout = findViewById(R.id.lay_edit_sticker);
        stickerEditLayout.setVisibility(View.GONE);
        loadInitialImage();
        try {
            if (statusText != null && statusText.length() != 0) {
                try {
                    // Added 1.5 seconds later, the same delay the first image preview uses; a null
                    // or empty status text adds nothing.
                    new Handler().postDelayed(this::addInitialStatusText, 1500);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The discard choice of the save prompt: closes the dialog and leaves the screen without
     * rendering anything.
     */
    private void finishWithoutSaving(CustomDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            getActivity().finish();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Passes the current picture path when there is one; the result comes back under request 696.
     */
    private void openBackgroundActivity() {
        Intent intent = new Intent(getActivity(), BackgroundActivity.class);
        if (imagePath != null && imagePath.length() != 0) {
            intent.putExtra("image_path", imagePath);
        }
        startActivityForResult(intent, 696);
    }
    /**
     * The save choice of the back prompt: renders and saves the frame, and a successful share then
     * ends this screen through the request 323 result.
     */
    private void saveAndShare(CustomDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            TaskRunner.execute(new SaveImageTask(mainFrame));
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    private void onBackClick(View view) {
        onBackPressed();
    }
    /**
     * New stickers sit centered at their natural size. The touch listener wraps the shared
     * callback so any touch selects the sticker. The new sticker becomes selectedView without
     * opening its edit panel, so a further sticker pick replaces its bitmap rather than adding
     * another.
     */
    private void addImageSticker(Bitmap bitmap) {
        ImageStickerView imageStickerView = new ImageStickerView(getActivity());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageStickerView.setLayoutParams(layoutParams);
        imageStickerView.setImageBitmap(bitmap);
        imageStickerView.setOnTouchListener(imageStickerView.createTouchListener(touchListener));
        stickerLayer.addView(imageStickerView);
        selectedView = imageStickerView;
    }
    /**
     * Removes the selected sticker from the layer and clears the selection; deselectSticker(true)
     * then closes the panels and resets the visibility icon.
     */
    private void deleteSelectedSticker(CustomDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully,
                    Toast.LENGTH_SHORT).show();
            if (selectedView != null) {
                stickerLayer.removeView(selectedView);
                selectedView = null;
            }
            deselectSticker(true);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Builds a text sticker with the same defaults resetTextStyle restores. Unlike
     * addImageSticker, it does not become the selection until it is touched.
     */
    private void addTextSticker(String statusText) {
        TextStickerView textStickerView = new TextStickerView(getActivity());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textStickerView.setLayoutParams(layoutParams);
        textStickerView.setFontText(statusText);
        textStickerView.setText(textStickerView.getFontText());
        textStickerView.setPadding(5, 5, 5, 5);
        textStickerView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        textStickerView.setTextColor(textStickerView.getFontColor());
        textStickerView.setFontSize(20);
        textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
        textStickerView.setFontTypeface(textStickerView.getDefaultFontName());
        textStickerView.setTypeface(Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()));
        textStickerView.setOnTouchListener(textStickerView.createTouchListener(touchListener));
        stickerLayer.addView(textStickerView);
    }
    /**
     * Runs after the delay set in loadSourceBitmap. The fitted bitmap's size becomes the size of
     * both mainFrame and the foreground view, centered, so the saved capture of mainFrame matches
     * the picture's fitted size. The filter strip marks entry 0, since the new preview is
     * unfiltered.
     */
    private void showPreviewImage() {
        showProgressDialog(false);
        try {
            previewBitmap = createFittedBitmap();
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(previewBitmap.getWidth(), previewBitmap.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            mainFrame.setLayoutParams(layoutParams);
            mainForegroundView.setLayoutParams(layoutParams);
            mainForegroundView.setImageBitmap(previewBitmap);
            if (filterAdapter != null) {
                filterAdapter.setSelectedPosition(0);
            }
            mainForegroundView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    private void onFontStyleSelected(CustomDialog dialog, View itemView, int position, CharSequence text) {
        dialog.dismiss();
        if (selectedView != null && selectedView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) selectedView;
            if (position == 3) {
                textStickerView.setTypeface(
                        Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()),
                        Typeface.BOLD_ITALIC);
                textStickerView.invalidate();
            } else if (position == 2) {
                textStickerView.setTypeface(
                        Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()),
                        Typeface.ITALIC);
                textStickerView.invalidate();
            } else if (position == 1) {
                textStickerView.setTypeface(
                        Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()),
                        Typeface.BOLD);
                textStickerView.invalidate();
            } else {
                textStickerView.setTypeface(
                        Typeface.createFromAsset(getAssets(), textStickerView.getFontTypeface()),
                        Typeface.NORMAL);
                textStickerView.invalidate();
            }
        }
    }
    // Opens the background picker screen
    public void openBackgroundPicker() {
        // The picker's result returns under request 696 and replaces the background.
        runAction(this::openBackgroundActivity, 2);
    }
    /**
     * Always closes the three sticker panels. With true, it also locks the selected sticker's
     * move, rotate and scale, sets its view visibility to GONE (the same call SaveImageTask uses
     * to keep selection frames out of the saved picture) and clears selectedView. With false the
     * sticker stays selected, so a following color, font or texture pick still applies to it.
     */
    public void deselectSticker(boolean deselect) {
        if (textEditPanel.getVisibility() == View.VISIBLE) {
            textEditPanel.setVisibility(View.GONE);
        }
        if (imageEditPanel.getVisibility() == View.VISIBLE) {
            imageEditPanel.setVisibility(View.GONE);
        }
        if (stickerEditLayout.getVisibility() == View.VISIBLE) {
            stickerEditLayout.setVisibility(View.GONE);
        }
        if (selectedView != null) {
            if (selectedView instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) selectedView;
                if (deselect) {
                    textStickerView.setTranslateEnabled(false);
                    textStickerView.setRotateEnabled(false);
                    textStickerView.setScaleEnabled(false);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                    textStickerView.setViewVisibility(View.GONE);
                }
            } else if (selectedView instanceof ImageStickerView) {
                ImageStickerView imageStickerView =
                        (ImageStickerView) selectedView;
                if (deselect) {
                    imageStickerView.setTranslateEnabled(false);
                    imageStickerView.setRotateEnabled(false);
                    imageStickerView.setScaleEnabled(false);
                    stickerVisibleButton.setImageResource(R.drawable.icon_sticker_invisible);
                    imageStickerView.setViewVisibility(View.GONE);
                }
            } else {
                stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
            }
        } else {
            stickerVisibleButton.setImageResource(R.drawable.icon_sticker_visible);
        }
        if (deselect) {
            selectedView = null;
        }
    }
    // This is used to prompt the user a dialog if want to delete a selected sticker
    public void showDeleteStickerDialog() {
        // Not cancelable, so only the delete or cancel button closes it; delete runs
        // deleteSelectedSticker.
        try {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.title(R.string.title_sticker_delete);
            builder.titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            builder.content(R.string.msg_delete_sticker_text_view);
            builder.cancelable(false);
            builder.positiveText(R.string.button_del);
            builder.positiveColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            builder.negativeText(R.string.button_cancel);
            builder.negativeColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            builder.onPositive((dialog, which) -> deleteSelectedSticker(dialog, which));
            builder.onNegative((dialog, which) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
            builder.build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
    /**
     * Tints with SRC_ATOP, so only the sticker's opaque pixels take the color and transparent
     * areas stay clear; the color is also stored so the color drawer can highlight it.
     */
    public void updateStickerImageColorFilter(int colorFilter) {
        try {
            if (selectedView != null) {
                Logger.d(TAG, "updateStickerImageColorFilter currentStickerView != null");
                ImageStickerView imageStickerView =
                        (ImageStickerView) selectedView;
                imageStickerView.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
                imageStickerView.setLayerColor(colorFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    protected void addStatusText(final String statusText) {
        // Null or empty text adds nothing; otherwise the sticker is added on stickerLayer's queue.
        if (statusText != null && statusText.length() != 0) {
            modified = true;
            stickerLayer.post(() -> addTextSticker(statusText));
        }
    }
    /**
     * Hides both drawers except the one passed in; every call in this class passes null, so both
     * are hidden.
     */
    public void hideAllViews(View current_view) {
        if (current_view != null) {
            if (current_view != effectDrawer
                    && effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
            if (current_view != directoryDrawer
                    && directoryDrawer.getVisibility() == View.VISIBLE) {
                directoryDrawer.setVisibility(View.GONE);
            }
        } else {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
            if (directoryDrawer.getVisibility() == View.VISIBLE) {
                directoryDrawer.setVisibility(View.GONE);
            }
        }
    }
    // This is used to fit the original bitmap into the viewer bitmap
    public Bitmap createFittedBitmap() {
        // Fits originalBitmap inside the frame while keeping its aspect ratio. The frame size is
        // read only while the cached values are zero, because showPreviewImage then shrinks
        // mainFrame to the preview; reading it again would fit each new picture into the previous
        // picture's size.
        int imgHeight = originalBitmap.getHeight();
        int imgWidth = originalBitmap.getWidth();
        if (viewHeight == 0) {
            viewHeight = mainFrame.getHeight();
        }
        if (viewWidth == 0) {
            viewWidth = mainFrame.getWidth();
        }
        int resizeWidth = viewWidth;
        int resizeHeight = viewHeight;
        // Keep the image aspect ratio while fitting it inside the frame
        if (imgWidth >= imgHeight) {
            // Landscape or square: a 1000x900 image in a 400x300 frame gives a scaled height of
            // 360, which is too tall, so the width shrinks to 400*300/360 = 333 and the result is
            // 333x300. An 800x600 image in a 400x500 frame just becomes 400x300.
            int scaledHeight = imgHeight * resizeWidth / imgWidth;
            if (scaledHeight > resizeHeight) {
                resizeWidth = resizeWidth * resizeHeight / scaledHeight;
            } else {
                resizeHeight = scaledHeight;
            }
        } else {
            // Portrait: a 600x1200 image in a 400x500 frame gives a scaled width of 250, which
            // fits, so the result is 250x500. The integer division rounds down.
            int scaledWidth = imgWidth * resizeHeight / imgHeight;
            if (scaledWidth > resizeWidth) {
                resizeHeight = resizeHeight * resizeWidth / scaledWidth;
            } else {
                resizeWidth = scaledWidth;
            }
        }
        return Bitmap.createScaledBitmap(originalBitmap, resizeWidth, resizeHeight, false);
    }
    /**
     * Loads the sticker image and passes it to setStickerBitmap, which replaces the selected image
     * sticker's bitmap or adds a new sticker; a null result adds nothing.
     */
    public void loadSticker(final String sticker_path) {
        Logger.d(TAG, "sticker_path:" + sticker_path);
        imageLoader.loadImage(sticker_path,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        showProgressDialog(false);
                        if (loadedImage != null) {
                            Logger.d(TAG, " photoImg.getHeight():"
                                    + loadedImage.getHeight());
                            Logger.d(TAG, "photoImg.getWidth():"
                                    + loadedImage.getWidth());
                            setStickerBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgressDialog(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {
                        showProgressDialog(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showProgressDialog(false);
                    }
                });
    }
    /**
     * Shown from onBackPressed only when there are unsaved edits; it cannot be dismissed without
     * picking save or discard.
     */
    public void showSaveChangesDialog() {
        try {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.title(R.string.title_save_changes);
            builder.titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            builder.content(R.string.message_save_changes);
            builder.cancelable(false);
            builder.positiveText(R.string.button_save);
            builder.positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive));
            builder.negativeText(R.string.button_discard);
            builder.negativeColor(ContextCompat.getColor(getActivity(), R.color.clr_button_negative));
            builder.onPositive((dialog, which) -> saveAndShare(dialog, which));
            builder.onNegative((dialog, which) -> finishWithoutSaving(dialog, which));
            builder.build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning screen closes the progress dialog, which may still be open from before
        // the launch.
        showProgressDialog(false);
        // Result from the share screen: OK ends this screen with OK as well. Any other result
        // keeps editing, and a returned saved path is scanned into the media store and removed
        // from the image loader's memory and disk caches under its file URI, so a later load of
        // that path reads the file again.
        if (requestCode == 323) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    setActiveState(false);
                    if (data != null && data.getExtras() != null
                            && data.getExtras().containsKey("image_uri")) {
                        String savedPath = data.getStringExtra("image_uri");
                        if (savedPath == null || savedPath.length() == 0) {
                            return;
                        }
                        File file = new File(savedPath);
                        AppUtils.scanFile(getActivity(), file);
                        try {
                            MemoryCacheUtils.removeFromCache("file:///" + file.getAbsolutePath(), imageLoader.getMemoryCache());
                            DiskCacheUtils.removeFromCache("file:///" + file.getAbsolutePath(), imageLoader.getDiskCache());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 595) {
            // A non-empty status_text from the keyboard or status screen becomes a new text
            // sticker.
            setActiveState(false);
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("status_text")) {
                String statusText = data.getStringExtra("status_text");
                if (statusText == null || statusText.length() == 0) {
                    return;
                }
                try {
                    Logger.d(TAG, "status_text:" + statusText);
                    addStatusText(statusText);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        } else if (requestCode == 999) {
            // Edited text from openTextKeyboard replaces the text of the sticker selected now; if
            // the selection changed meanwhile, the edit goes to that sticker.
            setActiveState(false);
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("status_text")) {
                String statusText = data.getStringExtra("status_text");
                if (statusText == null || statusText.length() == 0) {
                    return;
                }
                try {
                    if (selectedView != null && selectedView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) selectedView;
                        textStickerView.setFontText(statusText);
                        textStickerView.setText(textStickerView.getFontText());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        } else if (requestCode == 696) {
            // A background path sets both paths to the same value, so loadInitialImage's
            // both-present check passes. A crop result needs both non-empty extras or is ignored.
            setActiveState(false);
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("backgrounds_path")) {
                    cropPath = data.getStringExtra("backgrounds_path");
                    imagePath = cropPath;
                    loadInitialImage();
                } else if (data.getExtras().containsKey("crop_path")
                        && data.getExtras().containsKey("image_path")) {
                    String crop_path = data.getStringExtra("crop_path");
                    String image_path = data.getStringExtra("image_path");
                    if (crop_path == null || crop_path.length() == 0
                            || image_path == null || image_path.length() == 0) {
                        return;
                    }
                    Logger.d(TAG, "crop_path::" + crop_path);
                    Logger.d(TAG, "image_path::" + image_path);
                    imagePath = image_path;
                    cropPath = crop_path;
                    loadInitialImage();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whatever panel or drawer is open. Only when none is open does it ask
        // to save if there are edits, or leave with RESULT_CANCELED.
        if (stickerEditLayout.getVisibility() == View.VISIBLE) {
            deselectSticker(true);
            hideAllViews(null);
        } else if (effectDrawer.getVisibility() == View.VISIBLE) {
            deselectSticker(true);
            hideAllViews(null);
        } else if (directoryDrawer.getVisibility() == View.VISIBLE) {
            deselectSticker(true);
            hideAllViews(null);
        } else {
            if (modified) {
                deselectSticker(true);
                hideAllViews(null);
                showSaveChangesDialog();
            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The extras are read before initViews, because initViews loads the picture from these
        // paths and schedules the status text.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            Logger.d(TAG, "image_path::" + imagePath);
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.d(TAG, "crop_path::" + cropPath);
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("status_text")) {
            statusText = getIntent().getExtras().getString("status_text");
            Logger.d(TAG, "status_text::" + statusText);
        }
        directoryDatabase = new WallpaperDatabaseHelper(getActivity());
        initImageLoader();
        // Palette and font list are built before any drawer can open, since directoryItemListener
        // passes them straight to the adapters.
        buildColorPalette();
        populateFontList();
        initViews();
        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener((view) -> onBackClick(view));
        completeSetup();
        setActiveState(true);
    }
    @Override
    public void onDestroy() {
        try {
            directoryResponse = null;
            responseType = null;
            metaData = null;
            filterItems.clear();
            filterAdapter.clearFilters();
            filtersList.removeAllViewsInLayout();
            filtersList.setAdapter(null);
            colorList.clear();
            colorAdapter.clearColors();
            directoryList.removeAllViewsInLayout();
            directoryList.setAdapter(null);
            // Bitmaps are recycled after the adapters and lists are cleared; any exception in the
            // cleanup is logged and super.onDestroy still runs.
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
            if (filterBitmap != null) {
                filterBitmap.recycle();
            }
        } catch
        (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Second stage of a server fetch, run after the HTTP handler finishes. It reads
     * directoryResponse as a JSON array of path strings, saves each path to the database under the
     * category id, so later loads come from LoadDirectoryItemsTask without the server, and shows
     * them. A null, empty or unparsable response adds nothing.
     */
    private class ParseDirectoryResponseTask extends BackgroundTask<Void, Void, Void> {
        private final DirectoryCategoryData category;
        private final int position;
        // Parsed in the background; directoryItems changes on the main thread only.
        private final ArrayList<DirectoryData> fetchedItems = new ArrayList<>();
        ParseDirectoryResponseTask(int position,
                                   DirectoryCategoryData category) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (directoryResponse != null && directoryResponse.length() > 0) {
                    Logger.d(TAG, "response:" + directoryResponse);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList =
                            new Gson().fromJson(directoryResponse, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.d(TAG, "directoryArrayList:" + directoryArrayList.size());
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            directoryDatabase.saveDirectoryData(category.category_id, directoryArrayList.get(i));
                            DirectoryData data = new DirectoryData();
                            data.dir_path = directoryArrayList.get(i);
                            data.directory_type = category.directory_type;
                            fetchedItems.add(data);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            showProgressDialog(false);
            // The shown list is replaced only when paths were parsed; otherwise it keeps its
            // current items, which loadCategoryItems emptied for this category.
            if (!fetchedItems.isEmpty()) {
                directoryItems.clear();
                directoryItems.addAll(fetchedItems);
            }
            // Shuffled first, so the reset entry prepended next stays at the front; that entry is
            // added only to category 0 of textures or borders and only when there are items.
            if (directoryItems.size() > 0) {
                Collections.shuffle(directoryItems);
                if (position == 0 && category.directory_type != null) {
                    if (category.directory_type.equalsIgnoreCase("directory_texture")) {
                        DirectoryData data = new DirectoryData();
                        data.dir_path = "assets://border_00.png";
                        data.directory_type = category.directory_type;
                        directoryItems.add(0, data);
                    } else if (category.directory_type.equalsIgnoreCase("directory_border")) {
                        DirectoryData data = new DirectoryData();
                        data.dir_path = "assets://border_00.png";
                        data.directory_type = category.directory_type;
                        directoryItems.add(0, data);
                    }
                }
            }
            updateDirectoryAdapter();
        }
    }
    /**
     * Renders mainFrame into a bitmap, saves it as a JPEG at quality 100, then opens the share
     * screen with the saved path. A null or empty path means the save did not work, and the share
     * screen is not opened.
     */
    private class SaveImageTask extends BackgroundTask<Void, Void, String> {
        private final FrameLayout mainFrame;

        SaveImageTask(FrameLayout mainFrame) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.mainFrame = mainFrame;
        }

        private void shareImage(String savedPath) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("image_uri", savedPath);
            intent.putExtra("from_main", true);
            startActivityForResult(intent, 323);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
            // No sticker's selection frame goes into the saved picture.
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                View sticker = stickerLayer.getChildAt(i);
                if (sticker instanceof TextStickerView) {
                    ((TextStickerView) sticker).setViewVisibility(View.GONE);
                } else if (sticker instanceof ImageStickerView) {
                    ((ImageStickerView) sticker).setViewVisibility(View.GONE);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String filePath = null;
            try {
                // The name carries whole epoch seconds, the milliseconds divided by 1000; at
                // 12345678 ms it is Name Art_12345.
                String fileName = "Name Art_" + System.currentTimeMillis() / 1000L;
                Bitmap bitmap = AppUtils.getBitmapFromView(mainFrame, 0, 0);
                filePath = AppUtils.saveBitmap(
                        getActivity(), bitmap, fileName,
                        100, "jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgressDialog(false);
                modified = false;
                if (result == null || result.length() == 0) {
                    return;
                }
                // The share screen returns under request 323, which finishes this screen on OK.
                runAction(() -> shareImage(result), 2);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.e(e);
            }
        }
    }
    /**
     * First stage of a category load. It reads stored paths for the category id from the local
     * database on the background thread, then on the main thread shows them, or starts a server
     * fetch when none are stored.
     */
    private class LoadDirectoryItemsTask extends BackgroundTask<Void, Void, DirectoryCategoryData> {
        private final DirectoryCategoryData category;
        private final int position;
        // Read in the background; directoryItems changes on the main thread only.
        private final ArrayList<DirectoryData> storedItems = new ArrayList<>();
        LoadDirectoryItemsTask(int position,
                               DirectoryCategoryData category) {
            super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);
            this.category = category;
            this.position = position;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }
        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                ArrayList<String> directoryArrayList = directoryDatabase.getDirectoryImagePaths(category.category_id);
                if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                    Logger.d(TAG, "directoryArrayList:" + directoryArrayList.size());
                    for (int i = 0; i < directoryArrayList.size(); i++) {
                        DirectoryData data = new DirectoryData();
                        data.dir_path = directoryArrayList.get(i);
                        data.directory_type = category.directory_type;
                        storedItems.add(data);
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            // The category is returned so onPostExecute receives it as its argument.
            return category;
        }
        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);
            // Always replaces the shown list, even with no stored items, so the previous
            // category's items do not remain in the list.
            directoryItems.clear();
            directoryItems.addAll(storedItems);
            if (directoryItems.size() > 0) {
                Collections.shuffle(directoryItems);
                if (position == 0 && category.directory_type != null) {
                    if (category.directory_type.equalsIgnoreCase("directory_texture")) {
                        DirectoryData data = new DirectoryData();
                        data.dir_path = "assets://border_00.png";
                        data.directory_type = category.directory_type;
                        directoryItems.add(0, data);
                    } else if (category.directory_type.equalsIgnoreCase("directory_border")) {
                        DirectoryData data = new DirectoryData();
                        data.dir_path = "assets://border_00.png";
                        data.directory_type = category.directory_type;
                        directoryItems.add(0, data);
                    }
                }
                updateDirectoryAdapter();
            } else {
                // Nothing stored yet: the server fetch saves what it finds, so the next visit to
                // this category is served from the database.
                fetchDirectoryFromServer(position, category);
            }
        }
    }
    /**
     * Bridges the HTTP call to the parsing task: onSuccess or onFailure updates directoryResponse,
     * and onFinish then starts ParseDirectoryResponseTask with the same position and category.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {
        private final DirectoryCategoryData category;
        private final int position;

        DirectoryResponseHandler(int position,
                                 DirectoryCategoryData category) {
            this.category = category;
            this.position = position;
        }
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            try {
                // Clearing the buffer makes the parse task that onFinish starts find no text and
                // add no items.
                directoryResponse = null;
                Logger.d(TAG, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        /**
         * Parsing starts from onFinish, which this HTTP library calls after both onSuccess and
         * onFailure. The response body has therefore been stored, or cleared by onFailure, before
         * parsing begins.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            TaskRunner.execute(new ParseDirectoryResponseTask(position,
                    category));
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset name held in the lbl_utf8 string resource;
                // a null body or unknown charset name is caught and logged.
                directoryResponse = new String(responseBody, getString(R.string.lbl_utf8));
                if (directoryResponse.length() > 0) {
                    Logger.d(TAG, "DirectoryResponceHandler response:"
                            + directoryResponse);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }
}
