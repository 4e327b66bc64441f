/*
 * Shows category names as a row of text tabs, giving the row at the selected position one
 * background color and every other row a darker one. Names are rendered from HTML and drawn in the
 * typeface from AppUtils, which is why a Context is kept. A tap reports the index and the category
 * to the listener, if one is set, then selects that index and rebinds every row.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

public class DirectoryCategoryAdapter extends RecyclerView.Adapter<DirectoryCategoryAdapter.DirectoryCategoryViewHolder> {
   private String tag = DirectoryCategoryAdapter.class.getSimpleName();
   private DirectoryCategoryAdapter.OnCategorySelectedListener listener;
   private Context context;
   private ArrayList<DirectoryCategoryData> categories = new ArrayList();
   /**
    * Starts at 0, so the first category is highlighted until a tap or setSelectedPosition changes
    * it.
    */
   private int selectedPosition = 0;

   public DirectoryCategoryAdapter(Context context) {
      this.context = context;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.categories.size();
   }

   /**
    * No exception is caught here, so a null argument throws to the caller after the list has
    * already been cleared.
    */
   public void setCategories(ArrayList<DirectoryCategoryData> categoryDatas) {
      this.categories.clear();
      this.categories.addAll(categoryDatas);
      this.notifyDataSetChanged();
   }

   public void clearCategories() {
      this.categories.clear();
      this.notifyDataSetChanged();
   }

   public void setOnCategorySelectedListener(DirectoryCategoryAdapter.OnCategorySelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Stores the index only; highlights change on the next bind.
    */
   public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
   }

   @Override
   public void onBindViewHolder(DirectoryCategoryAdapter.DirectoryCategoryViewHolder holder, int position) {
      try {
         // Both branches set a color, so a recycled row does not carry over the highlight of the
         // row it showed before.
         if(this.selectedPosition == position) {
            holder.nameView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bg_bottom_bar));
         } else {
            holder.nameView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bg_bottom_bar_dark));
         }

         // Category names are parsed as HTML, so markup in them is rendered as styled text. From
         // API 24 the flagged overload is used in legacy mode.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.nameView.setText(Html.fromHtml(this.categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
         } else {
            holder.nameView.setText(Html.fromHtml(this.categories.get(position).category_name));
         }

         // The typeface is applied on each bind, so the context passed to the constructor must
         // still be usable whenever rows are bound.
         holder.nameView.setTypeface(AppUtils.getTypeface(this.context));
         // The text is read back after HTML parsing, so the log shows the rendered name without
         // its markup.
         Logger.d(this.tag, "category_name:" + holder.nameView.getText().toString());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public DirectoryCategoryAdapter.DirectoryCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_directory_category, parent, false);
      return new DirectoryCategoryAdapter.DirectoryCategoryViewHolder(v);
   }

   public interface OnCategorySelectedListener {
      void onCategorySelected(int position, DirectoryCategoryData category);
   }

   class DirectoryCategoryViewHolder extends RecyclerView.ViewHolder {
      private TextView nameView;
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int index = DirectoryCategoryViewHolder.this.getAdapterPosition();
            // A tap made before the rows are laid out again has no position and is ignored.
            if(index == RecyclerView.NO_POSITION) {
               return;
            }
            if(DirectoryCategoryAdapter.this.listener != null) {
               DirectoryCategoryAdapter.this.listener.onCategorySelected(index, DirectoryCategoryAdapter.this.categories.get(index));
            }

            // The selection changes only after the listener has run; notifyDataSetChanged then
            // repaints every tab so only the new one is highlighted.
            DirectoryCategoryAdapter.this.selectedPosition = index;
            DirectoryCategoryAdapter.this.notifyDataSetChanged();
         }
      };

      private DirectoryCategoryViewHolder(View itemView) {
         super(itemView);
         this.nameView = (TextView)itemView.findViewById(R.id.text_directory_category);
         // The text view itself is the tap target for the row.
         this.nameView.setOnClickListener(this.clickListener);
      }
   }
}
