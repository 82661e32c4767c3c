/*
 * Keeps the full card list and a filtered copy of it, and the RecyclerView draws the filtered
 * copy. Each card reports its text to the listener on a click or long click. A search goes through
 * getFilter, which builds the match list away from the main thread and swaps it into the shown
 * list when published. updateData replaces both lists and so clears any active filter.
 */
package ggf.android.tmr.wagon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ggf.android.tmr.wagon.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Feed sheet cards of the main menu. Each card shows the text FeedsheetActivity builds, and the
 * search filter keeps the cards whose text contains the typed text, case ignored.
 */
public class FeedsheetAdapter extends RecyclerView.Adapter<FeedsheetAdapter.ViewHolder> implements Filterable {

    /**
     * Both callbacks receive the card's text, not its position, so they keep pointing at the right
     * card when the filter changes what is shown.
     */
    public interface OnItemClickListener {
        void onItemClick(String title);

        void onItemLongClick(String title);
    }

    private final Context context;
    /**
     * Every card, the source each search filters from; it is copied from the caller's list, so
     * later changes to that list have no effect.
     */
    private final ArrayList<String> allData;
    /**
     * The cards currently drawn, a subset of allData in the same order.
     */
    private final ArrayList<String> shownData;
    private final OnItemClickListener listener;

    public FeedsheetAdapter(Context context, ArrayList<String> data, OnItemClickListener listener) {
        this.context = context;
        this.allData = new ArrayList<>(data);
        this.shownData = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Both lists get the new data, so a search typed earlier no longer applies until the filter
     * runs again.
     */
    public void updateData(ArrayList<String> data) {
        allData.clear();
        allData.addAll(data);
        shownData.clear();
        shownData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_feedsheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The text is captured at each bind, so a recycled holder reports the card it now shows.
        final String title = shownData.get(position);
        holder.title.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(title);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(title);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty search gives the empty keyword, which every item contains, so
                // all cards come back; both sides are lowered with Locale.ROOT, e.g. "ab" matches
                // "xAbc".
                String keyword = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<String> filtered = new ArrayList<>();
                for (String item : allData) {
                    if (item.toLowerCase(Locale.ROOT).contains(keyword)) {
                        filtered.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces the shown cards in place with the match
                // list from performFiltering.
                shownData.clear();
                shownData.addAll((ArrayList<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.feedsheetTitle);
        }
    }
}
