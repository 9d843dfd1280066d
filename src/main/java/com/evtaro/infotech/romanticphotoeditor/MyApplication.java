/*
 * Initialises the image-editing SDK with the application context as the process starts.
 */
package com.evtaro.infotech.romanticphotoeditor;

import android.app.Application;

import ly.img.android.ImgLySdk;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        ImgLySdk.init(this);
    }


}
