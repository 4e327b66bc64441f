/*
 * Shows directory entries as thumbnails, loading each entry's dir_path with the supplied
 * ImageLoader and marking the row at the selected position. A tap reports the tapped DirectoryData
 * to the listener, if one is set, then makes that row the selected position and rebinds every row
 * so the mark moves. Selection is by position, so replacing the list with setDirectories keeps the
 * same index selected unless setSelectedPosition is called.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {
   private String tag = DirectoryAdapter.class.getSimpleName();
   private ImageLoader imageLoader;
   private DirectoryAdapter.OnDirectorySelectedListener listener;
   private ArrayList<DirectoryData> directories = new ArrayList<>();
   /**
    * Starts at 0, so the first row is marked until a tap or setSelectedPosition changes it; an
    * index with no matching row marks nothing.
    */
   private int selectedPosition = 0;

   public DirectoryAdapter(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.directories.size();
   }

   public void setDirectories(ArrayList<DirectoryData> directories) {
      // The change notice sits inside the try, so it is sent only when the copy succeeds; a
      // failing copy leaves the list cleared and is logged.
      try {
         this.directories.clear();
         this.directories.addAll(directories);
         this.notifyDataSetChanged();
      } catch (Exception e) {
         Logger.e(e);
      }

   }

   public void setOnDirectorySelectedListener(DirectoryAdapter.OnDirectorySelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Stores the index only; rows show the new mark on their next bind.
    */
   public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
   }

   @Override
   public void onBindViewHolder(final DirectoryAdapter.DirectoryViewHolder holder, int position) {
      try {
         if(this.selectedPosition == position) {
            holder.selectedMark.setVisibility(View.VISIBLE);
         } else {
            holder.selectedMark.setVisibility(View.GONE);
         }

         // Clearing the resource and the bitmap removes a recycled holder's previous thumbnail
         // before the new load, and the spinner shows until a callback hides it.
         holder.thumbnail.setImageResource(0);
         holder.thumbnail.setImageBitmap(null);
         holder.progressBar.setVisibility(View.VISIBLE);
         // The log shows the DirectoryData object's string form, while the load below uses its
         // dir_path field.
         Logger.d(this.tag, "directory_path:" + String.valueOf(this.directories.get(position)));
         // The completed, cancelled and failed callbacks each hide the spinner; only
         // onLoadingStarted shows it again.
         this.imageLoader.displayImage(this.directories.get(position).dir_path, holder.thumbnail, new ImageLoadingListener() {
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
   public DirectoryAdapter.DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_directory, parent, false);
      return new DirectoryAdapter.DirectoryViewHolder(v);
   }

   public interface OnDirectorySelectedListener {
      void onDirectorySelected(DirectoryData directory);
   }

   class DirectoryViewHolder extends RecyclerView.ViewHolder {
      private ImageView thumbnail;
      private ProgressBar progressBar;
      private ImageView selectedMark;
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int index = DirectoryViewHolder.this.getAdapterPosition();
            // A tap made before the rows are laid out again has no position and is ignored.
            if(index == RecyclerView.NO_POSITION) {
               return;
            }
            if(DirectoryAdapter.this.listener != null) {
               DirectoryAdapter.this.listener.onDirectorySelected(DirectoryAdapter.this.directories.get(index));
            }

            // The tapped index becomes the selection after the listener has run, and
            // notifyDataSetChanged rebinds every row so the old mark is cleared.
            DirectoryAdapter.this.selectedPosition = index;
            DirectoryAdapter.this.notifyDataSetChanged();
         }
      };

      DirectoryViewHolder(View itemView) {
         super(itemView);
         this.thumbnail = (ImageView)itemView.findViewById(R.id.iv_directory);
         // Only the thumbnail takes taps; the mark and spinner get no listener here.
         this.thumbnail.setOnClickListener(this.clickListener);
         this.progressBar = (ProgressBar)itemView.findViewById(R.id.pgb_directory);
         this.selectedMark = (ImageView)itemView.findViewById(R.id.iv_directory_selected);
      }
   }
}
