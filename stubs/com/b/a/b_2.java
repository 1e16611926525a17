// Stand-in for an unidentified third-party SDK that the app reaches as com.b.a.b_2; nothing
// identifies it and no artifact is served, so the shipped name is kept. Its only use is the
// call b_2.b.a(context) at application start, which does nothing here.
package com.b.a;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static final class b {

        private b() {
        }

        public static void a(Context context) {
        }
    }
}
