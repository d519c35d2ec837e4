package com.vellalin.renverex;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.c.a.b.a.h;
import com.c.a.b.b.a;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.d;

import java.io.File;

public class MyApplication extends Application {
    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File cacheDir = d.a(getApplicationContext());
        if (!cacheDir.exists())
            cacheDir.mkdir();
        c_2 defaultOptions = new c_2.a()
                .a(false).c()
                .a(com.c.a.b.a.d.IN_SAMPLE_INT)
                .d();
        e_2 config = new e_2.a(getApplicationContext())
                .a(defaultOptions)
                .a(Bitmap.CompressFormat.PNG)
                .a()
                .b()
                .a(h.FIFO)
                .c()
                .a(new com.c.a.a.b.a.a())
                .a(new com.c.a.a.a.a.b(cacheDir, 300 * 1024 * 1024))
                .a(new com.c.a.a.a.b.b())
                .a(new com.c.a.b.d.a(getApplicationContext()))
                .a(new a(false))
                .a(c_2.u())
                .d()
                .e();
        d_2.a().a(config);
    }
}
