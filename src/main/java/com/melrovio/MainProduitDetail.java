/*
 * Shows one product passed in by the launching screen and lets the user order it, add it to a
 * shared cart, save its picture or share it with a ready-made order message. onCreate runs a fixed
 * sequence: it binds the views and creates the lists, reads the product, loads its image and
 * similar products, then draws the cart badge, the color and size chips and the click handlers.
 * The product image arrives later through an image-loading callback and is kept in a field. Saving
 * and sharing refuse to run until that field is set. Several flows share the cart in Session, the
 * share target picked in a dialog, and the gallery Uri that onResume later deletes.
 */
package com.melrovio;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnSuccessListener;
import com.melrovio.adapter.DetailTextAdapter;
import com.melrovio.adapter.FileScanner;
import com.melrovio.adapter.ProduitAdapter;
import com.melrovio.model.Panier;
import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainProduitDetail extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Color and size names copied from the product; bindViews creates both lists empty before
     * setupVariants fills them.
     */
    private List<String> colors, sizes;
    /**
     * Filled by the cache-only query in loadSimilarProducts, cleared before each load so repeated
     * calls do not pile up entries.
     */
    private List<Produit> similarProducts;
    private DetailTextAdapter colorAdapter, sizeAdapter;
    private ProduitAdapter similarAdapter;
    private RecyclerView similarRecycler, colorRecycler, sizeRecycler;
    /**
     * Set once from the launch intent; almost every method reads it, so readProductFromIntent must
     * run before any of them.
     */
    private Produit product;
    private FirebaseFirestore firestore;
    private TextView dateTimeView;
    private AlertDialog shareDialog;
    private TextView nameView, priceView, descriptionView, promoPriceView, cartCountView;
    private ImageView imageView;
    /**
     * Null until the image request delivers a bitmap; saving and both share paths check it and
     * show a "loading" toast instead of writing.
     */
    private Bitmap image;
    /**
     * category is the product's first category and drives the similar-products query; date and
     * time are filled by the pickers; whatsappNumber is the dialing prefix that buildShareText
     * puts in front of the user's phone; shareTarget is one of "Whatsapp", "WhatsappB", "Telegram"
     * or "Others".
     */
    private String category, time, date, whatsappNumber, shareTarget;
    private RelativeLayout cartLayout;
    /**
     * Set only by the Android Q-and-above share path; onResume deletes the item it points to.
     */
    private Uri imageUri;

    /**
     * Adds one unit of the product to Session.cart unless an entry with the same product name is
     * already there, in which case it shows a toast and changes nothing. Matching is by name, not
     * id, so two different products with the same name count as duplicates. When Session.cart is
     * null nothing happens, but bindViews creates the list first. Only the add into an empty cart
     * shows the "added" toast. Both add paths refresh the badge.
     */
    private void addToCart() {

        // Quantity starts at 1; the quantity is never raised for an item that is already in the
        // cart.
        Panier cart = new Panier(1, product);
        if (Session.cart != null) {
            if (Session.cart.size() > 0) {

                boolean exist = false;
                for (Panier panier : Session.cart) {

                    if (panier.getProduit().getNom().equals(cart.getProduit().getNom())) {
                        exist = true;
                        break;
                    }
                }

                if (exist == true) {
                    Toast.makeText(this, "Déja dans le panier...", Toast.LENGTH_SHORT).show();
                    return;
                }

                Session.cart.add(cart);
                updateCartBadge();
            } else {
                Session.cart.add(cart);
                updateCartBadge();
                AppHelpers.dialogs.showToast(this, "Ajouté...");

            }
        }
    }

    /**
     * Shows the cart count over the cart icon, for example "3" for three entries, and hides the
     * whole badge when the cart is empty or null; onCreate and onResume both call it so the count
     * stays right after returning from the cart screen.
     */
    private void updateCartBadge() {

        if (Session.cart != null && Session.cart.size() != 0) {
            cartCountView.setText(Session.cart.size() + "");
            cartLayout.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the loaded product image to the user's gallery under the product name plus ".jpg".
     * From Android Q on it goes through AppUtils.saveBitmapToGallery; older versions write a file
     * themselves with saveBitmapToFile. Any IOException becomes an error toast in place of the
     * success one.
     */
    private void saveImageToGallery() {

        if (image == null) {
            Toast.makeText(this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
            return;
        }
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppUtils.saveBitmapToGallery(this,image, Bitmap.CompressFormat.JPEG, product.getNom() + ".jpg");
            } else {
                saveBitmapToFile(image);
            }

            Toast.makeText(this, "Image enrégistré dans votre galerie...", Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {

            Toast.makeText(this, "erreur: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

    }

    /**
     * Fills the color and size lists from the product and attaches a horizontal adapter to each
     * non-empty one. Color chips show no text and only a background taken from setColorSwatch.
     * Size chips show the size text in grey. The shared detail block stays hidden unless at least
     * one of the two lists has entries.
     */
    private void setupVariants() {

        if (product.getCouleur() != null && !product.getCouleur().isEmpty()) {
            colors.addAll(product.getCouleur());

            // The anonymous subclass overrides binding so each chip reads from this activity's
            // lists and styling rather than the adapter's default binding.
            colorAdapter = new DetailTextAdapter(getApplicationContext(), colors) {
                @Override
                public void onBindViewHolder(DetailTextAdapter.DetailTextViewHolder holder, int position) {

                    String color = colors.get(position);

                    // Clears the text because a color chip is drawn only by its card color.
                    holder.textView.setText("");
                    setColorSwatch(holder.cardView, color);

                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            };

            colorRecycler.setHasFixedSize(false);
            colorRecycler.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getApplicationContext(), androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
            colorRecycler.setAdapter(colorAdapter);
        }

        if (product.getTaille() != null && !product.getTaille().isEmpty()) {
            sizes.addAll(product.getTaille());

            sizeAdapter = new DetailTextAdapter(getApplicationContext(), sizes) {
                @Override
                public void onBindViewHolder(DetailTextAdapter.DetailTextViewHolder holder, int position) {

                    String size = sizes.get(position);
                    holder.textView.setText(size);
                    holder.textView.setTextColor(MainProduitDetail.this.getResources().getColor(R.color.grey));

                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            };

            sizeRecycler.setHasFixedSize(false);
            sizeRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            sizeRecycler.setAdapter(sizeAdapter);
        }

        // Repeats both null-and-empty checks so the section shows when either variant list is
        // present and stays hidden for a product with neither.
        if ((product.getCouleur() != null && !product.getCouleur().isEmpty()) || (product.getTaille() != null && !product.getTaille().isEmpty())) {
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the serialized Produit put under the "produit" extra and picks its first category. The
     * extra must be present and its category list must hold at least one item, or this throws
     * before any view is filled.
     */
    private void readProductFromIntent() {

        Intent rcv = getIntent();
        product = (Produit) rcv.getSerializableExtra("produit");
        category = product.getCategorie().get(0);
    }

    /**
     * Builds the share message from the product name, formatted price, description, an order link
     * and a contact link. The link host is chosen by the user's country, and a country outside the
     * three cases yields an empty string. In the order link the prefix loses its "+" before the
     * user's phone is appended; the contact link keeps the prefix as it is.
     */
    private String buildShareText() {

        String shareText = "";

        switch (Session.user.getPays()) {

            case "Togo": {
                shareText = "Produit: " + product.getNom() + "\nPrix: " + AppHelpers.common.formatAmount(Long.valueOf(product.getPrix())) + "\nDescription: " + product.getDescription() + "\n\nPasser directement votre commande via ce lien: https://boutique.example/commandez/" + product.getId() + "&" + whatsappNumber.replace("+", "") + Session.user.getPhone() + "\n\nContactez moi: https://wa.me/" + whatsappNumber + Session.user.getPhone();
            }
            break;

            case "Benin": {
                shareText = "Produit: " + product.getNom() + "\nPrix: " + AppHelpers.common.formatAmount(Long.valueOf(product.getPrix())) + "\nDescription: " + product.getDescription() + "\n\nPasser directement votre commande via ce lien: https://bj.boutique.example/commandez/" + product.getId() + "&" + whatsappNumber.replace("+", "") + Session.user.getPhone() + "\n\nContactez moi: https://wa.me/" + whatsappNumber + Session.user.getPhone();
            }
            break;

            case "CoteDivoire": {
                shareText = "Produit: " + product.getNom() + "\nPrix: " + AppHelpers.common.formatAmount(Long.valueOf(product.getPrix())) + "\nDescription: " + product.getDescription() + "\n\nPasser directement votre commande via ce lien: https://ci.boutique.example/commandez/" + product.getId() + "&" + whatsappNumber.replace("+", "") + Session.user.getPhone() + "\n\nContactez moi: https://wa.me/" + whatsappNumber + Session.user.getPhone();
            }
            break;
        }

        return shareText;
    }

    /**
     * Loads up to four products that share this product's first category from the country's
     * "Produit/List" collection. The query reads only Firestore's local cache, so results depend
     * on what earlier screens fetched and may be empty; the product shown here can itself be among
     * them. A new adapter is built on each success, and the grid has two columns. No failure
     * listener is attached.
     */
    private void loadSimilarProducts() {

        similarProducts.clear();

        firestore.collection(Session.user.getPays())
                .document("Produit")
                .collection("List")
                .whereArrayContains("categorie", category)
                .limit(4L)
                .get(Source.CACHE)
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {

                            Produit similar = doc.toObject(Produit.class);
                            similarProducts.add(similar);
                        }

                        similarAdapter = new ProduitAdapter(getApplicationContext(), similarProducts, category, MainProduitDetail.this);

                        similarRecycler.setHasFixedSize(false);
                        similarRecycler.setLayoutManager(new GridLayoutManager(MainProduitDetail.this, 2));
                        similarRecycler.setAdapter(similarAdapter);
                    }
                });
    }

    /**
     * Finds every view this activity uses and creates the list fields and the Firestore handle;
     * onCreate calls it first because all later steps read these fields.
     */
    private void bindViews() {

        similarRecycler = findViewById(R.id.recycler_similaire);
        nameView = findViewById(R.id.tv_nom);
        priceView = findViewById(R.id.tv_prix);
        imageView = findViewById(R.id.iv_image);
        descriptionView = findViewById(R.id.tv_description);
        promoPriceView = findViewById(R.id.tv_prix_promo);
        cartCountView=findViewById(R.id.tv_panier_count);
        cartLayout=findViewById(R.id.llay_panier);
        colorRecycler = findViewById(R.id.recycler_couleur);
        sizeRecycler = findViewById(R.id.recycler_taille);

        // The dialing prefix comes from the user's origin when set, otherwise from their country.
        whatsappNumber = AppUtils.getPhoneCode(Session.user != null && Session.user.getOrigin() != null ? Session.user.getOrigin() : Session.user.getPays());
        // Creates the shared cart on first use so addToCart and updateCartBadge can work on a
        // list.
        if (Session.cart == null) {
            Session.cart = new ArrayList<>();
        }

        similarProducts = new ArrayList<>();
        colors = new ArrayList<>();
        sizes = new ArrayList<>();
        FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a fixed folder under the external storage
     * root, named after the product. A file with the same name is deleted first, so saving twice
     * replaces the older image. The written file is then handed to FileScanner.
     */
    private void saveBitmapToFile(Bitmap bitmap) throws IOException {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Boutique Seller"); // on choisi le nomdu dossier
        // mkdirs returns false when the folder already exists, which is fine here since only the
        // later write must succeed.
        myDir.mkdirs();
        String fname = product.getNom() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();

        // A write error reaches the caller, which reports it instead of the saved message.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        }

        new FileScanner(this,file);
    }

    /**
     * Maps a color name stored on the product to a card background color. A name outside the
     * listed cases leaves the card's background unchanged. "Cafe" uses the app's primary color.
     */
    private void setColorSwatch(CardView cardView, String color) {

        switch (color) {

            case "Rouge": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRed));
            }
            break;

            case "Jaune": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myYellow));
            }
            break;

            case "Vert": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myGreen));
            }
            break;

            case "Bleu": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myBlue));
            }
            break;

            case "Orange": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myOrange));
            }
            break;

            case "Rose": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRose));
            }
            break;

            case "Violet": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myViolet));
            }
            break;

            case "Grise": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.grey));
            }
            break;

            case "Blanche": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
            }
            break;

            case "Noir": {
                cardView.setCardBackgroundColor(getResources().getColor(android.R.color.black));
            }
            break;

            case "Cafe": {
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            break;
        }
    }

    /**
     * Starts loading the product image and fills the name, price and description views. When
     * thumb0 is set the image0 URL is loaded, otherwise image. The bitmap lands in both the
     * ImageView and the image field, so saving or sharing works only after the callback has run.
     * The price view shows the commission rather than the sale price, and a null commission shows
     * a fixed zero amount.
     */
    private void showProduct() {

        if (product.getThumb0() != null) {
            com.bumptech.glide.RequestBuilder<Bitmap> request = Glide.with(getApplicationContext()).asBitmap();
            request.load(product.getImage0());
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                    imageView.setImageBitmap(resource);
                    image = resource;
                }

            });

        } else {
            com.bumptech.glide.RequestBuilder<Bitmap> request = Glide.with(getApplicationContext()).asBitmap();
            request.load(product.getImage());
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                    imageView.setImageBitmap(resource);
                    image = resource;
                }

            });
        }

        nameView.setText(product.getNom().toUpperCase());
        promoPriceView.setVisibility(View.VISIBLE);
        promoPriceView.setText("Commission du produit");
        // intValue drops any fractional part before formatting.
        priceView.setText(product.getCommission() != null ? AppHelpers.common.formatAmount((long) product.getCommission().intValue()) : "0 FCFA");
        descriptionView.setText("Description: " + product.getDescription());
        // Runs here because it needs category, which readProductFromIntent has already set.
        loadSimilarProducts();
    }

    /**
     * Attaches the screen's click handlers. The buy button opens the order screen with the same
     * product, the cart button adds it, the badge opens the cart screen, and the share icon opens
     * the target dialog. The download icon asks for confirmation before saving.
     */
    private void setupListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.cv_acheter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), MainProduitCommande.class);
                intent.putExtra("produit", product);
                startActivity(intent);
            }
        });

        findViewById(R.id.cv_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addToCart();
            }
        });

        findViewById(R.id.rl_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppHelpers.common.startActivity(MainProduitDetail.this, MainPanier.class);
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showShareDialog();
            }
        });


        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainProduitDetail.this);
                builder.setTitle("Téléchargement");
                builder.setMessage("Voulez vous téléchargé et enrégistré l'image de ce produit dans votre galerie ?");
                builder.setNegativeButton("Non", null);
                builder.setPositiveButton("Télécharger", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // When write permission is missing this handler only requests it, with
                        // request code 1, and does not save on that tap; the save runs on a tap
                        // made once permission is granted.
                        dialogInterface.dismiss();
                        // permission de sauvergarder l'image de la gallerie
                        if (ContextCompat.checkSelfPermission(MainProduitDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(MainProduitDetail.this, requestedPermissions, 1);
                        } else {

                            saveImageToGallery();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Share path for versions below Android M. Writes the image as a quality-100 JPEG into the
     * app's external Pictures/Distributeur folder and sends it with the text. The chosen target
     * decides which app package handles the intent. "Others" wraps the intent in a chooser. A
     * missing target app makes startActivity throw, which shows an install hint toast.
     */
    private void shareProductWithApp() {

        // getExternalFilesDir creates the requested folder itself, so the exists check seldom
        // leads to mkdir.
        File wallpaperDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/Distributeur");
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdir();
        }
        File wallpaper = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file2 = new File(wallpaper.getAbsolutePath() + "/Distributeur/" + product.getNom() + ".jpg");

        if (image == null) {
            Toast.makeText(this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            file2.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file2);
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

        } catch (IOException ex) {
            Toast.makeText(this, "Erreur: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // share
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        // A wildcard type lets one intent carry both the text extra and the image stream.
        intentShare.setType("*/*");

        String shareText = buildShareText();

        if (shareTarget.equals("Whatsapp")) {

            intentShare.setPackage("com.whatsapp");
        } else if (shareTarget.equals("WhatsappB")) {

            intentShare.setPackage("com.whatsapp.w4b");
        } else if (shareTarget.equals("Telegram")) {

            intentShare.setPackage("org.telegram.messenger");
        }
        intentShare.putExtra(Intent.EXTRA_TEXT, shareText);
        intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file2));

        try {

            String chooserTitle = "Partager sur:";
            // Only "Others" shows a chooser; the named targets were pinned to one package above
            // and go straight to it.
            Intent chooserIntent = shareTarget.equals("Others") ? Intent.createChooser(intentShare, chooserTitle) : intentShare;
            startActivity(chooserIntent);
        } catch (Exception e) {

            Toast.makeText(this, "Assurez vous d'avoir installer l'application du reseau sélectionné...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Share path for Android M and above. Without write permission it requests it and stops, so
     * the user has to pick a target again. From Android Q on the image is stored through
     * AppUtils.saveBitmapToGallery and the returned Uri is kept in imageUri. Older versions write
     * a JPEG into the app's Pictures folder and share a file Uri. A write error stops the share
     * after a toast.
     */
    private void shareProductWithFile() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, requestedPermissions, 1);
            return;
        }

        // Cleared on each attempt so a Uri left by an earlier share is never sent with this one.
        imageUri = null;
        File file2 = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            file2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), product.getNom());
        } else {

            File wallpaperDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/BoutiqueSeller/");
            file2 = new File(wallpaperDirectory.getAbsolutePath() + product.getNom() + ".jpg");
            if (!wallpaperDirectory.exists()) {
                file2.mkdir();
            }

        }

        if (image == null) {
            Toast.makeText(this, "Chargement de l'image en cours...", Toast.LENGTH_LONG).show();
            return;
        }
        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                imageUri = AppUtils.saveBitmapToGallery(this,image, Bitmap.CompressFormat.JPEG, product.getNom() + ".jpg");
            } else {
                file2.createNewFile();
                try (FileOutputStream outputStream = new FileOutputStream(file2)) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            }

        } catch (IOException ex) {
            // Nothing is shared without its image.
            ex.printStackTrace();
            Toast.makeText(this, "erreur: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // share
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        // Same target-to-package mapping as shareProductWithApp, so a new target needs adding in
        // both methods and in the dialog.
        intentShare.setType("*/*");


        if (shareTarget.equals("Whatsapp")) {
            intentShare.setPackage("com.whatsapp");
        } else if (shareTarget.equals("WhatsappB")) {
            intentShare.setPackage("com.whatsapp.w4b");
        } else if (shareTarget.equals("Telegram")) {
            intentShare.setPackage("org.telegram.messenger");
        }

        String shareText = buildShareText();
        intentShare.putExtra(Intent.EXTRA_TEXT, shareText);

        // On Android N and above, StrictMode can reject file Uris placed in an intent; the hidden
        // method that turns this check off is reached by reflection, and any failure is only
        // logged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From Q on the gallery Uri is shared, so file2 is used only on older versions.
        intentShare.putExtra(Intent.EXTRA_STREAM, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? imageUri : Uri.fromFile(file2));
        try {
            if (shareTarget.equals("Others")) {


                startActivity(Intent.createChooser(intentShare, "Partager sur:"));
                return;
            }

            startActivity(intentShare);

        } catch (Exception e) {

            Toast.makeText(this, "Assurez vous d'avoir installer l'application du reseau sélectionné...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the share-target dialog. Each of the four options dismisses it, records its target in
     * shareTarget, then picks the file-based path on Android M and above or the app-folder path
     * below. The dialog is kept in a field so the click handlers, built before it exists, can
     * dismiss it. A tap outside does not close it. The transparent window background lets the
     * inflated layout draw its own shape.
     */
    private void showShareDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layoutView = inflater.inflate(R.layout.dialog_share_type, null);

        FrameLayout whatsapp = layoutView.findViewById(R.id.cv_whatsapp);
        FrameLayout whatsappBusiness = layoutView.findViewById(R.id.cv_whatsapp_bus);
        FrameLayout telegram = layoutView.findViewById(R.id.cv_telegram);
        FrameLayout others = layoutView.findViewById(R.id.cv_others);

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareDialog.dismiss();
                shareTarget = "Whatsapp";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    shareProductWithFile();
                } else {
                    shareProductWithApp();
                }

            }
        });

        whatsappBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareDialog.dismiss();
                shareTarget = "WhatsappB";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    shareProductWithFile();
                } else {
                    shareProductWithApp();
                }
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareDialog.dismiss();
                shareTarget = "Telegram";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    shareProductWithFile();
                } else {
                    shareProductWithApp();
                }
            }
        });

        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareDialog.dismiss();
                shareTarget = "Others";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    shareProductWithFile();
                } else {
                    shareProductWithApp();
                }
            }
        });

        dialogBuilder.setView(layoutView);

        shareDialog = dialogBuilder.create();
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareDialog.show();
    }

    /**
     * Opens a 24-hour time picker that starts at 12:00. The chosen time is stored as hour, "h",
     * minute, "min" with no zero padding, for example 9 and 5 give "9h5min". It is shown after the
     * formatted date, so date must already be set, as onDateSet does before calling this.
     */
    private void showTimePicker() {

        TimePickerDialog picker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                String selectedTime = hour + "h" + minute + "min";
                time = selectedTime;
                dateTimeView.setText(AppHelpers.dates.formatDate(date) + ": " + selectedTime);

            }
        }, 12, 0, true);
        picker.show();

    }

    /**
     * The step order matters: bindViews creates the fields every later step reads, and
     * readProductFromIntent sets the product and category that showProduct and setupVariants need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_detail);

        bindViews();
        AppUtils.loadPersonnel(this);
        readProductFromIntent();
        showProduct();
        updateCartBadge();
        setupVariants();
        setupListeners();
    }

    /**
     * Stores the picked date as year-month-day with the month shifted from the picker's 0-based
     * index, so index 0 is written as 1 and index 11 as 12. It then chains to the time picker.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        String moisString = "";
        switch (month) {
            case 0: {
                moisString = "Janvier";
            }
            break;
            case 1: {
                moisString = "Février";
            }
            break;
            case 2: {
                moisString = "Mars";
            }
            break;
            case 3: {
                moisString = "Avril";
            }
            break;
            case 4: {
                moisString = "Mai";
            }
            break;
            case 5: {
                moisString = "Juin";
            }
            break;
            case 6: {
                moisString = "Juillet";
            }
            break;
            case 7: {
                moisString = "Août";
            }
            break;
            case 8: {
                moisString = "Septembre";
            }
            break;
            case 9: {
                moisString = "Octobre";
            }
            break;
            case 10: {
                moisString = "Novembre";
            }
            break;
            case 11: {
                moisString = "Decembre";
            }
            break;
        }

        date = year + "-" + (month + 1) + "-" + dayOfMonth;

        showTimePicker();
    }

    /**
     * Refreshes the cart badge, since the cart screen opened from here may have changed
     * Session.cart.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateCartBadge();

        // Deletes the gallery item written by the last Q-and-above share once the user is back.
        // Any exception is swallowed, for example when imageUri is still null because nothing was
        // shared or an older version's path ran.
        try{

            ContentValues values = new ContentValues();
            values.put(MediaColumns.DISPLAY_NAME, product.getNom() + ".jpg");
            values.put(MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            this.getContentResolver().delete(imageUri, null, null);
        }catch(Exception ex){


        }

    }
}
