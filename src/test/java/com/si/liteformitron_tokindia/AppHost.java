/*
 * Drives VideoPlayListActivity from the command line inside Robolectric: main passes the arguments
 * to the JUnit run through a system property, since JUnitCore.runClasses hands nothing to a test.
 * run splits them into the position, the URL pairs and the actions, and opens the screen through
 * open. After each swipe or tap it prints any chooser or toast the action produced, then the page
 * now in view. open, swipe and tap are public and also used by the view tests, which rely on each
 * of them leaving the main looper idle so results can be asserted at once.
 */
package com.si.liteformitron_tokindia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.si.liteformitron_tokindia.view.VideoListActivity;
import com.si.liteformitron_tokindia.view.VideoPlayListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: runs VideoPlayListActivity under Robolectric as the app's list screen starts it,
 * and prints what the screen shows. Arguments: POSITION VIDEO THUMB [VIDEO THUMB ...] [ACTION ...],
 * where an ACTION is next or prev (a swipe), or the id of a view to tap: iv_play, ivsave, ivshare,
 * ivfb, ivinsta, ivwhatsapp, iv_back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        // Joined with newlines so run can split them back; an argument that itself holds a newline
        // would come back as two.
        System.setProperty("app.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(AppHost.class);
        // Each failure's stack trace goes to stderr, and the exit code is 0 only when the test
        // passed.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // With no arguments the empty property splits into one empty string, so the size check
        // below prints the usage.
        List<String> args = Arrays.asList(System.getProperty("app.args", "").split("\n"));
        // Counts the URL arguments: every argument after the position that contains a colon, up to
        // the first one that does not. For POSITION v1 t1 v2 t2 next, actions ends at 5, the index
        // of next.
        int actions = 1;
        while (actions < args.size() && args.get(actions).contains(":")) {
            actions++;
        }
        // Since actions minus one URLs were taken, an even actions means an odd URL count, a video
        // without its thumbnail.
        if (args.size() < 3 || actions % 2 == 0) {
            System.out.println("usage: POSITION VIDEO THUMB [VIDEO THUMB ...] [next|prev|VIEW_ID ...]");
            return;
        }
        // The position is parsed as given and reaches the activity unchecked as the Position
        // extra.
        VideoPlayListActivity activity = open(Integer.parseInt(args.get(0)), args.subList(1, actions).toArray(new String[0]));
        print(activity);
        for (String action : args.subList(actions, args.size())) {
            if (action.equals("next") || action.equals("prev")) {
                swipe(activity.findViewById(R.id.recycler), action.equals("next"));
            } else {
                // Any other action is looked up by name as a view id in the app's resources.
                tap(activity, activity.getResources().getIdentifier(action, "id", activity.getPackageName()));
            }
            System.out.println("> " + action);
            // getNextStartedActivity consumes the intent, so each chooser is printed once, after
            // the action that started it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                // The chooser wraps the real share intent; its package is null when no target app
                // was set.
                Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("chooser \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + shared.getType()
                        + " " + shared.getParcelableExtra(Intent.EXTRA_STREAM) + " to " + (shared.getPackage() == null ? "any app" : shared.getPackage()));
            }
            // Reset so that a toast is reported only after the action that showed it.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                ShadowToast.reset();
            }
            print(activity);
        }
    }

    private static void print(VideoPlayListActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Checked first, so a finished screen is reported without reading its pages.
        if (activity.isFinishing()) {
            System.out.println("screen closed");
            return;
        }
        // Child 0 is the page in view, since the layout manager lays out no extra pages and a
        // settled swipe leaves one attached.
        View page = recycler.getChildAt(0);
        VideoView video = page.findViewById(R.id.video_view);
        System.out.println("pages: " + recycler.getAdapter().getItemCount() + ", in view: " + recycler.getChildAdapterPosition(page)
                + ", video: " + shadowOf(video).getVideoURIString() + (video.isPlaying() ? " (playing)" : " (paused)"));
    }

    /** Fills the list screen's lists (video, thumbnail, video, ...) and opens the pager at position. */
    public static VideoPlayListActivity open(int position, String... videosAndThumbs) {
        // Fresh lists on each call, so pages from an earlier open do not remain. Even indexes are
        // videos and the following odd index is their thumbnail, so the count must be even, as run
        // ensures.
        VideoListActivity.video_list = new ArrayList<>();
        VideoListActivity.image_list = new ArrayList<>();
        for (int i = 0; i < videosAndThumbs.length; i += 2) {
            VideoListActivity.video_list.add(videosAndThumbs[i]);
            VideoListActivity.image_list.add(videosAndThumbs[i + 1]);
        }
        // AsyncTasks then run inline when executed, so a download finishes within the tap that
        // started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent().putExtra("Position", position);
        VideoPlayListActivity activity = Robolectric.buildActivity(VideoPlayListActivity.class, intent).setup().get();
        // Runs what the new screen posted, such as the first layout and its page callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags half a page forward or back and lets the pager settle. */
    public static void swipe(RecyclerView recycler, boolean forward) {
        // Four moves and the release, each a tenth of the width, add up to half a page. With a
        // width of 1000, a forward swipe moves the finger from x 500 to 0. A negative step drags
        // the content left, which pages forward.
        float step = (forward ? -0.1f : 0.1f) * recycler.getWidth();
        float x = recycler.getWidth() / 2f, y = recycler.getHeight() / 2f;
        // The events are 10 ms apart, so the drag has a speed as well as a distance.
        long time = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        // Two seconds covers the snap animation, so the scroll goes idle and the page events fire
        // before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps a view and runs what it posts, the 1000 ms delay after a download included. */
    public static void tap(VideoPlayListActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
