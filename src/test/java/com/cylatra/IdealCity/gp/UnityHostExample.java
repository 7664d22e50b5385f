package com.cylatra.IdealCity.gp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part, which can't run here: starts the game's activity on a phone with the store
 * app and Play services, and hands each line of the messages file named by -Devents to the bridge,
 * as the game's scripts do. What the game gets back is printed by the Unity stand-in. Not a test:
 * mvn -q test -Dtest=UnityHostExample -Devents=example/messages.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample extends GameTest {

    @Test
    public void run() throws Exception {
        installStoreAndPlayServices();
        start();
        for (String message : Files.readAllLines(Paths.get(System.getProperty("events")), StandardCharsets.UTF_8)) {
            if (!message.trim().isEmpty()) {
                System.out.println("Game sends " + message);
                send(message);
            }
        }
    }
}
