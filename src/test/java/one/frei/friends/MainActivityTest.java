/*
 * Starts MainActivity under Robolectric and checks that the plugin registrant ran on its engine
 * exactly once and that nothing else was registered.
 */
package one.frei.friends;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndRegistersThePluginsWithItsEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("GeneratedPluginRegistrant"), activity.getFlutterEngine().getPlugins());
    }
}
