/*
 * Runs the app interactively under Robolectric. It starts StandIns, launches SplashActivity
 * through an AppDriver and prints the screen. It then reads commands from standard input one line
 * at a time. Each line is split into a command word, one argument and the rest, and is dispatched
 * to a driver method. A fresh description of the screen is printed after each command. Words the
 * switch does not know go to StandIns.command, and a help text is printed if that also declines
 * them. The loop ends on quit, at end of input, or when the driver has no current activity left.
 */
package com.zenlavan.chiyun;

import com.zenlavan.chiyun.nest.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: the app as Android would run it (its application class, then its launcher activity),
 * with the stand-ins started on 127.0.0.1 first. A person drives it by typed commands; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The method blocks on System.in, so it only finishes when quit is typed, input is closed, or
     * the app closes.
     */
    @Test
    public void run() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        driver.start(SplashActivity.class);
        System.out.print(driver.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // prompt() always returns true; it stands first in the condition so that "> " is printed
        // before each readLine.
        while (prompt() && (line = in.readLine()) != null) {
            // The limit of 3 keeps everything after the second word in rest, so "type et_input two
            // words" gives arg "et_input" and rest "two words". An empty line gives words[0] "",
            // which the switch treats like show.
            String[] words = line.trim().split("\\s+", 3);
            String arg = words.length > 1 ? words[1] : "";
            String rest = words.length > 2 ? words[2] : "";
            try {
                switch (words[0]) {
                    case "": case "show": break;
                    // click, long, menu and scan use the whole trimmed line after the command
                    // word, so ids or texts containing spaces survive; substring(6) skips "click "
                    // and substring(5) skips the shorter words plus their space.
                    case "click": driver.click(line.trim().substring(6).trim()); break;
                    case "long": driver.longClick(line.trim().substring(5).trim()); break;
                    case "type": driver.type(arg, rest); break;
                    case "drag": {
                        String[] f = rest.split("\\s+");
                        // The first two numbers are the start and the last two are the end. With
                        // only two numbers, start and end coincide, which the help text calls a
                        // tap. Fewer than two numbers throw, and the catch below prints the error.
                        driver.drag(arg, Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[f.length - 2]), Float.parseFloat(f[f.length - 1]));
                        break;
                    }
                    case "select": driver.select(arg, Integer.parseInt(rest)); break;
                    case "menu": driver.menu(line.trim().substring(5).trim()); break;
                    case "back": driver.back(); break;
                    // The argument is in seconds and pump takes milliseconds, so "wait 3" pumps
                    // 3000.
                    case "wait": driver.pump(Long.parseLong(arg) * 1000); break;
                    case "allow": case "deny": driver.permissions(words[0].equals("allow")); break;
                    // Answers the activity result the app is waiting for with RESULT_OK and a file
                    // Uri built from the argument path.
                    case "pick": driver.answer(android.app.Activity.RESULT_OK,
                            new android.content.Intent().setData(android.net.Uri.fromFile(new java.io.File(arg)))); break;
                    // A new AppDriver replaces the old one, so later commands and the closed check
                    // all act on the restarted app.
                    case "restart": driver = new AppDriver(); driver.start(SplashActivity.class); break;
                    case "open": driver.start(unstarted(arg)); break;
                    case "scan": driver.scan(line.trim().substring(5).trim()); break;
                    case "quit": return;
                    default:
                        // StandIns.command gets the whole word array and returns true when it
                        // handled the line; the driver then pumps 500 ms so the app can react
                        // before the screen is described.
                        if (!StandIns.command(words)) {
                            System.out.println("commands: show | click <id or text> (id@text: in the row showing text) | long <id or text> | type <id> <text>"
                                    + " | select <id> <position> | menu <id or title> | back | wait <seconds>"
                                    + " | drag <id> <x0> <y0> [<x1> <y1>] (a finger across a wheel or arc, fractions of its size; one point: a tap)"
                                    + " | allow | deny (a permission the app asks for) | pick <file> (answer a picture picker)"
                                    + " | scan <text> (hold a code with this text to the scanner's camera)"
                                    + " | restart (open the app again) | quit\n"
                                    + "open <screen> (one that nothing in the app starts: " + String.join(" ", UNSTARTED) + ")\n"
                                    + StandIns.HELP);
                            // continue skips the closed-app check and the description, so an
                            // unknown command prints only the help.
                            continue;
                        }
                        driver.pump(500);
                }
            } catch (RuntimeException | AssertionError e) {
                // RuntimeException and AssertionError from a command are printed with "! ", and
                // the loop goes on, so a bad id or a failed driver check does not end the session.
                System.out.println("! " + e);
            }
            // A null current activity means nothing is left on screen, so the session ends instead
            // of describing an empty app.
            if (driver.current() == null) {
                System.out.println("(the app has closed)");
                return;
            }
            System.out.print(driver.describe());
        }
    }

    /** The app's screens that nothing in it starts. */
    private static final String[] UNSTARTED = {"SelectDeviceTypeActivity", "TestBTActivity", "DemoDialogActivity", "AccountActivity"};

    /**
     * Only names listed in UNSTARTED are accepted. Each is resolved in package
     * com.zenlavan.chiyun.nest, and asSubclass throws ClassCastException if the class is not an
     * Activity.
     */
    private static Class<? extends android.app.Activity> unstarted(String name) throws ClassNotFoundException {
        if (!java.util.Arrays.asList(UNSTARTED).contains(name)) {
            throw new IllegalArgumentException("open one of " + String.join(" ", UNSTARTED));
        }
        return Class.forName("com.zenlavan.chiyun.nest." + name).asSubclass(android.app.Activity.class);
    }

    private static boolean prompt() {
        System.out.print("> ");
        System.out.flush();
        return true;
    }
}
