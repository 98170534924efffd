/*
 * Shows a login form whose two fields and two labels get Lato fonts. On the button tap it stores
 * the two entered strings as "username" and "password" in private shared preferences, then opens
 * MainActivity with a custom transition. Back presses are swallowed, so this screen can only be
 * left through the button.
 */
package com.tornevio.radio;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Login extends AppCompatActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);

        // Both typefaces are loaded from the app's assets each time the activity is created, and
        // the semibold one goes only to the first label.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        Typeface custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Semibold.ttf");

        EditText
                text1 = (EditText) findViewById(R.id.editText),
                text2 = (EditText) findViewById(R.id.editText2);

        TextView
                text3 = (TextView) findViewById(R.id.textView),
                text4 = (TextView) findViewById(R.id.textView2);

        text1.setTypeface(custom_font);
        text2.setTypeface(custom_font);
        text3.setTypeface(custom_font2);
        text4.setTypeface(custom_font);



        Button btnopen = (Button) findViewById(R.id.button2);

        btnopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are looked up again inside the listener, so the values read are
                // whatever the views hold at tap time.
                EditText
                        text1 = (EditText) findViewById(R.id.editText),
                        text2 = (EditText) findViewById(R.id.editText2);

                SharedPreferences savedSettings = getSharedPreferences("com.tornevio.radionew.android", MODE_PRIVATE);
                SharedPreferences.Editor editor = savedSettings.edit();
                editor.putString("username", text1.getText().toString());
                editor.putString("password", text2.getText().toString());
                // commit writes synchronously and finishes before the next activity is started.
                editor.commit();
                Log.e("Login", "Button Tap" + text1.getText().toString());

                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,R.layout.slide2_back).toBundle();
                Intent slideactivity = new Intent(Login.this, MainActivity.class);
                startActivity(slideactivity, bndlanimation);
            }
        });
    }

    /**
     * The empty override means the system back action is ignored here.
     */
    @Override
    public void onBackPressed() {
    }
}
