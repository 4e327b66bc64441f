/*
 * Shows a list of font asset paths as rows, each drawing a sample label in its own typeface, and
 * marks the row whose path matches selectedFont. setFontList fills the list and redraws it. A tap
 * on a row's text reports the path to the FontSelectListener, stores it as selectedFont and
 * redraws every row so the mark moves. The row holder reads the adapter's list, listener and
 * selection directly, so all three are shared state.
 */
package hd.fashion.nameonpics.nameart.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private  String tag = FontAdapter.class.getSimpleName();
    private FontSelectListener fontSelectListener;
    private ArrayList<String> fontNames = new ArrayList<>();
    private Activity activity;
    /**
     * This asset path is compared with each row ignoring case. It starts on the Helvetica file, so
     * that row is marked before any tap.
     */
    private String selectedFont="fonts/Helvetica.ttf";

    public FontAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_font_face, parent, false);
        return new FontViewHolder(view);
    }

    public void setFontSelectListener(FontSelectListener fontSelectListener) {
        this.fontSelectListener = fontSelectListener;
    }

    /**
     * Only stores the path. Rows already on screen keep their mark until they are bound again, for
     * example after setFontList or a tap.
     */
    public void setSelectedFont(String selectedFont) {
        this.selectedFont = selectedFont;
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    public void setFontList(ArrayList<String> orgFontsList) {
        // If orgFontsList is null, addAll throws after clear has run, so the error is logged and
        // the list is shown empty.
        try {
            this.fontNames.clear();
            this.fontNames.addAll(orgFontsList);
        }catch (Exception e){
            Logger.e(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {

        try {

            if(selectedFont!=null && selectedFont.equalsIgnoreCase(fontNames.get(position))){
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectedIcon.setVisibility(View.GONE);
            }

            Logger.d(tag,"font_path:"+fontNames.get(position));
            holder.fontTextView.setText(activity.getString(R.string.label_txt_abc));
            // createFromAsset throws when the path names no asset. The catch logs it, and the row
            // keeps the sample text with whatever typeface the reused view had.
            holder.fontTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontNames.get(position)));
        }catch (Exception e){
            Logger.e(e);
        }

    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView fontTextView;
        private ImageView selectedIcon;
        FontViewHolder(View view) {
            super(view);
            fontTextView = (TextView) view.findViewById(R.id.tv_font_style);
            // clickListener is a field initializer, which runs right after super(view), so it is
            // already set here.
            fontTextView.setOnClickListener(clickListener);

            selectedIcon = (ImageView) view.findViewById(R.id.tv_color_selected);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // A tap made before the rows are laid out again has no position and is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (fontSelectListener != null) {
                    fontSelectListener.onFontSelected(fontNames.get(position));
                }
                selectedFont = fontNames.get(position);
                // A full redraw is needed because both the previously marked row and the new one
                // change.
                notifyDataSetChanged();
            }
        };
    }

    public interface FontSelectListener {
        void onFontSelected(String path);
    }
}
