package com.example.what;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.what.helper.WebServicesHelper;
import com.example.what.utility.MainPreference;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an animation, then after a delay posts a uniqueId and stores numfood, UserID and UserName
 * for MainActivity before handing over to it.
 */
public class SplashScreenActivity extends AppCompatActivity {
   private ImageView imageView;
    private Animation mShakeAnimation;
    Handler handler;
    Runnable runnable;
    private String  uniqueId;
    private MainPreference mainPreference;
    long delay_time;
    /**
     * Holds the delay still remaining before init runs. It starts at 1000 ms and is recomputed in
     * onPause.
     */
    long time = 1000;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        imageView = findViewById(R.id.imageView);
        Log.i("page SplashScreen satr", "");
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        imageView.startAnimation(mShakeAnimation);
        getSupportActionBar().hide();
        handler = new Handler ();
        mainPreference = MainPreference.getInstance(getApplicationContext());

        runnable = new Runnable() {
            @Override
            public void run() {
                init();
            }
        };


    }

    public void init() {
        String url = "https://menu-app.example/foods/getnumFood.php";
        new FeedTask().execute(url);
    }


    public class FeedTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                String jsonStr = genPostJson();
                return new WebServicesHelper(null).postServiceJSON(params[0], jsonStr); //call web
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            Log.i("result", "" + result);
            // On a null result or a missing key, MainActivity is not started.
            if (result != null) {


                try {
                    mainPreference.setPrefs("numfood", result.getString("numfood"));
                    mainPreference.setPrefs("UserID", result.getString("id_member_data"));
                    mainPreference.setPrefs("UserName", result.getString("nick_name"));


                    Intent intent= new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish removes the splash screen from the back stack, so Back does not
                    // return to it.
                    finish();
                    Log.i("page SplashScreen end",""+result);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The screen says so and closes; opening the app again asks again.
            Toast.makeText(getApplicationContext(), "โหลดข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้งค่ะ", Toast.LENGTH_SHORT).show();
            finish();


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }

    public String genPostJson() {
        String jsonStr = null;
        if (mainPreference.getPrefs("uniqueId", "0") == "0") {
             uniqueId = UUID.randomUUID().toString();
            mainPreference.setPrefs("uniqueId", uniqueId);
        }
        try {
            // create JSONObject data post
            JSONObject genPostJson = new JSONObject();
            // Sends whatever is stored under uniqueId, or "" if nothing is stored.
            genPostJson.put("uniqueId", mainPreference.getPrefs("uniqueId", ""));
            jsonStr = genPostJson.toString();
        } catch (Exception e1) {
        }
        return jsonStr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remaining delay is read before time is reused as the resume timestamp, so this order
        // matters. None left means init has run and its request brings the next step.
        delay_time = time;
        if (delay_time > 0) {
            handler.postDelayed(runnable, delay_time);
        }
        time = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
        // Remaining delay is the previous delay minus the time since resume. For example, 1000 ms
        // with a pause after 400 ms leaves 600 ms. A value of 0 or less means init has run.
        time = delay_time - (System.currentTimeMillis() - time);
    }


}
