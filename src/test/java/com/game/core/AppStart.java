package com.game.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/**
 * The start example: launches the game as Android would, plays the engine's first calls and prints
 * what the game receives and which screen opened. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("launched " + app.getClass().getName() + " under " + app.getApplication().getClass().getName());
        // The engine's order: sdkInit first, then login. result blocks until the game has received
        // the sdkInit answer.
        call("sdkInit", "", 0, "");
        System.out.println("game received sdkInit: " + result("sdkInit"));
        call("login", "", 0, "");
        // No account is cached, so login starts a screen instead of answering the game.
        Intent screen = shadowOf(app.getApplication()).getNextStartedActivity();
        System.out.println("screen opened: " + screen.getComponent().getClassName());
    }
}
