/*
 * Holds a list of Categorie items for a RecyclerView, reports the row count from that list and
 * defines the row holder, which finds a name, an icon, a click area and a nested RecyclerView. The
 * class is abstract, so a subclass must supply the view creation and binding that use these holder
 * fields.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemClickListner;
import com.melrovio.R;
import com.melrovio.model.Categorie;

import java.util.List;

public abstract class CategorieSousAdapter extends RecyclerView.Adapter<CategorieSousAdapter.ViewHolder> {

    private Context mContext;
    private List<Categorie> categorieList;

    public CategorieSousAdapter(Context mContext, List<Categorie> categorieList) {
        this.mContext = mContext;
        this.categorieList = categorieList;
    }

    /**
     * Fades the view from fully transparent to fully opaque over 500 milliseconds. Being private,
     * it can only be called from this class.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // The count is read from the constructor's list on each call, so later changes to that
        // list show once the adapter is notified.
        return categorieList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_nom;
        public ItemClickListner listner;
        public LinearLayout llay_click;
        public RecyclerView recycler_categorie_sous;
        public ImageView iv_icon;

        /**
         * Each child is looked up once by id so binding can reuse the reference. An id that is
         * absent from the row layout leaves its field null.
         */
        public ViewHolder(View view) {
            super(view);

            tv_nom = (TextView) view.findViewById(R.id.tv_nom);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            recycler_categorie_sous = (RecyclerView) view.findViewById(R.id.recycler_categorie_sous);
            llay_click = (LinearLayout) view.findViewById(R.id.llay_click);
        }
    }
}
