package rthk.news.controller;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rthk.news.AppHost;
import rthk.news.controller.startup.StartUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenFirstRunSetup() {
        AppHost.startServer();
        Activity splash = AppHost.launchApp();
        assertEquals(SplashActivity.class, splash.getClass());

        Activity next = AppHost.next(5000);
        assertNotNull("the splash hands on to another screen", next);
        assertEquals(StartUpActivity.class, next.getClass());
    }
}
