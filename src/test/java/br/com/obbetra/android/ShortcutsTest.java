/*
 * Launches the home activity and checks the four dynamic shortcuts it registers, keyed by id in a
 * TreeMap. id1 must open the definition form with its word field empty, and id2 to id4 must each
 * open the home activity on a section whose first card text starts with that section's heading.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    @Test
    public void theFourShortcutsAreRegisteredAndEachOpensItsSection() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        ShortcutManager manager = home.getSystemService(ShortcutManager.class);
        // idleUntil keeps polling for up to 5 seconds, so shortcuts registered after launch
        // returns still count.
        assertTrue(AppDriver.idleUntil(() -> manager.getDynamicShortcuts().size() == 4, 5000));
        Map<String, ShortcutInfo> byId = new TreeMap<>();
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
            byId.put(shortcut.getId(), shortcut);
        }
        assertEquals("Enviar definição", byId.get("id1").getShortLabel().toString());
        Intent send = byId.get("id1").getIntent();
        assertEquals(EnviaDefinicao.class.getName(), send.getComponent().getClassName());
        // The shortcut's own intent builds and sets up the form, just as a launcher tap would.
        EnviaDefinicao form = Robolectric.buildActivity(EnviaDefinicao.class, send).setup().get();
        assertEquals("", ((EditText) form.findViewById(R.id.envia_palavra)).getText().toString());

        String[] labels = {"Favoritas", "Caça-palavras", "Top 20"};
        String[] sections = {"Minhas favoritas | Nenhuma favorita ainda", "2 letras | 3 letras", "As 20 definições mais populares"};
        // Index i pairs labels[i] and sections[i] with shortcut id i+2: i=0 checks id2,
        // "Favoritas", and its favourites section.
        for (int i = 0; i < 3; i++) {
            ShortcutInfo shortcut = byId.get("id" + (i + 2));
            assertEquals(labels[i], shortcut.getShortLabel().toString());
            assertEquals(DiHomeActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
            DiHomeActivity section = AppDriver.launch(shortcut.getIntent());
            // The first card's text must start with the section heading, as in "Top 20" and "As 20
            // definições mais populares".
            assertTrue(AppDriver.waitForPage(section, null).get(0).startsWith(sections[i]));
        }
    }
}
