package br.com.obbetra.android;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): starts the stand-in server and the app as Android does, with the
 * launcher intent or, given -Dword=..., a search for that word; prints the cards shown and writes
 * the screen to target/screen.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String word = System.getProperty("word", "");
        Intent intent = new Intent(word.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, word);
        DiHomeActivity activity = AppDriver.launch(intent);
        System.out.println("Dictionary server stand-in at " + AppDriver.server().url());

        List<String> cards = AppDriver.waitForPage(activity, null);
        System.out.println("Search bar: " + ((TextView) activity.findViewById(R.id.searchEditText)).getText());
        for (int i = 0; i < cards.size(); i++) {
            System.out.println("[card " + (i + 1) + "] " + cards.get(i));
        }

        // The cards enter with a layout animation timed by window frames, which this host does not
        // draw, so it is taken off before the screen is drawn once.
        activity.recyclerView.setLayoutAnimation(null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
