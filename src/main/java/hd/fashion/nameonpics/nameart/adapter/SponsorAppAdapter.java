/*
 * Lists sponsor apps as icons fetched from each item's app_icon_url through the Universal Image
 * Loader instance passed in. Each row shows a progress bar until its load ends. setItems swaps in
 * a new list and clearItems empties it, and each of them redraws all rows. A tap on an icon
 * forwards the adapter position and the tapped view to the SponsorAppClickListener.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.SponsorAppData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SponsorAppAdapter extends RecyclerView.Adapter<SponsorAppAdapter.SponsorAppViewHolder> {
    private final String tag = SponsorAppAdapter.class.getSimpleName();
    /**
     * This is the adapter's own list. setItems copies the caller's items in, so later changes to
     * the caller's list do not show until setItems is called again.
     */
    private final ArrayList<SponsorAppData> sponsorApps = new ArrayList<>();
    private final ImageLoader imageLoader;
    private SponsorAppClickListener listener;

    public SponsorAppAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public SponsorAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_sponsor_apps, parent, false);
        return new SponsorAppViewHolder(view);
    }

    public void setClickListener(SponsorAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sponsorApps.size();
    }

    /**
     * A null orgList makes addAll throw after clear has already emptied the list. The exception
     * reaches the caller, and no redraw is sent.
     */
    public void setItems(ArrayList<SponsorAppData> orgList) {
        this.sponsorApps.clear();
        this.sponsorApps.addAll(orgList);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.sponsorApps.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final SponsorAppViewHolder holder, int position) {
        // The tag carries the item's SponsorAppData, so code holding only the view can reach the
        // item.
        holder.imageView.setTag(sponsorApps.get(position));
        // Both clears wipe the icon a reused row showed for an earlier item, so that icon does not
        // stay visible while the new one loads.
        holder.imageView.setImageResource(0);
        holder.imageView.setImageBitmap(null);
        // Stays visible until a callback below hides it. Of the four callbacks, only
        // onLoadingStarted keeps it shown.
        holder.progressBar.setVisibility(View.VISIBLE);
        Logger.d(tag, "app_icon_url:" + sponsorApps.get(position).app_icon_url);
        // The callbacks close over this holder, so they update the progress bar of whatever row
        // the holder is bound to when they fire.
        imageLoader.displayImage(sponsorApps.get(position).app_icon_url, holder.imageView, new ImageLoadingListener() {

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
    }

    class SponsorAppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        private SponsorAppViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img_sponsor_apps);
            // clickListener is a field initializer, run right after super(view), so it is not null
            // when attached here.
            imageView.setOnClickListener(clickListener);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_sponsor_apps);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setClickListener to have been called first. The position goes to the
                // listener as returned, so it can be RecyclerView.NO_POSITION (-1) while the row
                // is being removed or rebound.
                int position = getAdapterPosition();
                listener.onItemClick(position, view);
            }
        };

    }

    public interface SponsorAppClickListener {
        void onItemClick(int position, View v);
    }
}
