/*
 * Lists wallpaper categories as single text rows, each showing the item's category_name parsed as
 * HTML in the typeface from AppUtils. setItems and clearItems replace the content and redraw. A
 * tap on a name passes its position and view to the WallpaperCategoryClickListener when one is
 * set.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.WallpaperCategoryData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;

import java.util.ArrayList;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryAdapter.WallpaperCategoryViewHolder> {
    private ArrayList<WallpaperCategoryData> categories = new ArrayList<>();
    private Activity activity;
    private WallpaperCategoryClickListener listener;

    public WallpaperCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WallpaperCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_wallpaper_category, parent, false);
        return new WallpaperCategoryViewHolder(view);
    }

    public void setClickListener(WallpaperCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Items are copied in. With a null orgList, addAll throws after clear, so the adapter is left
     * empty and no redraw is sent.
     */
    public void setItems(ArrayList<WallpaperCategoryData> orgList) {
        this.categories.clear();
        this.categories.addAll(orgList);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(WallpaperCategoryViewHolder holder, int position) {
        try {
            // The tag holds this row's WallpaperCategoryData, so the tapped view leads back to its
            // item.
            holder.nameView.setTag(categories.get(position));

            // API 24 and later need the mode flag. Earlier releases use the one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.nameView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.nameView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            holder.nameView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class WallpaperCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        private WallpaperCategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txt_wallpaper_category);
            // The field initializer for clickListener runs right after super(view), so it is set
            // by this line.
            nameView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is leaving. It
                // is forwarded unchanged.
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(position, view);
                }
            }
        };

    }

    public interface WallpaperCategoryClickListener {
        void onItemClick(int position, View v);
    }
}
