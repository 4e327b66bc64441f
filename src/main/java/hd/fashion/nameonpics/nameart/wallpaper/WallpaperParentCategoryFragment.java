/*
 * Shows the top-level wallpaper categories in a two-column grid, built from JSON kept in the
 * "meta_data" preference and parsed with Gson into MetaDataCategory; this screen makes no network
 * request. onCreateView fills the categories list through loadMetaData, builds the views, then
 * calls refreshList to hand the list to the adapter and set the empty view. Tapping a category
 * routes to WallpaperActivity, using is_parent_id to pick which screen opens next.
 */
package hd.fashion.nameonpics.nameart.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.WallpaperCategoryData;
import com.jalvirio.creativedesigns.WallpaperActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.WallpaperCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WallpaperParentCategoryFragment extends Fragment {

    //region ===== PROPERTIES =====

    public static String getFragmentName() {
        return "WallpaperParentCategoryFragment";
    }

    private RecyclerView recyclerView;
    private WallpaperCategoryAdapter adapter;
    /**
     * Filled only by loadMetaData and passed to the adapter by refreshList.
     */
    private ArrayList<WallpaperCategoryData> categories = new ArrayList<WallpaperCategoryData>();

    private TextView emptyView;

    private String metaData;
    private Type responseType;
    private MetaDataCategory metaDataCategory;
    private String tag = WallpaperParentCategoryFragment.class.getSimpleName();

    //endregion

    //region ===== INITIAL METHOD =====

    public WallpaperParentCategoryFragment() {
        // Required empty public constructor
    }

    //endregion

    //region ===== Override Methods =====

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_parent_category, container, false);

        // Only fills the list; refreshList, which needs emptyView and adapter, must run after they
        // are assigned below.
        loadMetaData();

        ImageView headerLeft = rootView.findViewById(R.id.img_back);
        headerLeft.setOnClickListener(this::onBackClick);

        emptyView = rootView.findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.list_parent_wallpaper_category);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new WallpaperCategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Called once the adapter and empty view exist, so the grid shows the preference data
        // straight away.
        refreshList();

        adapter.setClickListener((position, view) -> onCategoryClick(position, view));

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Drops the parsed data and detaches the adapter, so a recreated view parses the
        // preference again.
        try {
            metaData = null;
            responseType = null;
            metaDataCategory = null;
            categories.clear();
            adapter.clearItems();

            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    //endregion

    //region ===== Methods =====

    private void refreshList() {
        if (categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(categories);
    }

    //endregion

    //region ===== Click Events =====

    private void onBackClick(final View view) {
        getActivity().onBackPressed();
    }

    private void onCategoryClick(int position, View v) {

        WallpaperCategoryData category = (WallpaperCategoryData) v.getTag();
        if (category != null) {

            if (getActivity() instanceof WallpaperActivity) {

                // A category flagged is_parent_id opens its own wallpaper list, with its id passed
                // as both arguments; any other category opens through openParentWallpaper.
                if (category.is_parent_id)
                    ((WallpaperActivity) getActivity()).openWallpaperCategory(category.category_id, category.category_id);
                else
                    ((WallpaperActivity) getActivity()).openParentWallpaper(category.category_id);
            }
        }
    }

    //endregion

    //region ===== Data Helper Methods =====

    private void loadMetaData() {
        // Cleared first so that creating the view again does not duplicate entries.
        categories.clear();
        // A missing preference gives "", which skips parsing and leaves the list empty, so
        // refreshList shows the empty view.
        metaData = AppUtils.getPrefString(getActivity(), "meta_data", "");
        if (metaData != null && metaData.length() > 0) {
            Logger.d(tag, "response:" + metaData);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new Gson().fromJson(metaData, responseType);
            if (metaDataCategory != null) {
                // Only a non-empty category list is copied; a null or empty one leaves the grid
                // empty.
                if (metaDataCategory.wallpaperCategoryData != null && !metaDataCategory.wallpaperCategoryData.isEmpty()) {
                    Logger.d(tag, "wallpaperCategoryData:" + metaDataCategory.wallpaperCategoryData.size());
                    categories.addAll(metaDataCategory.wallpaperCategoryData);
                }
            }
        }
    }

    //endregion
}
