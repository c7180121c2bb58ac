package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherStartShowsToolbarDrawerAndTheWeeksWordsOfTheDay() throws Exception {
        DiHomeActivity activity = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        List<String> cards = AppDriver.waitForPage(activity, null);

        // the toolbar is the action bar, with the drawer's toggle as its navigation icon
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.home_item).isChecked());

        // seven word-of-the-day cards and the footer
        assertEquals(8, cards.size());
        for (int i = 0; i < 7; i++) {
            assertEquals("wordofday", AppDriver.viewType(activity, i));
        }
        assertTrue(cards.get(7).contains("Todos os direitos reservados"));
    }
}
