/*
 * Shows the result between rounds and starts the next round. onCreate hides the Next button and
 * begins loading an interstitial ad, which is shown as soon as it loads. Closing the ad opens a
 * dialog offering the store page of the paid package and reveals Next; a failed load reveals Next
 * directly. The round settings and scores arrive as intent extras, are shown as text, and are
 * passed on by Next to a new GameActivity along with who starts. Back presses are ignored.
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

public class ResultActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    Button btNext;

    private void showInterstitial() {
        // Shows the ad only once it has loaded; earlier calls do nothing.
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result_round);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btNext = findViewById(R.id.next_round);
        // Hidden until the ad closes or fails to load, so the next round cannot start while an ad
        // is pending.
        btNext.setVisibility ( View.INVISIBLE );

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it arrives.
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                final Dialog dlgBuyApp = new Dialog(ResultActivity.this);

                dlgBuyApp.setContentView(R.layout.open_pay);

                Button btnSi = dlgBuyApp.findViewById(R.id.btnSi);
                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String PAID_APP_PACKAGE = "emi.games.spacewar";

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PAID_APP_PACKAGE));
                        try {
                            // Without an app for market links the exception is ignored and the
                            // dialog is still dismissed.
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }

                        dlgBuyApp.dismiss();
                    }
                });
                Button btnNo = dlgBuyApp.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlgBuyApp.dismiss();
                    }
                });

                dlgBuyApp.show();
                // Next appears together with the dialog, not after it closes.
                btNext.setVisibility ( View.VISIBLE );
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                btNext.setVisibility ( View.VISIBLE );
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // Assumes extras were passed; missing int keys read as 0 and missing strings as null.
        Bundle datos = this.getIntent().getExtras();
        int wind = datos.getInt("Wild");
        int numPlanets = datos.getInt("numPlanets");
        String win = datos.getString("round_win");
        int rounds = datos.getInt("rounds");
        String type = datos.getString("type");
        int resPlayer = datos.getInt("resPlayer");
        int resWeapon = datos.getInt("resWeapon");
        int resPlayer2 = datos.getInt("resPlayer2");
        int resWeapon2 = datos.getInt("resWeapon2");
        String level = datos.getString("level");

        String nick1 = datos.getString("nick1");
        String nick2 = datos.getString("nick2");
        int point1 = datos.getInt("point1");
        int point2 = datos.getInt("point2");

        TextView tvWinner = findViewById(R.id.tvWinner);
        tvWinner.setTextColor(Color.RED);
        // Builds the winner line, a blank line, the score heading, then each nick with its points.
        String sAux = getResources().getString(R.string.winner_round_1) + " " + win + "\n\n" + getResources().getString(R.string.winner_round_2) +
                "\n" + nick1 + ": " + point1 + "\n" + nick2 + ": " + point2;
        tvWinner.setText(sAux);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextRound = new Intent(ResultActivity.this, GameActivity.class);

                // Forwards the same keys this screen read, including "Wild"; round_win is not
                // passed on.
                nextRound.putExtra("Wild", wind);
                nextRound.putExtra("numPlanets", numPlanets);
                nextRound.putExtra("resPlayer", resPlayer);
                nextRound.putExtra("resWeapon", resWeapon);
                nextRound.putExtra("resPlayer2", resPlayer2);
                nextRound.putExtra("resWeapon2", resWeapon2);
                nextRound.putExtra("rounds", rounds);
                nextRound.putExtra("level", level);
                nextRound.putExtra("type", type);
                nextRound.putExtra("nick1", nick1);
                nextRound.putExtra("nick2", nick2);
                nextRound.putExtra("point1", point1);
                nextRound.putExtra("point2", point2);
                // Against another player the loser of the round starts the next one
                if (!nick2.contains("Computer")) {
                    if (win.equalsIgnoreCase(nick1))
                        nextRound.putExtra("isP1Start", false);
                    else
                        nextRound.putExtra("isP1Start", true);
                } else
                    nextRound.putExtra("isP1Start", true);
                startActivity(nextRound);
                // Finishing keeps this result screen off the back stack once the next round
                // starts.
                finish();
            }
        });
    }

    /**
     * Empty, so Back does nothing and only Next leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
