package com.fenvato;

import android.app.Application;

import com.fenvato.service.LocationWorker;
import com.fenvato.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvato.service.DaemonHolder;

import org.xutils.x;

/**
 * The application: sets up xUtils and the image loader, holds the one logged-in user of the
 * process and restores the saved session, and registers the regulator reporting worker with the
 * keep-alive holder.
 */
public class HBWLApplication extends Application {
    private User loginUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils first: x.app() and every request depend on it.
        x.Ext.init(this);
        // The image loader needs only the context; it comes after xUtils like everything else
        // here, with default settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The reporting worker is registered before the saved session is restored, so it is in
        // place whether or not anyone is logged in.
        DaemonHolder.init(this, LocationWorker.getInstance());

        // Created once here and never replaced in this class, so every screen that asks gets this
        // same object; getKeepLogin fills it from the saved session.
        loginUser = new User();
        loginUser.getKeepLogin(this);
    }

    /**
     * The same instance for every screen, never null.
     */
    public User getLoginUser() {
        return loginUser;
    }
}
