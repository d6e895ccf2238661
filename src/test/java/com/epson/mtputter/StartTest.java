/*
 * Runs the real launch through an AppHost with no session and checks the activity stack it leaves,
 * both on a normal start and when RootActivity is reopened on top of it.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epson.mtputter.activities.MTPutterMainActivity;
import com.epson.mtputter.activities.RootActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens RootActivity, which opens the page through LOGIN. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost(null);

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launcherOpensThePageAndBackLeavesTheApp() {
        host.launch();
        assertTrue(host.top() instanceof MTPutterMainActivity);
        // RootActivity stays beneath the page's activity, so find locates it even though it is not
        // on top.
        assertTrue(host.find(RootActivity.class) != null);
        assertTrue(host.screen(), host.screen().contains("page file:///android_asset/www/default/index.html"));

        // Leaving the page returns its result to RootActivity, which ends as well.
        host.back();
        assertNull(host.top());
    }

    @Test
    public void rootBroughtToFrontEndsAtOnce() {
        host.launch();
        // A RootActivity brought to the front finishes at once, so each activity still appears
        // only once.
        host.open(new Intent(host.top(), RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(host.top() instanceof MTPutterMainActivity);
        assertEquals(1, host.count(MTPutterMainActivity.class));
        assertEquals(1, host.count(RootActivity.class));
    }
}
