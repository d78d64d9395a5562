/*
 * Shared setup for the UI tests. The first call to start does one-time work: the keystore, the
 * client jars, a free port, system properties aimed at localhost, a console copy and FX startup.
 * After that it launches the server process whenever none is running, so stop followed by start
 * brings the server back on the same port. The helpers run every scene access on the FX thread
 * through fx and poll with a 20-second limit. console captures only println(String) calls made on
 * System.out.
 */
package dalnorel;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.spi.ToolProvider;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import dalnorel.launcher.DalnorelLauncher;

/**
 * Test support: runs the stand-in server of stubs/ over HTTPS with a fresh certificate, puts the
 * stand-in clients on the test classpath, points the launcher at them and drives the FX thread.
 */
final class StandIns {
    /**
     * Falls back to the working directory when basedir is unset.
     */
    static final Path BASE = Path.of(System.getProperty("basedir", ".")).toAbsolutePath();
    static final Path RUN = BASE.resolve("target/test-run");
    static final Path CLIENTS = BASE.resolve("target/test-classes/clients");
    /**
     * Matches the folder AntiCheatManager builds from user.home, which start points under RUN, as
     * long as APPDATA is unset.
     */
    static final Path MODS = RUN.resolve("home/DalnorelLauncher/clients/mods");
    /**
     * Guarded by its own monitor because the program prints from background threads as well as
     * from the FX thread.
     */
    private static final StringBuilder console = new StringBuilder();
    /**
     * Stays zero until the first start, so it also records whether the one-time setup has run.
     */
    private static int port;
    private static Process server;

    private StandIns() {
    }

    static synchronized void start() throws Exception {
        if (port == 0) {
            Files.createDirectories(RUN);
            Path keystore = RUN.resolve("server.p12");
            // A keystore left from an earlier run is deleted, because -genkeypair fails when the
            // alias already exists.
            Files.deleteIfExists(keystore);
            // Self-signed RSA key for CN=localhost with a matching SAN, so HTTPS hostname checks
            // pass for localhost.
            Process keytool = new ProcessBuilder(javaTool("keytool"), "-genkeypair", "-keystore", keystore.toString(),
                    "-storepass", "changeit", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost").redirectErrorStream(true).redirectOutput(log()).start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            buildClients();
            // Binding to port 0 lets the system pick a free port; the socket is closed at once so
            // the server process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("dalnorel.api", "https://localhost:" + port);
            // Trusting the new keystore lets HTTPS connections accept the self-signed certificate;
            // this is set before any HTTPS call in the JVM.
            System.setProperty("javax.net.ssl.trustStore", keystore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            // Moves the mods folder, and every other path built from user.home, under
            // target/test-run.
            System.setProperty("user.home", RUN.resolve("home").toString());
            PrintStream original = System.out;
            // Copies each println(String) into the buffer while still printing it; other print
            // methods are not captured.
            System.setOut(new PrintStream(original, true) {
                @Override
                public void println(String line) {
                    original.println(line);
                    synchronized (console) {
                        console.append(line).append('\n');
                    }
                }
            });
            // Kills the server process if the JVM exits without an explicit stop.
            Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
            // Keeps the FX runtime alive after every test window has closed; Platform.startup
            // throws if it is called twice, so both calls stay inside the one-time block.
            Platform.setImplicitExit(false);
            Platform.startup(() -> { });
        }
        if (server == null) {
            // Runs the server's source file directly with java, passing the port, keystore,
            // password, the stubs folder and the clients folder.
            server = new ProcessBuilder(javaTool("java"), BASE.resolve("stubs/LauncherApiServer.java").toString(),
                    String.valueOf(port), RUN.resolve("server.p12").toString(), "changeit",
                    BASE.resolve("stubs").toString(), CLIENTS.toString()).redirectErrorStream(true).redirectOutput(log()).start();
            // The server counts as ready once a plain TCP connect succeeds.
            waitUntil(() -> {
                try (Socket socket = new Socket("localhost", port)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    static synchronized void stop() {
        if (server != null) {
            // Waits up to 10 seconds for the process to exit; server is cleared either way, so the
            // next start launches a new one.
            server.destroy();
            try {
                server.waitFor(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
            server = null;
        }
    }

    /** The stand-in client, built into both jar names as the README's start command does. */
    static void buildClients() throws IOException {
        Files.createDirectories(CLIENTS);
        String classes = RUN.resolve("client-classes").toString();
        // Compiles GameClient once and packs the same classes into both jar names, with GameClient
        // as the main class.
        ToolProvider.findFirst("javac").orElseThrow().run(System.out, System.err, "-d", classes,
                BASE.resolve("stubs/GameClient.java").toString());
        for (String client : new String[] {"piksoraclient", "smpclient"}) {
            ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "--create", "--no-compress",
                    "--file", CLIENTS.resolve(client + ".jar").toString(), "--main-class", "GameClient", "-C", classes, ".");
        }
    }

    /** The server's and keytool's output go to a file: a child writing to the test JVM's console corrupts Surefire's channel. */
    private static ProcessBuilder.Redirect log() {
        return ProcessBuilder.Redirect.appendTo(RUN.resolve("server.log").toFile());
    }

    private static String javaTool(String name) {
        return Path.of(System.getProperty("java.home"), "bin", name).toString();
    }

    /** What the program has printed to System.out since the run began. */
    static String console() {
        synchronized (console) {
            return console.toString();
        }
    }

    /** Runs the task on the FX thread and returns its result. */
    static <T> T fx(Callable<T> task) throws Exception {
        // Runs inline when already on the FX thread, because queuing the task and then waiting
        // there would deadlock.
        if (Platform.isFxApplicationThread()) {
            return task.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        // The condition is checked before the first sleep, then every 100 ms, for up to 20
        // seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** Waits on the FX thread's state. */
    static void waitUntilFx(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            try {
                return fx(condition);
            } catch (Exception e) {
                // An exception from the check aborts the wait instead of counting as false.
                throw new IllegalStateException(e);
            }
        });
    }

    static Stage startLauncher() throws Exception {
        return fx(() -> {
            Stage stage = new Stage();
            // The stage is created on the FX thread, as JavaFX requires.
            new DalnorelLauncher().start(stage);
            return stage;
        });
    }

    /** Types into the login screen and presses its button, as a user does. */
    static void submitLogin(Stage stage, String username, String password) throws Exception {
        fx(() -> {
            // Takes the first text field, password field and button in the current root, which on
            // the login view are the form's own controls.
            Node root = stage.getScene().getRoot();
            ((TextField) root.lookup(".text-field")).setText(username);
            ((PasswordField) root.lookup(".password-field")).setText(password);
            ((Button) root.lookup(".button")).fire();
            return null;
        });
    }

    static Stage login(String username, String password) throws Exception {
        Stage stage = startLauncher();
        submitLogin(stage, username, password);
        // Waits until the root becomes a BorderPane, which the tests take to mean the main page
        // has replaced the login view.
        waitUntilFx(() -> stage.getScene().getRoot() instanceof BorderPane);
        return stage;
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Stage stage, String id) throws Exception {
        // Looks a node up by its FXML id; a missing id gives null, and the unchecked cast fails
        // only where the caller uses the node.
        return fx(() -> (T) stage.getScene().lookup("#" + id));
    }

    static void click(Stage stage, String buttonId) throws Exception {
        Button button = node(stage, buttonId);
        // Fires later and returns at once, so a handler that waits on a dialog doesn't block the
        // test thread.
        Platform.runLater(button::fire);
    }

    /** Waits for a dialog, returns its title, header and text, and closes it with OK. */
    static String closeDialog() throws Exception {
        // Polls until some open window has a DialogPane as its scene root.
        waitUntilFx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
        return fx(() -> {
            Stage dialog = (Stage) Window.getWindows().stream()
                    .filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().orElseThrow();
            DialogPane pane = (DialogPane) dialog.getScene().getRoot();
            // The title, header and content joined with " | " form the strings that PlayTest and
            // MainPageTest compare.
            String text = dialog.getTitle() + " | " + pane.getHeaderText() + " | " + pane.getContentText();
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return text;
        });
    }

    static void close(Stage stage) throws Exception {
        fx(() -> {
            stage.close();
            return null;
        });
    }
}
