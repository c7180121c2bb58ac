/*
 * Checks under Robolectric that a builder from ShortcutFactory.createBuilder builds a ShortcutInfo
 * carrying the id it was created with and the label set on it afterwards.
 */
package app.dictionary.ads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutFactoryTest {

    @Test
    public void builderBuildsAShortcutWithTheGivenId() {
        // The test sets the label and the intent itself; only the id comes from createBuilder.
        ShortcutInfo shortcut = ShortcutFactory.createBuilder(RuntimeEnvironment.getApplication(), "top20")
                .setShortLabel("Top 20")
                .setIntent(new Intent("android.intent.action.OPEN_TOP20"))
                .build();
        assertEquals("top20", shortcut.getId());
        assertEquals("Top 20", shortcut.getShortLabel());
    }
}
