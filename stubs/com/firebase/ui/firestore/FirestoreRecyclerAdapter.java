// Stand-in for FirebaseUI's live Firestore adapter (FirebaseUI is not served by any registry here):
// listens to the query and shows each document as the model class.
package com.firebase.ui.firestore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private ListenerRegistration listening;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening != null) return;
        listening = options.query.addSnapshotListener((snapshot, error) -> {
            // An error is dropped here, where FirebaseUI hands it to the adapter's onError.
            if (snapshot == null) return;
            items.clear();
            for (DocumentSnapshot doc : snapshot) items.add(doc.toObject(options.modelClass));
            notifyDataSetChanged();
        });
    }

    /** Stops following the query; the rows already shown stay. */
    public void stopListening() {
        if (listening == null) return;
        listening.remove();
        listening = null;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
