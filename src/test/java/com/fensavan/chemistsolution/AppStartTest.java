/*
 * Runs the app's first screen against the local API server. SplashActivity is opened, and the test
 * waits until it starts another activity. It checks that the target is PromoActivity and that the
 * version Utils stored equals the server's latestVersion. It then opens that intent, prints the
 * texts shown and saves a drawing of the window as a PNG.
 */
package com.fensavan.chemistsolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.fensavan.chemistsolution.ui.activities.PromoActivity;
import com.fensavan.chemistsolution.ui.activities.SplashActivity;
import com.fensavan.chemistsolution.utils.Utils;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it: SplashActivity asks the replacement server for the
 * version and leads on to the next screen, whose texts are printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Must come before SplashActivity is built, so the api.base.url property is set before
        // DCApiAdapter first caches its service.
        Ui.setUp();
    }

    /**
     * NATIVE graphics are needed because Ui.screenshot draws the real view tree into a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashStoresTheVersionAndLeadsToOnboarding() throws Exception {
        Activity splash = Ui.open(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        System.out.println("SplashActivity shows: " + Ui.texts(splash.getWindow().getDecorView()));

        Intent next = Ui.nextScreen(splash);
        assertEquals(PromoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestServer.start().latestVersion(), Utils.getLatestVersion(splash));

        Activity promo = Ui.follow(next);
        List<String> texts = Ui.texts(promo.getWindow().getDecorView());
        System.out.println("PromoActivity shows: " + texts);
        assertFalse(texts.isEmpty());
        File png = new File("target/start.png");
        Ui.screenshot(promo, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
