// The host's part of the start command: runs the app under Robolectric from its launcher against the
// replacement server and prints each screen it reaches with its visible texts. Run by
// `mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false` (see README "Run").
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EdgeEffect;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.LoadingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceEdgeEffect.class)
public class AppHost {
    public static final int PORT = 8686;

    @BeforeClass
    public static void startServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        ReplacementServer.start(PORT);
    }

    @Test
    public void run() {
        launch();
    }

    /**
     * Starts LoadingActivity as the launcher does and follows the screens it opens: waits out its
     * 5 s on the main looper's clock, swipes the guide past its last page, chooses "gosee" on
     * StartActivity. Returns the last screen reached (MainTabActivity on a fresh install).
     */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        show(c.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingActivity.TIME_DELAY));
        for (;;) {
            c = next(c);
            Activity a = c.get();
            show(a);
            String name = a.getClass().getSimpleName();
            if (name.equals("GuideActivity")) {
                View pager = a.findViewById(R.id.viewpager);
                for (int i = 0; i < 4 && !a.isFinishing(); i++) {
                    swipeLeft(pager);
                }
            } else if (name.equals("StartActivity")) {
                a.findViewById(R.id.gosee).performClick();
            } else {
                return a;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity the current one asked for, and ends the current one if it finished. */
    private static ActivityController<? extends Activity> next(ActivityController<? extends Activity> c) {
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(c.get().getClass().getSimpleName() + " opened no screen", intent);
        if (c.get().isFinishing()) {
            c.pause().stop().destroy();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags a finger from right to left across v. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float x = v.getWidth() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= v.getWidth() * 0.08f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Lets the screen settle (runs the main looper, where replies arrive, until its texts stay the
     * same for 2 s, at most 20 s), then prints its name and the texts of every visible window.
     */
    private static List<String> show(Activity a) {
        List<String> texts = texts(a);
        long end = System.currentTimeMillis() + 20000;
        long stable = System.currentTimeMillis();
        while (System.currentTimeMillis() - stable < 2000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            List<String> now = texts(a);
            if (!now.equals(texts)) {
                texts = now;
                stable = System.currentTimeMillis();
            }
        }
        System.out.println("== " + a.getClass().getSimpleName() + " ==" + (texts.isEmpty() ? " (no text)" : ""));
        for (String s : texts) {
            System.out.println("   " + s);
        }
        return texts;
    }

    /** The texts of the activity's window, then of any other window shown over it (dialogs, popups). */
    private static List<String> texts(Activity a) {
        View decor = a.getWindow().getDecorView();
        List<String> out = texts(decor);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != decor) {
                out.addAll(texts(root));
            }
        }
        return out;
    }

    /** The non-empty texts of the TextViews shown under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v == null || !v.isShown()) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Robolectric switches edge effects off (from Android S on); a device has them, and the guide
     * is left by overscrolling its last page. This restores the framework's own behaviour.
     */
    @Implements(EdgeEffect.class)
    public static class DeviceEdgeEffect {
        @RealObject
        private EdgeEffect real;

        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return Shadow.directlyOn(real, EdgeEffect.class, "getCurrentEdgeEffectBehavior", new ClassParameter[0]);
        }
    }
}
