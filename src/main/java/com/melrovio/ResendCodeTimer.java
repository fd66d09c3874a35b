package com.melrovio;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Countdown for the resend-code button; the button card becomes visible and enabled again only
 * when the timer finishes.
 */
public class ResendCodeTimer extends CountDownTimer {

    private TextView messageView;
    /**
     * The displayed count starts at 60 and falls by one per tick, independent of millisInFuture;
     * with a 60000 ms span and a 1000 ms interval it shows roughly 59 down to 1.
     */
    private int secondsRemaining = 60;
    private CardView resendCard;

    //constructeur
    public ResendCodeTimer(long millisInFuture, long countDownInterval, TextView texttView, CardView cardView) {
        super(millisInFuture, countDownInterval);
        this.messageView = texttView;
        this.resendCard  = cardView;
    }

    //finish
    @Override
    public void onFinish() {
        messageView.setText("Renvoyer");
        // Zeroed so any late tick stops changing the text.
        secondsRemaining = 0;

        //afficher le bouton
        resendCard.setVisibility(View.VISIBLE);
        resendCard.setEnabled(true);
    }

    //tick
    @Override
    public void onTick(long l) {
        //tester l'interval
        if (secondsRemaining > 0){
            secondsRemaining--;
            messageView.setText("Renvoyer le code dans: " + secondsRemaining);
        }
    }
}
