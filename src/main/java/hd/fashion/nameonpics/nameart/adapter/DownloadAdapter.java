/*
 * Shows saved image files as thumbnails, each row with two share buttons and a delete button, and
 * sends taps on any of them to one listener. Each path is loaded from local storage through the
 * supplied ImageLoader, with a progress bar until the load ends. The thumbnail and the three
 * buttons are each tagged with the row's path and share one click listener. The receiver tells the
 * action apart by the view it gets and reads the file from that view's tag.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
   private String tag = DownloadAdapter.class.getSimpleName();
   private ImageLoader imageLoader;
   private DownloadAdapter.OnDownloadClickListener listener;
   /**
    * Holds plain file-system paths; the file URI prefix is added only when loading.
    */
   private ArrayList<String> paths = new ArrayList();

   public DownloadAdapter(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
      this.paths.clear();
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return this.paths.size();
   }

   public void setPaths(ArrayList<String> paths) {
      // The change notice runs only when the copy succeeds; if the copy fails, the cleared list
      // stays empty and the error is logged.
      try {
         this.paths.clear();
         this.paths.addAll(paths);
         this.notifyDataSetChanged();
      } catch (Exception e) {
         Logger.e(e);
      }

   }

   public void clearPaths() {
      this.paths.clear();
      this.notifyDataSetChanged();
   }

   public void setOnDownloadClickListener(DownloadAdapter.OnDownloadClickListener listener) {
      this.listener = listener;
   }

   @Override
   public void onBindViewHolder(final DownloadAdapter.DownloadViewHolder holder, int position) {
      try {
         // All four tappable views carry the same path, so whichever one is tapped, the receiver
         // can read the file from the view's tag.
         holder.thumbnail.setTag(this.paths.get(position));
         holder.shareWhatsAppView.setTag(this.paths.get(position));
         holder.shareView.setTag(this.paths.get(position));
         holder.deleteView.setTag(this.paths.get(position));
         // Clears a recycled row's previous thumbnail and shows the spinner until a load callback
         // hides it.
         holder.thumbnail.setImageResource(0);
         holder.thumbnail.setImageBitmap(null);
         holder.progressBar.setVisibility(View.VISIBLE);
         Logger.d(this.tag, "my_download_path:" + this.paths.get(position));
         this.imageLoader.displayImage("file:///" + this.paths.get(position), holder.thumbnail, new ImageLoadingListener() {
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
   public DownloadAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_download, parent, false);
      return new DownloadAdapter.DownloadViewHolder(v);
   }

   public interface OnDownloadClickListener {
      void onDownloadAction(int position, View view);
   }

   class DownloadViewHolder extends RecyclerView.ViewHolder {
      private ImageView thumbnail;
      private ProgressBar progressBar;
      private ImageView shareWhatsAppView;
      private ImageView shareView;
      private ImageView deleteView;
      /**
       * The same listener is set on four views; it passes the holder's adapter position at tap
       * time together with the tapped view, which identifies the action.
       */
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int index = DownloadViewHolder.this.getAdapterPosition();
            DownloadAdapter.this.listener.onDownloadAction(index, view);
         }
      };

      private DownloadViewHolder(View itemView) {
         super(itemView);
         this.thumbnail = (ImageView)itemView.findViewById(R.id.img_my_download);
         this.thumbnail.setOnClickListener(this.clickListener);
         this.progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_my_download);
         this.shareWhatsAppView = (ImageView)itemView.findViewById(R.id.img_share_what_app);
         this.shareWhatsAppView.setOnClickListener(this.clickListener);
         this.shareView = (ImageView)itemView.findViewById(R.id.img_share);
         this.shareView.setOnClickListener(this.clickListener);
         // The view with id img_download serves as the delete button: its icon is set to the
         // delete drawable once, when the holder is created.
         this.deleteView = (ImageView)itemView.findViewById(R.id.img_download);
         this.deleteView.setOnClickListener(this.clickListener);
         this.deleteView.setImageResource(R.drawable.icon_menu_delete);
      }
   }
}
