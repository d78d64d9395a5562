/*
 * Exercises the main page after a real login. It checks that menu buttons show one pane and hide
 * the others, that the volume label follows the slider and saving logs every setting, that the
 * profile buttons clear the password and set a status, and that dragging moves the window. Nodes
 * are found by their FXML ids through StandIns.node, and every read of scene state goes through
 * the FX thread.
 */
package dalnorel;

import static dalnorel.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainPageTest {

    @BeforeAll
    static void server() throws Exception {
        StandIns.start();
    }

    /**
     * A pane counts as shown only when it is both visible and managed, so a hidden pane that still
     * takes layout space fails the check.
     */
    private static boolean visible(Stage stage, String id) throws Exception {
        return fx(() -> node(stage, id).isVisible() && node(stage, id).isManaged());
    }

    private static String text(Stage stage, String id) throws Exception {
        return fx(() -> ((Label) node(stage, id)).getText());
    }

    @Test
    void menuSwitchesPanesAndHighlightsItsButton() throws Exception {
        Stage stage = login("ayse", "ayse123");
        click(stage, "btnSettings");
        waitUntilFx(() -> visible(stage, "settingsPane"));
        assertFalse(visible(stage, "mainContentPane"));

        click(stage, "btnProfile");
        waitUntilFx(() -> visible(stage, "profilePane"));
        assertFalse(visible(stage, "settingsPane"));
        assertEquals("AyseGamer", text(stage, "profileHeaderUsername"));
        assertEquals("ayse@example.com", text(stage, "profileHeaderEmail"));

        click(stage, "btnAbout");
        // The About button is checked only by its highlight colour, and the test expects the
        // profile pane to remain shown after it.
        waitUntilFx(() -> ((Button) node(stage, "btnAbout")).getStyle().contains("#FF6B3D"));
        assertTrue(visible(stage, "profilePane"));

        click(stage, "btnHome");
        waitUntilFx(() -> visible(stage, "mainContentPane"));
        assertFalse(visible(stage, "profilePane"));
        close(stage);
    }

    @Test
    void volumeLabelFollowsSliderAndSaveWritesEverySetting() throws Exception {
        Stage stage = login("ayse", "ayse123");
        fx(() -> {
            ((Slider) node(stage, "volumeSlider")).setValue(49.9);
            return null;
        });
        assertEquals("49%", text(stage, "volumeLabel"));

        click(stage, "btnSaveSettings");
        // Saving opens a confirmation dialog; closeDialog returns its text and presses OK.
        assertTrue(closeDialog().contains("Ayarlar başarıyla kaydedildi!"));
        String console = console();
        // Each setting must appear as its own [SETTINGS] console line; every control except the
        // volume is left as the page loaded it.
        for (String line : new String[] {"Ses seviyesi: 49%", "Grafik kalitesi: Orta", "Dil: Türkçe",
                "Tam ekran: false", "VSync: false", "Şifre hatırla: false"}) {
            assertTrue(console.contains("[SETTINGS] " + line), line);
        }
        close(stage);
    }

    @Test
    void profileButtonsClearPasswordsAndSetStatus() throws Exception {
        Stage stage = login("ayse", "ayse123");
        click(stage, "btnProfile");
        fx(() -> {
            ((PasswordField) node(stage, "profileNewPasswordField")).setText("yeni-sifre");
            return null;
        });
        click(stage, "btnChangePassword");
        waitUntilFx(() -> text(stage, "profileStatusLabel").equals("Şifre değişikliği için web sitesine yönlendirildiniz."));
        // The change-password button must also clear the new-password field.
        assertEquals("", fx(() -> ((PasswordField) node(stage, "profileNewPasswordField")).getText()));

        click(stage, "btnUpdateProfile");
        waitUntilFx(() -> text(stage, "profileStatusLabel").equals("Profil güncellemesi web sitesinden yapılmaktadır."));
        close(stage);
    }

    @Test
    void pageDragsByBackgroundAndTopBarAndExitCloses() throws Exception {
        Stage stage = login("ayse", "ayse123");
        // Both the root pane and the top bar, reached as the username label's grandparent, must
        // move the window.
        for (String part : new String[] {"root", "top"}) {
            double x = stage.getX();
            double y = stage.getY();
            fx(() -> {
                Node target = part.equals("root") ? node(stage, "rootPane") : node(stage, "lblUsername").getParent().getParent();
                // Pressing at 300,300 on screen and dragging to 340,320 should move the stage by
                // exactly 40 and 20.
                Event.fireEvent(target, mouse(MouseEvent.MOUSE_PRESSED, 300, 300));
                Event.fireEvent(target, mouse(MouseEvent.MOUSE_DRAGGED, 340, 320));
                return null;
            });
            assertEquals(x + 40, stage.getX(), part);
            assertEquals(y + 20, stage.getY(), part);
        }
        click(stage, "btnExit");
        waitUntilFx(() -> !stage.isShowing());
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double screenX, double screenY) {
        // x and y stay 0, so the expected offsets come from the screen coordinates alone; of the
        // boolean flags, only primaryButtonDown is true.
        return new MouseEvent(type, 0, 0, screenX, screenY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }
}
