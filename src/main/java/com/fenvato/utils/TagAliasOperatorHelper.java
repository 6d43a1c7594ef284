package com.fenvato.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands the user's push alias to the push service: set it at login, delete it at logout, so that
 * pushes reach the device of the signed-in mobile number.
 */
public class TagAliasOperatorHelper {

    /**
     * These are the only action values handleAction acts on; any other value does nothing.
     */
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    /** Number of the latest request; callers increment it before each request. */
    public static int sequence = 1;

    /**
     * This is the single shared instance. It holds no state; the request number lives in the
     * static sequence.
     */
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    /**
     * Carries out the bean's alias action. Only alias actions are handled; a bean that is not an
     * alias action, or has another action, is ignored.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
            return;
        }
        switch (tagAliasBean.action) {
            case ACTION_SET:
                // The push service reports the result with this sequence, so a reply can be
                // matched to its request.
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                // Delete takes no alias, so the bean's alias is not read here.
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                break;
        }
    }

    /**
     * One alias request: the action (2 set, 3 delete) and the alias.
     */
    public static class TagAliasBean {
        public int action;
        public boolean isAliasAction;
        public String alias;
    }
}
