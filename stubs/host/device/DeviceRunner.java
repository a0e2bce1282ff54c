/*
 * The device runner: starts the app on the Device stand-in and follows a script of steps, one a
 * line, printing the screen after each and writing a picture of the last one.
 *
 *   mvn -B test -Dtest=DeviceRunner -Dmaven.test.redirectTestOutputToFile=false \
 *       -Dscript=stubs/host/device/login.steps [-Dpng=target/screen.png]
 *
 * The app's own log goes to device.log beside the picture.
 *
 * Steps: type <id> <text> | type <hint>|<text> | tap <id or text> | back | sms | wait |
 * idle <seconds> | token | push <title>|<body> | notification | finger [other] | allow | files |
 * camera <picture.png> | screen <qualifiers> | rotate. "@otp" in a step is the last OTP the bank sent.
 * Lines starting with # are comments.
 */
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {

    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3");

    @Test
    public void run() throws Exception {
        // The app's own logs (its HTTP bodies, stack traces it prints) go to a file, the screens to the console.
        HTTP_LOG.setLevel(Level.WARNING);
        String png = System.getProperty("png", "target/screen.png");
        System.setErr(new PrintStream(new FileOutputStream(new File(new File(png).getAbsoluteFile().getParentFile(), "device.log")), true));
        Device device = new Device();
        try {
            device.launch();
            System.out.println("> (launch)\n" + device.screen());
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
                String step = line.trim().replace("@otp", device.lastOtp());
                if (step.isEmpty() || step.startsWith("#")) {
                    continue;
                }
                String[] words = step.split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "type":
                        // type <hint>|<text> for a field found by a hint with spaces in it
                        String[] field = rest.contains("|") ? rest.split("\\|", 2) : rest.split(" ", 2);
                        device.type(field[0], field.length > 1 ? field[1] : "");
                        break;
                    case "tap":
                        device.tap(rest);
                        break;
                    case "back":
                        device.back();
                        break;
                    case "sms":
                        device.sms();
                        break;
                    case "wait":
                        device.settle();
                        break;
                    case "idle":
                        device.idle(Long.parseLong(rest));
                        break;
                    case "token":
                        device.refreshToken();
                        break;
                    case "push":
                        String[] message = rest.split("\\|", 2);
                        device.push(message[0], message.length > 1 ? message[1] : "");
                        break;
                    case "notification":
                        device.tapNotification();
                        break;
                    case "finger":
                        // a finger on the fingerprint sensor: the enrolled one, or "finger other"
                        device.touchSensor(!rest.equals("other"));
                        break;
                    case "files":
                        // what the downloads folders hold: each file's path, size and first bytes
                        for (File file : device.downloads()) {
                            byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 8);
                            System.out.println("(file " + file + ", " + file.length() + " bytes: " + new String(head, "ISO-8859-1").trim() + ")");
                        }
                        break;
                    case "allow":
                        // the system's permission dialog answered with Allow
                        device.allow();
                        break;
                    case "camera":
                        // the phone's camera is held over this picture (the camera permission allowed)
                        device.camera(rest);
                        break;
                    case "rotate":
                        device.rotate();
                        break;
                    case "screen":
                        // the phone's screen (qualifiers such as w360dp-h780dp) for the activities started next
                        RuntimeEnvironment.setQualifiers(rest);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown step: " + line);
                }
                System.out.println("> " + step + "\n" + device.screen());
            }
            device.png(png);
            System.out.println("(picture of the screen: " + png + ")");
        } finally {
            device.close();
        }
    }
}
