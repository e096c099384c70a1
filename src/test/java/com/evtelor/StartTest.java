package com.evtelor;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evtelor.activity.MainTabActivity;
import com.evtelor.fragment.FragmentHomePage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the start, as the README's run command does it. */
@Config(shadows = AppHost.DeviceEdgeEffect.class)
public class StartTest extends ServerTestBase {

    @Test
    public void freshInstallLaunchReachesMainTabWithTheServersHomeColumns() {
        Activity main = AppHost.launch();
        assertTrue(main instanceof MainTabActivity);

        FragmentHomePage home = (FragmentHomePage) ((MainTabActivity) main).getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.isVisible());
        RecyclerView list = home.listview;
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            seen.addAll(AppHost.texts(list));
        }
        for (String column : new String[]{"热播推荐", "3D大片", "全景视界", "纪录片"}) {
            assertTrue(column + " in " + seen, seen.contains(column));
        }
    }
}
