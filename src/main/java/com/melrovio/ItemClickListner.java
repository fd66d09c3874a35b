package com.melrovio;

import android.view.View;

/**
 * Callback for list rows; position is the adapter index of the touched item, isLongClickListener
 * tells a long press from a tap.
 */
public interface ItemClickListner {

     //permet de recuperer la position de l'article
     void onClick(View view, int position, boolean isLongClickListener);
}
