/*
 * Lists status texts whose titles are HTML, each row with share, WhatsApp share, favourite and
 * applied icons. setItems and clearItems replace the content and redraw. setShowApplied chooses
 * whether the applied icon appears and takes effect on the next bind. Every clickable view in a
 * row sends its position and itself to one StatusClickListener, so the listener tells the actions
 * apart by the view it gets.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.StatusData;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;

import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private ArrayList<StatusData> statuses = new ArrayList<>();
    private Activity activity;
    private StatusClickListener listener;
    /**
     * False by default, so the applied icon stays hidden until setShowApplied(true) is called and
     * the rows are redrawn.
     */
    private boolean showApplied = false;

    public StatusAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_status, parent, false);
        return new StatusViewHolder(view);
    }

    public void setClickListener(StatusClickListener listener) {
        this.listener = listener;
    }

    public void setShowApplied(boolean showApplied) {
        this.showApplied = showApplied;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    /**
     * Copies the items, so the adapter's list stays separate from orgList. A null orgList throws
     * after the clear and leaves the list empty.
     */
    public void setItems(ArrayList<StatusData> orgList) {
        this.statuses.clear();
        this.statuses.addAll(orgList);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.statuses.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        try {
            // Each clickable view carries the row's StatusData as its tag, so the listener can
            // read the item from the view it receives.
            holder.titleView.setTag(statuses.get(position));
            holder.shareWhatsAppIcon.setTag(statuses.get(position));
            holder.shareIcon.setTag(statuses.get(position));
            holder.favouriteIcon.setTag(statuses.get(position));
            holder.dashStatusIcon.setTag(statuses.get(position));

            // API 24 and later take the legacy mode flag. Older releases only have the
            // one-argument form, which parses the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(statuses.get(position).title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(statuses.get(position).title));
            }
            holder.titleView.setTypeface(AppUtils.getTypeface(activity));

            // Both branches set an image, so a reused row never keeps the icon of its previous
            // item.
            if (statuses.get(position).is_favourite) {
                holder.favouriteIcon.setImageResource(R.drawable.icon_menu_favorite);
            } else {
                holder.favouriteIcon.setImageResource(R.drawable.icon_menu_unfavorite);
            }
            // The image is set even when the view is hidden, so the view holds a known drawable
            // whichever mode was last bound.
            if (showApplied) {
                holder.dashStatusIcon.setVisibility(View.VISIBLE);
                holder.dashStatusIcon.setImageResource(R.drawable.icon_menu_applay);
            } else {
                holder.dashStatusIcon.setVisibility(View.GONE);
                holder.dashStatusIcon.setImageResource(R.drawable.icon_dash_status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView shareWhatsAppIcon;
        private ImageView shareIcon;
        private ImageView favouriteIcon;
        private ImageView dashStatusIcon;

        private StatusViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_my_status);
            // clickListener is a field initializer, which runs right after super(view), so it is
            // already set when the five views are wired.
            titleView.setOnClickListener(clickListener);
            shareWhatsAppIcon = (ImageView) view.findViewById(R.id.img_share_what_app);
            shareWhatsAppIcon.setOnClickListener(clickListener);
            shareIcon = (ImageView) view.findViewById(R.id.img_share);
            shareIcon.setOnClickListener(clickListener);
            favouriteIcon = (ImageView) view.findViewById(R.id.img_favourite);
            favouriteIcon.setOnClickListener(clickListener);
            dashStatusIcon = (ImageView) view.findViewById(R.id.img_dash_status);
            dashStatusIcon.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position may be RecyclerView.NO_POSITION (-1) while the row is being
                // removed. It is forwarded as is.
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(position, view);
                }
            }
        };

    }

    public interface StatusClickListener {
        void onItemClick(int position, View v);
    }
}
