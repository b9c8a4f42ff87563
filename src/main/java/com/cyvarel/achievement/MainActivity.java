package com.cyvarel.achievement;

import android.app.Activity;
import android.os.Bundle;

import com.cyvarel.achievenment.R;

/**
 * Demo activity: registers the network watch, runs init and then a definitions request with fixed
 * sample values.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // registerNetwork loads the service URL that init checks and watches the network.
        AchievementAPI.registerNetwork(this);
        AchievementAPI.init("11111", "22222", this);
        AchievementAPI.pvr_Achievements_GetAllDefinitions("1", this);
    }

    @Override
    protected void onDestroy() {
        AchievementAPI.unregisterNetwork();
        super.onDestroy();
    }
}
