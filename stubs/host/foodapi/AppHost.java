// Stand-in for a phone: runs the app in Robolectric, its host here, against the food API
// stand-in (FoodApiServer). Start it with: mvn test -Dtest=AppHost
package foodapi;

import static com.example.what.TestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.what.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unlike a phone, it starts just the launcher screen and the next one it opens, prints their
 * names, then stops the server and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        FoodApiServer server = FoodApiServer.start();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = start(launcher);
            System.out.println("started " + splash.getLocalClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            until(splash::isFinishing);

            Activity main = start(shadowOf(splash).getNextStartedActivity());
            System.out.println("started " + main.getLocalClassName() + ": "
                    + ((TextView) main.findViewById(R.id.setnum_food)).getText());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
