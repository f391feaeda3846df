package com.example.raul.povitrpustok;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The launcher activity and the reminder's tap target. It shows the NovoKorar reader.
 */
public class SplashScreen extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreate the fragment manager restores the reader itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NovoKorar()).commit();
        }
    }
}
