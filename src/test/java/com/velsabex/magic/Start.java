// The start, not a test: under Robolectric, the Android host here, it starts the app as Android
// would from the manifest (the MagicApp application, then the launcher activity) and prints what the
// main screen shows. Run it with: mvn -q test-compile exec:exec
package com.velsabex.magic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " started " + launcher.getSimpleName());
        for (String tag : new String[] {"top", "bottom"}) {
            View counter = activity.getFragmentManager().findFragmentByTag(tag).getView();
            System.out.println(tag + " counter: "
                    + ((TextView) counter.findViewById(R.id.font_view_counter)).getText()
                    + ", pager page " + ((ViewPager) counter.findViewById(R.id.view_pager)).getCurrentItem());
        }
    }
}
