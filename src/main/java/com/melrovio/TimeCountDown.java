/*
 * Shows a resend countdown using its own counter, which starts at 60 and drops by one on each
 * tick, whatever millisInFuture is. On finish it shows "Renvoyer" and reveals the card.
 */
package com.melrovio;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class TimeCountDown extends CountDownTimer {

    private TextView textView;
    private int time = 60;
    private CardView cardView;

    public TimeCountDown(long millisInFuture, long countDownInterval, TextView textView, CardView cardView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.cardView = cardView;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // The counter stops at 0, so extra ticks keep the last text.
        if(time > 0){

            --time;
            textView.setText("Renvoyer le code dans: "+time);
        }
    }

    @Override
    public void onFinish() {

        textView.setText("Renvoyer");
        time = 0;
        cardView.setVisibility(View.VISIBLE);
    }
}
