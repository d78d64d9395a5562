/*
 * Runs the launcher's main window: at load it starts the anti-cheat, starts a background update
 * check and background loading of the server images, and wires the menu buttons, the two server
 * tiles and the play and exit buttons. A server tile click stores the choice in selectedServer;
 * the play button passes that choice to launchClient, which copies the matching client JAR out of
 * the application's resources into a per-user folder and starts it as a separate Java process. The
 * stage is not available during initialize, so the owner must call setStage afterwards; only then
 * do window dragging and the exit button work. Profile labels are filled from SessionManager and,
 * after login, from the AuthResponse given to initializeSession.
 */
package dalnorel.launcher;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Locale;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

import dalnorel.auth.AuthResponse;
import dalnorel.auth.SessionManager;
import dalnorel.util.AntiCheatManager;
import dalnorel.util.UpdateManager;

public class MainPageController {

    @FXML private BorderPane rootPane;
    /**
     * FXML-injected buttons; any of them may be absent from the layout and stay null, which is why
     * every handler registration below is null-guarded.
     */
    @FXML private Button btnHome, btnSettings, btnAbout, btnProfile, btnStore, btnPlayServer, btnExit, btnSaveSettings;
    @FXML private StackPane server1Container, server2Container;
    @FXML private ImageView server1Image, server2Image, userAvatar;
    @FXML private Label lblUsername, lblOnlineStatus, volumeLabel;
    @FXML private VBox mainContentPane, settingsPane, profilePane;
    
    // Ayarlar bileşenleri
    @FXML private Slider volumeSlider;
    @FXML private ComboBox<String> graphicsComboBox, languageComboBox;
    @FXML private CheckBox fullscreenCheckBox, vsyncCheckBox, rememberPasswordCheckBox;
    @FXML private Label profileHeaderUsername, profileHeaderEmail, profileCreditsLabel, profileStatusLabel;
    @FXML private TextField profileUsernameField, profileEmailField;
    @FXML private PasswordField profileCurrentPasswordField, profileNewPasswordField, profileConfirmPasswordField;
    @FXML private Button btnUpdateProfile, btnChangePassword;
    @FXML private ImageView profileAvatarLarge;

    /**
     * Null until setStage is called; the exit handler and the drag handlers read it.
     */
    private Stage stage;
    /**
     * Holds only "server1", "server2" or null; the tile click handlers write it and the play
     * button reads it, and null means no tile has been clicked yet.
     */
    private String selectedServer = null; // "server1" veya "server2"
    /**
     * Offset from the cursor to the window's top-left corner, taken on mouse press; the root pane
     * and top node handlers share this one instance, so a drag started on either moves the window
     * the same way.
     */
    private DragPosition dragPos = new DragPosition();

    /**
     * FXMLLoader calls this after injecting the fields but before setStage can run, so
     * setupWindowDrag here finds stage null and only logs; setStage repeats that setup.
     */
    @FXML
    public void initialize() {
        // Anti-cheat sistemini başlat
        AntiCheatManager.initializeAntiCheat();

        // Launcher güncellemesi kontrol et (arka planda)
        checkForUpdatesAsync();

        // Ana resim yükleme - arka planda (UI donmasın)
        loadImagesAsync();

        // Hover efektleri
        setupButtonHovers();

        // Resim köşelerini yuvarla
        applyRoundedCorners(server1Image);
        // The views may have no size yet at this point, in which case applyRoundedCorners waits
        // for layout before clipping.
        applyRoundedCorners(server2Image);

        // Sunucu seçimi
        if (server1Container != null) {
            // Records the choice and swaps the two tile styles so only the clicked tile looks
            // selected; clicking the same tile again just reapplies the same state.
            server1Container.setOnMouseClicked(e -> {
                selectedServer = "server1";
                highlightSelected(server1Container);
                resetStyle(server2Container);
            });
        }

        if (server2Container != null) {
            server2Container.setOnMouseClicked(e -> {
                selectedServer = "server2";
                highlightSelected(server2Container);
                resetStyle(server1Container);
            });
        }

        // Menü butonları ve ayarlar
        if (btnHome != null) {
            btnHome.setOnAction(e -> {
                // The active button comes first and the rest are reset to the normal style; the
                // Play and Exit buttons are not part of this group.
                highlightButton(btnHome, btnSettings, btnAbout, btnProfile, btnStore);
                showMainContent();
            });
        }
        if (btnSettings != null) {
            btnSettings.setOnAction(e -> {
                highlightButton(btnSettings, btnHome, btnAbout, btnProfile, btnStore);
                showSettings();
            });
        }
        if (btnAbout != null) {
            // About only moves the highlight; it does not switch panes, so whichever pane was
            // visible stays on screen.
            btnAbout.setOnAction(e -> highlightButton(btnAbout, btnHome, btnSettings, btnProfile, btnStore));
        }
        if (btnProfile != null) {
            btnProfile.setOnAction(e -> {
                highlightButton(btnProfile, btnHome, btnSettings, btnAbout, btnStore);
                showProfile();
            });
        }
        // Opens in the system browser through openWeb; a failure only prints a stack trace.
        if (btnStore != null) btnStore.setOnAction(e -> openWeb("https://portal.example/store"));

        // PLAY butonu - client başlatır
        if (btnPlayServer != null) {
            // Without a selected tile nothing is launched and only a console message appears;
            // launchClient runs on the FX thread, so its dialogs block the window until dismissed.
            btnPlayServer.setOnAction(e -> {
                if (selectedServer != null) {
                    launchClient(selectedServer);
                } else {
                    System.out.println("Lütfen bir sunucu seçin!");
                }
            });
        }

        // EXIT butonu - uygulamayı kapat
        if (btnExit != null) {
            btnExit.setOnAction(e -> {
                System.out.println("[EXIT] Uygulama kapatılıyor...");
                // Depends on setStage having been called; closing the stage closes the launcher
                // window.
                stage.close();
            });
        }

        // Ayarlar işlevselliği
        initializeSettings();
        
        // Save settings butonu
        if (btnSaveSettings != null) {
            btnSaveSettings.setOnAction(e -> saveSettings());
        }

        if (btnUpdateProfile != null) {
            // Profile edits happen on the website rather than in the launcher: the button opens
            // the page and shows a green status line.
            btnUpdateProfile.setOnAction(e -> {
                openWeb("https://portal.example/profile");
                setProfileStatus("Profil güncellemesi web sitesinden yapılmaktadır.", Color.LIGHTGREEN);
            });
        }

        if (btnChangePassword != null) {
            btnChangePassword.setOnAction(e -> {
                openWeb("https://portal.example/profile#password");
                // Typed passwords are wiped when the user is sent to the website, so they do not
                // stay in the fields.
                clearProfilePasswordFields();
                setProfileStatus("Şifre değişikliği için web sitesine yönlendirildiniz.", Color.LIGHTGREEN);
            });
        }

        // Pencere sürükleme özelliği
        setupWindowDrag();

        // Oval köşeler için clip ayarla
        setupOvalCorners();

        // Session bilgilerini göster
        populateProfileFromSession();
    }

    // Ayarlar başlatma
    private void initializeSettings() {
        // Slider listener
        if (volumeSlider != null && volumeLabel != null) {
            // The slider value is cut to an int, so 42.7 shows "42%"; the label changes only when
            // the value changes, so its first text comes from the layout.
            volumeSlider.valueProperty().addListener((obs, oldVal, newVal) -> {
                int volume = newVal.intValue();
                volumeLabel.setText(volume + "%");
            });
        }
        
        // Grafik kalitesi
        if (graphicsComboBox != null) {
            // Fixed list of five quality levels; "Orta", the second entry, is preselected.
            graphicsComboBox.setItems(FXCollections.observableArrayList("Düşük", "Orta", "Yüksek", "Çok Yüksek", "Otomatik"));
            graphicsComboBox.setValue("Orta");
            graphicsComboBox.setStyle("-fx-background-color: rgba(50, 50, 50, 0.9);");
            // Dropdown entries are drawn in white so they read on the dark background style set
            // just above.
            graphicsComboBox.setCellFactory(lv -> new ListCell<String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (!empty && item != null) {
                        setText(item);
                        setTextFill(Color.WHITE);
                    }
                }
            });
            // The button cell shows the current selection and, unlike the list cells, clears its
            // text when the value is null or empty, so a cleared value leaves the box blank.
            graphicsComboBox.setButtonCell(new ListCell<String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (!empty && item != null) {
                        setText(item);
                        setTextFill(Color.WHITE);
                    } else {
                        setText(null);
                    }
                }
            });
        }
        
        // Dil
        if (languageComboBox != null) {
            // Same pattern as the graphics box, with two languages and "Türkçe" preselected.
            languageComboBox.setItems(FXCollections.observableArrayList("Türkçe", "English"));
            languageComboBox.setValue("Türkçe");
            languageComboBox.setStyle("-fx-background-color: rgba(50, 50, 50, 0.9);");
            languageComboBox.setCellFactory(lv -> new ListCell<String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (!empty && item != null) {
                        setText(item);
                        setTextFill(Color.WHITE);
                    }
                }
            });
            languageComboBox.setButtonCell(new ListCell<String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (!empty && item != null) {
                        setText(item);
                        setTextFill(Color.WHITE);
                    } else {
                        setText(null);
                    }
                }
            });
        }
    }
    
    // Ayarlar panelini göster
    private void showSettings() {
        // setManaged(false) takes a hidden pane out of layout so it leaves no gap; the three show
        // methods each hide the other two panes before showing their own.
        if (mainContentPane != null) {
            mainContentPane.setVisible(false);
            mainContentPane.setManaged(false);
        }
        hideProfilePane();
        if (settingsPane != null) {
            settingsPane.setVisible(true);
            settingsPane.setManaged(true);
        }
    }
    
    // Ana içeriği göster
    private void showMainContent() {
        hideProfilePane();
        if (settingsPane != null) {
            settingsPane.setVisible(false);
            settingsPane.setManaged(false);
        }
        if (mainContentPane != null) {
            mainContentPane.setVisible(true);
            mainContentPane.setManaged(true);
        }
    }

    /**
     * Each time the profile opens, the status is reset, password fields are emptied and session
     * data is read again, so the pane never shows stale input.
     */
    private void showProfile() {
        if (mainContentPane != null) {
            mainContentPane.setVisible(false);
            mainContentPane.setManaged(false);
        }
        if (settingsPane != null) {
            settingsPane.setVisible(false);
            settingsPane.setManaged(false);
        }
        if (profilePane != null) {
            profilePane.setVisible(true);
            profilePane.setManaged(true);
            clearProfileStatus();
            clearProfilePasswordFields();
            populateProfileFromSession();
        }
    }

    private void hideProfilePane() {
        if (profilePane != null) {
            profilePane.setVisible(false);
            profilePane.setManaged(false);
        }
    }
    
    // Ayarları kaydet
    private void saveSettings() {
        // Reads each control that exists and writes its value to standard output, then shows an
        // information dialog; showAndWait blocks until the user closes it.
        System.out.println("[SETTINGS] Ayarlar kaydediliyor...");
        if (volumeSlider != null) {
            System.out.println("[SETTINGS] Ses seviyesi: " + (int)volumeSlider.getValue() + "%");
        }
        if (graphicsComboBox != null) {
            System.out.println("[SETTINGS] Grafik kalitesi: " + graphicsComboBox.getValue());
        }
        if (languageComboBox != null) {
            System.out.println("[SETTINGS] Dil: " + languageComboBox.getValue());
        }
        if (fullscreenCheckBox != null) {
            System.out.println("[SETTINGS] Tam ekran: " + fullscreenCheckBox.isSelected());
        }
        if (vsyncCheckBox != null) {
            System.out.println("[SETTINGS] VSync: " + vsyncCheckBox.isSelected());
        }
        if (rememberPasswordCheckBox != null) {
            System.out.println("[SETTINGS] Şifre hatırla: " + rememberPasswordCheckBox.isSelected());
        }
        
        // Başarı mesajı göster
        javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.INFORMATION);
        alert.setTitle("Başarılı");
        alert.setHeaderText(null);
        alert.setContentText("Ayarlar başarıyla kaydedildi!");
        alert.showAndWait();
    }

    /**
     * Besides emptying the text, restores the orange default colour so a later message set without
     * a colour appears in orange.
     */
    private void clearProfileStatus() {
        if (profileStatusLabel != null) {
            profileStatusLabel.setText("");
            profileStatusLabel.setTextFill(Color.web("#ffaa00"));
        }
    }

    /**
     * A null message becomes an empty label; a null colour keeps the current fill.
     */
    private void setProfileStatus(String message, Color color) {
        if (profileStatusLabel != null) {
            profileStatusLabel.setText(message != null ? message : "");
            if (color != null) {
                profileStatusLabel.setTextFill(color);
            }
        }
    }

    private void clearProfilePasswordFields() {
        if (profileCurrentPasswordField != null) {
            profileCurrentPasswordField.clear();
        }
        if (profileNewPasswordField != null) {
            profileNewPasswordField.clear();
        }
        if (profileConfirmPasswordField != null) {
            profileConfirmPasswordField.clear();
        }
    }

    /**
     * Does nothing when no user is logged in, leaving the labels as they were. The shown name
     * prefers the nickname, then the username, then "Oyuncu": a nickname of "  " and username "ali
     * " trim to "" and "ali", so "ali" is shown.
     */
    private void populateProfileFromSession() {
        if (!SessionManager.isLoggedIn()) {
            return;
        }

        String username = safeTrim(SessionManager.getUser());
        String nickname = safeTrim(SessionManager.getNickname());
        String email = safeTrim(SessionManager.getEmail());
        double credits = SessionManager.getCredits();

        String displayName = !nickname.isEmpty() ? nickname : (!username.isEmpty() ? username : "Oyuncu");
        if (lblUsername != null) {
            lblUsername.setText(displayName);
        }
        if (profileHeaderUsername != null) {
            profileHeaderUsername.setText(displayName);
        }

        // The field gets the trimmed username even when it is empty, unlike the display name,
        // which falls back to a placeholder.
        if (profileUsernameField != null) {
            profileUsernameField.setText(username);
        }

        // The header shows a placeholder for a missing email, but the editable field is left empty
        // so the placeholder cannot be taken for real input.
        String emailDisplay = !email.isEmpty() ? email : "Email belirtilmedi";
        if (profileHeaderEmail != null) {
            profileHeaderEmail.setText(emailDisplay);
        }
        if (profileEmailField != null) {
            profileEmailField.setText(!email.isEmpty() ? email : "");
        }

        if (profileCreditsLabel != null) {
            profileCreditsLabel.setText(formatCredits(credits));
        }

        // Any logged-in session marks the user Online in green.
        if (lblOnlineStatus != null) {
            lblOnlineStatus.setText("Online");
            lblOnlineStatus.setTextFill(Color.web("#00ff00"));
        }
    }

    /**
     * Values within 0.0001 of a whole number print without decimals, others with two: 150.00003
     * gives "150 PK", 12.5 gives "12.50 PK". Locale.US keeps a dot as the decimal separator
     * whatever the system locale is.
     */
    private String formatCredits(double creditsValue) {
        if (Math.abs(creditsValue - Math.rint(creditsValue)) < 0.0001) {
            return String.format(Locale.US, "%.0f PK", creditsValue);
        }
        return String.format(Locale.US, "%.2f PK", creditsValue);
    }
    
    // Oval köşeler için clip ayarla
    private void setupOvalCorners() {
        if (rootPane != null) {
            // The clip has a fixed 1200 by 700 size with 40-pixel corner arcs; it does not follow
            // later size changes of rootPane.
            Rectangle clip = new Rectangle(1200, 700);
            clip.setArcWidth(40);
            clip.setArcHeight(40);
            rootPane.setClip(clip);
        }
    }

    private void loadImagesAsync() {
        // The images are requested at 600 by 180 without keeping the aspect ratio, with smooth
        // scaling and background loading, so the constructor returns before the data arrives and
        // the ImageView fills in once loading completes.
        new Thread(() -> {
            try {
                // Daha düşük çözünürlük kullanarak hızlı yükleme
                Image img1 = new Image("http://portal.example/api/hub.png", 600, 180, false, true, true);
                Image img2 = new Image("http://portal.example/api/smp.png", 600, 180, false, true, true);
                // Scene graph changes must be made on the FX application thread, so the results
                // are handed over with runLater.
                Platform.runLater(() -> {
                    // isError only reflects errors known at this moment; an image still loading
                    // passes the check and is set anyway.
                    if (server1Image != null && !img1.isError()) {
                        server1Image.setImage(img1);
                        // The clip is applied again because the view's size may have changed now
                        // that it holds an image.
                        applyRoundedCorners(server1Image);
                    }
                    if (server2Image != null && !img2.isError()) {
                        server2Image.setImage(img2);
                        applyRoundedCorners(server2Image);
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown by the constructors land here; load failures that happen
                // later in the background are reported through the Image's error state, not
                // through this catch.
                System.err.println("Görsel yüklenemedi: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Each mouse-exit handler sets one fixed style, replacing any highlight highlightButton set
     * before; Home always returns to its orange style and the other menu buttons to the dark one.
     */
    private void setupButtonHovers() {
        if (btnHome != null) {
            btnHome.setOnMouseEntered(e -> btnHome.setStyle("-fx-background-color: #FF8C55; -fx-background-radius: 10; -fx-text-fill: white; -fx-font-size: 15px; -fx-font-weight: bold; -fx-cursor: hand;"));
            btnHome.setOnMouseExited(e -> btnHome.setStyle("-fx-background-color: #FF6B3D; -fx-background-radius: 10; -fx-text-fill: white; -fx-font-size: 15px; -fx-font-weight: bold; -fx-cursor: hand;"));
        }
        
        // Diğer menü butonları için hover stilleri
        String hoverStyle = "-fx-background-color: rgba(60, 60, 60, 0.9); -fx-background-radius: 10; -fx-text-fill: white; -fx-font-size: 15px; -fx-cursor: hand;";
        String normalStyle = "-fx-background-color: rgba(40, 40, 40, 0.8); -fx-background-radius: 10; -fx-text-fill: #c9d1d9; -fx-font-size: 15px; -fx-cursor: hand;";
        applyHoverEffects(btnSettings, normalStyle, hoverStyle);
        applyHoverEffects(btnAbout, normalStyle, hoverStyle);
        applyHoverEffects(btnProfile, normalStyle, hoverStyle);
        applyHoverEffects(btnStore, normalStyle, hoverStyle);
        
        // PLAY butonu için modern gradient hover
        if (btnPlayServer != null) {
            btnPlayServer.setOnMouseEntered(e -> 
                btnPlayServer.setStyle("-fx-background-color: linear-gradient(to right, #FF8C55, #FFB066); -fx-background-radius: 32; -fx-text-fill: white; -fx-font-size: 17px; -fx-font-weight: bold; -fx-cursor: hand; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.4), 18, 0.3, 0, 8);")
            );
            btnPlayServer.setOnMouseExited(e -> 
                btnPlayServer.setStyle("-fx-background-color: linear-gradient(to right, #FF6B3D, #FF9248); -fx-background-radius: 32; -fx-text-fill: white; -fx-font-size: 17px; -fx-font-weight: bold; -fx-cursor: hand; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.35), 15, 0.25, 0, 6);")
            );
        }
        
        if (btnExit != null) {
            btnExit.setOnMouseEntered(e -> btnExit.setStyle("-fx-background-color: rgba(255,0,0,0.8); -fx-background-radius: 15; -fx-text-fill: white; -fx-font-size: 18px; -fx-font-weight: bold; -fx-cursor: hand;"));
            btnExit.setOnMouseExited(e -> btnExit.setStyle("-fx-background-color: rgba(220,53,69,0.7); -fx-background-radius: 15; -fx-text-fill: white; -fx-font-size: 18px; -fx-font-weight: bold; -fx-cursor: hand;"));
        }
    }
    
    // Hover efekti uygula
    private void applyHoverEffects(Button button, String normalStyle, String hoverStyle) {
        // The two style strings are captured by the lambdas, so every button passed in shares the
        // same pair.
        if (button != null) {
            button.setOnMouseEntered(e -> button.setStyle(hoverStyle));
            button.setOnMouseExited(e -> button.setStyle(normalStyle));
        }
    }
    
    // Pencere sürükleme özelliğini ayarla
    private void setupWindowDrag() {
        // Both stage and rootPane are required; the call from initialize takes the else branch and
        // the call from setStage does the wiring.
        if (stage != null && rootPane != null) {
            System.out.println("[DRAG] Pencere sürükleme özelliği ayarlanıyor...");
            
            // The offset is window position minus cursor position: with the window at x 100 and a
            // press at screen x 250 it is -150, so dragging to 300 moves the window to 150 and
            // keeps the cursor on the same spot of the window.
            rootPane.setOnMousePressed(e -> {
                if (stage != null) {
                    dragPos.x = stage.getX() - e.getScreenX();
                    dragPos.y = stage.getY() - e.getScreenY();
                    System.out.println("[DRAG] Mouse basıldı - X: " + dragPos.x + ", Y: " + dragPos.y);
                }
            });
            
            rootPane.setOnMouseDragged(e -> {
                if (stage != null) {
                    stage.setX(e.getScreenX() + dragPos.x);
                    stage.setY(e.getScreenY() + dragPos.y);
                }
            });
            
            // Üst panelde de sürükleme çalışsın
            if (rootPane.getTop() != null) {
                // A press on the top region runs this handler and then the root's as the event
                // bubbles up; both compute the same offset and the same new position from the same
                // event, so running twice changes nothing.
                Node topNode = rootPane.getTop();
                topNode.setOnMousePressed(e -> {
                    if (stage != null) {
                        dragPos.x = stage.getX() - e.getScreenX();
                        dragPos.y = stage.getY() - e.getScreenY();
                    }
                });
                
                topNode.setOnMouseDragged(e -> {
                    if (stage != null) {
                        stage.setX(e.getScreenX() + dragPos.x);
                        stage.setY(e.getScreenY() + dragPos.y);
                    }
                });
            }
            System.out.println("[DRAG] ✓ Pencere sürükleme özelliği aktif");
        } else {
            System.out.println("[DRAG] Stage veya rootPane null - drag ayarlanamadı");
        }
    }
    
    // Stage'i ayarla
    public void setStage(Stage stage) {
        // Must be called after the FXML load; setOn* calls replace earlier handlers, so calling it
        // again does not stack duplicate drag handlers.
        this.stage = stage;
        if (rootPane != null && stage != null) {
            setupWindowDrag();
        }
    }

    /**
     * A null response falls back to session data alone. Otherwise the response values are shown
     * first and populateProfileFromSession runs last, so for a logged-in session the
     * SessionManager values overwrite names, email and credits.
     */
    public void initializeSession(AuthResponse authResponse) {
        if (authResponse == null) {
            populateProfileFromSession();
            return;
        }

        String username = safeTrim(authResponse.getUsername());
        String nickname = safeTrim(authResponse.getNickname());
        // Same name fallback order as populateProfileFromSession: nickname, then username, then
        // "Oyuncu".
        String displayName = !nickname.isEmpty() ? nickname : (!username.isEmpty() ? username : "Oyuncu");

        if (lblUsername != null) {
            lblUsername.setText(displayName);
        }
        if (profileHeaderUsername != null) {
            profileHeaderUsername.setText(displayName);
        }
        if (profileUsernameField != null) {
            profileUsernameField.setText(username);
        }

        // An empty email in the response keeps any email already shown, and only a blank header
        // receives the placeholder.
        String emailFromResponse = safeTrim(authResponse.getEmail());
        if (profileHeaderEmail != null) {
            if (!emailFromResponse.isEmpty()) {
                profileHeaderEmail.setText(emailFromResponse);
            } else if (isLabelEmpty(profileHeaderEmail)) {
                profileHeaderEmail.setText("Email belirtilmedi");
            }
        }
        if (profileEmailField != null) {
            if (!emailFromResponse.isEmpty()) {
                profileEmailField.setText(emailFromResponse);
            } else if (profileEmailField.getText() == null || profileEmailField.getText().isEmpty()) {
                profileEmailField.clear();
            }
        }

        if (profileCreditsLabel != null) {
            // Credits come straight from the response and go through the same whole-number rule as
            // the session path.
            profileCreditsLabel.setText(formatCredits(authResponse.getCredits()));
        }

        if (lblOnlineStatus != null) {
            lblOnlineStatus.setText("Online");
            lblOnlineStatus.setTextFill(Color.web("#00ff00"));
        }

        // Minecraft skin yükle (arka planda) - nickname veya username kullan
        String skinTarget = !nickname.isEmpty() ? nickname : username;
        // The avatar is looked up by nickname when there is one, otherwise by username; when both
        // are empty no request is made.
        if (!skinTarget.isEmpty()) {
            loadMinecraftSkin(skinTarget);
        }

        populateProfileFromSession();
    }

    // Minecraft skin yükle (Minotar API) - Asenkron
    private void loadMinecraftSkin(String username) {
        // Without the small avatar view nothing is loaded, even when the large profile avatar
        // exists.
        if (userAvatar == null) {
            return;
        }

        // Minotar API kullanarak skin yükle
        String skinUrl = "https://minotar.net/helm/" + username + "/64.png";
        System.out.println("[SKIN] Minecraft skin yükleniyor: " + skinUrl);

        // Requested at 50 by 50 keeping the aspect ratio, smoothed and loaded in the background,
        // so the result arrives later through the listeners below.
        Image skinImage = new Image(skinUrl, 50, 50, true, true, true);

        // İlerleme kontrolü
        skinImage.progressProperty().addListener((obs, oldVal, newVal) -> {
            // Fires once progress reaches 1.0; a successful image fills both the header avatar and
            // the large profile avatar, while an errored one is only logged.
            if (newVal.doubleValue() == 1.0) {
                if (!skinImage.isError()) {
                    userAvatar.setImage(skinImage);
                    if (profileAvatarLarge != null) {
                        profileAvatarLarge.setImage(skinImage);
                    }
                    System.out.println("[SKIN] Minecraft skin başarıyla yüklendi: " + username);
                } else {
                    System.err.println("[SKIN] Minecraft skin yüklenemedi (hata var): " + username);
                }
            }
        });

        // Hata kontrolü
        skinImage.errorProperty().addListener((obs, oldVal, newVal) -> {
            // Only logs the failure and the underlying exception if one is recorded; the avatars
            // keep their previous image.
            if (newVal) {
                System.err.println("[SKIN] Minecraft skin yüklenirken hata oluştu: " + username);
                if (skinImage.getException() != null) {
                    System.err.println("[SKIN] Hata detayı: " + skinImage.getException().getMessage());
                }
            }
        });

        // Hemen kontrol et
        if (skinImage.isError()) {
            // Catches an error that is already known when the constructor returns, before either
            // listener could see a change.
            System.err.println("[SKIN] Minecraft skin anında hata verdi: " + username);
        }
    }
    
    /**
     * Uses the fit size when set, else the current local bounds: fitWidth 600 with fitHeight 0 and
     * bounds height 180 gives a 600 by 180 clip. If either side is still zero a layout listener
     * applies the clip on every later non-zero bounds change, and each such call adds another
     * listener.
     */
    private void applyRoundedCorners(ImageView imageView) {
        if (imageView == null) return;
        
        double width = imageView.getFitWidth() > 0 ? imageView.getFitWidth() : imageView.getBoundsInLocal().getWidth();
        double height = imageView.getFitHeight() > 0 ? imageView.getFitHeight() : imageView.getBoundsInLocal().getHeight();
        
        // Boyut henüz belli değilse, layout tamamlanınca clip uygula
        if (width <= 0 || height <= 0) {
            imageView.layoutBoundsProperty().addListener((obs, oldBounds, newBounds) -> {
                if (newBounds.getWidth() > 0 && newBounds.getHeight() > 0) {
                    setImageClip(imageView, newBounds.getWidth(), newBounds.getHeight());
                }
            });
            return;
        }
        
        setImageClip(imageView, width, height);
    }
    
    /**
     * A new rectangle with 36-pixel arcs replaces any earlier clip on the view.
     */
    private void setImageClip(ImageView imageView, double width, double height) {
        // Yuvarlak köşeli clip
        Rectangle clip = new Rectangle(width, height);
        clip.setArcWidth(36);
        clip.setArcHeight(36);
        clip.setSmooth(true);
        imageView.setClip(clip);
    }

    /**
     * Turns null into an empty string so callers can test isEmpty without their own null checks.
     */
    private String safeTrim(String value) {
        return value != null ? value.trim() : "";
    }

    /**
     * A null label, null text or whitespace-only text all count as empty.
     */
    private boolean isLabelEmpty(Label label) {
        if (label == null) return true;
        String text = label.getText();
        return text == null || text.trim().isEmpty();
    }
    
    /**
     * Opens the default browser; any failure, including a platform without desktop support, is
     * caught and only printed.
     */
    private void openWeb(String url) {
        try { Desktop.getDesktop().browse(new URI(url)); }
        catch(Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Steps in order: anti-cheat gate, mapping the server id to a bundled JAR, extraction, size
     * check, process start, then output forwarding. Each failing step shows a dialog and returns,
     * so later steps run only when every earlier one passed.
     */
    private void launchClient(String server) {
        try {
            System.out.println("[LAUNCH] Client başlatılıyor: " + server);

            // Anti-cheat kontrolü - hile tespit edilirse başlatma
            if (!AntiCheatManager.beforeLaunch()) {
                System.err.println("[LAUNCH] Oyun başlatılamadı - anti-cheat sistemi hile tespit etti!");
                javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.WARNING);
                alert.setTitle("Hile Tespit Edildi");
                alert.setHeaderText("Oyun Başlatılamadı");
                alert.setContentText("Anti-cheat sistemi hile tespit etti. Lütfen şüpheli eklentileri kaldırın.");
                alert.showAndWait();
                return;
            }

            String resourcePath = null;
            String clientJar = null;
            String serverName = "";

            // Hub sunucusu için piksoraclient
            if ("server1".equals(server)) {
                // server1 maps to the Hub client and server2 to the SMP client; any other id is
                // rejected in the branch below.
                resourcePath = "/clients/piksoraclient.jar";
                clientJar = "piksoraclient.jar";
                serverName = "Hub";
            }
            // SMP sunucusu için smpclient
            else if ("server2".equals(server)) {
                resourcePath = "/clients/smpclient.jar";
                clientJar = "smpclient.jar";
                serverName = "SMP";
            } else {
                System.err.println("[LAUNCH] Geçersiz sunucu: " + server);
                javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.ERROR);
                alert.setTitle("Hata");
                alert.setHeaderText("Sunucu Bulunamadı");
                alert.setContentText("Geçersiz sunucu seçimi!");
                alert.showAndWait();
                return;
            }

            // Client dosyasını resources'dan çıkar
            File clientFile = extractClientFromResources(resourcePath, clientJar);
            // Null means the resource was missing or copying failed; extractClientFromResources
            // has already logged the cause.
            if (clientFile == null || !clientFile.exists()) {
                System.err.println("[LAUNCH] Client dosyası çıkarılamadı: " + resourcePath);
                javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.ERROR);
                alert.setTitle("Client Bulunamadı");
                alert.setHeaderText("Client Başlatılamadı");
                alert.setContentText(clientJar + " dosyası launcher içinde bulunamadı!\n\n" +
                    "Lütfen client JAR dosyalarını şu klasöre ekleyin:\n" +
                    "src/main/resources/clients/\n\n" +
                    "Gerekli dosyalar:\n" +
                    "• piksoraclient.jar (Hub için)\n" +
                    "• smpclient.jar (SMP için)\n\n" +
                    "Dosyaları ekledikten sonra projeyi yeniden derleyin:\n" +
                    "mvn clean package");
                
                alert.setResizable(true);
                alert.getDialogPane().setPrefWidth(500);
                alert.showAndWait();
                return;
            }

            // Dosya boyutu kontrolü (çok küçükse muhtemelen hatalı)
            if (clientFile.length() < 1000) {
                // Files under 1000 bytes are refused as damaged; a 512-byte file would stop here
                // with a warning.
                System.err.println("[LAUNCH] Client dosyası çok küçük, muhtemelen hatalı: " + clientFile.length() + " bytes");
                javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.WARNING);
                alert.setTitle("Dosya Hatası");
                alert.setHeaderText("Client Dosyası Hatalı");
                alert.setContentText(clientJar + " dosyası çok küçük görünüyor (" + clientFile.length() + " bytes).\n\n" +
                    "Lütfen doğru client JAR dosyasını eklediğinizden emin olun.");
                alert.showAndWait();
                return;
            }

            System.out.println("[LAUNCH] " + serverName + " client başlatılıyor: " + clientFile.getAbsolutePath());

            // Client'ı başlat
            String javaHome = System.getProperty("java.home");
            // Runs the client with the same Java runtime that runs the launcher, found through the
            // java.home property.
            String javaBin = javaHome + File.separator + "bin" + File.separator + "java";
            String classPath = clientFile.getAbsolutePath();

            ProcessBuilder processBuilder = new ProcessBuilder(javaBin, "-jar", classPath);
            // The client's working directory is the extraction folder, so relative paths it uses
            // resolve there.
            processBuilder.directory(clientFile.getParentFile());

            // start returns as soon as the process is running; the launcher does not wait for it
            // to exit.
            Process process = processBuilder.start();

            System.out.println("[LAUNCH] ✓ " + serverName + " client başlatıldı");

            // Client çıktılarını dinle (arka planda)
            new Thread(() -> {
                // Standard output and standard error are each drained on their own thread so the
                // client does not stall on a full pipe; each thread ends at end of stream when the
                // client exits.
                try {
                    java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        System.out.println("[CLIENT] " + line);
                    }
                } catch (Exception e) {
                    // Sessiz hata
                }
            }).start();

            // Client hata çıktılarını dinle (arka planda)
            new Thread(() -> {
                // Error lines are forwarded with a separate prefix so they stay apart from normal
                // output.
                try {
                    java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        System.err.println("[CLIENT-ERROR] " + line);
                    }
                } catch (Exception e) {
                    // Sessiz hata
                }
            }).start();

        } catch (Exception ex) {
            // Catches failures from any step above, including an IOException from starting the
            // process, and reports them in a dialog.
            System.err.println("[LAUNCH] Client başlatma hatası: " + ex.getMessage());
            ex.printStackTrace();

            javafx.scene.control.Alert alert = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.ERROR);
            alert.setTitle("Hata");
            alert.setHeaderText("Client Başlatılamadı");
            alert.setContentText("Client başlatılırken bir hata oluştu: " + ex.getMessage());
            alert.showAndWait();
        }
    }

    /**
     * Client JAR dosyasını resources'dan çıkar
     */
    private File extractClientFromResources(String resourcePath, String clientJarName) {
        // The target folder is APPDATA when that variable is set, otherwise the user's home, plus
        // DalnorelLauncher/clients; the JAR is copied again on every launch, overwriting the
        // previous copy.
        try {
            // Client'ı kullanıcı dizinine çıkar
            String userHome = System.getenv("APPDATA");
            if (userHome == null) {
                userHome = System.getProperty("user.home");
            }

            File clientDir = new File(userHome, "DalnorelLauncher" + File.separator + "clients");
            if (!clientDir.exists()) {
                boolean created = clientDir.mkdirs();
                // If the folder cannot be created, clients under the working directory is tried;
                // should that fail too, opening the output stream throws and the catch below
                // returns null.
                if (!created) {
                    System.err.println("[EXTRACT] Client dizini oluşturulamadı: " + clientDir.getAbsolutePath());
                    // Alternatif dizin dene
                    clientDir = new File(System.getProperty("user.dir"), "clients");
                    clientDir.mkdirs();
                }
            }

            File clientFile = new File(clientDir, clientJarName);

            System.out.println("[EXTRACT] Client çıkarılıyor: " + resourcePath + " -> " + clientFile.getAbsolutePath());

            // Resources'dan oku
            java.io.InputStream inputStream = getClass().getResourceAsStream(resourcePath);

            // A missing resource also deletes any earlier extracted copy, so a leftover JAR is
            // never left in place for a later launch.
            if (inputStream == null) {
                System.err.println("[EXTRACT] ✗ Resource bulunamadı: " + resourcePath);
                System.err.println("[EXTRACT] Lütfen client JAR dosyalarını src/main/resources/clients/ klasörüne ekleyin:");
                System.err.println("[EXTRACT]   - piksoraclient.jar (Hub için)");
                System.err.println("[EXTRACT]   - smpclient.jar (SMP için)");

                // Eski dosyayı sil eğer varsa
                if (clientFile.exists()) {
                    System.err.println("[EXTRACT] Eski dosya bulundu ama resource'dan yenisi alınamadı - siliniyor");
                    try {
                        clientFile.delete();
                    } catch (Exception e) {
                        // Silinemezse de devam et
                    }
                }
                return null;
            }

            // Dosyayı yaz
            try (inputStream; java.io.FileOutputStream outputStream = new java.io.FileOutputStream(clientFile)) {
                // Copies in 8 KB chunks until read returns -1; only the bytes actually read are
                // written, so the last partial chunk is not padded.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // Çalıştırılabilir yap
            clientFile.setExecutable(true, false);
            // The false argument applies each permission to all users, not just the owner.
            clientFile.setReadable(true, false);
            clientFile.setWritable(true, false);

            System.out.println("[EXTRACT] ✓ Client başarıyla çıkarıldı: " + clientFile.getAbsolutePath());
            // Integer division rounds down: 2,500,000 bytes prints as 2441 KB.
            System.out.println("[EXTRACT]   Dosya boyutu: " + (clientFile.length() / 1024) + " KB");
            return clientFile;

        } catch (Exception e) {
            System.err.println("[EXTRACT] Client çıkarma hatası: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The selected tile gets an orange background and border, a stronger shadow and a 1.02 scale;
     * resetStyle sets the scale back to 1.0.
     */
    private void highlightSelected(StackPane container) {
        if (container != null) {
            container.setStyle("-fx-background-color: rgba(255,107,61,0.92); -fx-background-radius: 26; -fx-cursor: hand; -fx-border-color: #FF8C55; -fx-border-width: 3; -fx-border-radius: 26; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.48), 28, 0.32, 0, 12); -fx-scale-x: 1.02; -fx-scale-y: 1.02;");
        }
    }
    
    private void resetStyle(StackPane container) {
        if (container != null) {
            container.setStyle("-fx-background-color: rgba(40, 40, 40, 0.88); -fx-background-radius: 26; -fx-cursor: hand; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.38), 24, 0.3, 0, 10); -fx-scale-x: 1.0; -fx-scale-y: 1.0;");
        }
    }
    
    /**
     * The first button gets the active orange style and every other non-null button the dark
     * normal style; a null array or null entries are skipped.
     */
    private void highlightButton(Button active, Button... others) {
        if (active != null) {
            active.setStyle("-fx-background-color: #FF6B3D; -fx-background-radius: 10; -fx-text-fill: white; -fx-font-size: 15px; -fx-font-weight: bold; -fx-cursor: hand;");
        }
        if (others != null) {
            for (Button btn : others) {
                if (btn != null) {
                    btn.setStyle("-fx-background-color: rgba(40, 40, 40, 0.8); -fx-background-radius: 10; -fx-text-fill: #c9d1d9; -fx-font-size: 15px; -fx-cursor: hand;");
                }
            }
        }
    }

    // DragPosition helper class
    private static class DragPosition {
        /**
         * Written by the press handlers and read by the drag handlers; both run on the FX thread.
         */
        double x, y;
    }

    /**
     * Arka planda launcher güncellemesi kontrol et
     */
    private void checkForUpdatesAsync() {
        // The update check runs off the FX thread so the window stays responsive; its result is
        // logged through runLater, and an exception is only logged.
        new Thread(() -> {
            try {
                System.out.println("[UPDATE] MainPage güncelleme kontrolü başlatılıyor...");
                boolean updateSuccess = UpdateManager.checkForUpdates();
                
                Platform.runLater(() -> {
                    if (!updateSuccess) {
                        System.out.println("[UPDATE] MainPage güncelleme kontrolü başarısız - devam ediliyor");
                    } else {
                        System.out.println("[UPDATE] MainPage güncelleme kontrolü tamamlandı");
                    }
                });

            } catch (Exception e) {
                System.err.println("[UPDATE] MainPage güncelleme kontrolü hatası: " + e.getMessage());
            }
        }).start();
    }
}
