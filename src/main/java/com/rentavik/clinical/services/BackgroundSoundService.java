/*
 * Plays a looping raw sound as a started, unbound service, muted when the ringer is silent or on
 * vibrate, and stops and releases the player on low memory or when the service is destroyed.
 */
package com.rentavik.clinical.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rentavik.pedrounds.R;

public class BackgroundSoundService extends Service {
    private static final String TAG = null;
    MediaPlayer player;
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try {
            // The player is created once and reused across start commands.
            if(player==null) {
                player = MediaPlayer.create(this, R.raw.thinking);
            }

            player.setLooping(true); // Set looping
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Ringer mode is checked on every start; any other mode keeps the player's current
            // volume.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    player.setVolume(0,0);

                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    player.setVolume(300,300);
                    break;
            }
            player.start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Not sticky, so the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void onLowMemory()
    {
        try {
            if(player!=null){
                player.stop();
                player.release();
                // Cleared so a later start command builds a new player.
                player = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public void onDestroy()
    {
        try {
            if(player!=null){
                player.stop();
                player.release();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



}
