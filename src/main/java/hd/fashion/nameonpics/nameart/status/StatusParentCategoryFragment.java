/*
 * Builds a two-column grid of status categories from the JSON saved in the "meta_data" preference.
 * It appends a favourites entry "-999" and, when "is_select" is set, an add-text entry "-888".
 * loadCategories fills the list before onCreateView hands it to the adapter. Clicks are routed to
 * StatusActivity by the item's ids.
 */
package hd.fashion.nameonpics.nameart.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.StatusCategoryData;
import com.jalvirio.creativedesigns.StatusActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.StatusCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StatusParentCategoryFragment extends Fragment {

    private String logTag = StatusParentCategoryFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private StatusCategoryAdapter categoryAdapter;

    private String metaJson;
    private Type metaType;
    private MetaDataCategory metaData;
    /**
     * Category list fed to the adapter. It holds the server categories first, then the synthetic
     * entries.
     */
    private ArrayList<StatusCategoryData> categories = new ArrayList<>();
    private boolean selectMode = false;

    public StatusParentCategoryFragment() {
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * The tag's ids decide the action: "-999" opens favourites and "-888" opens the keyboard. An
     * id equal to its parent_id, such as id "5" with parent "5", opens that parent's
     * subcategories. Any other entry, such as id "7" with parent "5", opens its own list with the
     * id passed twice. A null parent_id or a host that is not StatusActivity does nothing.
     */
    private void onCategoryClick(int position, View view) {

        StatusCategoryData statusCategoryData = (StatusCategoryData) view.getTag();
        if (statusCategoryData == null || statusCategoryData.id == null) {
            return;
        }

        try {

            Logger.d(logTag, "statusCategoryData.id:" + statusCategoryData.id);

            if (getActivity() instanceof StatusActivity) {
                StatusActivity statusActivity = (StatusActivity) getActivity();

                if (statusCategoryData.parent_id != null && statusCategoryData.id != null) {
                    if (statusCategoryData.id.equalsIgnoreCase("-999")) {
                        statusActivity.openCategory(statusCategoryData.id, statusCategoryData.id);
                    } else if (statusCategoryData.id.equalsIgnoreCase("-888")) {
                        statusActivity.openKeyboard();
                    } else if (statusCategoryData.parent_id.equalsIgnoreCase(statusCategoryData.id)) {
                        statusActivity.openParentCategory(statusCategoryData.id);
                    } else {
                        statusActivity.openCategory(statusCategoryData.id, statusCategoryData.id);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * When the preference is empty, the list stays empty and neither synthetic entry is added.
     * Otherwise the entries are added even if the JSON held no categories.
     */
    private void loadCategories() {
        categories.clear();

        metaJson = AppUtils.getPrefString(getActivity(), "meta_data", "");

        if (metaJson != null && metaJson.length() > 0) {
            Logger.d(logTag, "response:" + metaJson);
            // The TypeToken supplies the target type to Gson, and a JSON syntax error is not
            // caught here.
            metaType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaJson, metaType);
            if (metaData != null) {
                if (metaData.statusCategoryData != null
                        && !metaData.statusCategoryData.isEmpty()) {
                    Logger.d(logTag, "statusCategoryData:" + metaData.statusCategoryData.size());
                    categories.addAll(metaData.statusCategoryData);
                }
            }

            // "-999" is the favourites entry, "-888" the add-text entry
            StatusCategoryData statusCategoryData = new StatusCategoryData();
            statusCategoryData.id = "-999";
            statusCategoryData.parent_id = "-999";
            statusCategoryData.name = getString(R.string.title_favourite_status);

            // The favourites entry always follows the parsed categories, and the add-text entry,
            // in select mode only, comes last.
            categories.add(statusCategoryData);

            if (selectMode) {
                StatusCategoryData addTextCategory = new StatusCategoryData();
                addTextCategory.id = "-888";
                addTextCategory.parent_id = "-888";
                addTextCategory.name = getString(R.string.title_add_text);
                categories.add(addTextCategory);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null
                && getArguments().containsKey("is_select")) {
            selectMode = getArguments().getBoolean("is_select");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_status_parent_category, container, false);

        ImageView img_back = rootView.findViewById(R.id.img_back);
        img_back.setOnClickListener(this::onBackClicked);

        // Categories are loaded before the adapter exists and are then passed in with setItems.
        loadCategories();

        recyclerView = rootView.findViewById(R.id.list_category);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryAdapter = new StatusCategoryAdapter(getActivity());
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryAdapter.setClickListener(this::onCategoryClick);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {

            // Releases the parsed JSON and the list, and detaches the adapter so the views can be
            // freed with this fragment's view. A failure is printed and super still runs.
            metaJson = null;
            metaType = null;
            metaData = null;
            categories.clear();
            categoryAdapter.clearItems();

            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public static String fragmentName() {
        return "StatusParentCategoryFragment";
    }
}
