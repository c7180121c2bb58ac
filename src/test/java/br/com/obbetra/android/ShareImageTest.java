package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The share menu's image item, drawn with real graphics at the default density as the start
 * command draws. Real graphics take a sandbox of their own, and the app's native library loads in
 * one sandbox a JVM, so pom.xml runs this class in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageTest {

    @Test
    public void aCardIsDrawnAndSharedThroughTheFileProvider() throws Exception {
        AppDriver.installedBefore();
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        ShareMenuTest.choose(AppDriver.card(activity, "definition"), R.id.share_image);

        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://br.com.obbetra.android.br.com.obbetra.android.provider/shared_images/shr_vw.png",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        byte[] png = Files.readAllBytes(new File(activity.getCacheDir(), "shr_vw.png").toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }
}
