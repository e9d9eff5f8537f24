package com.pritatix.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: launches PritatixAppActivity with PritatixApplication under Robolectric and plays the
 * script named by -Dscript (default examples/start.txt); screenshots go to -Dshots (default
 * target/shots). Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void play() throws Exception {
        File script = new File(System.getProperty("script", "examples/start.txt"));
        ScriptPlayer player = new ScriptPlayer(new File(System.getProperty("shots", "target/shots")));
        String overrides = System.getProperty("set", "");
        for (String kv : overrides.split(",")) {
            if (kv.contains("=")) player.run("set " + kv);
        }
        player.runAll(Files.readAllLines(script.toPath(), StandardCharsets.UTF_8));
    }
}
