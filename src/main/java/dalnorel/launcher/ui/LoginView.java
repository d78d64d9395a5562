/*
 * Builds the login form, posts the entered credentials to the login endpoint on a background
 * thread, and then acts on the FX thread. A refusal or error goes to the status label. A success
 * stores the session and replaces the stage's scene with the main page loaded from FXML. The
 * button is disabled from the moment a request is sent until its answer is handled, so it can't
 * start a second request meanwhile. The network-error, refusal and page-load-error paths each
 * enable it again, while success replaces the whole view. The same stage is handed to the main
 * page controller before its scene is set.
 */
package dalnorel.launcher.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import dalnorel.auth.AuthResponse;
import dalnorel.auth.SessionManager;
import dalnorel.config.LauncherConfig;
import dalnorel.launcher.MainPageController;

/**
 * The launcher's first screen: logs the user in and then shows the main page in the same stage.
 */
public class LoginView extends StackPane {

    /**
     * Opened in the system browser through HostServices when the register link is clicked.
     */
    private static final String REGISTER_URL = "https://portal.example/register";
    private static final String MAIN_PAGE_FXML = "/fxml/MainPage.fxml";

    /**
     * Kept so the main page can take over the same window after a successful login.
     */
    private final Stage stage;
    private final TextField usernameField = new TextField();
    private final PasswordField passwordField = new PasswordField();
    private final Button loginButton = new Button("GİRİŞ YAP");
    private final Label statusLabel = new Label();

    public LoginView(Stage stage, HostServices hostServices) {
        this.stage = stage;
        // The scene and the stage are transparent, so the view paints its own background.
        setStyle("-fx-base: #2d2d30; -fx-background: #1e1e22; -fx-background-color: #1e1e22; -fx-background-radius: 20;");

        // Arka planda yüklenir; yüklenemezse logo gösterilmez.
        ImageView logo = new ImageView(new Image(LauncherConfig.LOGIN_LOGO_URL, 120, 120, true, true, true));

        Label title = new Label("Dalnorel Launcher");
        title.setStyle("-fx-font-size: 26px; -fx-font-weight: bold;");
        usernameField.setPromptText("Kullanıcı adı");
        passwordField.setPromptText("Şifre");
        // As the default button, pressing Enter in either field runs login() just as a click does.
        loginButton.setDefaultButton(true);
        loginButton.setMaxWidth(Double.MAX_VALUE);
        loginButton.setStyle("-fx-background-color: #FF6B3D; -fx-text-fill: white; -fx-font-weight: bold;");
        loginButton.setOnAction(e -> login());
        statusLabel.setWrapText(true);

        Hyperlink registerLink = new Hyperlink("Hesabın yok mu? Kayıt ol");
        registerLink.setOnAction(e -> hostServices.showDocument(REGISTER_URL));

        // Children sit 12 pixels apart. The 340 maximum width keeps the form narrow, and the
        // StackPane centres it.
        VBox form = new VBox(12, logo, title, usernameField, passwordField, loginButton, statusLabel, registerLink);
        form.setAlignment(Pos.CENTER);
        form.setMaxWidth(340);

        // Added after the form, so it is drawn above it, in the top-right corner.
        Button closeButton = new Button("✕");
        closeButton.setOnAction(e -> {
            System.out.println("[LOGIN] Launcher kapatılıyor...");
            stage.close();
        });
        StackPane.setAlignment(closeButton, Pos.TOP_RIGHT);
        StackPane.setMargin(closeButton, new Insets(16));

        getChildren().addAll(form, closeButton);
    }

    private void login() {
        // Only the username is trimmed. The password is sent exactly as typed, including any
        // surrounding spaces.
        String username = usernameField.getText().trim();
        String password = passwordField.getText();
        // The check runs before any request, so empty input sends nothing and prints no request
        // line; LoginTest counts those lines to confirm this.
        if (username.isEmpty() || password.isEmpty()) {
            setStatus("Kullanıcı adı ve şifre boş bırakılamaz.", Color.ORANGE);
            return;
        }

        // Re-enabled only on the FX thread, in the failure branches below.
        loginButton.setDisable(true);
        setStatus("Giriş yapılıyor...", Color.LIGHTGRAY);
        System.out.println("[LOGIN] Giriş isteği gönderiliyor: " + username);

        // The HTTP call runs off the FX thread so the window stays responsive. Results come back
        // through Platform.runLater because JavaFX controls may only be touched on the FX thread.
        new Thread(() -> {
            try {
                AuthResponse response = authenticate(username, password);
                Platform.runLater(() -> handleResponse(response));
            } catch (IOException e) {
                System.err.println("[LOGIN] Sunucuya bağlanılamadı: " + e.getMessage());
                Platform.runLater(() -> {
                    setStatus("Sunucuya ulaşılamıyor. Lütfen daha sonra tekrar deneyin.", Color.TOMATO);
                    loginButton.setDisable(false);
                });
            }
        }).start();
    }

    /**
     * Posts the form to the login endpoint; an answer with an error status is still read, since a
     * refusal carries the server's message.
     */
    private AuthResponse authenticate(String username, String password) throws IOException {
        // Both values are URL-encoded as UTF-8, so an & or = typed into a field can't split the
        // form body; for example, a&b is sent as a%26b.
        String body = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(LauncherConfig.API_AUTH_URL).openConnection();
        conn.setRequestMethod("POST");
        // Allows 10 seconds each to connect and to read; going over either throws a
        // SocketTimeoutException, which login() reports as an unreachable server.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the error stream is read. It can be null when there is no body;
        // that becomes an empty string, which AuthResponse reads as success false.
        try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            return AuthResponse.fromJson(in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "");
        }
    }

    private void handleResponse(AuthResponse response) {
        // A refusal shows the server's message, or a generic text when that message is null or
        // empty.
        if (!response.isSuccess()) {
            String message = response.getMessage();
            System.out.println("[LOGIN] Giriş reddedildi: " + message);
            setStatus(message != null && !message.isEmpty() ? message : "Giriş başarısız.", Color.TOMATO);
            loginButton.setDisable(false);
            return;
        }

        System.out.println("[LOGIN] ✓ Giriş başarılı: " + response.getUsername());
        // Stored before the main page loads; it stays set even if loading the page fails below.
        SessionManager.setSession(response);
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource(MAIN_PAGE_FXML));
            Parent root = loader.load();
            MainPageController controller = loader.getController();
            controller.setStage(stage);
            controller.initializeSession(response);

            Scene scene = new Scene(root);
            // Without a transparent fill the new scene would paint its default white behind the
            // rounded, transparent root.
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            // The stage is resized to the new root's preferred size first, so centring uses that
            // size.
            stage.sizeToScene();
            stage.centerOnScreen();
        } catch (IOException e) {
            System.err.println("[LOGIN] Ana sayfa yüklenemedi: " + e.getMessage());
            setStatus("Ana sayfa yüklenemedi.", Color.TOMATO);
            loginButton.setDisable(false);
        }
    }

    private void setStatus(String message, Color color) {
        statusLabel.setText(message);
        statusLabel.setTextFill(color);
    }
}
