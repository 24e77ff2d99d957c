package com.torvatec.wallbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.torvatec.wallbox.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_settings);

        getFragmentManager ().beginTransaction ().replace (R.id.settings_content, new SettingsFragment ()).commit ();

        setupToolbar ();
    }

    private void setupToolbar () {
        final Toolbar mainToolbar = (Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar(mainToolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView title = ((TextView) mainToolbar.findViewById(R.id.toolbar_title));
        title.setText(getString(R.string.settings));
    }

    public static void startInstance(Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
