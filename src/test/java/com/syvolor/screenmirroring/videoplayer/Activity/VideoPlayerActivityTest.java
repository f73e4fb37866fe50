/*
 * Robolectric tests for VideoPlayerActivity driving a real ExoPlayer over three silent WAV files
 * written for each test. They cover choosing the start item, resuming position, next and previous
 * with release of each replaced player, lock, resize, rotation, repeat, speed, touch gestures and
 * the overlay-permission dialog. Items travel in the "list" extra with an "itemId" naming the
 * start item, or as a single ACTION_VIEW URI. Checks that need loaded media wait through
 * TestSupport.waitFor for the player's background thread.
 */
package com.syvolor.screenmirroring.videoplayer.Activity;

import static com.syvolor.screenmirroring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvolor.screenmirroring.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import settings.SettingsHelper;
import models.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ArrayList<VideoItem> playlist = new ArrayList<>();

    /** Three 10 s silent WAV files. */
    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"One", "Two", "Three"}) {
            File file = folder.newFile(name + ".wav");
            // 80000 bytes of 8-bit mono at 8000 samples per second last 80000 / 8000 = 10 s, the
            // 10000 ms duration the tests wait for.
            int data = 80000;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // A standard 44-byte PCM WAV header: RIFF size 36 plus the data size, a 16-byte fmt
            // chunk with format 1, one channel, 8000 Hz, byte rate 8000, block align 1 and 8 bits
            // per sample, then the data chunk size.
            header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes()).putInt(data);
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.write(header.array());
                // Extending the length instead of writing the samples gives the file its full 44 +
                // 80000 bytes.
                out.setLength(44 + data);
            }
            // Ids are the lowercase names, so "two" selects the second item; the path is the
            // file's file: URI.
            playlist.add(new VideoItem(name.toLowerCase(), name, file.toURI().toString()));
        }
    }

    private ActivityController<VideoPlayerActivity> controller(Intent intent) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private VideoPlayerActivity start(String itemId) {
        return controller(new Intent().putExtra("list", playlist).putExtra("itemId", itemId)).get();
    }

    private static void assertReleased(SimpleExoPlayer player) throws InterruptedException {
        Thread playback = player.getPlaybackLooper().getThread();
        // Releasing a player ends its playback thread, so a thread still alive after up to 5 s
        // means that player was never released.
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    private static String text(Window window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and one move 50 ms later but no up, so the gesture stays open; tests call
     * resetGestureState before starting another drag.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    @Test
    public void startsOnTheNamedItemOrTheFirst() throws Exception {
        VideoPlayerActivity activity = start("two");
        // "two" sits at index 1, and an id that matches no item falls back to index 0.
        assertEquals(1, activity.currentIndex);
        assertEquals("Two", text(activity.getWindow(), R.id.video_title));
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(0, start("none").currentIndex);

        // A lone ACTION_VIEW URI plays as a one-item list titled with the file name, and previous
        // stays on it.
        VideoPlayerActivity single = controller(new Intent(Intent.ACTION_VIEW, Uri.parse(playlist.get(2).getPath()))).get();
        assertEquals("Three.wav", text(single.getWindow(), R.id.video_title));
        waitFor(() -> single.player.getDuration() == 10000);
        single.findViewById(R.id.previous).performClick();
        assertEquals("Three.wav", text(single.getWindow(), R.id.video_title));
    }

    @Test
    public void resumesWhereItPaused() throws Exception {
        ActivityController<VideoPlayerActivity> controller = controller(new Intent().putExtra("list", playlist).putExtra("itemId", "one"));
        VideoPlayerActivity activity = controller.get();
        waitFor(() -> activity.player.getDuration() != C.TIME_UNSET);
        activity.findViewById(R.id.exo_pause).performClick();
        activity.player.seekTo(4000);
        // Pausing first keeps playback from moving the position, so 4000 ms must survive the pause
        // and resume cycle exactly.
        controller.pause().resume();
        assertEquals(4000, activity.player.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndPastTheEndFinish() throws Exception {
        VideoPlayerActivity activity = start("two");
        SimpleExoPlayer first = activity.player;
        activity.findViewById(R.id.previous).performClick();
        SimpleExoPlayer second = activity.player;
        // Previous on index 0 stays at 0.
        activity.findViewById(R.id.previous).performClick();
        assertEquals(0, activity.currentIndex);
        assertEquals("One", text(activity.getWindow(), R.id.video_title));
        SimpleExoPlayer third = activity.player;
        activity.findViewById(R.id.next).performClick();
        // Each item change replaces activity.player, and every replaced player must have been
        // released.
        for (SimpleExoPlayer old : new SimpleExoPlayer[]{first, second, third}) {
            assertReleased(old);
        }
        activity.findViewById(R.id.next).performClick();
        assertEquals("Three", text(activity.getWindow(), R.id.video_title));
        assertFalse(activity.isFinishing());
        // Next on the last item finishes the activity instead of wrapping round.
        activity.findViewById(R.id.next).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockHidesTheControlsAndBlocksBack() {
        VideoPlayerActivity activity = start("one");
        activity.findViewById(R.id.btn_lock_control).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.controller).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_lock_control_video_activity).getVisibility());
        // While locked, back is swallowed; after unlocking it finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_lock_control_video_activity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resizeRotateAndRepeatOne() {
        VideoPlayerActivity activity = start("one");
        PlayerView playerView = activity.findViewById(R.id.video_view);
        View resize = activity.findViewById(R.id.btn_resize);
        // Each press moves to the next resize mode: FILL, ZOOM, then FIT again after three
        // presses.
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.getResizeMode());
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());

        activity.findViewById(R.id.rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // mute_button switches the repeat mode between 1, repeating the current item, and 0; next
        // is not clickable while repeating, and previous is clickable again once repeat is off.
        activity.findViewById(R.id.mute_button).performClick();
        assertEquals(1, activity.player.getRepeatMode());
        assertFalse(activity.findViewById(R.id.next).isClickable());
        activity.findViewById(R.id.mute_button).performClick();
        assertEquals(0, activity.player.getRepeatMode());
        assertTrue(activity.findViewById(R.id.previous).isClickable());
    }

    @Test
    public void speedDialogStepsWithinItsBoundsAndIsKept() {
        VideoPlayerActivity activity = start("one");
        activity.findViewById(R.id.btn_speed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.increase).performClick();
        // The dialog shows the speed as a whole percentage while the button shows the factor, so
        // 110 appears as 1.1X.
        assertEquals("110", text(dialog.getWindow(), R.id.speed_value));
        assertEquals("1.1X", text(activity.getWindow(), R.id.btn_speed));
        dialog.findViewById(R.id.decrease).performClick();
        dialog.findViewById(R.id.decrease).performClick();
        // Two decreases from 110 reach 95, so the steps are not a fixed 10; the result is saved in
        // SettingsHelper and applied to the player.
        assertEquals("0.95X", text(activity.getWindow(), R.id.btn_speed));
        assertEquals(0.95f, SettingsHelper.getInstance(activity).getPlaybackSpeed(), 0.001f);
        assertEquals(0.95f, activity.player.getPlaybackParameters().speed, 0.001f);

        // The dialog opens from the saved speed, and stepping past 400 or below 25 leaves it at
        // that bound.
        for (float saved : new float[]{4.0f, 0.25f}) {
            SettingsHelper.getInstance(activity).setPlaybackSpeed(saved);
            activity.findViewById(R.id.btn_speed).performClick();
            Dialog bounded = ShadowDialog.getLatestDialog();
            bounded.findViewById(saved > 1 ? R.id.increase : R.id.decrease).performClick();
            assertEquals(saved > 1 ? "400" : "25", text(bounded.getWindow(), R.id.speed_value));
        }
    }

    @Test
    public void dragsSeekSetTheVolumeAndTheBrightness() throws Exception {
        VideoPlayerActivity activity = start("one");
        waitFor(() -> activity.player.getDuration() != C.TIME_UNSET);
        activity.findViewById(R.id.exo_pause).performClick();
        // Paused at 0, so the drag below is measured from a known position.
        activity.player.seekTo(0);
        waitFor(() -> activity.player.getCurrentPosition() == 0);
        PlayerView playerView = activity.findViewById(R.id.video_view);
        int width = playerView.getWidth();
        int height = playerView.getHeight();

        // A horizontal drag of half the view's width across the middle seeks forward; here it
        // shows "+5s" and moves to 5000 ms.
        drag(playerView, width * 0.2f, height * 0.5f, width * 0.7f, height * 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_layout).getVisibility());
        assertEquals("+5s", text(activity.getWindow(), R.id.seek_delta_text));
        assertEquals(5000, activity.player.getCurrentPosition());

        AudioManager audio = activity.audioManager;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.resetGestureState();
        // An upward drag on the right side by half the height sets the music volume from 0 to half
        // the maximum, rounded down; with a maximum of 15 that is 7, shown as (int) (7.0 / 15 *
        // 100) = 46%.
        drag(playerView, width * 0.9f, height * 0.9f, width * 0.9f, height * 0.4f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) ((double) (max / 2) / max * 100) + "%", text(activity.getWindow(), R.id.volume_text));

        activity.resetGestureState();
        // An upward drag on the left side sets the brightness; three tenths of the height here
        // shows 80% and stores 0.8.
        drag(playerView, width * 0.1f, height * 0.9f, width * 0.1f, height * 0.6f);
        assertEquals("80%", text(activity.getWindow(), R.id.brightness_text));
        assertEquals(0.8f, SettingsHelper.getInstance(activity).getBrightness(), 0.01f);
    }

    @Test
    public void optionsOpensTheOverlayDialogWhoseReturnFinishes() {
        VideoPlayerActivity activity = start("one");
        activity.findViewById(R.id.btn_opt).performClick();
        // Confirming the dialog starts the overlay-permission settings screen for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Receiving that screen's result, here code 0, finishes the player.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertTrue(activity.isFinishing());
    }
}
