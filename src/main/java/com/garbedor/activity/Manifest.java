/*
 * Custom permission names that the app uses for its push messaging services, kept as string
 * constants.
 */
package com.garbedor.activity;

public final class Manifest { 
    public static final class permission {
        public static final String activity="getui.permission.GetuiService.com.com.garbedor.activity";
        public static final String C2D_MESSAGE="com.garbedor.activity.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE= "com.garbedor.activity.permission.MIPUSH_RECEIVE";// 小米推送
    }
}
