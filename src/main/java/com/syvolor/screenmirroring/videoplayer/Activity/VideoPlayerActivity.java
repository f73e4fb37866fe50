/*
 * Runs full-screen video playback with ExoPlayer, for either one URI passed as the intent data or
 * an entry of a serialized playlist, starting at the entry whose id matches the itemId extra. The
 * player is built in onResume through initPlayer and released in onPause, and resumePosition
 * carries the playback position between the two. Touches on the player view go through a
 * GestureDetector to GestureListener, which treats each drag as a seek (horizontal), a volume
 * change (vertical, right half) or a brightness change (vertical, left half), and onPlayerTouch
 * clears the gesture baselines when the finger lifts. Button taps all arrive in onClick, and
 * SettingsHelper stores the speed, brightness, lock and repeat state so that rebuilt players and
 * later sessions reuse them.
 */
package com.syvolor.screenmirroring.videoplayer.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.syvolor.screenmirroring.R;

import ads.AdHelper;

import dialogs.DialogClickListeners;

import settings.SettingsHelper;

import models.VideoItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the click listener for its own buttons, so a single onClick tells them apart by
 * comparing view references.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    public SimpleExoPlayer player;
    /**
     * Flipped by lockControls and unlockControls. While true, exitPlayback does nothing and
     * GestureListener ignores drags.
     */
    public Boolean locked = false;
    public TextView titleText;
    public List<VideoItem> playlist;
    /**
     * Index into playlist. The next and previous branches of onClick change it before playNext or
     * playPrevious check it, so for a moment it can equal itemCount or be -1.
     */
    public int currentIndex;
    /**
     * Set in updateLayout to the display width in portrait or the display height in landscape. It
     * sizes the title and sets the left/right split used for vertical drags.
     */
    public int screenWidth;
    public AudioManager audioManager;
    public WindowManager.LayoutParams windowParams;
    /**
     * Written only by onPlayerStateChanged. It is true only while playback is not requested.
     */
    public boolean buffering = false;
    /**
     * Advanced once a minute by the timer thread from startProgressTimer.
     */
    public int elapsedMinutes = 0;
    PlayerView playerView;
    DisplayMetrics displayMetrics;
    LinearLayout brightnessLayout;
    TextView brightnessText;
    TextView seekDeltaText;
    TextView durationText;
    TextView seekPositionText;
    TextView volumeText;
    LinearLayout seekLayout;
    LinearLayout volumeLayout;
    ImageView volumeIcon;
    ImageView overlayIcon;
    /**
     * Playback speed in hundredths, so 100 means 1.0x. showSpeedDialog creates a new instance each
     * time it opens, starting from the stored speed.
     */
    AtomicInteger speedLevel;
    /**
     * Size of the playlist, or 0 when the intent carried no playlist. playNext compares
     * currentIndex against it.
     */
    int itemCount;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private ImageButton backButton;
    private ImageButton rotateButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton lockButton;
    private ImageButton unlockButton;
    private ImageButton resizeButton;
    private ImageButton repeatButton;
    private ImageButton optionsButton;
    private PlaybackParameters playbackParameters;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private int maxVolume;
    /**
     * -1 means no baseline volume has been captured for the current drag. adjustVolume fills it in
     * on its first call and resetGestureState puts -1 back.
     */
    private int initialVolume = -1;
    /**
     * -1 means no baseline brightness has been captured for the current drag. It is set and reset
     * the same way as initialVolume.
     */
    private float savedBrightness = -1;
    private TextView speedValueText;
    private TextView speedText;
    /**
     * Read once in initViews and used only for the speed label built in updateLayout.
     */
    private float playbackSpeed;
    /**
     * Stored brightness that initPlayer applies to the window every time a player is built.
     */
    private float initialBrightness;
    private Timer timer;
    /**
     * Playback position in milliseconds, saved in onPause and passed to seekTo in initPlayer. It
     * starts at 0, so the first resume plays from the beginning.
     */
    private long resumePosition;
    /**
     * Registered in onCreate with the callback enabled, so Back always goes to exitPlayback and
     * does nothing while the controls are locked.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            exitPlayback();
        }
    };

    private void onDecreaseClick(View v) {
        decreaseSpeed(speedLevel, v);
    }

    private void onIncreaseClick(View v) {
        increaseSpeed(speedLevel, v);
    }

    /**
     * Gives the event to the detector first and reports it consumed when the detector handles it.
     * The gesture reset runs only when the detector returns false for the lift. Because
     * onSingleTapUp and onFling both return false, a lift normally reaches it.
     */
    private boolean onPlayerTouch(GestureDetector detector, View v, MotionEvent event) {
        if (detector.onTouchEvent(event)) {
            return true;
        }
        int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            resetGestureState();
        }
        return false;
    }

    /**
     * Flips the flag rather than setting it, then hides the back, bottom, lock and controller
     * views so that only the unlock button is visible, and stores the locked state.
     */
    private void lockControls() {
        locked = !locked;
        findViewById(R.id.back).setVisibility(View.INVISIBLE);
        findViewById(R.id.video_player_bottom).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_btn_lock_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.controller).setVisibility(View.INVISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        SettingsHelper.getInstance(getApplicationContext()).setLocked(Boolean.TRUE);
    }

    /**
     * Runs after onClick has already incremented currentIndex. While the index is in range, it
     * releases the current player and builds a fresh one with the stored speed at pitch 1, then
     * plays the item's path from position 0. Once past the end it stops and finishes. For example,
     * with 3 items at index 2 the index becomes 3, 3 < 3 fails, and the activity closes. Without a
     * playlist itemCount is 0, so the first press finishes at once.
     */
    private void playNext() {
        if (currentIndex < itemCount) {
            player.release();
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getBaseContext())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
            player.setPlaybackParameters(new PlaybackParameters(SettingsHelper.getInstance(this).getPlaybackSpeed(), 1f));
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(getBaseContext(),
                            Util.getUserAgent(getBaseContext(), getBaseContext().getString(R.string.app_name)));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(Uri.parse(playlist.get(currentIndex).getPath()));
            player.prepare(videoSource);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            titleText.setText(playlist.get(currentIndex).getTitle());
            player.seekTo(0);
        } else {
            player.stop();
            finish();
        }
    }

    private void exitPlayback() {
        if (!locked) {
            player.release();
            releasePlayer();
            AdHelper.onPlayerExit(this);
            finish();
        }
    }

    /**
     * On API 23 and later, builds an intent for the system overlay-permission screen for this
     * package. Request code 2084 is the value onActivityResult checks for.
     */
    private void openOverlayPermission() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri uri = Uri.parse("package:" + getPackageName());
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }
        startActivityForResult(intent, 2084);
    }

    /**
     * Runs after onClick has already decremented currentIndex. Stepping back from index 0 gives
     * -1, which is clamped to 0 and restarts the first item, or the intent URI when there is no
     * playlist. Any other index rebuilds the player for that playlist entry, the same way playNext
     * does.
     */
    private void playPrevious() {
        if (currentIndex < 0) {
            player.release();
            currentIndex = 0;
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getBaseContext())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
            player.setPlaybackParameters(new PlaybackParameters(SettingsHelper.getInstance(this).getPlaybackSpeed(), 1f));
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(getBaseContext(),
                            Util.getUserAgent(getBaseContext(), getBaseContext().getString(R.string.app_name)));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(playlist != null ? Uri.parse(playlist.get(0).getPath()) : getIntent().getData());
            player.prepare(videoSource);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.seekTo(0);
            titleText.setText(playlist != null ? playlist.get(0).getTitle() : getTitleFromIntent());
        } else {
            player.release();
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getBaseContext())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
            player.setPlaybackParameters(new PlaybackParameters(SettingsHelper.getInstance(this).getPlaybackSpeed(), 1f));
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(getBaseContext(),
                            Util.getUserAgent(getBaseContext(), getBaseContext().getString(R.string.app_name)));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(Uri.parse(playlist.get(currentIndex).getPath()));
            player.prepare(videoSource);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            titleText.setText(playlist.get(currentIndex).getTitle());
            player.seekTo(0);
        }
    }

    /**
     * Formats the speed label with %s on a float, so 1.5 shows as "1.5X". It then picks
     * screenWidth and the title width from the current orientation and sets the title from the
     * playlist entry or from the intent URI. It reads displayMetrics, so initViews must run first.
     */
    private void updateLayout() {
        String formatString = String.format("%sX", playbackSpeed);
        speedText.setText(formatString);
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.widthPixels;
            setPortraitWidth();
        } else {
            screenWidth = displayMetrics.heightPixels;
            setLandscapeWidth();
        }
        if (playlist != null) {
            titleText.setText(playlist.get(currentIndex).getTitle());
        } else {
            titleText.setText(getTitleFromIntent());
        }
    }

    /**
     * Registers this activity for the ten control views found in initViews. The play and pause
     * icons are not among them.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
    }

    /**
     * Runs on every resume. It reapplies the stored brightness to the window, builds a new player
     * with the stored speed, and prepares a progressive source from the current playlist path or,
     * with no playlist, from the intent data. It attaches a listener, binds the player to the
     * view, starts playback and seeks to resumePosition.
     */
    private void initPlayer() {
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = initialBrightness;
        getWindow().setAttributes(windowParams);
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getBaseContext())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        player.setPlaybackParameters(new PlaybackParameters(SettingsHelper.getInstance(this).getPlaybackSpeed(), 1f));
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getBaseContext(),
                        Util.getUserAgent(getBaseContext(), getBaseContext().getString(R.string.app_name)));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(playlist != null ? Uri.parse(playlist.get(currentIndex).getPath()) : getIntent().getData());
        player.prepare(videoSource);
        // Most callbacks are empty or defer to the interface defaults. Only onPlayerStateChanged
        // and onPlayerError act.
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.EventListener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The play/pause icons follow play-when-ready, so the pause icon shows whenever
                // playback is requested.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // Ready with playback requested gives false. In every other case the flag is
                    // the inverse of play-when-ready, so buffering while playback is requested
                    // also leaves it false, and any paused state sets it true.
                    buffering = false;
                } else {
                    buffering = !playWhenReady;
                }
                if (player.getPlayWhenReady()) {
                    pauseIcon.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    pauseIcon.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.EventListener.super.onEvents(player, events);
            }

            @Override
            public void onStaticMetadataChanged(List metadataList) {
                Player.EventListener.super.onStaticMetadataChanged(metadataList);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.EventListener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error stops the player. Nothing retries or reports the error here.
                player.stop();
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }
        });
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.seekTo(resumePosition);
    }

    /**
     * The value is in hundredths. For example, 150 shows "150" in the dialog, becomes 1.5f, labels
     * the button "1.5X" and sets speed 1.5 with pitch 1. Persisting it means the players built
     * later in playNext, playPrevious and initPlayer start at this speed.
     */
    private void setPlaybackSpeed(int value) {
        speedValueText.setText(Integer.toString(value));
        float speedValue = value / 100f;
        String formatString = String.format("%sX", speedValue);
        speedText.setText(formatString);
        playbackParameters = new PlaybackParameters(speedValue, 1f);
        player.setPlaybackParameters(playbackParameters);
        SettingsHelper.getInstance(getApplicationContext()).setPlaybackSpeed(speedValue);
    }

    /**
     * Creates a new Timer on each call. The first tick comes after 60 s and then one every 60 s on
     * the timer's own thread, not the UI thread. finish and onDestroy cancel it.
     */
    private void startProgressTimer() {
        timer = new Timer();
        // Counts elapsed minutes, capped at two
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (elapsedMinutes < 2) {
                    elapsedMinutes++;
                }
            }
        }, 60000, 60000);
    }

    /**
     * Does nothing when no player was ever built. Otherwise it pauses, stops and releases the
     * player, but leaves the field pointing at the released instance.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    private void setLandscapeWidth() {
        ViewGroup.LayoutParams layout = titleText.getLayoutParams();
        layout.width = screenWidth;
        titleText.setLayoutParams(layout);
    }

    /**
     * Uses integer division, so a 1080 px portrait width gives a 154 px title.
     */
    private void setPortraitWidth() {
        ViewGroup.LayoutParams layout = titleText.getLayoutParams();
        layout.width = (screenWidth / 7);
        titleText.setLayoutParams(layout);
    }

    /**
     * Mirror of lockControls. It flips the flag, shows the four control groups again, hides the
     * unlock button and stores the unlocked state.
     */
    private void unlockControls() {
        locked = !locked;
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.video_player_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_btn_lock_control).setVisibility(View.VISIBLE);
        findViewById(R.id.controller).setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        SettingsHelper.getInstance(getApplicationContext()).setLocked(Boolean.FALSE);
    }

    /**
     * The positive button, labelled in upper case, notifies AdHelper and then goes to
     * onExitConfirmed, which opens the overlay-permission screen. The negative button uses the
     * shared dismiss listener.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.exit_dialog_title);
        alertDialog.setMessage(R.string.exit_dialog_message);
        alertDialog.setPositiveButton((getString(R.string.exit_dialog_button)).toUpperCase(),
                (dialog, which) -> {
                    AdHelper.onOverlayDialogConfirmed();
                    onExitConfirmed(dialog, which);
                });
        alertDialog.setNegativeButton(R.string.cancel, DialogClickListeners.DISMISS);
        alertDialog.show();
    }

    /**
     * A file URI gives its last path segment. A content URI gives the DISPLAY_NAME column of the
     * first row, and the cursor is closed whenever one was returned. Any other scheme, or an empty
     * query result, gives "". The intent must carry data, since its scheme is read without a
     * check.
     */
    private String getTitleFromIntent() {
        String title = "";
        String scheme = getIntent().getData().getScheme();
        if (scheme.equals("file")) {
            title = getIntent().getData().getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor returnCursor =
                    getContentResolver().query(getIntent().getData(), null, null, null, null);
            if (returnCursor != null && returnCursor.moveToFirst()) {
                title = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return title;
    }

    /**
     * Shows hours only when there is at least one, and hours do not wrap. For example, 3,725,000
     * ms is 3725 s, which gives "01:02:05", while 65,000 ms gives "01:05".
     */
    private String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1_000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return (hours > 0) ? String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Each opening builds a new dialog and a new counter from the stored speed times 100, so a
     * stored 1.25 starts at 125. speedValueText is rebound to this dialog's label, which is where
     * setPlaybackSpeed writes the value.
     */
    private void showSpeedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_speed_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        speedLevel = new AtomicInteger((int) (SettingsHelper.getInstance(this).getPlaybackSpeed() * 100));
        ImageButton btnDecrease = dialog.findViewById(R.id.decrease);
        ImageButton btnIncrease = dialog.findViewById(R.id.increase);
        speedValueText = dialog.findViewById(R.id.speed_value);
        speedValueText.setText(Integer.toString(speedLevel.get()));
        btnDecrease.setOnClickListener(view -> {
            onDecreaseClick(view);
        });
        btnIncrease.setOnClickListener(view -> {
            onIncreaseClick(view);
        });
        dialog.show();
    }

    /**
     * Portrait switches to sensor landscape, which allows either landscape direction. Any other
     * orientation switches to portrait.
     */
    private void toggleOrientation() {
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Must run after setContentView, because it looks up views in that layout. It also reads the
     * stored brightness and speed, the real display size including system bars, and the maximum
     * music volume. updateLayout and the gesture handlers rely on these values.
     */
    public void initViews() {
        initialBrightness = SettingsHelper.getInstance(this).getBrightness();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        playbackSpeed = SettingsHelper.getInstance(this).getPlaybackSpeed();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        playerView = findViewById(R.id.video_view);
        playIcon = findViewById(R.id.exo_play);
        pauseIcon = findViewById(R.id.exo_pause);
        titleText = findViewById(R.id.video_title);
        rotateButton = findViewById(R.id.rotate);
        lockButton = findViewById(R.id.btn_lock_control);
        unlockButton = findViewById(R.id.btn_lock_control_video_activity);
        resizeButton = findViewById(R.id.btn_resize);
        backButton = findViewById(R.id.back_button);
        speedText = findViewById(R.id.btn_speed);
        repeatButton = findViewById(R.id.mute_button);
        optionsButton = findViewById(R.id.btn_opt);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        volumeIcon = findViewById(R.id.volume_icon);
        overlayIcon = findViewById(R.id.overlay_icon);
        brightnessText = findViewById(R.id.brightness_text);
        seekDeltaText = findViewById(R.id.seek_delta_text);
        durationText = findViewById(R.id.seek_duration_text);
        seekPositionText = findViewById(R.id.seek_current_position_position);
        volumeText = findViewById(R.id.volume_text);
        brightnessLayout = findViewById(R.id.brightness_layout);
        seekLayout = findViewById(R.id.seek_layout);
        volumeLayout = findViewById(R.id.volume_layout);
    }

    /**
     * factor is the fraction of the player height dragged upward since the finger went down. The
     * baseline is read from the window once per drag. The window's default value is not above 0,
     * so that case starts from 0.5. The result is clamped to 0.01–1 and stored so initPlayer
     * reapplies it. For example, a baseline of 0.5 with a 30% upward drag gives 0.8 and "80%". A
     * 60% downward drag gives -0.1, which is clamped to 0.01 and shown as "1%".
     */
    public void adjustBrightness(float factor) {
        if (savedBrightness < 0) {
            savedBrightness = getWindow().getAttributes().screenBrightness;
            if (savedBrightness <= 0.00f) {
                savedBrightness = 0.50f;
            } else if (savedBrightness < 0.01f) {
                savedBrightness = 0.01f;
            }
        }
        brightnessLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        float brightness = savedBrightness + factor;
        if (brightness > 1.00f) {
            layout.screenBrightness = 1.00f;
        } else if (brightness < 0.01f) {
            layout.screenBrightness = 0.01f;
        } else {
            layout.screenBrightness = brightness;
        }
        int brightnessLevel = (int) (layout.screenBrightness * 100);
        String formattedBrightness = brightnessLevel + "%";
        brightnessText.setText(formattedBrightness);
        getWindow().setAttributes(layout);
        SettingsHelper.getInstance(getApplicationContext()).setBrightness(layout.screenBrightness);
    }

    /**
     * distance is the fraction of the player width dragged to the right; a leftward drag makes it
     * negative. A full-width drag spans the shorter of 100 s and the time remaining, and backward
     * seeks use the same span. For example, at 30 s of a 600 s video the span is 100 s, so a
     * quarter-width drag seeks +25 s to 55 s. At 590 s the span shrinks to 10 s.
     */
    public void seekByGesture(float distance) {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        long seekTime = (long) ((Math.min(100000L, duration - position)) * distance);
        long target = position + seekTime;
        if (target > duration) {
            target = duration;
        } else if (target <= 0) {
            seekTime = -position;
            target = 0;
        }

        // The int cast applies before the division, and the result truncates toward zero. Moves
        // under one second therefore neither seek nor show the overlay.
        int seekDelta = (int) seekTime / 1000;
        if (seekDelta != 0) {
            seekLayout.setVisibility(View.VISIBLE);
            String seekText = ((seekDelta > 0) ? "+" : "") + seekDelta;
            String deltaDisplay = seekText + "s";
            seekDeltaText.setText(deltaDisplay);
            String positionStr = formatTime(target) + "/";
            seekPositionText.setText(positionStr);
            String durationStr = formatTime(duration);
            durationText.setText(durationStr);
            player.seekTo(target);
        }
    }

    /**
     * delta is the fraction of the player height dragged upward. The stream volume read at the
     * start of the drag is the baseline, and the result is truncated and clamped to 0–max. For
     * example, with a maximum of 15 and a baseline of 5, a 40% drag gives 6 + 5 = 11, shown as
     * 73%. A 5% drag gives 0.75, which truncates to 0 and changes nothing.
     */
    public void adjustVolume(float delta) {
        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) initialVolume = 0;
        }
        int volume = (int) (delta * maxVolume) + initialVolume;
        if (volume > maxVolume) volume = maxVolume;
        else if (volume < 0) volume = 0;
        // Flags of 0 set the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int percentage = (int) (((double) volume / maxVolume) * 100);
        String volumeStr = percentage + "%";
        String displayVol = percentage == 0 ? "off" : volumeStr;
        volumeIcon.setImageResource(percentage == 0 ? R.drawable.ic_volume_off_black_24dp : R.drawable.ic_volume_up_black_24dp);
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        volumeText.setText(displayVol);
    }

    /**
     * Cancels the timer after the base finish and clears the field, so the cancel in onDestroy
     * finds nothing left to do.
     */
    @Override
    public void finish() {
        super.finish();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 2084 is the overlay-permission screen. Whatever the result, the exit dialog
        // is shown and the activity finishes at once.
        if (requestCode == 2084) {
            showExitDialog();
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitPlayback();
        } else if (v == playIcon) {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        } else if (v == pauseIcon) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else if (v == lockButton) {
            lockControls();
        } else if (v == nextButton) {
            // Increments before playNext runs, so that method sees the target index and handles
            // running past the end.
            currentIndex++;
            playNext();
        } else if (v == previousButton) {
            currentIndex--;
            playPrevious();
        } else if (v == unlockButton) {
            unlockControls();
        } else if (v == resizeButton) {
            // resizeMode holds the AspectRatioFrameLayout constant currently applied. Each press
            // cycles FIT, FILL, ZOOM, then back to FIT. Any other value changes nothing.
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                resizeButton.setImageResource(R.drawable.ic_crop_free_black_24dp);
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                resizeButton.setImageResource(R.drawable.ic_zoom_out_map_black_24dp);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                resizeButton.setImageResource(R.drawable.ic_crop_din_black_24dp);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
        } else if (v == speedText) {
            showSpeedDialog();
        } else if (v == repeatButton) {
            // The stored flag decides the branch, not the player's current mode. Repeat-one greys
            // out next and previous and makes them unclickable, and turning repeat off restores
            // them.
            if (SettingsHelper.isRepeatEnabled(getApplicationContext())) {
                repeatButton.setImageResource(R.drawable.ic_repeat_off);
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                nextButton.setImageResource(R.drawable.ic_skip_next_black_24dp);
                previousButton.setImageResource(R.drawable.ic_skip_previous_black_24dp);
                nextButton.setClickable(true);
                previousButton.setClickable(true);
                SettingsHelper.setRepeatEnabled(getApplicationContext(), false);
            } else {
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                nextButton.setImageResource(R.drawable.ic_skip_next_off_);
                previousButton.setImageResource(R.drawable.ic_skip_previous_off_);
                previousButton.setClickable(false);
                nextButton.setClickable(false);
                SettingsHelper.setRepeatEnabled(getApplicationContext(), true);
            }
        } else if (v == rotateButton) {
            toggleOrientation();
        } else if (v == optionsButton) {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setLandscapeWidth();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setPortraitWidth();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title request and the full-screen flags come before setContentView. The playlist
        // must be read before findStartIndex and itemCount use it, and initViews must run before
        // bindClickListeners and updateLayout. No player exists until onResume.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        // Null when the intent has no "list" extra. In that case the activity plays only the
        // intent's data URI.
        playlist = (List<VideoItem>) getIntent().getSerializableExtra("list");
        currentIndex = findStartIndex();
        itemCount = playlist != null ? playlist.size() : 0;
        initViews();
        bindClickListeners();
        updateLayout();

        // The detector and the touch listener pass every touch on the player view through
        // onPlayerTouch to GestureListener.
        GestureDetector detector = new GestureDetector(VideoPlayerActivity.this, new GestureListener());
        playerView.setClickable(true);
        playerView.setOnTouchListener((view, event) -> {
            return onPlayerTouch(detector, view, event);
        });
        startProgressTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs after onPause has already released the player, so the player is released here
        // a second time.
        releasePlayer();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing while locked restores the controls and clears the stored lock, so the activity
        // never comes back locked.
        if (locked) {
            unlockControls();
        }
        // The player is released on every pause. onResume builds a new one through initPlayer,
        // which seeks back to the position kept here.
        resumePosition = player.getCurrentPosition();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        initPlayer();
    }

    /**
     * Cancels the dialog before starting the overlay-permission screen, whose result comes back to
     * onActivityResult.
     */
    public void onExitConfirmed(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.cancel();
        openOverlayPermission();
    }

    /**
     * Runs when the finger lifts. Restoring the -1 sentinels makes the next drag read a fresh
     * volume and brightness baseline, and all three gesture overlays are hidden.
     */
    public void resetGestureState() {
        initialVolume = -1;
        savedBrightness = -1;
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
    }

    /**
     * Searches the playlist in order for an item whose id equals the itemId extra and returns the
     * first match. It returns 0 when there is no playlist, the playlist is empty, the id is empty
     * or nothing matches. With a non-empty playlist the intent must carry itemId, because isEmpty
     * is called on it.
     */
    public int findStartIndex() {
        String itemId = getIntent().getStringExtra("itemId");
        if (playlist != null && !playlist.isEmpty() && !itemId.isEmpty()) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).getId().equals(itemId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Steps by 5 at or below 100 and by 10 above it. Going below 24 is undone, so from 100 the
     * sequence is 95, 90 … 25 and stays at 25, which is 0.25x. Above 100, for example 110 goes to
     * 100.
     */
    public void decreaseSpeed(AtomicInteger speedLevel, View v) {
        if (speedLevel.get() <= 100) {
            speedLevel.set(speedLevel.get() - 5);
            if (speedLevel.get() < 24) {
                speedLevel.set(speedLevel.get() + 5);
            }
        } else {
            speedLevel.set(speedLevel.get() - 10);
        }
        setPlaybackSpeed(speedLevel.get());
    }

    /**
     * Steps by 5 below 100 and by 10 from 100 upward. Going above 401 is undone, so from 100 the
     * sequence is 110 … 400 and stays at 400, which is 4.0x. From 95 it goes to 100 and then 110.
     */
    public void increaseSpeed(AtomicInteger speedLevel, View v) {
        if (speedLevel.get() < 100) {
            speedLevel.set(speedLevel.get() + 5);
        } else {
            speedLevel.set(speedLevel.get() + 10);
            if (speedLevel.get() > 401) {
                speedLevel.set(speedLevel.get() - 10);
            }
        }
        setPlaybackSpeed(speedLevel.get());
    }

    /**
     * Reads and drives the activity's fields directly. Direction and side are chosen on the first
     * scroll of each drag and then held until the next down event.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        private boolean firstEvent;
        private boolean isHorizontal;
        private boolean isRightSide;

        /**
         * Toggles controller visibility on every down, including the start of a drag. Returning
         * true keeps the detector delivering the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            firstEvent = true;
            int action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                } else {
                    playerView.showController();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {
            // Returning false leaves a fling unhandled, so its lift still reaches the gesture
            // reset in onPlayerTouch.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float lastX = e1.getX();
            float movedY = e1.getY() - e2.getY();
            float movedX = lastX - e2.getX();

            if (firstEvent) {
                isHorizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                isRightSide = lastX > screenWidth * 0.5f;
                firstEvent = false;
            }

            if (isHorizontal) {
                if (!locked) {
                    // movedX is start minus current, so negating it makes a rightward drag
                    // positive, which means a forward seek.
                    float percentage = (-movedX) / playerView.getWidth();
                    seekByGesture(percentage);
                }
            } else {
                // movedY is start minus current, so an upward drag is positive, which raises
                // volume or brightness.
                float percentage = (movedY) / playerView.getHeight();
                if (!locked) {
                    if (isRightSide) {
                        adjustVolume(percentage);
                    } else {
                        adjustBrightness(percentage);
                    }
                }
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning false lets the lift fall through to the reset in onPlayerTouch.
            return false;
        }
    }
}
