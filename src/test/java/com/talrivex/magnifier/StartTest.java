package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrivex.magnifier.activity.LaunchActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The program's start, as README's start command runs it: the launcher, the splash, then the main
 * screen with what the backend replacement serves. Prints the screen and saves it as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTestCase {

    @Test
    public void theLauncherLeadsThroughTheSplashToTheMainScreen() throws Exception {
        server.getShellApi().addArticle("要闻", "Gold rises at the open", "Spot gold climbs in early trade.");
        server.getShellApi().addArticle("策略", "Strategy of the week", "Three ideas for the week ahead.");

        open(LaunchActivity.class);
        Activity splash = next();
        assertEquals(SplashActivity.class, splash.getClass());
        waitFor(Duration.ofSeconds(3));
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());

        View screen = main.getWindow().getDecorView();
        await(() -> visibleTexts(screen).contains("Strategy of the week"));
        // The hall, the first tab, lists the cash products from the backend.
        await(() -> visibleTexts(screen).contains("沪金"));
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.indexOf("Strategy of the week") < texts.indexOf("Gold rises at the open"));

        System.out.println("Screen: " + main.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
