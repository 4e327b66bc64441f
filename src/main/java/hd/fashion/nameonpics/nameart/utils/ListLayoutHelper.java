/*
 * Wraps the layout manager a RecyclerView has when fromView is called. The item count is 0 without
 * one, and the first visible position is RecyclerView.NO_POSITION unless it is a
 * LinearLayoutManager or a subclass of it.
 */
package hd.fashion.nameonpics.nameart.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListLayoutHelper
{
    private final RecyclerView.LayoutManager layoutManager;

    private ListLayoutHelper(RecyclerView.LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    public static ListLayoutHelper fromView(RecyclerView recyclerView)
    {
        // The manager is read once here; a manager set on the list later is not seen by this
        // helper.
        return new ListLayoutHelper(recyclerView.getLayoutManager());
    }

    public int getItemCount()
    {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisiblePosition()
    {
        if (layoutManager instanceof LinearLayoutManager)
        {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
