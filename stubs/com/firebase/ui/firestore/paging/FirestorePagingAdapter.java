// Stand-in for FirebaseUI's paging adapter (FirebaseUI is not served by any registry here): loads
// pageSize documents of the query, then the next page when a bind comes within prefetchDistance
// of the end.
package com.firebase.ui.firestore.paging;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestorePagingOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private boolean loading, complete, stopped;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        stopped = false;
        if (items.isEmpty()) loadPage();
    }

    /** No further page is loaded or shown until startListening is called again. */
    public void stopListening() {
        stopped = true;
    }

    private void loadPage() {
        if (loading || complete || stopped) return;
        loading = true;
        int wanted = items.size() + options.config.pageSize;
        // Each page re-reads all earlier documents with a larger limit, where FirebaseUI starts
        // after the last document.
        options.query.limit(wanted).get().addOnSuccessListener(snapshot -> {
            loading = false;
            if (stopped) return;
            int before = items.size();
            int index = 0;
            for (DocumentSnapshot doc : snapshot) {
                if (index++ >= before) items.add(doc.toObject(options.modelClass));
            }
            complete = snapshot.size() < wanted;
            notifyItemRangeInserted(before, items.size() - before);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
        if (position >= items.size() - options.config.prefetchDistance) loadPage();
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
