/*
 * Lists the signed-in user's ten latest notifications from the Firestore path
 * "<country>/Notification/<uid>" through a live FirestoreRecyclerAdapter. initViews must run
 * before loadNotifications because it sets firestore, auth and layoutManager. loadNotifications
 * then builds the query and the adapter and starts listening. Binding the last row marks that
 * notification as read. Both Session.user and a signed-in Firebase user must be present before
 * this screen opens.
 */
package com.melrovio;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.NotificationModel;
import com.melrovio.util.Session;
import com.melrovio.viewholder.TextPairViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import app.helpers.AppHelpers;

import java.util.HashMap;

public class MainNotification extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FirestoreRecyclerAdapter<NotificationModel, TextPairViewHolder> adapter;
    private LinearLayoutManager layoutManager;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_notification);

        initViews();
        findViewById(R.id.iv_backButton).setOnClickListener(v -> finish());
        loadNotifications();
    }

    private void loadNotifications() {
        // The query is sorted newest first and limited to ten, so position 0 is the newest entry
        // and the last position is the oldest of those ten.
        Query query = firestore.collection(Session.user.getPays()).document("Notification").collection(auth.getCurrentUser().getUid())
                .orderBy("timestamp", Query.Direction.DESCENDING).limit(10);

        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<NotificationModel>();
        builder.setQuery(query, NotificationModel.class);

        FirestoreRecyclerOptions options = builder.build();

        adapter = new FirestoreRecyclerAdapter<NotificationModel, TextPairViewHolder>(options) {

            @Override
            protected void onBindViewHolder(final TextPairViewHolder holder, final int position, final NotificationModel model) {
                holder.textFirst.setText(model.getMessage());
                holder.textSecond.setText("Recu le " + AppHelpers.dates.formatDate(model.getDate()) + ": " + model.getHeure());

                //marquer comme lue quand la dernière notification est affichée
                if (position + 1 == adapter.getItemCount()){
                    markAsRead(model.getId());
                }
            }

            @Override
            public TextPairViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                View v = getLayoutInflater().inflate(R.layout.ligne_notification, parent, false);
                return new TextPairViewHolder(v);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Listening is started here and stopped in onDestroy.
        adapter.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with startListening in loadNotifications, so the snapshot listener lasts for
        // the whole life of the screen.
        adapter.stopListening();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        layoutManager = new LinearLayoutManager(this);
        // The list is anchored to its bottom, so the last row, the one that triggers markAsRead,
        // is in view when the screen opens.
        layoutManager.setStackFromEnd(true);
    }

    private void markAsRead(String id) {
        HashMap<String, Object> map = new HashMap<>();
        // update() changes only the "read" field and fails if the document no longer exists; its
        // result is not checked here.
        map.put("read", true);
        firestore.collection(Session.user.getPays()).document("Notification").collection(auth.getCurrentUser().getUid())
                .document(id).update(map);
    }

}
