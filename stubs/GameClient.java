/*
 * Stand-in for the game clients that PLAY launches (piksoraclient.jar for Hub, smpclient.jar for
 * SMP). The real clients are the game itself and are not in this repository; this one reports
 * which jar it is, where it runs and with what arguments, then exits.
 */
import java.io.File;
import java.util.Arrays;

public class GameClient {
    public static void main(String[] args) throws Exception {
        File jar = new File(GameClient.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        System.out.println("Stand-in game client: " + jar.getName());
        System.out.println("Working directory: " + System.getProperty("user.dir"));
        System.out.println("Arguments: " + Arrays.toString(args));
    }
}
