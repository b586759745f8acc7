/*
 * Plays a looping track from raw resources at volume 0.3 on both channels. The player is built
 * once in onCreate, started on each start command, and stopped and released in onDestroy.
 */
package emi.games.spacewar.free;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class MusicService extends Service
{
    MediaPlayer mediaPlayer;
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = MediaPlayer.create(this, R.raw.loop);
        mediaPlayer.setLooping(true);
        float volume = 0.3f;
        mediaPlayer.setVolume(volume,volume);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mediaPlayer.start();
        // START_STICKY asks the system to recreate a killed service, calling onStartCommand again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onLowMemory() {

    }
}
