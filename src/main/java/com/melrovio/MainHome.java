/*
 * Builds the home screen as a fragment whose data all live under a per-country Firestore
 * collection named by Session.user.getPays(). onCreateView binds the views and the Firestore and
 * auth instances first, because every loader reads them. It then fetches the slider document once,
 * listens to the newest notification for the badge, starts two live product grids and wires the
 * taps. The grid adapters and the notification listener keep running until onDestroyView stops
 * them. Taps lead to other activities, to the order fragment, to a product fetched by id, to a web
 * page, or to a WhatsApp or dialer call dialog.
 */
package com.melrovio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.melrovio.model.Produit;
import com.melrovio.model.SliderItem;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.DetailViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MainHome extends Fragment {

    /**
     * Created anew by each openProduct call and dismissed in that call's completion callback.
     */
    private AlertDialog loadingDialog;
    private RelativeLayout notificationBadge;
    private FirebaseFirestore firestore;
    /**
     * Package-private so CategorieDialogAdapter can hide it once a category row binds.
     */
    LinearLayout emptyHint;
    /**
     * Set by loadPhonePrefix from the country name and read by both options of showCallDialog;
     * countries it does not handle leave the previous value in place.
     */
    private String phonePrefix;
    private BottomNavigationView bottomNavigation;
    private FirebaseAuth auth;

    private RecyclerView productRecycler, promoRecycler;
    /**
     * Kept so onDestroyView can stop their listening; each is assigned right after its
     * startListening call.
     */
    private FirestoreRecyclerAdapter<Produit, DetailViewHolder> productAdapter, dealAdapter;
    /**
     * Stays null if loadNotifications fails before the assignment, which is why teardown checks
     * it.
     */
    private ListenerRegistration notificationRegistration;

    /**
     * Filled by the slider document callback; image1Link is read again when the banner is tapped,
     * so a later load changes what the tap does.
     */
    private String image1Url, image2Url, image1Link, image2Link;
    private ImageView slide1Image, slide2Image;
    private CardSliderViewPager cardSlider;
    /**
     * Recreated on each loadSliders call and filled in the success callback before it is handed to
     * the slider adapter.
     */
    private ArrayList<SliderItem> sliderItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home, container, false);
        
        AppUtils.loadPersonnel(getContext());
        // Must run before the loaders: it sets firestore, auth and the views they all use, so
        // moving it later would leave those fields null.
        bindViews(view);

        FirebaseAuth.getInstance().getCurrentUser();

        loadSliders();
        loadNotifications();
        loadProductList();
        loadDealList();
        setClickListeners(view);

        return view;
    }

    /**
     * Each new view gets new adapters and a new listener from onCreateView, so the old ones are
     * released here, together with the view that shows them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The grids and the badge follow the database only while this view exists.
        productAdapter.stopListening();
        dealAdapter.stopListening();
        // Null when loadNotifications took its catch path before registering.
        if (notificationRegistration != null)
            notificationRegistration.remove();
    }


    private void bindViews(View view) {

        cardSlider = view.findViewById(R.id.viewPager);

        productRecycler = view.findViewById(R.id.recycler_produit);
        promoRecycler = view.findViewById(R.id.recycler_promo);

        notificationBadge = view.findViewById(R.id.rl_notification);

        slide1Image = view.findViewById(R.id.iv_slide1);
        slide2Image = view.findViewById(R.id.iv_slide2);

        // The bottom navigation belongs to the host activity's layout, not to this fragment's
        // view, so it is looked up through getActivity().
        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }


    private void setClickListeners(View view) {

        view.findViewById(R.id.rl_icon_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.common.startActivity(getContext(), MainNotification.class);
            }
        });

        // The second banner has no link of its own. A tap sets phonePrefix for the current country
        // first, because both dialog options build the number from it.
        slide2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhonePrefix();
                showCallDialog();
            }
        });


        view.findViewById(R.id.llay_categorie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToCategorie = new Intent(getContext(), MainCategorie.class);
                startActivity(goToCategorie);
            }
        });

        view.findViewById(R.id.llay_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the third menu item so the bottom bar matches, then swaps a fresh
                // MainCommande into the activity's container in place of this fragment.
                bottomNavigation.getMenu().getItem(2).setChecked(true);
                MainCommande mainCommande = new MainCommande();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_main_menu, mainCommande);
                fragmentTransaction.commit();
            }
        });

        view.findViewById(R.id.llay_historique).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToHistory = new Intent(getContext(), MainHistorique.class);
                startActivity(goToHistory);
            }
        });

        view.findViewById(R.id.llay_commission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.common.startActivity(getContext(), MainCommission.class);
            }
        });

        view.findViewById(R.id.llay_localisation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToLocation = new Intent(getContext(), MainLocationGet.class);
                goToLocation.putExtra("check", true);
                startActivity(goToLocation);
            }
        });

        view.findViewById(R.id.cv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToSearch = new Intent(getContext(), MainProduitSearch.class);
                startActivity(goToSearch);
            }
        });

    }


    /**
     * Reads the per-country "Link" document with a single get, not a listener, so later edits
     * appear only when the view is rebuilt. The callback fills the card slides, the two banners
     * and their links, and checks the published app version.
     */
    private void loadSliders() {

        sliderItems = new ArrayList<>();
        firestore.collection(Session.user.getPays()).document("Slide").collection("ImageDistributeur").document("Link").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Every slide is added even when its fields are absent, since Firestore's
                        // getString returns null for a missing field, so each successful read puts
                        // five items in the list.
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide1"), documentSnapshot.getString("slide1_id"), documentSnapshot.getString("slide1_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide2"), documentSnapshot.getString("slide2_id"), documentSnapshot.getString("slide2_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide3"), documentSnapshot.getString("slide3_id"), documentSnapshot.getString("slide3_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide4"), documentSnapshot.getString("slide4_id"), documentSnapshot.getString("slide4_type")));
                        sliderItems.add(new SliderItem(documentSnapshot.getString("slide5"), documentSnapshot.getString("slide5_id"), documentSnapshot.getString("slide5_type")));

                        image1Url = documentSnapshot.getString("image1");
                        image2Url = documentSnapshot.getString("image2");
                        image1Link = documentSnapshot.getString("image1Link");
                        image2Link = documentSnapshot.getString("image2Link");

                        // A missing field gives null, which skips the version check below.
                        Long appVersion = documentSnapshot.getLong("appVersion");

                        // a published version above 21 means this build is outdated
                        if (appVersion != null && appVersion > 21) {
                            Toast.makeText(getContext(), "Cette version est obsolete... Télécharger la nouvelle version sur le play Store", Toast.LENGTH_LONG).show();
                            // The store activity is started before the host activity finishes, so
                            // it is left in front.
                            openPlayStore();
                            getActivity().finish();
                        }

                        if (image1Url != null) {

                            // The result can arrive after the fragment is detached, when
                            // getContext() returns null; Glide is only called while the fragment
                            // is attached.
                            if (isAdded()) {
                                Glide.with(getContext())
                                        .load(image1Url)
                                        .into(slide1Image);
                            }

                            // Without image1Link the first banner shows its image but does nothing
                            // on tap.
                            if (image1Link != null) {
                                slide1Image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // image1Link has the form "type-value"
                                        String[] data1 = image1Link.split("-");
                                        String param1 = data1[0];
                                        // param2 is the text between the first and second dash:
                                        // "produit-abc" gives type "produit" and id "abc".
                                        String param2 = image1Link.split("-")[1];

                                        // Any type other than these three leaves the tap with no
                                        // effect.
                                        switch (param1) {
                                            case "produit":
                                                openProduct(param2);
                                                break;

                                            case "link":
                                                // This case ignores param2 and drops the first five
                                                // characters, the length of "link-", so dashes
                                                // inside the address survive: "link-X-Y" yields
                                                // "X-Y".
                                                String url = image1Link.substring("link:".length());
                                                openUrl(url);

                                                break;

                                            case "categorie":

                                                Intent goToProduitList = new Intent(getContext(), MainProduitCategorie.class);
                                                goToProduitList.putExtra("categorie", param2);
                                                goToProduitList.putExtra("categorieId", "dsfsdf");
                                                startActivity(goToProduitList);
                                                break;
                                        }

                                    }
                                });
                            }

                        } else {
                            // With no image1 the banner falls back to a bundled drawable and gets
                            // no click handler.
                            slide1Image.setImageResource(R.drawable.categorie5_mini);
                        }

                        // Only the image is loaded here; this banner's tap is already wired to the
                        // call dialog in setClickListeners.
                        if (image2Url != null) {
                            if (isAdded()) {
                                Glide.with(getContext())
                                        .load(image2Url)
                                        .into(slide2Image);
                            }

                        } else {
                            slide2Image.setImageResource(R.drawable.contact4);
                        }

                        // The pager gets its adapter only here, after the document arrives; until
                        // then it has none.
                        ImageSliderAdapter adapter = new ImageSliderAdapter(getContext(), sliderItems);
                        cardSlider.setAdapter(adapter);

                    }
                });
    }


    private void loadNotifications() {

        try {
            firestore.collection(Session.user.getPays()).document("Notification").collection(auth.getCurrentUser().getUid());

            // Ordering by timestamp descending with limit(1) makes the badge follow only the
            // newest notification: visible when its read flag is false, hidden when it is true.
            notificationRegistration = firestore.collection(Session.user.getPays()).document("Notification").collection(auth.getCurrentUser().getUid())
                    .orderBy("timestamp", Query.Direction.DESCENDING).limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot qs, FirebaseFirestoreException e) {
                    // A null snapshot, as delivered with an error, or an empty collection hides
                    // the badge.
                    if (qs != null && !qs.isEmpty()) {
                        for (DocumentSnapshot q : qs) {

                            if (q.getBoolean("read")) {
                                notificationBadge.setVisibility(View.GONE);
                            } else {
                                notificationBadge.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        notificationBadge.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            auth.signOut();
            getActivity().
                    getSharedPreferences("online_user", Context.MODE_PRIVATE).
                    edit().clear().commit();
            getActivity().finish();
        }

    }


    private void loadProductList() {

        // The 12 newest products; products with equal timestamps are ordered by commission
        // ascending.
        Query query = firestore.collection(Session.user.getPays()).document("Produit").collection("List")
                .orderBy("timestamp", Query.Direction.DESCENDING).orderBy("commission").limit(12);

        FirestoreRecyclerOptions<Produit> options = new FirestoreRecyclerOptions.Builder<Produit>()
                .setQuery(query, Produit.class).build();

        FirestoreRecyclerAdapter<Produit, DetailViewHolder> adapter = new FirestoreRecyclerAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final DetailViewHolder viewHolder, int position, final Produit model) {

                // Prefers thumb0 and falls back to thumb.
                if (model.getThumb0() != null) {
                    Glide.with(MainHome.this.getContext())
                            .load(model.getThumb0())
                            .into(viewHolder.image);
                } else {
                    Glide.with(MainHome.this.getContext())
                            .load(model.getThumb())
                            .into(viewHolder.image);
                }

                viewHolder.titleText.setText(model.getNom());
                viewHolder.subtitleText.setText("Commission du produit");

                // A null commission shows a fixed "0 FCFA" text instead of going through
                // formatAmount.
                long commissionValue = 0;
                if (model.getCommission() != null) {
                    commissionValue = model.getCommission();
                    viewHolder.priceText.setText(AppHelpers.common.formatAmount(commissionValue));
                } else {
                    viewHolder.priceText.setText("0 FCFA");
                }

                viewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToDetail = new Intent(MainHome.this.getContext(), MainProduitDetail.class);
                        // Passes the whole model, so Produit has to be Serializable or Parcelable
                        // for this putExtra overload.
                        goToDetail.putExtra("produit", model);
                        MainHome.this.startActivity(goToDetail);
                    }
                });

            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View mLayout = LayoutInflater.from(MainHome.this.getContext()).inflate(R.layout.ligne_produit, viewGroup, false);
                return new DetailViewHolder(mLayout);
            }
        };

        productRecycler.setHasFixedSize(false);
        productRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter.notifyDataSetChanged();
        productRecycler.setAdapter(adapter);

        // The adapter only fills once listening starts; onDestroyView stops it.
        adapter.startListening();
        productAdapter = adapter;

    }

    private void loadDealList() {

        // Only products whose deal field is true, newest dealTime first, at most 6. Item layout,
        // binding and click behaviour are the same as in the product grid.
        Query query = firestore.collection(Session.user.getPays()).document("Produit").collection("List").whereEqualTo("deal", true)
                .orderBy("dealTime", Query.Direction.DESCENDING).orderBy("commission").limit(6);

        FirestoreRecyclerOptions<Produit> options = new FirestoreRecyclerOptions.Builder<Produit>()
                .setQuery(query, Produit.class).build();

        FirestoreRecyclerAdapter<Produit, DetailViewHolder> adapter = new FirestoreRecyclerAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final DetailViewHolder viewHolder, int position, final Produit model) {

                if (model.getThumb0() != null) {
                    Glide.with(MainHome.this.getContext())
                            .load(model.getThumb0())
                            .into(viewHolder.image);
                } else {
                    Glide.with(MainHome.this.getContext())
                            .load(model.getThumb())
                            .into(viewHolder.image);
                }

                viewHolder.titleText.setText(model.getNom());
                viewHolder.subtitleText.setText("Commission du produit");

                long commissionValue = 0;
                if (model.getCommission() != null) {
                    commissionValue = model.getCommission();
                    viewHolder.priceText.setText(AppHelpers.common.formatAmount(commissionValue));
                } else {
                    viewHolder.priceText.setText("0 FCFA");
                }

                viewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToDetail = new Intent(MainHome.this.getContext(), MainProduitDetail.class);
                        goToDetail.putExtra("produit", model);
                        MainHome.this.startActivity(goToDetail);
                    }
                });

            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View mLayout = LayoutInflater.from(MainHome.this.getContext()).inflate(R.layout.ligne_produit, viewGroup, false);
                return new DetailViewHolder(mLayout);
            }
        };

        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        promoRecycler.setAdapter(adapter);

        adapter.startListening();
        dealAdapter = adapter;

    }


    /**
     * Fetches one product by id from the country's list and opens its detail screen. The progress
     * dialog is dismissed on both outcomes, and a failure shows the exception message in a toast.
     */
    private void openProduct(String produitId) {

        loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Chargement du produit");
        loadingDialog.show();

        firestore.collection(Session.user.getPays()).document("Produit").collection("List").document(produitId)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    loadingDialog.dismiss();

                    Produit mProduit = task.getResult().toObject(Produit.class);


                    Intent goToDetail = new Intent(getContext(), MainProduitDetail.class);
                    goToDetail.putExtra("produit", mProduit);
                    startActivity(goToDetail);

                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void loadPhonePrefix() {
        // Maps the three handled country names to their dialing prefixes; any other value leaves
        // phonePrefix unchanged.
        switch (Session.user.getPays()) {
            case "Togo":
                phonePrefix = "+228";
                break;

            case "Benin":
                phonePrefix = "+229";
                break;

            case "CoteDivoire":
                phonePrefix = "+225";
                break;

        }

    }


    /**
     * Builds a two-option dialog: cv_call1 opens WhatsApp and cv_call2 the dialer, each with the
     * country's number joined to phonePrefix, which the caller must set first. The last number
     * applies to every country other than Togo and Benin.
     */
    private void showCallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_call_option, null);
        builder.setView(rootView);

        final AlertDialog dialog = builder.create();

        rootView.findViewById(R.id.cv_call1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String phoneNumber;
                if (Session.user.getPays().equals("Togo")) {
                    phoneNumber = "90000000";
                } else if (Session.user.getPays().equals("Benin")) {
                    phoneNumber = "97000000";
                } else {
                    phoneNumber = "07000000";
                }

                openWhatsApp(phonePrefix, phoneNumber);

            }
        });

        rootView.findViewById(R.id.cv_call2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String phoneNumber;
                 if (Session.user.getPays().equals("Togo")) {
                    phoneNumber = "90000000";
                } else if (Session.user.getPays().equals("Benin")) {
                    phoneNumber = "97000000";
                } else {
                    phoneNumber = "07000000";
                }

                dialPhone(phonePrefix, phoneNumber);

            }
        });

        // Only outside touches are blocked; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void openWhatsApp(String prefix, String number) {

        // The prefix is joined directly to the local number, with no separator, to form the phone
        // parameter.
        String phoneNumber = prefix + number;
        String text = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // The message text is empty, so the encoding always succeeds. When WhatsApp is not
            // installed, resolveActivity returns null and the toast below asks for it.
            String url = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + URLEncoder.encode(text, "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone", Toast.LENGTH_LONG).show();
            }

        } catch (UnsupportedEncodingException e) {
            Toast.makeText(getContext(), "Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone", Toast.LENGTH_LONG).show();
        }

    }

    private void dialPhone(String prefix, String number) {
        // ACTION_DIAL only fills the dialer with the number and leaves placing the call to the
        // user, so no call permission is needed.
        String phone = prefix + number;
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        startActivity(dialIntent);
    }


    /**
     * Reached from the "link" banner type with the address that follows its prefix.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openPlayStore() {
        // This app's store page; if no app handles the market scheme, it is opened in a browser
        // instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }
}
