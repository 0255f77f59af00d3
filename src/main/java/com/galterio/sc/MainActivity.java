/*
 * Runs the game in a single activity. On creation it registers itself as Game.activity, loads the
 * saved player profile from a private file unless BattleManager.isLocked is set, and shows a
 * GLSurfaceView drawn by GameRenderer. The lifecycle callbacks pause and rebuild the GL view, stop
 * looping sound, and dispose the billing client held in Settings.panel when the activity is
 * destroyed. Back presses go into the renderer's action queue, and dialogs and notifications are
 * posted with runOnUiThread.
 */
package com.galterio.sc;

import app.render.Game;

import app.game.BadgeCounts;
import app.game.Bounds;
import app.game.BattleManager;
import app.game.EventType;
import app.game.GameClient;
import app.game.GameProfile;
import app.game.GameRenderer;
import app.game.InputDialogTask;
import app.game.ItemInfo;
import app.game.NotificationTask;
import app.game.PlayerTurns;
import app.game.TouchListener;

import app.billing.async.BillingHelper;

import game.Settings;

import billing2.BillingClient;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import java.io.FileInputStream;

public class MainActivity extends Activity
{
    /**
     * Accepts exactly 14 characters, where the first 12 parse as a long and the last two are ASCII
     * letters. For example, "123456789012aB" passes, while "123456789012a1" and any 13-character
     * string fail; Long.valueOf also accepts a leading sign in the first 12.
     */
    public static boolean isValidTokenId(String tokenId)
    {
        if (tokenId.length() == 14)
        {
            String timePart = tokenId.substring(0, 12);
            try
            {
                Long.valueOf(timePart);
            }
            catch (Exception e)
            {
                return false;
            }
            char randPart1 = tokenId.charAt(12);
            char randPart2 = tokenId.charAt(13);
            if ((randPart1 < 'a' || randPart1 > 'z') && (randPart1 < 'A' || randPart1 > 'Z')) return false;
            if ((randPart2 < 'a' || randPart2 > 'z') && (randPart2 < 'A' || randPart2 > 'Z')) return false;
            return true;
        }
        return false;
    }
    /**
     * While true, postNativeEvent drops new requests; this class sets it but never clears it.
     */
    public boolean busy = false;
    public GLSurfaceView glView = null;
    /**
     * Cleared in onPause so that onResume builds a fresh GL view instead of reusing the paused
     * one.
     */
    public boolean viewAttached = false;
    public boolean glEnabled = false;
    public static final int FLAG_SET = 0;
    public GameRenderer renderer;

    @Override
    public final void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // Assigned first because the profile load below opens its file through Game.activity.
        Game.activity = this;
        GameClient.elapsedBase = System.currentTimeMillis();
        boolean success;

        // When the battle lock is set, no profile is loaded and the existing
        // BattleManager.playerState is kept.
        if (!BattleManager.isLocked)
        {
            PlayerTurns.leftSlot = new ItemInfo();
            PlayerTurns.rightSlot = new ItemInfo();

            GameProfile loadedProfile = new GameProfile();
            loadedProfile.stats = new Bounds();
            loadedProfile.extras = new BadgeCounts();
            loadedProfile.reset();
            // The reset profile is published before the file is read, so a failed read still
            // leaves a usable profile, with enabled set to false.
            BattleManager.playerState = loadedProfile;

            try
            {
                FileInputStream profileFile = Game.activity.openFileInput("sc_profile.pro");

                // A single read call fills at most 20000 bytes; any bytes it does not fill stay
                // zero when passed to deserialize.
                byte[] data = new byte[20000];
                profileFile.read(data, 0, data.length);
                profileFile.close();

                loadedProfile.deserialize(data);
                loadedProfile.enabled = true;
                success = true;
            }
            catch (Exception streamError)
            {
                // Any failure, including a missing file or bad data, disables the profile and
                // requests 24, whereas a successful load requests 2.
                loadedProfile.enabled = false;
                GameClient.requestIfStale(24);
                success = false;
            }

            if (success)
            {
                GameClient.requestIfStale(2);
            }
        }

        setupGlView();
        setContentView(this.glView);
        // The volume keys control game audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.viewAttached = true;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Settings.stopLoopSound();
        this.viewAttached = false;
        // Stores the pause time in GameRenderer.startTime.
        GameRenderer.startTime = System.currentTimeMillis();
        if (this.glEnabled)
        {
            this.glView.onPause();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // After onPause this builds a new GLSurfaceView and renderer; setupGlView sets glEnabled,
        // so onResume below is then called on the new view.
        if (!this.viewAttached)
        {
            setupGlView();
            setContentView(glView);
            viewAttached = true;
        }
        if (this.glEnabled) {
            this.glView.onResume();
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        BillingHelper helper = Settings.panel;
        // stateFlag is cleared and panel nulled, so a later onDestroy skips disposal.
        if (helper != null && Settings.stateFlag)
        {
            Settings.stateFlag = false;
            // helper.service must be a BillingClient or this cast throws.
            BillingClient client = (BillingClient) helper.service;
            if (client != null)
            {
                client.disposeConnection((Context) helper.context);
            }
            helper.disposed = true;
            helper.context = null;
            Settings.panel = null;
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back is queued as EVENT_BACK for the renderer, and super is not called, so the activity
        // does not finish on its own.
        GameRenderer.pendingActions.add(EventType.EVENT_BACK);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar in sticky immersive mode each time the window gains focus.
        if (hasFocus) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public final void setupGlView()
    {
        this.glView = new GLSurfaceView(this);
        // Requests an OpenGL ES 2 context; GLSurfaceView requires this call before setRenderer.
        this.glView.setEGLContextClientVersion(2);
        this.renderer = new GameRenderer();					// this is our Renderer that controls all drawing
        this.glView.setRenderer(this.renderer);		// sets our view to use this renderer for all drawings
        this.glEnabled = true;
        this.glView.setOnTouchListener(new TouchListener(this));
    }

    public final void postEventToUi(int notificationId, long delay, String message)
    {
        runOnUiThread(new NotificationTask(notificationId, delay, message));
    }

    public final void postNativeEvent(int pId, EventType type, String message, int param, boolean isDialog)
    {
        // Only one input dialog is posted while busy is set; later calls return without doing
        // anything.
        if (busy) return;
        busy = true;
        runOnUiThread(new InputDialogTask(this, isDialog, param, message, pId, type));
    }
}
