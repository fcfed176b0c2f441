package com.km.photobox;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public class ApplicationController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Configure the image loading library once for the whole app
        c_2 options = new c_2.a().a(R.drawable.loader).a().b().a(d.EXACTLY).c();
        // Runs once per process before any activity starts, so every screen shares this single
        // image loader setup.
        d_2.a().a(new e_2.a(getApplicationContext()).a(5).b(4).a().a(new com.a.a.a.b.a.d())
                .a(new com.a.a.a.b.a.b(10485760)).a(new b()).a(options).b());
    }
}
