/*
 * Tests paging and playback of VideoPlayListActivity with three pages whose URLs point at the
 * loopback address. No server runs here, so the tests drive preparation and rendering by calling
 * the shadow VideoView's listeners themselves. Each test opens the screen through AppHost.open and
 * takes the recycler's first child as the page in view. The cases are the initial page, the
 * ButterKnife binding, stopping and starting pages on a swipe, a short scroll that must change
 * nothing, the play icon toggle and the back button.
 */
package com.si.liteformitron_tokindia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.si.liteformitron_tokindia.AppHost;
import com.si.liteformitron_tokindia.R;

import java.time.Duration;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayListActivityTest {

    private static final String[] LIST = {"http://127.0.0.1:9/0.mp4", "http://127.0.0.1:9/0.jpg",
            "http://127.0.0.1:9/1.mp4", "http://127.0.0.1:9/1.jpg", "http://127.0.0.1:9/2.mp4", "http://127.0.0.1:9/2.jpg"};

    /**
     * The layout manager lays out no extra pages, so once a scroll settles, child 0 is the only
     * page and the one in view.
     */
    private static View inView(VideoPlayListActivity activity) {
        return activity.recycler.getChildAt(0);
    }

    private static VideoView video(View page) {
        return page.findViewById(R.id.video_view);
    }

    @Test
    public void opensAtPositionAndPlaysThatPage() {
        VideoPlayListActivity activity = AppHost.open(1, LIST);

        // The bound fields must be the very views that the layout holds.
        assertSame(activity.findViewById(R.id.ivsave), activity.iv_save);
        assertSame(activity.findViewById(R.id.progress), activity.m_progressBar);
        assertEquals(3, activity.recycler.getAdapter().getItemCount());
        // Only the page in view is attached after opening.
        assertEquals(1, activity.recycler.getChildCount());
        assertEquals(1, activity.recycler.getChildAdapterPosition(inView(activity)));
        // Page 1's video is LIST[2], since each page takes two entries.
        assertEquals(LIST[2], shadowOf(video(inView(activity))).getVideoURIString());
        assertTrue(video(inView(activity)).isPlaying());
    }

    @Test
    public void unbindClearsTheFieldsOnce() {
        VideoPlayListActivity activity = AppHost.open(0, LIST);
        // Makes a second binding here so that the test holds an Unbinder for it.
        Unbinder unbinder = ButterKnife.bind(activity);

        unbinder.unbind();

        assertNull(activity.iv_save);
        assertNull(activity.recycler);
        assertNull(activity.m_progressBar);
        // A second unbind throws because the binding is already cleared.
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }

    @Test
    public void pagingStopsTheLeavingPageAndPlaysTheOneInView() {
        VideoPlayListActivity activity = AppHost.open(1, LIST);
        View first = inView(activity);
        // The VideoView's private info listener is called with what 3,
        // MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, as if the first frame were drawn. After
        // the 300 ms idle, the player must be looping and the thumbnail hidden.
        MediaPlayer player = new MediaPlayer();
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(video(first), "mOnInfoListener")).onInfo(player, 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(player.isLooping());
        assertEquals(0f, first.findViewById(R.id.iv_thumb).getAlpha(), 0f);

        // Paging forward must stop the leaving page and reset its overlays: the thumbnail goes
        // back to full alpha and the play icon is hidden.
        AppHost.swipe(activity.recycler, true);

        assertEquals(ShadowVideoView.STOP, shadowOf(video(first)).getCurrentVideoState());
        assertEquals(1f, first.findViewById(R.id.iv_thumb).getAlpha(), 0f);
        assertEquals(0f, first.findViewById(R.id.iv_play).getAlpha(), 0f);
        View second = inView(activity);
        assertEquals(2, activity.recycler.getChildAdapterPosition(second));
        // The new page starts at once, and the progress bar stays visible until its player reports
        // prepared.
        assertEquals(ShadowVideoView.START, shadowOf(video(second)).getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.m_progressBar.getVisibility());
        shadowOf(video(second)).getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, activity.m_progressBar.getVisibility());

        // Paging back stops page 2 and plays page 1 again, and currentpos follows.
        AppHost.swipe(activity.recycler, false);

        assertEquals(ShadowVideoView.STOP, shadowOf(video(second)).getCurrentVideoState());
        assertEquals(1, activity.recycler.getChildAdapterPosition(inView(activity)));
        assertTrue(video(inView(activity)).isPlaying());
        assertEquals(1, activity.currentpos);
    }

    @Test
    public void aShortScrollSettlesBackOnTheSamePage() {
        VideoPlayListActivity activity = AppHost.open(1, LIST);
        View page = inView(activity);
        shadowOf(video(page)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // A fifth of the width, 200 px on a 1000 px recycler, is too short for the snap helper to
        // move to the next page, so it settles back.
        activity.recycler.smoothScrollBy(activity.recycler.getWidth() / 5, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The same view object and still one child. onPageSelected fires only when the settled
        // position differs, so nothing restarted the page: it keeps playing and the progress bar
        // stays hidden.
        assertSame(page, inView(activity));
        assertEquals(1, activity.recycler.getChildCount());
        assertTrue(video(page).isPlaying());
        assertEquals(View.GONE, activity.m_progressBar.getVisibility());
    }

    @Test
    public void tappingThePlayIconPausesAndResumes() {
        VideoPlayListActivity activity = AppHost.open(0, LIST);
        View icon = inView(activity).findViewById(R.id.iv_play);

        // The icon is opaque while paused and transparent while playing.
        AppHost.tap(activity, R.id.iv_play);
        assertFalse(video(inView(activity)).isPlaying());
        assertEquals(1f, icon.getAlpha(), 0f);

        AppHost.tap(activity, R.id.iv_play);
        assertTrue(video(inView(activity)).isPlaying());
        assertEquals(0f, icon.getAlpha(), 0f);
    }

    @Test
    public void theBackButtonClosesTheScreen() {
        VideoPlayListActivity activity = AppHost.open(0, LIST);
        // Tapping iv_back must finish the activity.
        AppHost.tap(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }
}
