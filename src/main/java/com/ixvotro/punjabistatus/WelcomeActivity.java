/*
 * Agreement gate in front of MainActivity. If agree is already stored, the activity forwards at
 * once, copying the launch intent's extras. Otherwise Accept saves agree and the date, gives
 * OneSignal user consent and opens MainActivity, while Close sends the task back and kills the
 * process.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WelcomeActivity extends Activity {

    Button btnAccept, btnClose;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Runs before the preferences read below; the initialized flag limits this to the first
        // create in each process.
        if (!Functions.getInstance().initialized)
            Functions.getInstance().initialize(getApplicationContext());


        if (Functions.getInstance().localSharedPreferences.getBoolean ("agree", false))
        {
            // start main activity
            Intent newintent = new Intent (WelcomeActivity.this, MainActivity.class);
            // Copies the launching intent's extras into the new intent, so MainActivity receives
            // them.
            newintent.putExtras(getIntent());
            startActivity(newintent);
            // finish does not end onCreate, so the view and listener setup below still runs for
            // this closing instance.
            finish();
        }

        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnClose = (Button) findViewById(R.id.btn_close);
        tv = findViewById(R.id.tv);
        tv.setMovementMethod (LinkMovementMethod.getInstance());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.getInstance().localEditor.putBoolean("agree", true);
                // commit writes synchronously, so agree is on disk before MainActivity starts.
                Functions.getInstance().localEditor.commit();

                Calendar c = Calendar.getInstance();
                // Formats as day.month.year with two-digit day and month, in the default locale.
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                String formattedDate = df.format(c.getTime());

                Functions.getInstance().localEditor.putString("agree_date", formattedDate);
                Functions.getInstance().localEditor.commit();

                OneSignal.provideUserConsent(true);

                // start main activity
                Intent newintent = new Intent (WelcomeActivity.this, MainActivity.class);
                // Unlike the automatic forward above, this intent carries no extras from the
                // launch intent.
                startActivity(newintent);
                finish();
            }
        });
    }
}
