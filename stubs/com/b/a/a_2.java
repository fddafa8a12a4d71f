package com.b.a;

import android.content.Context;

/**
 * Stand-in for the pause/resume hooks of an analytics SDK that is not part of this project
 * (a() on pause, b() on resume). Nothing is collected or sent: the hooks do nothing.
 */
public class a_2 {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
