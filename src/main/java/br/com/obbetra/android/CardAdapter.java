package br.com.obbetra.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows the card views that DiHomeActivity built for a page, one row each, the footer last. The
 * cards are built before the adapter exists, so each row only hosts its prebuilt view; dataItems
 * holds the JSON of each card at the same position.
 */
public class CardAdapter extends RecyclerView.Adapter<DiViewFactory.CardListHolder> {
    private ArrayList viewItems;
    private final Context context;

    public CardAdapter(ArrayList dataItems, ArrayList viewItems, Context context) {
        this.viewItems = viewItems;
        this.context = context;
        // A change of the list keeps the rows in the window; a recycled row would drop the
        // selection event a card's spinner has posted.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position has its own view type, so a row is never recycled for another card.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public DiViewFactory.CardListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DiViewFactory.CardListHolder(row);
    }

    @Override
    public void onBindViewHolder(DiViewFactory.CardListHolder holder, int position) {
        View card = (View) viewItems.get(position);
        ViewGroup row = (ViewGroup) holder.itemView;
        if (card.getParent() != row) {
            if (card.getParent() != null) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            row.removeAllViews();
            row.addView(card);
        }
    }

    @Override
    public int getItemCount() {
        return viewItems.size();
    }

    /**
     * Empties the list on screen. The activity's lists are left as they are, since the back stack
     * keeps them.
     */
    public void clear() {
        viewItems = new ArrayList();
        notifyDataSetChanged();
    }
}
