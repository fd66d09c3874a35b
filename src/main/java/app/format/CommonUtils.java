/*
 * Starts activities by class and formats amounts with French digit grouping plus a Fcfa suffix.
 * For example, 1500000 prints as 1 500 000 Fcfa, using the locale's grouping space.
 */
package app.format;

import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CommonUtils {
    public void startActivity(Context origin, Class destination){
        Intent it = new Intent(origin,destination);
        origin.startActivity(it);
    }
    public String formatAmount(Long amount){
       return  ((DecimalFormat) NumberFormat.getInstance(Locale.FRANCE)).format(amount) + " Fcfa";
    }
}
