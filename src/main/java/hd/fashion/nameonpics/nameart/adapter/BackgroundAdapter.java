/*
 * Shows background image paths as thumbnails in a RecyclerView, loading each with the supplied
 * ImageLoader and showing a progress bar until the load ends. The caller fills the list with
 * setBackgrounds and registers a listener with setOnBackgroundClickListener. A tap on a row
 * reaches that listener with the row's adapter position and the tapped layout, whose tag holds
 * that row's path.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
   private String tag = BackgroundAdapter.class.getSimpleName();
   private BackgroundAdapter.OnBackgroundClickListener listener;
   private ImageLoader imageLoader;
   /**
    * Owned copy of the paths: setBackgrounds and clearBackgrounds change its contents, not the
    * list object, so the caller's list is not kept.
    */
   private ArrayList<String> backgrounds = new ArrayList();

   public BackgroundAdapter(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.backgrounds.size();
   }

   public void setBackgrounds(ArrayList<String> backgrounds) {
      // The list is cleared before copying, so if the copy throws, for example on a null argument,
      // the adapter is left empty; the error is logged and the change notice below still runs.
      try {
         this.backgrounds.clear();
         this.backgrounds.addAll(backgrounds);
      } catch (Exception e) {
         Logger.e(e);
      }

      this.notifyDataSetChanged();
   }

   public void clearBackgrounds() {
      this.backgrounds.clear();
      this.notifyDataSetChanged();
   }

   public void setOnBackgroundClickListener(BackgroundAdapter.OnBackgroundClickListener listener) {
      this.listener = listener;
   }

   @Override
   public void onBindViewHolder(final BackgroundAdapter.BackgroundViewHolder holder, int position) {
      try {
         // Tagging the clickable layout with its path lets whoever receives the clicked view read
         // the path from it.
         holder.layout.setTag(this.backgrounds.get(position));
         // A recycled holder may still show an earlier row's picture, so the resource and the
         // bitmap are both cleared, and the spinner is shown before the new load starts.
         holder.thumbnail.setImageResource(0);
         holder.thumbnail.setImageBitmap(null);
         holder.progressBar.setVisibility(View.VISIBLE);
         Logger.d(this.tag, "background_path:" + this.backgrounds.get(position));
         // The complete, cancelled and failed callbacks each hide the spinner, so it stays visible
         // only while a load is pending.
         this.imageLoader.displayImage(this.backgrounds.get(position), holder.thumbnail, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                 holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                 holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                 holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                 holder.progressBar.setVisibility(View.VISIBLE);
            }
         });
      } catch (Exception e) {
          Logger.e(e);
      }

   }

   @Override
   public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_backgrounds, parent, false);
      return new BackgroundAdapter.BackgroundViewHolder(v);
   }

   public interface OnBackgroundClickListener {
      void onBackgroundClick(int position, View view);
   }

   class BackgroundViewHolder extends RecyclerView.ViewHolder {
      private ImageView thumbnail;
      private LinearLayout layout;
      private ProgressBar progressBar;
      /**
       * The listener reads the holder's adapter position at tap time rather than the position it
       * was bound with, so the index matches the current list.
       */
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             int index = BackgroundViewHolder.this.getAdapterPosition();
            BackgroundAdapter.this.listener.onBackgroundClick(index, view);
         }
      };

      BackgroundViewHolder(View itemView) {
         super(itemView);
         this.layout = (LinearLayout)itemView.findViewById(R.id.lay_background);
         this.thumbnail = (ImageView)itemView.findViewById(R.id.img_background);
         this.progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_background);
         // Only the row layout gets the click listener here; the thumbnail and spinner inside it
         // get none.
         this.layout.setOnClickListener(this.clickListener);
      }
   }
}
