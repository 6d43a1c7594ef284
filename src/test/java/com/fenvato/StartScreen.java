package com.fenvato;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenvato.activity.LoginActivity;
import com.fenvato.activity.MainActivity;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"); Surefire's default includes leave it out, -Dtest=StartScreen
 * runs it. Starts the backend stand-in and the launcher and prints the screen shown; with
 * start.mobile it logs in through the login screen and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    /**
     * Robolectric's application for this test; shadowOf(app) records the activities the app
     * starts, which nextScreen reads in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        // Qualifiers are set before any activity is built, so the launch uses that device
        // configuration; an empty value keeps the default one.
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        BackendServer backend = new BackendServer().start(0);
        // The property must be set before the first screen is built, so that every request the
        // screens make goes to this backend.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.baseUrl());
        System.out.println("== backend at " + backend.baseUrl());
        // The finally block stops the backend and clears the property even when run fails, so no
        // later test in the same JVM is left pointing at a closed port.
        try {
            run(backend);
        } finally {
            backend.stop();
            System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
        }
    }

    private void run(final BackendServer backend) throws Exception {
        // The launch intent is the one the package manager gives a launcher for this package;
        // MainActivity is built with it and fully set up.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Activity shown = main.get();
        Intent next = nextScreen();
        ActivityController<LoginActivity> login = null;
        // MainActivity is paused and stopped as the system would do when another screen covers it,
        // and is kept so it can be brought back after login.
        if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            main.pause().stop();
            login = Robolectric.buildActivity(LoginActivity.class, next).setup();
            shown = login.get();
        }
        print(shown);

        final String mobile = System.getProperty("start.mobile", "");
        // Login is tried only when the login screen was shown and a mobile was given.
        if (login != null && !mobile.isEmpty()) {
            // The store is locked while it is read and written because the backend's own threads
            // change it.
            synchronized (backend.store()) {
                if (backend.store().userByMobile(mobile) == null) {
                    // Integer.getInteger reads start.role as an int and falls back to
                    // User.ROLE_IDV_HOULIER when it is unset or not a number.
                    int role = Integer.getInteger("start.role", User.ROLE_IDV_HOULIER);
                    backend.createUser(mobile, role);
                    System.out.println("== account " + mobile + " (role " + role + ") made on the backend");
                }
            }
            final LoginActivity screen = login.get();
            ((TextView) screen.findViewById(R.id.login_mobile)).setText(mobile);
            screen.findViewById(R.id.btn_sendcode).performClick();
            // The code request travels over HTTP; idling lets its reply be handled while the
            // backend records the code it sent.
            TestUtil.idleUntil(() -> backend.lastSmsCode(mobile) != null, 10_000);
            String code = backend.lastSmsCode(mobile);
            System.out.println("== SMS code for " + mobile + ": " + code);
            ((TextView) screen.findViewById(R.id.login_code)).setText(code);
            Thread.sleep(310); // xUtils takes a second click within 300 ms for a double tap
            screen.findViewById(R.id.btn_login).performClick();
            // Stops waiting once the login screen finishes or any toast appears, such as an error,
            // with a limit of 10 s; the toast printed next may be null.
            TestUtil.idleUntil(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10_000);
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            next = nextScreen();
            // Only a finished login that started a screen counts as a success: login is destroyed
            // and MainActivity receives that intent, then restarts and resumes.
            if (screen.isFinishing() && next != null) {
                login.pause().stop().destroy();
                main.newIntent(next).restart().resume();
                shown = main.get();
                print(shown);
            }
        }
        picture(shown);
    }

    /** The next screen the app started (permission requests skipped), or null. */
    private Intent nextScreen() {
        // Each call consumes one queued intent; intents with no component or a component outside
        // the app's package, such as permission requests, are skipped. Later intents stay queued.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Lets the backend's replies arrive, then prints the screen's texts. */
    private void print(Activity activity) {
        // The condition never holds, so the full 1.5 s passes, with the looper idled every 20 ms
        // so pending replies are handled before the texts are read.
        TestUtil.idleUntil(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getName() + " (" + root.getWidth() + "x"
                + root.getHeight() + ")");
        for (String text : TestUtil.visibleTexts(root)) {
            System.out.println(text);
        }
        View waybillTab = activity.findViewById(R.id.btn_waybill);
        // On the login screen findViewById returns null for this id, but the instanceof test comes
        // first and so guards the isSelected call.
        if (activity instanceof MainActivity && waybillTab.isSelected()) {
            System.out.println("== tab shown: " + ((TextView) waybillTab).getText());
        }
    }

    /** With start.png, writes a picture of the screen there. */
    private void picture(Activity activity) throws Exception {
        String png = System.getProperty("start.png", "");
        if (png.isEmpty()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; under the NATIVE graphics mode, draw
        // paints real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile makes sure a bare file name still has a parent directory for mkdirs.
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture " + file + " (" + file.length() + " bytes)");
    }
}
