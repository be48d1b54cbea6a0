/*
 * Shows the splash drawable as the activity's only view, an ImageView, and does nothing else.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.melsavo.qhttb.vivo.R;

/** Splash screen opened by ApplyPermissions; shows the splash image. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image view itself is the whole content, built in code with no layout file.
        ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        setContentView(splash);
    }
}
