package com.fenvato;

import static org.junit.Assert.assertEquals;

import com.fenvato.activity.LoginActivity;
import com.fenvato.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartSmokeTest extends AppTest {
    @Test
    public void loggedOutStartGoesToLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
