/*
 * Checks the play button against the running server. Nothing starts until a server is chosen, and
 * each server card leads to its own client jar. An anti-cheat refusal must show an alert and
 * extract nothing, and a corrupt or missing jar must give an error dialog. Files the tests add to
 * the mods or clients folders are removed or rebuilt in finally blocks.
 */
package dalnorel;

import static dalnorel.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dalnorel.auth.SessionManager;
import dalnorel.util.AntiCheatManager;

class PlayTest {

    @BeforeAll
    static void server() throws Exception {
        StandIns.start();
    }

    private static void pick(Stage stage, String container) throws Exception {
        fx(() -> {
            StackPane card = node(stage, container);
            // The card's click handler is called directly with a null event instead of a
            // synthesized mouse click.
            card.getOnMouseClicked().handle(null);
            return null;
        });
    }

    private static int count(String text) {
        // Pattern.quote stops the brackets in [LAUNCH] being read as a regex class. Limit -1 keeps
        // trailing empty pieces, so a match at the very end still counts; for example, xAyA split
        // on A gives 3 pieces, a count of 2.
        return console().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    void playStartsTheChosenServersClient() throws Exception {
        Stage stage = login("ayse", "ayse123");
        int launches = count("[LAUNCH] Client başlatılıyor");
        click(stage, "btnPlayServer");
        waitUntil(() -> console().contains("Lütfen bir sunucu seçin!"));
        assertEquals(launches, count("[LAUNCH] Client başlatılıyor"));

        pick(stage, "server1Container");
        click(stage, "btnPlayServer");
        waitUntil(() -> console().contains("[CLIENT] Stand-in game client: piksoraclient.jar"));
        pick(stage, "server2Container");
        click(stage, "btnPlayServer");
        waitUntil(() -> console().contains("[CLIENT] Stand-in game client: smpclient.jar"));
        close(stage);
    }

    @Test
    void antiCheatRefusalShowsAlertAndStartsNothing() throws Exception {
        Stage stage = login("ayse", "ayse123");
        Files.createDirectories(MODS);
        // A mod with this name is expected to make the server refuse the launch.
        Files.writeString(MODS.resolve("XRay-1.2.jar"), "mod");
        try {
            pick(stage, "server1Container");
            int extracts = count("[EXTRACT] Client çıkarılıyor");
            click(stage, "btnPlayServer");
            assertEquals("Hile Tespit Edildi | Oyun Başlatılamadı | Anti-cheat sistemi hile tespit etti. "
                    + "Lütfen şüpheli eklentileri kaldırın.", closeDialog());
            assertEquals(extracts, count("[EXTRACT] Client çıkarılıyor"));
        } finally {
            Files.delete(MODS.resolve("XRay-1.2.jar"));
        }
        // With the file gone and the session still set, the same check passes.
        assertTrue(AntiCheatManager.beforeLaunch());
        SessionManager.clear();
        assertFalse(AntiCheatManager.beforeLaunch(), "a token that the server did not issue is refused");
        close(stage);
    }

    @Test
    void missingOrTooSmallClientShowsError() throws Exception {
        Stage stage = login("ayse", "ayse123");
        pick(stage, "server2Container");
        try {
            // A jar of a few bytes must be reported as corrupt, and a missing jar as not found.
            Files.writeString(CLIENTS.resolve("smpclient.jar"), "bozuk");
            click(stage, "btnPlayServer");
            assertTrue(closeDialog().startsWith("Dosya Hatası | Client Dosyası Hatalı"));
            Files.delete(CLIENTS.resolve("smpclient.jar"));
            click(stage, "btnPlayServer");
            assertTrue(closeDialog().startsWith("Client Bulunamadı | Client Başlatılamadı"));
        } finally {
            // Rebuilds both jars whatever happened above, so later tests find them intact.
            buildClients();
        }
        close(stage);
    }
}
