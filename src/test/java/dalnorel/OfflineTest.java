/*
 * Runs with the local server stopped: StandIns.start does the one-time setup, stop then kills the
 * server, and the class starts it again afterwards so later classes in the same JVM find it
 * running. A login must show the unreachable message and enable the button again, while the
 * anti-cheat and update checks both let the launch go ahead.
 */
package dalnorel;

import static dalnorel.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dalnorel.util.AntiCheatManager;
import dalnorel.util.UpdateManager;

class OfflineTest {

    @BeforeAll
    static void serverDown() throws Exception {
        StandIns.start();
        StandIns.stop();
    }

    @AfterAll
    static void serverUp() throws Exception {
        StandIns.start();
    }

    @Test
    void withoutServerLoginSaysSoWhileChecksCarryOn() throws Exception {
        Stage stage = startLauncher();
        submitLogin(stage, "ayse", "ayse123");
        waitUntilFx(() -> stage.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(n -> ((Label) n).getText().startsWith("Sunucuya ulaşılamıyor.")));
        assertFalse(fx(() -> ((Button) stage.getScene().getRoot().lookup(".button")).isDisabled()));
        close(stage);

        assertTrue(AntiCheatManager.beforeLaunch());
        assertTrue(UpdateManager.checkForUpdates());
    }
}
