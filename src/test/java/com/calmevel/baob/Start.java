/*
 * A Robolectric test method used as a start-up run. It starts StubServer, seeds one user and three
 * topics, grants storage, camera and audio permissions, and builds HomeActivity through its full
 * lifecycle. Wait.until blocks until the recursive texts() walk finds "Topic 3", the last seeded
 * title, on screen. The visible texts are then printed, and the decor view is drawn to a bitmap
 * and written as a PNG.
 */
package com.calmevel.baob;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.baob.controller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.State;
import stubserver.StubServer;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the stand-in
 * server, posts a few topics to it, boots the app's launcher activity, prints the texts on screen
 * and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        State state = StubServer.state();
        // Created before the topics, because each topic takes this user as its writer.
        State.User writer = state.addUser("writer", "13800000000", "secret1");
        for (int i = 1; i <= 3; i++) {
            // Gives the titles Topic 1 to Topic 3; the wait below looks for the last one.
            state.addTopic(writer, null, "Topic " + i, "<p>Posted to the stand-in server, number " + i + ".</p>");
        }
        // Granted before the activity is built, so start-up code that checks these permissions
        // finds them held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // setup() drives create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before it is read.
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Walks the tree afresh on each poll, since the list can fill in after setup() returns.
        Wait.until(() -> texts(root, new StringBuilder()).indexOf("Topic 3") >= 0);

        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(texts(root, new StringBuilder()));
        // Sized to the laid-out decor view; a width or height of zero here would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath() + " (" + RuntimeEnvironment.getQualifiers() + ")");
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, since none of its children can be on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
