/*
 * Shows a row of photo filters, each with a preview image loaded through the supplied ImageLoader
 * and a name whose color marks the selected position. A tap hands the item's Filter object to the
 * listener, if one is set, then selects that index and rebinds every row so only its label uses
 * the selected color. The preview load passes no progress listener.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.FilterEffectItem;
import com.zomato.photofilters.imageprocessors.Filter;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
   private String tag = FilterAdapter.class.getSimpleName();
   private Context context;
   private ImageLoader imageLoader;
   private FilterAdapter.OnFilterSelectedListener listener;
   private ArrayList<FilterEffectItem> filters = new ArrayList();
   /**
    * Starts at 0, so the first filter's label is drawn as selected until a tap or
    * setSelectedPosition changes it.
    */
   private int selectedPosition = 0;

   public FilterAdapter(Context context, ImageLoader imageLoader) {
      this.context = context;
      this.imageLoader = imageLoader;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.filters.size();
   }

   public void setFilters(ArrayList<FilterEffectItem> filters) {
      // Cleared before copying, so a failing copy leaves the list empty; the error is logged and
      // notifyDataSetChanged still runs.
      try {
         this.filters.clear();
         this.filters.addAll(filters);
      } catch (Exception e) {
         Logger.e(e);
      }

      this.notifyDataSetChanged();
   }

   public void clearFilters() {
      this.filters.clear();
      this.notifyDataSetChanged();
   }

   public void setOnFilterSelectedListener(FilterAdapter.OnFilterSelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Stores the index only; label colors change on the next bind.
    */
   public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
   }

   @Override
   public void onBindViewHolder(FilterAdapter.FilterViewHolder holder, int position) {
      try {
         // The name and its color are both set on each bind, so a recycled row keeps neither from
         // the row it showed before.
         holder.nameView.setText(this.filters.get(position).filterName);
         if(this.selectedPosition == position) {
            holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_label_selected));
         } else {
            holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_label_normal));
         }

         // Clearing the old preview keeps a recycled row from showing another filter's image while
         // its own image loads.
         holder.thumbnail.setImageResource(0);
         holder.thumbnail.setImageBitmap(null);
         Logger.d(this.tag, "filters_path:" + String.valueOf(this.filters.get(position)));
         // The image field is passed as the URI to load; the Filter itself is used only on tap.
         this.imageLoader.displayImage(this.filters.get(position).image, holder.thumbnail);
      } catch (Exception e) {
         Logger.e(e);
      }

   }

   @Override
   public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_filters, parent, false);
      return new FilterAdapter.FilterViewHolder(v);
   }

   public interface OnFilterSelectedListener {
      void onFilterSelected(Filter filter);
   }

   class FilterViewHolder extends RecyclerView.ViewHolder {
      private ImageView thumbnail;
      private LinearLayout layout;
      private TextView nameView;
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int index = FilterViewHolder.this.getAdapterPosition();
            // A tap made before the rows are laid out again has no position and is ignored.
            if(index == RecyclerView.NO_POSITION) {
               return;
            }
            if(FilterAdapter.this.listener != null) {
               // The listener receives the item's Filter object, not its index or the whole
               // FilterEffectItem.
               FilterAdapter.this.listener.onFilterSelected(FilterAdapter.this.filters.get(index).filter);
            }

            FilterAdapter.this.selectedPosition = index;
            FilterAdapter.this.notifyDataSetChanged();
         }
      };

      FilterViewHolder(View itemView) {
         super(itemView);
         this.layout = (LinearLayout)itemView.findViewById(R.id.lay_filters);
         this.thumbnail = (ImageView)itemView.findViewById(R.id.img_filters);
         this.nameView = (TextView)itemView.findViewById(R.id.txt_filter_name);
         // The wrapping layout, not the thumbnail or the name, is the tap target.
         this.layout.setOnClickListener(this.clickListener);
      }
   }
}
