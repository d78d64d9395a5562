package dalnorel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dalnorel.util.UpdateManager;

class UpdateTest {

    @BeforeAll
    static void server() throws Exception {
        StandIns.start();
    }

    @Test
    void newerClientIsDownloadedAndItsVersionRecordedOnce() throws Exception {
        Path versionFile = Path.of("client_version.properties");
        Path client = Path.of("client.jar");
        Files.writeString(versionFile, "version=1.0.0\n");
        Files.deleteIfExists(client);

        assertTrue(UpdateManager.checkForUpdates());
        assertArrayEquals(Files.readAllBytes(StandIns.CLIENTS.resolve("smpclient.jar")), Files.readAllBytes(client));
        assertTrue(Files.readString(versionFile).contains("version=1.1.0"));

        Files.delete(client);
        UpdateManager.forceUpdateCheck();
        assertEquals("1.1.0", UpdateManager.getCurrentClientVersion());
        assertFalse(Files.exists(client), "an installed version that is current is not downloaded again");
    }
}
