/*
 * Checks the launch path in a single test. It confirms the application class, takes the launcher
 * intent the package manager resolves and opens the splash screen with it. It then reads a theme
 * colour and a library dimension, and waits for the login screen to be started.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.TypedValue;

import com.brinodex.mymandirmyseva.Global.GlobalApplication;
import com.brinodex.mymandirmyseva.activity.LoginActivity;
import com.brinodex.mymandirmyseva.activity.SplashActivity;

import org.junit.Test;

/**
 * The app as the launcher starts it: the manifest's application and launcher entry, the app
 * theme and library resources, and the screen it reaches.
 */
public class LaunchTest extends BackendTestSupport {

    @Test
    public void launcherOpensSplashThenLogin() {
        assertTrue(context instanceof GlobalApplication);
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so the
        // next assertion fails clearly instead of getComponent throwing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = open(SplashActivity.class, launch);
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed, so value.data ends as the final
        // colour int that can be compared with the resource colour below.
        assertTrue(splash.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true));
        assertEquals(context.getResources().getColor(R.color.colorPrimary), value.data);
        // A positive pixel size shows that the sdp library's dimension resources are packaged and
        // resolve.
        assertTrue(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._14sdp) > 0);
        // The test gives no input after opening the splash, so the start of LoginActivity has to
        // come from the splash itself.
        Intent reached = waitForStart(LoginActivity.class);
        System.out.println("Launch reached " + reached.getComponent().getShortClassName());
    }
}
