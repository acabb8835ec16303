package com.tellavio.utility.instadownloader;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.tellavio.utility.instadownloader.utils.LocaleHelper;

/** Every activity extends this: it applies the chosen language. */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.INSTANCE.wrapContext(newBase));
    }
}
