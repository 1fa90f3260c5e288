/*
 * Shows a settings layout whose only wired behaviour is the back image, which finishes the
 * activity to return to the previous screen. The relative layout is looked up but gets no handlers
 * here.
 */
package com.syveto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Settingactivity extends Activity {
    RelativeLayout relative;
    ImageView imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingactivity);

        relative=findViewById(R.id.relative);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
