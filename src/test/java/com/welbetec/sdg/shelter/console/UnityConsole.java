// Unity stand-in console (the README's start command): does the host's part of the game. It starts
// the server stand-in, points the SDK at it, creates the real Application (GaeaSDK) and MainActivity
// under Robolectric from the project's manifest, then reads lines from standard input:
//   <MainActivity method> [args]            calls that public method as Unity would
//   <fully.qualified.Class>.<method> [args] calls a public static method as Unity's C# would
//                                           (of the app's classes; a stand-in's class is refused)
//   <fully.qualified.Class>.<getter>().<method> [args]   calls a method of the instance a static getter gives
//   click <view id name or shown text> | type <view id name> <text or wheel value> | back   act on the window on top
//   js <bridge>.<method> [args]             the page of the window on top loads and calls its JS bridge
//   server [<endpoints>.]<method> [args]    the server's operator: a public method of standin.SignInEndpoints,
//                                           or of another endpoints field of StubServer (update.release ...)
//   camera <text>                           the QR scanner's camera sees a QR code of the text
//                                           ("pc": a new login code that the PC page asks the server for)
//   quit
// (an interface parameter, such as a Callback, prints what it is called with)
// (a Context or Activity parameter gets the activity on top, as Unity passes currentActivity).
// After each line it runs the main looper until the app is quiet and prints the window on top with
// its visible texts. Like the device, it starts the activities the app starts, shows the system's
// permission window (permission_allow_button / permission_deny_button) and an outside app as a
// window of its own. The installed APK's native libraries are the build's (target/native); an
// optional argument names a folder copied into the app's files dir before the start (as adb push).
// It is no test: run it through main (README "Start").
package com.welbetec.sdg.shelter.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeScanActivityTest;
import com.ralbelio.gameplus.upgrade.GApkUpdateU3dWrap;
import com.welbetec.sdg.shelter.AndroidSystemUtil;
import com.welbetec.sdg.shelter.MainActivity;
import com.welbetec.sdg.shelter.MainActivityTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import standin.StubServer;
import standin.UpdateEndpoints;

/**
 * UnityConsole runs as a single JUnit test under RobolectricTestRunner, so the Android classes and
 * shadows it uses exist. main drives that test through JUnitCore instead of a test task.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    /**
     * The optional folder argument travels through the system property console.files, because
     * JUnitCore creates the class itself and passes it no arguments; copyFiles reads the property
     * back from inside run.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("console.files", args[0]);
        }
        // Only run is executed. Its failures are printed to standard error with their full traces.
        Result result = new JUnitCore().run(UnityConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only if run returned normally, so a shell can tell a crashed session
        // (1) from one ended by quit or end of input.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A window of the activity stack: an activity of the app, or an app outside it. */
    private static class Window {
        /**
         * This is null for a window of another app; open leaves it null when the started component
         * is not an activity class of this program.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * This is the intent of an outside app, and null for the app's own activities. show and
         * back use it to tell the two kinds of window apart.
         */
        final Intent outside;
        /**
         * This is the code the window was started for. close hands a result to the window below
         * only when it is 0 or more, so the main window's -1 never produces onActivityResult.
         */
        final int requestCode;

        Window(ActivityController<? extends Activity> controller, Intent outside, int requestCode) {
            this.controller = controller;
            this.outside = outside;
            this.requestCode = requestCode;
        }
    }

    /**
     * The windows are ordered from bottom to top, and the last element is the window on top. The
     * main activity starts at index 0, and close removes windows from anywhere in the list.
     */
    private final List<Window> stack = new ArrayList<>();
    /**
     * These are the requests that were already allowed, denied or cancelled. windows compares each
     * activity's last request against this list so that the same request is not raised again on
     * every settle round.
     */
    private final List<Object> answeredPermissions = new ArrayList<>();
    /**
     * This is the pending request shown as the system window. While it is non-null, clicking
     * permission_* and back answer it, show prints it, and windows raises no other request.
     */
    private ShadowActivity.PermissionsRequest permission;
    /**
     * This is the activity that made the pending request; deliver hands it the answer.
     */
    private Activity permissionActivity;
    /**
     * This is how many toasts have been printed so far; show prints only when ShadowToast's count
     * grows past it.
     */
    private int toasts;
    /**
     * Bare method names in command are called on this instance, not on the activity on top.
     * windows also reads started activities through its shadow.
     */
    private MainActivity main;
    private StubServer server;

    @Test
    public void run() throws Exception {
        // The server must be running first, so that its URL exists for the two update URLs set
        // next.
        server = MainActivityTest.serve();
        GApkUpdateU3dWrap.SetVerCtrlUrl(server.url() + UpdateEndpoints.VERSION_PATH);
        GApkUpdateU3dWrap.SetDataSubmitUrl(server.url() + UpdateEndpoints.EVENT_PATH);
        print("[host] server stand-in at " + server.url());
        // When the app ends its process, this hook prints the alarms scheduled at that moment,
        // such as a restart alarm.
        AndroidSystemUtil.exitProcess = () -> print("process ends; restart alarm: " + alarms());
        // The files are copied before the activity is built, so the app already finds them when it
        // first starts.
        copyFiles();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        // a device's default music volume (Robolectric starts every stream at 0)
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        QRCodeScanActivityTest.beepPlays();
        // a device's SD card, mounted, with free space (Robolectric's has none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three values are the block counts registered for total, free and available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // setup takes MainActivity through create, start and resume until it is visible, as a
        // launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The main window has no outside intent and request code -1, so closing a window above it
        // can hand it a result.
        stack.add(new Window(controller, null, -1));
        // Settling once before reading input prints the first window and any toast from start-up.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The session ends at end of input or at a line that is "quit" after trimming; blank lines
        // are skipped without a settle.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            print("> " + line.trim());
            // A failing command is printed with "!" and does not end the session.
            // InvocationTargetException is unwrapped so that the app's own exception shows.
            try {
                command(line.trim());
            } catch (InvocationTargetException e) {
                print("! " + e.getCause());
            } catch (Exception e) {
                print("! " + e);
            }
            // Settling also runs after a failed command, since the call may already have posted
            // work or started an activity before it threw.
            settle();
        }
        server.stop();
    }

    /**
     * print returns null so that the callback proxy in call can return its result directly as the
     * result of the intercepted method.
     */
    private static Object print(String text) {
        System.out.println(text);
        System.out.flush();
        return null;
    }

    /**
     * The search is depth-first, children before the view itself, and the first WebView found
     * wins. It returns null when the window holds none.
     */
    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /**
     * Files.walk yields the root first, which relativizes to an empty path, so the files dir
     * itself is the first target and createDirectories accepts it even though it exists. Parents
     * come before their contents, so each copy has its folder, and existing files are replaced.
     * For example, <folder>/a/b.txt becomes filesDir/a/b.txt.
     */
    private void copyFiles() throws Exception {
        String from = System.getProperty("console.files");
        if (from == null) {
            return;
        }
        Path root = Paths.get(from);
        Path to = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        try (Stream<Path> files = Files.walk(root)) {
            // The stream is turned into an Iterable so that the checked IOException from
            // createDirectories and copy can leave this method; a lambda in forEach could not
            // throw it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(root.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Keywords are tested first. The "()." form must come before the plain "." form, because a
     * getter call also contains dots, and a word with no dot falls through to MainActivity. A
     * missing argument (such as a bare "click") throws an index error, which run prints.
     */
    private void command(String line) throws Exception {
        String[] words = line.split("\\s+");
        if (words[0].equals("click")) {
            // A permission_ name goes to the pending request only; with no request pending, it is
            // searched for like any other view.
            if (permission != null && words[1].startsWith("permission_")) {
                answerPermission(words[1].equals("permission_allow_button"));
            } else {
                // find gets the whole rest of the line, so a text with spaces works: "click Sign
                // in" looks for "Sign in".
                find(line.substring("click".length()).trim()).performClick();
            }
        } else if (words[0].equals("type")) {
            // The pattern strips "type", the id name and the whitespace after it, keeping the
            // text's inner spaces. For example, "type note hello world" gives "hello world".
            String text = line.replaceFirst("^type\\s+\\S+\\s*", "");
            View view = find(words[1]);
            // A NumberPicker gets the text parsed as an int. Any other view is cast to TextView,
            // so a non-text view fails with ClassCastException.
            if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue(Integer.parseInt(text));
            } else {
                ((TextView) view).setText(text);
            }
        } else if (words[0].equals("camera")) {
            // "pc" asks the server for a fresh code through newKey; any other value is the single
            // word after "camera", so it cannot contain spaces.
            String text = words[1].equals("pc") ? QRCodeScanActivityTest.newKey(server) : words[1];
            print("[camera] sees a QR code of " + text);
            // The activity on top must be the QR scanner, or the cast fails and run prints the
            // error.
            QRCodeScanActivityTest.showToCamera((QRCodeScanActivity) topActivity(), text);
        } else if (words[0].equals("back")) {
            back();
        } else if (words[0].equals("js")) {
            // topView puts a shown dialog first, so the page is searched in the dialog before the
            // activity.
            WebView page = webView(topView());
            // Both load callbacks run before the bridge call, because the page does not really
            // load here; a page without a WebViewClient skips them.
            if (shadowOf(page).getWebViewClient() != null) {
                shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
                shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
            }
            // The text before the first dot names the bridge, and the rest names the method. For
            // "js app.login x", the words passed on are ["app.login", "x"], and call skips the
            // first word, so login gets one argument.
            Object bridge = shadowOf(page).getJavascriptInterface(words[1].substring(0, words[1].indexOf('.')));
            call(bridge.getClass(), bridge, words[1].substring(words[1].indexOf('.') + 1), Arrays.copyOfRange(words, 1, words.length));
        } else if (words[0].equals("server")) {
            // "<endpoints field>.<method>" (e.g. update.release), or a method of the accounts (signIns)
            String[] target = words[1].split("\\.", 2);
            // With a dot, the prefix names a public field of StubServer read from this server (for
            // example update). Without one, the method belongs to server.signIns.
            Object endpoints = target.length == 2 ? StubServer.class.getField(target[0]).get(server) : server.signIns;
            words[1] = target[target.length - 1];
            // Copying from index 1 puts the endpoint word where call expects the command word,
            // which call skips, so the remaining words become the arguments.
            call(endpoints.getClass(), endpoints, words[1], Arrays.copyOfRange(words, 1, words.length));
        } else if (words[0].contains("().")) {
            // For example, "a.b.Foo.get().bar 3" splits into "a.b.Foo.get" and "bar 3". The getter
            // must be a public static method with no parameters. The class is checked by appClass,
            // and because the target is non-null, only instance methods named bar can match.
            String[] parts = words[0].split("\\(\\)\\.");
            int dot = parts[0].lastIndexOf('.');
            Object target = appClass(parts[0].substring(0, dot)).getMethod(parts[0].substring(dot + 1)).invoke(null);
            call(target.getClass(), target, parts[1], words);
        } else if (words[0].contains(".")) {
            // The last dot separates the class from the method. The target is null, so call
            // accepts only static methods.
            int dot = words[0].lastIndexOf('.');
            call(appClass(words[0].substring(0, dot)), null, words[0].substring(dot + 1), words);
        } else {
            call(MainActivity.class, main, words[0], words);
        }
    }

    /** Calls the method of that name whose parameters the words fill; a Context parameter gets the top activity. */
    private void call(Class<?> type, Object target, String name, String[] words) throws Exception {
        // getMethods lists public methods, inherited ones included, and the first one that fits is
        // called, so the choice between same-sized overloads depends on that order. For example,
        // words ["Login", "abc", "5"] fit Login(Context, String, int): 3 parameters minus 1 filled
        // automatically leaves 2, matching the 2 argument words.
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            // Context subtypes (Activity among them) and interfaces are filled without a word, so
            // they are left out of the count that must equal the argument words.
            long contexts = Arrays.stream(params).filter(p -> Context.class.isAssignableFrom(p) || p.isInterface()).count();
            if (!m.getName().equals(name) || params.length - contexts != words.length - 1
                    || (target == null) != Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] args = new Object[params.length];
            // i walks the parameters, and w walks the words from 1, advancing only when a word is
            // used up.
            for (int i = 0, w = 1; i < params.length; i++) {
                // Interface arguments become proxies. Object's methods (equals, hashCode,
                // toString) go to the console itself, so the app can store and compare the
                // callback. Every other call prints its name and arguments and returns null
                // through print.
                args[i] = Context.class.isAssignableFrom(params[i]) ? topActivity()
                        : params[i].isInterface() ? Proxy.newProxyInstance(params[i].getClassLoader(), new Class<?>[] {params[i]},
                        (proxy, method, a) -> method.getDeclaringClass() == Object.class ? method.invoke(this, a)
                                : print("[" + method.getName() + "] " + Arrays.toString(a)))
                        : convert(words[w++], params[i]);
            }
            // The method is public, but its class may not be (for example, the instance a getter
            // returns); without this, invoke would refuse the call.
            m.setAccessible(true);
            Object value = m.invoke(target, args);
            // A non-void result is printed even when it is null; void methods print nothing.
            if (m.getReturnType() != void.class) {
                print("=> " + value);
            }
            return;
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + (words.length - 1) + " arguments");
    }

    /** A class the game may call: the app's, not a stand-in's (a package under stubs/). */
    private static Class<?> appClass(String name) throws ClassNotFoundException {
        // forName initializes the class, so its static initializers run before the check. The
        // check looks for stubs/<package path> relative to the working directory:
        // standin.StubServer is refused because stubs/standin is a directory.
        Class<?> type = Class.forName(name);
        if (Files.isDirectory(Paths.get("stubs", type.getPackageName().replace('.', '/')))) {
            throw new IllegalArgumentException(type.getName() + " is a stand-in's class: the game calls the app's classes only");
        }
        return type;
    }

    /**
     * Number and boolean words are parsed, so a malformed number throws and run prints it. A
     * byte[] parameter gets the contents of the file the word names. Anything else gets the word
     * as a String, and two double quotes stand for an empty text, since splitting never yields an
     * empty word.
     */
    private static Object convert(String word, Class<?> type) throws IOException {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == byte[].class) {
            return Files.readAllBytes(Paths.get(word));
        }
        return word.equals("\"\"") ? "" : word;
    }

    /**
     * Outside windows are skipped, so a Context parameter or the camera command gets the newest
     * activity of the app. If no app window is left, main is returned.
     */
    private Activity topActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller != null) {
                return stack.get(i).controller.get();
            }
        }
        return main;
    }

    private Dialog topDialog() {
        // The list keeps every dialog ever shown, dismissed ones too, so the newest dialog that is
        // still showing is picked.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View topView() {
        Dialog dialog = topDialog();
        // A showing dialog wins over every activity, whichever activity opened it.
        return dialog != null ? dialog.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
    }

    /** The view of that id name in the window on top, else the clickable view that shows that text. */
    private View find(String name) {
        // getIdentifier returns 0 for a name with no id resource, such as a shown text like "Sign
        // in". That sends the name straight to the text search.
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id == 0 ? null : topView().findViewById(id);
        if (view == null) {
            view = withText(topView(), name);
            // A matching text usually sits inside its button or row, so the search climbs to the
            // nearest clickable ancestor. It stops at the root, whose parent is not a View, and
            // returns the root if nothing on the way is clickable.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " in the window on top");
        }
        return view;
    }

    private static View withText(View view, String text) {
        // The search goes parent before children and only through shown views. The text must match
        // exactly, and button labels match too, because Button is a TextView.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The order is fixed. A pending permission request is cancelled first; otherwise a showing
     * dialog gets the key, then an outside app is closed with RESULT_CANCELED, and only then does
     * the top activity get the key pair.
     */
    private void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        Dialog dialog = topDialog();
        Window top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (permission != null) {
            // Empty arrays give the answer of a dismissed system window. The request is stored as
            // answered so that windows does not raise it again.
            deliver(permissionActivity, permission.requestCode, new String[0], new int[0]);
            answeredPermissions.add(permission);
            permission = null;
        } else if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top != null && top.outside != null) {
            close(top, Activity.RESULT_CANCELED, null);
        } else if (top != null) {
            top.controller.get().dispatchKeyEvent(down);
            top.controller.get().dispatchKeyEvent(up);
        }
    }

    /**
     * Allowing grants every requested permission in the shadow application. Denying marks each one
     * as needing a rationale, which a device reports after a denial.
     */
    private void answerPermission(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = permission.requestedPermissions;
        int[] results = new int[perms.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String p : perms) {
            if (allow) {
                shadowOf(app).grantPermissions(p);
            } else {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
            }
        }
        answeredPermissions.add(permission);
        Activity activity = permissionActivity;
        int code = permission.requestCode;
        // The pending field is cleared before deliver, so a new request the app makes inside
        // onRequestPermissionsResult is noted by windows as a fresh window.
        permission = null;
        deliver(activity, code, perms, results);
    }

    /** The system's answer to a permission request; it ends the request, so the activity may ask again. */
    private static void deliver(Activity activity, int code, String[] perms, int[] results) {
        // The framework flag is reset before the callback, so a request made from inside the
        // callback itself is not dropped.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(code, perms, results);
    }

    /** Removes a window from the stack, hands its result to the activity below and resumes that. */
    private void close(Window window, int resultCode, Intent data) {
        // Removing the window first makes the stack's last element the window below. Only app
        // activities have a lifecycle to end.
        stack.remove(window);
        if (window.controller != null) {
            window.controller.pause().stop().destroy();
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1).controller != null) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            // onActivityResult runs before resume, in the order Android uses when an activity
            // returns to the one below it.
            if (window.requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(window.requestCode, resultCode, data);
            }
            below.resume();
        }
    }

    /** Runs the main looper until no app thread works, nothing is due and no window changes. */
    private void settle() throws Exception {
        // Settling ends after 3 calm rounds in a row or after 20 s of real time. advanced caps the
        // looper time skipped in one settle at 10 s, so a repeating timer cannot keep it running.
        // For example, a task 3000 ms ahead is run with advanced at 3000, while a later one 8000
        // ms further on is left pending and the rounds count as calm.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        long advanced = 0;
        for (int calm = 0; calm < 3 && System.currentTimeMillis() < deadline; ) {
            looper.idle();
            if (busy()) {
                calm = 0;
                Thread.sleep(20);
                continue;
            }
            // A time already past gives a negative wait, which is clamped to 0 so that the task
            // runs at once. A zero next time means nothing is scheduled.
            long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (!looper.getNextScheduledTaskTime().isZero() && advanced + wait <= 10000) {
                looper.idleFor(Duration.ofMillis(Math.max(wait, 0)));
                advanced += Math.max(wait, 0);
                calm = 0;
            } else if (windows()) {
                calm = 0;
            } else {
                calm++;
                Thread.sleep(20);
            }
        }
        show();
    }

    /** True while a thread runs app or HTTP code (a request on its way, an answer being read, a pause of the app's own). */
    private static boolean busy() {
        // Every thread's stack is scanned. Blocked and untimed waiting threads, such as idle pool
        // threads, are ignored. A runnable or timed-waiting thread counts as busy when any frame
        // matches one of the app's package prefixes or OkHttp's RealCall, so a sleep inside app
        // code also keeps settle waiting.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = e.getKey().getState();
            if (e.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.TIMED_WAITING)) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().matches("(com\\.(galmera|velrizo|tellanix|ralbelio|welbetec)|okhttp3\\.internal\\.connection\\.RealCall)\\b.*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts what the app started, closes finished activities, notes a permission request; true if anything changed. */
    private boolean windows() {
        // Reading the next started intent consumes it, so each start is handled once.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            // Returning true still makes settle keep going; the request itself is picked up later
            // through getLastRequestedPermission.
            return true; // the permission window below stands for it
        }
        if (started != null) {
            Window top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.controller != null) {
                // The window on top is paused before the new one opens, as the system pauses the
                // activity below a started one.
                top.controller.pause();
            }
            stack.add(open(started));
            return true;
        }
        // A copy is iterated because close changes the stack. Only one change is made per call,
        // and settle calls again until nothing changes.
        for (Window w : new ArrayList<>(stack)) {
            if (w.controller != null && w.controller.get().isFinishing()) {
                ShadowActivity shadow = shadowOf(w.controller.get());
                close(w, shadow.getResultCode(), shadow.getResultIntent());
                return true;
            }
            if (permission == null && w.controller != null) {
                // Only each activity's last request is seen. The list check keeps an answered one
                // from coming back.
                ShadowActivity.PermissionsRequest request = shadowOf(w.controller.get()).getLastRequestedPermission();
                if (request != null && !answeredPermissions.contains(request)) {
                    permission = request;
                    permissionActivity = w.controller.get();
                    return true;
                }
            }
        }
        return false;
    }

    private Window open(ShadowActivity.IntentForResult started) {
        Intent intent = started.intent;
        try {
            // An explicit component naming an activity class here is built and set up. A missing
            // class, a non-activity class or an intent without a component (such as a view intent)
            // becomes an outside window instead.
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return new Window(Robolectric.buildActivity(type, intent).setup(), null, started.requestCode);
            }
        } catch (ClassNotFoundException | ClassCastException e) {
            // an activity of another app
        }
        return new Window(null, intent, started.requestCode);
    }

    private String alarms() {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        StringBuilder out = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The time left is measured against the wall clock; an alarm due 3000 ms from now
            // prints as "in 3000 ms" followed by its saved intent.
            out.append("in ").append(alarm.triggerAtTime - System.currentTimeMillis()).append(" ms ")
                    .append(alarm.operation == null ? "" : shadowOf(alarm.operation).getSavedIntent()).append(' ');
        }
        return out.toString().trim();
    }

    /** Prints new toasts and the window on top with its visible texts. */
    private void show() {
        // Only the latest toast is printed, even if several were shown since the last settle. A
        // toast with a custom view prints that view's texts.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            StringBuilder view = new StringBuilder();
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                texts(ShadowToast.getLatestToast().getView(), view);
            }
            print("toast: " + (text != null ? text : view));
        }
        Window top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Dialog dialog = topDialog();
        StringBuilder out = new StringBuilder("[window] ");
        // The permission window is checked first, then dialogs, matching the order in which click
        // and back address them.
        if (permission != null) {
            out.append("system permission request ").append(Arrays.toString(permission.requestedPermissions))
                    .append(" | permission_allow_button | permission_deny_button");
        } else if (dialog != null) {
            out.append(dialog.getClass().getName());
            texts(dialog.getWindow().getDecorView(), out);
        } else if (top == null) {
            out.append("none (the app has finished)");
        } else if (top.outside != null) {
            out.append("outside app: ").append(top.outside);
        } else {
            out.append(top.controller.get().getClass().getName());
            texts(top.controller.get().getWindow().getDecorView(), out);
        }
        print(out.toString());
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Entry names are looked up only for app resource ids, whose top byte is 0x7f. Framework
        // and generated ids are not looked up.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof WebView ? ((WebView) view).getUrl() : null;
        // A clickable view with an id is listed even without text, so an image button can still be
        // clicked by its id. An entry reads like ' | login_button "Sign in"'. A view that is not
        // visible is skipped along with everything inside it.
        if ((text != null && !text.isEmpty()) || (id != null && view.isClickable())) {
            out.append(" | ").append(id == null ? "" : id + " ").append(text == null ? "" : '"' + text + '"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
