/*
 * Runs the game's whole menu flow inside one activity by swapping layouts with setContentView
 * instead of opening a new activity for each screen. Once permissions are granted, StartActivity
 * loads settings from a properties file, may start the music service or show the guide, and wires
 * the main menu buttons. The avatar, weapon, nickname, difficulty and round choices live in fields
 * shared by the setup screens. ShowNewGame packs them into an intent for GameActivity and finishes
 * this activity. Both setContentView overrides record the layout shown, so the back button can
 * tell the main menu from a sub-screen.
 */
package emi.games.spacewar.free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class MainActivity extends AppCompatActivity
{
    /**
     * Layout resource id, or view id, last passed to setContentView; onBackPressed compares it
     * with the main menu layout.
     */
    private int iCurrentViewID;
    /**
     * Settings read from and written to sProFile; the keys used here are "user", "music", "effect"
     * and "show_guide", each stored as a string.
     */
    Properties prop;
    /**
     * Full path of the settings file, built in StartActivity before any load or save.
     */
    String sProFile;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS = 7;
    String[] permissions = new String[]{
        Manifest.permission.INTERNET,
        Manifest.permission.WAKE_LOCK
    };


    /**
     * Gathers the permissions from the array that are not yet granted and asks for all of them in
     * one request, returning false so that onCreate leaves the start-up to
     * onRequestPermissionsResult. Returns true only when nothing is missing.
     */
    private boolean checkPermissions()
    {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions)
        {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty())
        {
            // Passing a presized String array makes toArray return String[] as requestPermissions
            // expects.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    /**
     * Running count of granted entries, compared with the number of results after a permission
     * response.
     */
    int iContPermission=0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MULTIPLE_PERMISSIONS: {
                for (int i=0;i<grantResults.length;i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        iContPermission++;
                }
                break;
            }
        }
        if (iContPermission!=grantResults.length)
        {
            Toast.makeText(this, getResources().getString(R.string.permission), Toast.LENGTH_LONG).show();
            System.exit(1);
        }
        else
            StartActivity(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When a request is still pending, the menu is started from onRequestPermissionsResult
        // instead.
        if(checkPermissions())
            StartActivity(true);
    }

    @Override
    public void onBackPressed()
    {
        if (iCurrentViewID!=R.layout.activity_main)
        {
            StartActivity(false);
        }
        else
        {
            Intent j = new Intent(MainActivity.this, MusicService.class);
            stopService(j);
            System.exit(0);
        }

    }

    /**
     * Writes every property to sProFile; any exception while opening or writing is swallowed, so a
     * failed save gives no sign to the user.
     */
    public void SaveProp()
    {
        try (FileOutputStream out = new FileOutputStream(sProFile))
        {
            prop.store(out, null);
        }
        catch (Exception ignored) {}
    }


    /**
     * Rebuilds the main menu and reloads the settings from disk on each call. With bFirstRun true
     * it also starts the music if enabled and may show the guide instead. Sub-screens call it with
     * false, so returning to the menu neither restarts the music nor shows the guide.
     */
    private void StartActivity(boolean bFirstRun)
    {
        setContentView(R.layout.activity_main);

        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        prop = new Properties();
        // The settings file lives in the app's cache directory.
        sProFile = getCacheDir().getAbsolutePath();

        // A read failure, such as a file that does not exist yet, falls to the catch block, which
        // creates the file holding an empty "user" entry.
        try
        {
            sProFile+="/SpaceWar.properties";
            try (FileInputStream in = new FileInputStream(sProFile))
            {
                prop.load(in);
            }
        }
        catch (IOException e)
        {
            prop.setProperty("user", "");
            SaveProp();
        }

        if (bFirstRun)
        {
            // A missing "music" key counts as enabled.
            String sMusic = prop.getProperty("music", "true");

            if(sMusic.equalsIgnoreCase("true"))
            {
                Intent j = new Intent(MainActivity.this, MusicService.class);
                startService(j);
            }

            // The guide appears when the intent carries no extras, or when its "fromGame" flag is
            // false or absent, and "show_guide" is "true" or missing. Returning early leaves the
            // menu buttons unwired until the guide's exit button calls StartActivity again.
            Bundle extras = this.getIntent().getExtras();
            if (extras == null)
            {
                String sShow = prop.getProperty("show_guide", "true");
                if(sShow.equalsIgnoreCase("true"))
                {
                    ShowGuide();
                    return;
                }
            }
            else
            {
                if (!extras.getBoolean("fromGame"))
                {
                    String sShow = prop.getProperty("show_guide", "true");
                    if(sShow.equalsIgnoreCase("true"))
                    {
                        ShowGuide();
                        return;
                    }
                }
            }
        }

        // The play button opens the game mode screen.
        findViewById(R.id.all_game).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                CreateNewGame();
            }
        });

        // The options button swaps in the settings layout and ticks its boxes from the stored
        // values.
        Button btOptions=findViewById(R.id.options);
        btOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(R.layout.settings);

                CheckBox cbSound=findViewById(R.id.cbMusic);
                CheckBox cbEffect=findViewById(R.id.cbEffect);

                String sMusic = prop.getProperty("music", "true");
                // Records whether music was on when this screen opened, so Save starts or stops
                // the service only when the choice changes.
                boolean bFinalMusic=false;

                String sEffect = prop.getProperty("effect", "true");

                if(sMusic.equalsIgnoreCase("true"))
                {
                    cbSound.setChecked(true);
                    bFinalMusic = true;
                }

                if(sEffect.equalsIgnoreCase("true"))
                    cbEffect.setChecked(true);


                // Anonymous classes can only capture effectively final locals, and bFinalMusic is
                // reassigned above, so a final copy is taken.
                final boolean finalBFinalMusic = bFinalMusic;
                findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Example: music was on and the box is now cleared, so "music" becomes
                        // "false" and the service is stopped; a box left ticked starts nothing,
                        // because the service is already running.
                        if (cbSound.isChecked())
                        {
                            prop.setProperty("music", "true");
                            if (!finalBFinalMusic)
                            {
                                Intent j = new Intent(MainActivity.this, MusicService.class);
                                startService(j);
                            }
                        }
                        else
                        {
                            prop.setProperty("music", "false");
                            if (finalBFinalMusic)
                            {
                                Intent j = new Intent(MainActivity.this, MusicService.class);
                                stopService(j);
                            }
                        }

                        if (cbEffect.isChecked())
                            prop.setProperty("effect", "true");
                        else
                            prop.setProperty("effect", "false");

                        // Persists both choices before going back to the menu.
                        SaveProp();

                        StartActivity(false);
                    }
                });

                // Opens the guide from settings; its exit button returns to the main menu.
                findViewById(R.id.btGuide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowGuide();
                    }
                });

                // Shows the credits layout, whose exit button returns to the main menu.
                findViewById(R.id.btCredits).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setContentView(R.layout.credits);

                        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StartActivity(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the guide image for the device language, one drawable for Italian and another for any
     * other language. The check box mirrors "show_guide", and the exit button stores its state and
     * returns to the menu without the first-run steps, so the guide is not shown twice.
     */
    private void ShowGuide()
    {
        setContentView(R.layout.tutorial);
        ImageView iv=findViewById(R.id.ivGuide);
        Configuration config = getResources().getConfiguration();
        if (config.locale.getLanguage().equalsIgnoreCase("it"))
            iv.setBackgroundResource(R.drawable.guide_ita);
        else
            iv.setBackgroundResource(R.drawable.guide_eng);

        Button btExit=findViewById(R.id.btExit);
        CheckBox cbShow=findViewById(R.id.cbShow);
        String sShow = prop.getProperty("show_guide", "true");
        cbShow.setChecked(sShow.equalsIgnoreCase("true"));

        btExit.setOnClickListener(view -> {
            prop.setProperty("show_guide", cbShow.isChecked()? "true":"false");
            SaveProp();
            StartActivity(false);
        });
    }

    /**
     * Screen for choosing the game mode: training, two players, online, or back to the menu.
     */
    private void CreateNewGame()
    {
        setContentView(R.layout.create_new_game);
        findViewById(R.id.btTraining).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectTraining();
            }
        });

        findViewById(R.id.bt2Player).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // false builds the screen for player 1; its Next button then builds it again for
                // player 2.
                SelectPlayersOptions(false);            }
        });

        findViewById(R.id.btOnline).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CreateOnlineGame();
            }
        });

        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StartActivity(false);
            }
        });
    }

    /**
     * The online screen offers only a way back to the main menu.
     */
    private void CreateOnlineGame()
    {
        setContentView(R.layout.game_online);
        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StartActivity(false);
            }
        });
    }

    /**
     * Preview images of the current selection screen, looked up again each time such a screen is
     * built.
     */
    public ImageView ivCurrentPlayer;
    public ImageView ivCurrentWeapon;
    /**
     * Items behind the avatar and weapon grids; cleared and refilled on each visit so they never
     * hold duplicates.
     */
    public ArrayList<GridItem> arrayGridItemPlayer = new ArrayList<>();
    public ArrayList<GridItem> arrayGridItemWeapon = new ArrayList<>();
    /**
     * Avatar and weapon drawables of the player being set up; the "2" fields hold the other
     * player's choice.
     */
    public int iResourcePlayer=R.drawable.avatar1;
    public int iResourceWeapon=R.drawable.weapon1;
    public int iResourcePlayer2 =R.drawable.avatar6, iResourceWeapon2 =R.drawable.weapon2;

    /**
     * Runs twice for a two-player game, first for player 1 and then, from the Next button, for
     * player 2 on a freshly built layout. Mode, difficulty and rounds are reset here, so values
     * from an earlier setup do not carry over.
     */
    private void SelectPlayersOptions(final boolean bIsPlayer2)
    {
        setContentView(R.layout.select_player);

        type= GAME_TYPE.TEO_PALYER;
        level= DIFFICULT.EASY;
        iRounds=1;

        ivCurrentPlayer=findViewById(R.id.ivCurrentPlayer);
        ivCurrentWeapon=findViewById(R.id.ivCurrentWeapon);

        // The picks start from the defaults that the previews show.
        iResourcePlayer=R.drawable.avatar1;
        iResourceWeapon=R.drawable.weapon1;
        ivCurrentPlayer.setBackgroundResource(R.drawable.avatar1);
        ivCurrentWeapon.setBackgroundResource(R.drawable.weapon1);

        ivCurrentWeapon = findViewById(R.id.ivCurrentWeapon);

        arrayGridItemPlayer.clear();

        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar1) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar6) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar3) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar4) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar5) );

        // Each grid gets its own adapter over the matching list.
        CustomGridView adapter1 = new CustomGridView(this, arrayGridItemPlayer);
        GridView simpleGrid1 = findViewById(R.id.gridPlayer); // init GridView
        simpleGrid1.setAdapter(adapter1); // set grid adapter

        arrayGridItemWeapon.clear();
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon1) );
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon2) );
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon3) );

        CustomGridView adapter2 = new CustomGridView(this, arrayGridItemWeapon);
        GridView simpleGrid2 = findViewById(R.id.gridWeapon); // init GridView
        simpleGrid2.setAdapter(adapter2); // set grid adapter

        // The nickname field is read when Next is pressed.
        final EditText etNick=findViewById(R.id.etNick);
        TextView tvTitle=findViewById(R.id.tvTitle);
        if (!bIsPlayer2)
            tvTitle.setText("Player 1");
        else
            tvTitle.setText("Player 2");


        // On player 1's screen the picks are parked in the "2" fields, because the next call
        // resets iResourcePlayer and iResourceWeapon to their defaults. On player 2's screen the
        // pairs are swapped. Example: with avatar3 held after player 1 and avatar5 after player 2,
        // iResourcePlayer ends as avatar3 and iResourcePlayer2 as avatar5.
        findViewById(R.id.btNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bIsPlayer2)
                {
                    iResourcePlayer2=iResourcePlayer;
                    iResourceWeapon2=iResourceWeapon;
                    sNameP1 = etNick.getText().toString();
                    // An empty nickname falls back to "Player 1".
                    if (sNameP1.length() == 0)
                        sNameP1 = "Player 1";
                    SelectPlayersOptions(true);
                }
                else
                {
                    int temp;
                    temp = iResourcePlayer;
                    iResourcePlayer=iResourcePlayer2;
                    iResourcePlayer2=temp;

                    temp = iResourceWeapon;
                    iResourceWeapon=iResourceWeapon2;
                    iResourceWeapon2=temp;

                    sNameP2 = etNick.getText().toString();
                    if (sNameP2.length() == 0)
                        sNameP2 = "Player 2";
                    // Both players are set, so the match options come next.
                    SelectOptionGame();
                }

            }
        });


        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StartActivity(false);
            }
        });
    }

    /**
     * Screen for difficulty and number of rounds. Each click stores its value and unchecks the
     * other buttons in its group by hand, so the ticked state follows the last click. Without a
     * click, level and iRounds keep the values set in SelectPlayersOptions.
     */
    private void SelectOptionGame()
    {
        setContentView(R.layout.options_game);

        final RadioButton rbEasy = findViewById(R.id.rbEasy);
        final RadioButton rbMedium = findViewById(R.id.rbMedium);
        final RadioButton rbHard = findViewById(R.id.rbHard);

        rbEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                level = DIFFICULT.EASY;
                rbMedium.setChecked(false);
                rbHard.setChecked(false);
                rbEasy.setChecked(true);
            }
        });
        rbMedium.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                level = DIFFICULT.MEDIUM;
                rbMedium.setChecked(true);
                rbHard.setChecked(false);
                rbEasy.setChecked(false);
            }
        });
        rbHard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                level = DIFFICULT.HARD;
                rbMedium.setChecked(false);
                rbHard.setChecked(true);
                rbEasy.setChecked(false);
            }
        });

        // Round choices from one to five; the ids are looked up one by one, so their order here
        // does not matter.
        final RadioButton rb1 = findViewById(R.id.rbSingle);
        final RadioButton rb3 = findViewById(R.id.rbTriple);
        final RadioButton rb5 = findViewById(R.id.rbFive);
        final RadioButton rb2 = findViewById(R.id.brDouble);
        final RadioButton rb4 = findViewById(R.id.rbFour);

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iRounds=1;
                rb3.setChecked(false);
                rb5.setChecked(false);
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb4.setChecked(false);
            }
        });
        rb3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=3;
                rb3.setChecked(true);
                rb5.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb4.setChecked(false);
            }
        });
        rb5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=5;
                rb3.setChecked(false);
                rb5.setChecked(true);
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb4.setChecked(false);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=2;
                rb3.setChecked(false);
                rb5.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb4.setChecked(false);
            }
        });
        rb4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=4;
                rb3.setChecked(false);
                rb5.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb4.setChecked(true);
            }
        });

        // Start launches the game with whatever the fields now hold.
        findViewById(R.id.btStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowNewGame();
            }
        });

        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StartActivity(false);
            }
        });
    }

    /**
     * Sets up a game against the computer on a single layout: fixed names, TRAINING mode, default
     * avatar and weapon, and difficulty and round choices. The "2" avatar and weapon fields are
     * not touched here, so they keep their current values.
     */
    private void SelectTraining()
    {
        setContentView(R.layout.training);

        // Fixed names replace the nickname inputs that the two-player setup reads.
        sNameP1 = "Player1";
        sNameP2 = "Computer";

        type= GAME_TYPE.TRAINING;
        level= DIFFICULT.EASY;
        iRounds=1;

        ivCurrentPlayer=findViewById(R.id.ivCurrentPlayer);
        ivCurrentWeapon=findViewById(R.id.ivCurrentWeapon);

        // The picks start from the defaults that the previews show.
        iResourcePlayer=R.drawable.avatar1;
        iResourceWeapon=R.drawable.weapon1;
        ivCurrentPlayer.setBackgroundResource(R.drawable.avatar1);
        ivCurrentWeapon.setBackgroundResource(R.drawable.weapon1);

        ivCurrentWeapon = findViewById(R.id.ivCurrentWeapon);

        arrayGridItemPlayer.clear();

        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar1) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar6) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar3) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar4) );
        arrayGridItemPlayer.add( new GridItem(R.drawable.avatar5) );

        CustomGridView adapter1 = new CustomGridView(this, arrayGridItemPlayer);
        GridView simpleGrid1 = findViewById(R.id.gridPlayer); // init GridView
        simpleGrid1.setAdapter(adapter1); // set grid adapter

        arrayGridItemWeapon.clear();
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon1) );
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon2) );
        arrayGridItemWeapon.add( new GridItem(R.drawable.weapon3) );

        CustomGridView adapter2 = new CustomGridView(this, arrayGridItemWeapon);
        GridView simpleGrid2 = findViewById(R.id.gridWeapon); // init GridView
        simpleGrid2.setAdapter(adapter2); // set grid adapter

        final RadioButton rbEasy = findViewById(R.id.rbEasy);
        final RadioButton rbMedium = findViewById(R.id.rbMedium);
        final RadioButton rbHard = findViewById(R.id.rbHard);

        rbEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                level = DIFFICULT.EASY;
                rbMedium.setChecked(false);
                rbHard.setChecked(false);
                rbEasy.setChecked(true);
            }
        });
        rbMedium.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                level = DIFFICULT.MEDIUM;
                rbMedium.setChecked(true);
                rbHard.setChecked(false);
                rbEasy.setChecked(false);
            }
        });
        rbHard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                level = DIFFICULT.HARD;
                rbMedium.setChecked(false);
                rbHard.setChecked(true);
                rbEasy.setChecked(false);
            }
        });

        // The handlers here cover one, three and five rounds, and each clears only the other two
        // of those.
        final RadioButton rb1 = findViewById(R.id.rbSingle);
        final RadioButton rb3 = findViewById(R.id.rbTriple);
        final RadioButton rb5 = findViewById(R.id.rbFive);
        final RadioButton rb2 = findViewById(R.id.brDouble);
        final RadioButton rb4 = findViewById(R.id.rbFour);

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iRounds=1;
                rb3.setChecked(false);
                rb5.setChecked(false);
                rb1.setChecked(true);
            }
        });
        rb3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=3;
                rb3.setChecked(true);
                rb5.setChecked(false);
                rb1.setChecked(false);
            }
        });
        rb5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iRounds=5;
                rb3.setChecked(false);
                rb5.setChecked(true);
                rb1.setChecked(false);
            }
        });

        findViewById(R.id.btStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowNewGame();
            }
        });

        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StartActivity(false);
            }
        });
    }

    int index_page=0;

    /**
     * Stores the view's own id in the field that otherwise holds layout ids; onBackPressed treats
     * only the main menu layout id as the main menu.
     */
    @Override
    public void setContentView(View view)
    {
        iCurrentViewID =view.getId();
        super.setContentView(view);
    }

    /**
     * Every layout swap in this class goes through here, which keeps iCurrentViewID in step with
     * the screen shown.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        iCurrentViewID =layoutResID;
        super.setContentView(layoutResID);
    }

    /**
     * Game mode; sent to GameActivity by its constant name.
     */
    enum GAME_TYPE
    {
        TRAINING,
        TEO_PALYER,
        ONLINE
    }

    /**
     * Difficulty; ShowNewGame maps it to the number of planets and the wind strength, and also
     * sends its name.
     */
    enum DIFFICULT
    {
        EASY,
        MEDIUM,
        HARD
    }

    /**
     * Match settings shared by the setup screens and read by ShowNewGame.
     */
    GAME_TYPE type;
    DIFFICULT level;
    String sNameP1, sNameP2;
    int iRounds;

    /**
     * Created on first use and seeded with the current time.
     */
    Random random;

    /**
     * Returns an int from min to max inclusive: nextInt(max - min + 1) gives 0 to max - min, and
     * min is then added. Example: min 6 and max 8 call nextInt(3), giving 0 to 2, so the result is
     * 6 to 8. Throws when min is not below max.
     */
    private int getRandomNumberInRange(int min, int max)
    {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        if (random == null)
            random=new Random( System.currentTimeMillis() );

        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Builds the GameActivity intent from the match settings, with both scores at zero and player
     * 1 first, then finishes this activity so it leaves the back stack.
     */
    private void ShowNewGame()
    {
        Intent intent = new Intent(this, GameActivity.class);

        // Hard keeps 7 planets and a random wind from 6 to 8. Medium uses 5 and 3, easy
        // uses 3 and 0.
        int iWind=getRandomNumberInRange(6,8), iNumPlanets=7;
        if (level == DIFFICULT.EASY)
        {
            iNumPlanets = 3;
            iWind=0;
        }
        else if(level == DIFFICULT.MEDIUM)
        {
            iNumPlanets = 5;
            iWind=3;
        }

        // The parity of a random number from 10 to 50 picks the sign of the wind. An even
        // value, such as 24, negates it; easy stays 0 either way.
        int iWindDirection=getRandomNumberInRange(10,50);
        if (iWindDirection%2==0)
            iWind=-iWind;

        // The wind goes under the key "Wild"; each key string must match the one the game screen
        // reads.
        intent.putExtra("Wild", iWind);
        intent.putExtra("numPlanets", iNumPlanets);
        intent.putExtra("resPlayer", iResourcePlayer);
        intent.putExtra("resWeapon", iResourceWeapon);
        intent.putExtra("rounds", iRounds);
        // The enums go by name, since neither overrides toString.
        intent.putExtra("level", level.toString());
        intent.putExtra("type", type.toString());
        intent.putExtra("resPlayer2", iResourcePlayer2);
        intent.putExtra("resWeapon2", iResourceWeapon2);
        intent.putExtra("nick1", sNameP1 );
        intent.putExtra("nick2", sNameP2 );
        intent.putExtra("point1", 0 );
        intent.putExtra("point2", 0 );
        // true sets player 1 to take the first turn.
        intent.putExtra("isP1Start", true );
        startActivity(intent);
        finish();
    }

}
