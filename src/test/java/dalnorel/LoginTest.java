/*
 * Drives the real launcher window against the local HTTPS server that StandIns starts. It covers
 * the login window's style and size, the empty-field check, a rejected and then an accepted login,
 * and how the main page shows a user who has no nickname or email. The last test parses
 * AuthResponse directly, with escaped, null, quoted-number and missing values. All tests share one
 * server and one console buffer, so console checks compare against what had been printed before.
 */
package dalnorel;

import static dalnorel.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dalnorel.auth.AuthResponse;
import dalnorel.auth.SessionManager;
import dalnorel.launcher.ui.LoginView;

class LoginTest {

    @BeforeAll
    static void server() throws Exception {
        StandIns.start();
    }

    /**
     * Joins every label's text with a leading |; for example, labels A and B give |A|B, so
     * contains() can find one label's text in the result.
     */
    private static String labels(Stage stage) throws Exception {
        return fx(() -> stage.getScene().getRoot().lookupAll(".label").stream()
                .map(n -> ((Label) n).getText()).reduce("", (a, b) -> a + "|" + b));
    }

    @Test
    void startShowsTransparentLoginWindowWithIcon() throws Exception {
        Stage stage = startLauncher();
        assertEquals(StageStyle.TRANSPARENT, stage.getStyle());
        assertTrue(stage.getScene().getRoot() instanceof LoginView);
        assertEquals(1280, stage.getScene().getWidth());
        assertEquals(720, stage.getScene().getHeight());
        assertFalse(stage.getIcons().isEmpty());
        close(stage);
    }

    @Test
    void emptyFieldThenWrongPasswordThenLogin() throws Exception {
        Stage stage = startLauncher();
        // The console is shared across tests, so only an unchanged count of request lines shows
        // that nothing was sent for the empty password.
        int requests = console().split("Giriş isteği gönderiliyor").length;
        submitLogin(stage, "ayse", "");
        assertTrue(labels(stage).contains("Kullanıcı adı ve şifre boş bırakılamaz."));
        assertEquals(requests, console().split("Giriş isteği gönderiliyor").length);

        submitLogin(stage, "ayse", "yanlis");
        waitUntilFx(() -> labels(stage).contains("Kullanıcı adı veya şifre hatalı."));
        // The first .button found is the login button, which must be enabled again after a
        // refusal.
        assertFalse(fx(() -> ((Button) stage.getScene().getRoot().lookup(".button")).isDisabled()));
        assertTrue(stage.getScene().getRoot() instanceof LoginView);

        submitLogin(stage, "ayse", "ayse123");
        waitUntilFx(() -> !(stage.getScene().getRoot() instanceof LoginView));
        assertEquals("AyseGamer", fx(() -> ((Label) node(stage, "lblUsername")).getText()));
        assertEquals("Online", fx(() -> ((Label) node(stage, "lblOnlineStatus")).getText()));
        // Credits show two decimals here, against the whole number 40 PK in the next test.
        assertEquals("12.50 PK", fx(() -> ((Label) node(stage, "profileCreditsLabel")).getText()));
        assertEquals("ayse", SessionManager.getUser());
        assertNotNull(SessionManager.getAuthToken());
        close(stage);
    }

    @Test
    void userWithoutNicknameOrEmailShowsUsernameAndWholeCredits() throws Exception {
        Stage stage = login("mehmet", "mehmet123");
        assertEquals("mehmet", fx(() -> ((Label) node(stage, "lblUsername")).getText()));
        assertEquals("40 PK", fx(() -> ((Label) node(stage, "profileCreditsLabel")).getText()));
        assertEquals("Email belirtilmedi", fx(() -> ((Label) node(stage, "profileHeaderEmail")).getText()));
        close(stage);
    }

    @Test
    void answerIsReadWithEscapesNullsAndMissingKeys() {
        AuthResponse response = AuthResponse.fromJson("{\"success\":true,\"message\":\"Giri\\u015f \\\"tamam\\\"\","
                + "\"user_id\":\"7\",\"email\":\"a\\/b@example.com\",\"nickname\":null,\"credits\":2.5}");
        assertTrue(response.isSuccess());
        assertEquals("Giriş \"tamam\"", response.getMessage());
        assertEquals(7, response.getUserId());
        assertEquals("a/b@example.com", response.getEmail());
        assertNull(response.getNickname());
        assertEquals(2.5, response.getCredits());
        assertFalse(response.isAdmin());
        // A body that isn't JSON leaves every key missing, so success is false.
        assertFalse(AuthResponse.fromJson("sunucu hatası").isSuccess());
    }
}
