package com.fenvato;

import android.content.Intent;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/**
 * Base of the screen tests: the backend stand-in runs on a free local port, and HttpUtils is
 * pointed at it through its base URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(0);
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
    }

    protected HBWLApplication app() {
        return (HBWLApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a user on the backend and logs the app in as that user, as a login would have left it.
     */
    protected User loginAs(String mobile, int role, boolean certified) {
        Store.User account = backend.createUser(mobile, role);
        if (certified) backend.approveCertification(account.id);
        User user = app().getLoginUser();
        user.ID = account.id;
        user.UserName = account.username;
        user.UserMobile = mobile;
        user.UserRole = role;
        user.CertificationStatus = certified ? 1 : -1;
        user.Token = backend.openSession(account.id);
        user.keepLogin();
        return user;
    }

    /** Waits for a toast with exactly this text. */
    protected boolean toastShown(final String text) {
        return TestUtil.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    protected Intent nextStarted() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
