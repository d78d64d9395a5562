/*
 * Starts the JavaFX launcher. main calls Application.launch, which calls start. start places a
 * LoginView in a 1280x720 transparent, undecorated window, sets the window icon and shows it. The
 * icon comes from the first of two classpath resources that loads; a missing or unreadable one
 * only logs a message and moves on.
 */
package dalnorel.launcher;

import java.io.InputStream;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import dalnorel.config.LauncherConfig;
import dalnorel.launcher.ui.LoginView;

public class DalnorelLauncher extends Application {

    @Override
    public void start(Stage primaryStage) {
        // Tüm istekler harici API'ye gidiyor.
        System.out.println("[LAUNCHER] Production modu - Harici API Server kullanılıyor: " + LauncherConfig.API_BASE_URL);

        HostServices hostServices = getHostServices();
        LoginView loginView = new LoginView(primaryStage, hostServices);
        // The transparent scene fill works with the TRANSPARENT stage style below, so the window
        // has no opaque background of its own.
        Scene scene = new Scene(loginView, 1280, 720);
        scene.setFill(Color.TRANSPARENT);

        // initStyle must run before show, because a stage's style cannot change once it has been
        // shown.
        primaryStage.initStyle(StageStyle.TRANSPARENT);

        primaryStage.setScene(scene);
        configureStageIcon(primaryStage);
        primaryStage.show();

        // The handler does not consume the event, so closing goes ahead as normal.
        primaryStage.setOnCloseRequest(event -> {
        });
    }
    private void configureStageIcon(Stage stage) {
        if (stage == null) {
            return;
        }

        String[] candidateIcons = {"/assets/dalnorel_icon.png", "/assets/logo.png"};

        for (String path : candidateIcons) {
            // try-with-resources closes each stream, even when the Image constructor throws; the
            // catch then moves on to the next path.
            try (InputStream iconStream = getClass().getResourceAsStream(path)) {
                if (iconStream == null) {
                    System.err.println("[LAUNCHER] İkon bulunamadı: " + path);
                    continue;
                }

                Image appIcon = new Image(iconStream);
                stage.getIcons().add(appIcon);
                System.out.println("[LAUNCHER] Pencere ikonu yüklendi: " + path);
                // Returning here keeps only the first icon that loads, so the second path is used
                // only as a fallback.
                return;
            } catch (Exception e) {
                System.err.println("[LAUNCHER] İkon yüklenemedi (" + path + "): " + e.getMessage());
            }
        }

        System.err.println("[LAUNCHER] İkon yüklenemedi, varsayılan ikon kullanılacak.");
    }

    public static void main(String[] args) {
        launch(args);
    }
}
