/*
 * Shows color swatches and marks each row whose value equals the selected color. A tap reports the
 * tapped color to the listener, if one is set, then stores it as the selected color and rebinds
 * every row so the mark moves to it. Selection is by value, so several equal colors in the list
 * all show the mark.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
   private String tag = ColorAdapter.class.getSimpleName();
   private ColorAdapter.OnColorSelectedListener listener;
   private ArrayList<Integer> colors = new ArrayList();
   /**
    * MEASURED_STATE_MASK is 0xFF000000, which as a color int is opaque black, so a black entry is
    * marked until setSelectedColor or a tap changes the value.
    */
   private int selectedColor = ViewCompat.MEASURED_STATE_MASK;

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.colors.size();
   }

   public void setColors(ArrayList<Integer> colors) {
      try {
         this.colors.clear();
         this.colors.addAll(colors);
      } catch (Exception e) {
         Logger.e(e);
      }

      this.notifyDataSetChanged();
   }

   public void clearColors() {
      this.colors.clear();
      this.notifyDataSetChanged();
   }

   public void setOnColorSelectedListener(ColorAdapter.OnColorSelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Only stores the value; the marks change on the next bind, such as after setColors or a tap.
    */
   public void setSelectedColor(int selectedColor) {
      this.selectedColor = selectedColor;
   }

   @Override
   public void onBindViewHolder(ColorAdapter.ColorViewHolder holder, int position) {
      try {
         // The boxed list entry is unboxed for this comparison, so int values are compared, not
         // Integer objects.
         if(this.selectedColor == this.colors.get(position)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
         } else {
            holder.selectedMark.setVisibility(View.GONE);
         }

         Logger.d(this.tag, "color_hex:" + String.valueOf(this.colors.get(position)));
         holder.colorView.setBackgroundColor(this.colors.get(position));
      } catch (Exception e) {
         Logger.e(e);
      }

   }

   @Override
   public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_color, parent, false);
      return new ColorAdapter.ColorViewHolder(v);
   }

   public interface OnColorSelectedListener {
      void onColorSelected(int color);
   }

   class ColorViewHolder extends RecyclerView.ViewHolder {
      private ImageView colorView;
      private ImageView selectedMark;
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int index = ColorViewHolder.this.getAdapterPosition();
            // A tap made before the rows are laid out again has no position and is ignored.
            if(index == RecyclerView.NO_POSITION) {
               return;
            }
            if(ColorAdapter.this.listener != null) {
               ColorAdapter.this.listener.onColorSelected(ColorAdapter.this.colors.get(index));
            }

            // notifyDataSetChanged rebinds every row, clearing the mark from the old color's rows
            // and showing it on the new one's.
            ColorAdapter.this.selectedColor = ColorAdapter.this.colors.get(index);
            ColorAdapter.this.notifyDataSetChanged();
         }
      };

      ColorViewHolder(View itemView) {
         super(itemView);
         this.colorView = (ImageView)itemView.findViewById(R.id.iv_color);
         this.colorView.setOnClickListener(this.clickListener);
         this.selectedMark = (ImageView)itemView.findViewById(R.id.iv_color_selected);
      }
   }
}
