/*
 * Shows the end-of-match screen naming the winner, which the caller must pass as a "winner" string
 * extra. On creation it requests an interstitial ad and shows it as soon as it loads, while the
 * button back to the main menu stays invisible until the ad is closed or fails to load. Closing
 * the ad also opens a dialog offering to open the store page of the package emi.games.spacewar.
 * The return button restores the system bars, starts MainActivity with a "fromGame" extra set to
 * true, then finishes this activity.
 */
package emi.games.spacewar.free;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class EndGameActivity extends AppCompatActivity {

    Button btEndGame;

    private InterstitialAd mInterstitialAd;

    /**
     * Clears each fullscreen, immersive and low-profile flag from the decor view's current
     * visibility bits while keeping any other bits, so the next screen opens with status and
     * navigation bars shown.
     */
    private void showSystemUI() {

        View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();

        uiOptions &=  ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        uiOptions &=  ~View.SYSTEM_UI_FLAG_FULLSCREEN;

        uiOptions &=  ~View.SYSTEM_UI_FLAG_IMMERSIVE;

        uiOptions &=  ~View.SYSTEM_UI_FLAG_LOW_PROFILE;

        uiOptions &=  ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * Back is swallowed so the only way out is the end-game button, which appears only once the ad
     * step is over.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.end_game);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btEndGame = findViewById(R.id.btEndGame);

        // Kept hidden until the ad listener reports the ad closed or failed to load.
        btEndGame.setVisibility(View.INVISIBLE);


        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed () {


                final Dialog dlgBuyApp = new Dialog(EndGameActivity.this);
                dlgBuyApp.setContentView(R.layout.open_pay);

                Button btnSi = dlgBuyApp.findViewById(R.id.btnSi);
                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        /** Creacion de intent */
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+"emi.games.spacewar"));
                        // If no app can handle the market URI, the exception is ignored and the
                        // dialog is still dismissed below.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dlgBuyApp.dismiss();

                    }
                });

                Button btnNo = dlgBuyApp.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dlgBuyApp.dismiss();

                    }
                });


                dlgBuyApp.show();

                // Revealed alongside the dialog, so the player can leave whichever dialog button
                // they pick.
                btEndGame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Without this, a failed load would leave no way to exit, since back is ignored.
                btEndGame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded () {
                /** Si ha sido capaz de cargar el anuncio proceder a mostrarlo */
                mInterstitialAd.show();

            }

            //Sin uso
            public void onAdOpened () {
            }

            //Sin uso
            public void onAdLeftApplication () {
            }

            //Sin uso
            public void onAdClicked() {
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // The extras bundle is used without a null check, so callers must always supply the
        // "winner" extra.
        String winner = getIntent().getExtras().getString("winner");

        TextView tvWinner = findViewById(R.id.tvWinner);

        tvWinner.setTextColor(Color.RED);

        tvWinner.setText(this.getResources().getString(R.string.win_game) + " " + winner);

        btEndGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSystemUI();

                Intent intentFinish = new Intent(EndGameActivity.this, MainActivity.class);
                intentFinish.putExtra("fromGame",true);
                startActivity(intentFinish);

                // Finishing drops this screen from the back stack, so pressing back in the main
                // menu does not return here.
                EndGameActivity.this.finish();

            }
        });

    }

}
