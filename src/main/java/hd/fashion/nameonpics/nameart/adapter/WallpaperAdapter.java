/*
 * Shows wallpaper thumbnails in a list. Each row loads its image through Universal Image Loader,
 * shows a progress bar until the load ends, and offers share, WhatsApp share and set-as icons.
 * setItems and clearItems replace the content and redraw all rows. Taps on the image and on each
 * of the three icons go to one WallpaperClickListener with the row position and the tapped view.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.WallpaperData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    private String tag = WallpaperAdapter.class.getSimpleName();
    /**
     * This is the adapter's own list. setItems copies items into it rather than keeping the
     * caller's list.
     */
    private ArrayList<WallpaperData> wallpapers = new ArrayList<>();
    private ImageLoader imageLoader;
    private WallpaperClickListener listener;

    public WallpaperAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        wallpapers.clear();
    }

    public void setClickListener(WallpaperClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * A null argument throws after clear. The catch logs it and the redraw still runs, so the list
     * shows empty.
     */
    public void setItems(ArrayList<WallpaperData> orgWallpaperList) {
        try {
            this.wallpapers.clear();
            this.wallpapers.addAll(orgWallpaperList);
        } catch (Exception e) {
            Logger.e(e);
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        this.wallpapers.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final WallpaperViewHolder holder, int position) {

        try {
            // All four clickable views get the row's WallpaperData as their tag, so the listener
            // can reach the item from whichever view was tapped.
            holder.imageView.setTag(wallpapers.get(position));
            holder.shareWhatsAppIcon.setTag(wallpapers.get(position));
            holder.shareIcon.setTag(wallpapers.get(position));
            holder.setAsIcon.setTag(wallpapers.get(position));
            // Clearing both the resource and the bitmap keeps a reused row from showing the
            // previous wallpaper while the new one loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // Stays visible until a callback below hides it. Of the four callbacks, only
            // onLoadingStarted keeps it shown.
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.d(tag, "my_wallpaper_path:" + RequestBuilder.getThumbnailUrl(wallpapers.get(position)));
            // The address for each item comes from RequestBuilder.getThumbnailUrl, the same call
            // that feeds the log line above.
            imageLoader.displayImage(RequestBuilder.getThumbnailUrl(wallpapers.get(position)), holder.imageView, new ImageLoadingListener() {

                // The callbacks capture this holder, so they update the progress bar of whatever
                // item the holder shows when they run.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception during binding is logged, and the row keeps whatever was set before
            // it.
            Logger.e(e);
        }
    }

    /**
     * This method comes after binding in the source, but RecyclerView calls it first to build each
     * row holder.
     */
    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_wallpaper, parent, false);
        return new WallpaperViewHolder(view);
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private ImageView shareWhatsAppIcon;
        private ImageView shareIcon;
        private ImageView setAsIcon;

        private WallpaperViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img_wallpaper);
            // clickListener is a field initializer run right after super(view), so it is set
            // before these calls. The progress bar gets no listener.
            imageView.setOnClickListener(clickListener);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_wallpaper);
            shareWhatsAppIcon = (ImageView) view.findViewById(R.id.img_share_what_app);
            shareWhatsAppIcon.setOnClickListener(clickListener);
            shareIcon = (ImageView) view.findViewById(R.id.img_share);
            shareIcon.setOnClickListener(clickListener);
            setAsIcon = (ImageView) view.findViewById(R.id.img_set_image_as);
            setAsIcon.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position may be RecyclerView.NO_POSITION (-1) while the row is being
                // removed. The listener receives it unchanged.
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(position, view);
                }
            }
        };

    }

    public interface WallpaperClickListener {
        void onItemClick(int position, View v);
    }
}
