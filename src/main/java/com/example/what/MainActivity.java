/*
 * Counts strong accelerometer shakes and, after enough of them, asks a web service for a food menu
 * and shows it in a dialog where the user can rate it. Sensor events pass through onSensorChanged
 * and getAccelerometer, which gate a single FeedTask with shakeCount and openpop. FeedTask copies
 * the reply into fields that setPopView then reads to fill the dialog. A submitted rating goes out
 * through FeedTask_add_star, built from score_point and id_listFood. The listener is registered in
 * onResume and removed in onPause, and onCreate also shows the stored menu count and loads a
 * banner ad.
 */
package com.example.what;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.what.helper.WebServicesHelper;
import com.example.what.utility.MainPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SensorEventListener, so onResume registers this instance and onPause
 * removes it.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private TextView addFood;
    private boolean color = false;
    private TextView textView;
    /**
     * Accepted shakes since the last reset, from 0 up to 5. At 5 the next accepted shake can start
     * a fetch instead of adding one more.
     */
    private int shakeCount = 0;
    private String url;

    private String detile_data;

    private String imgUrl;

    /**
     * Star value picked in the dialog. It is set on the UI thread before FeedTask_add_star starts
     * and read by genPostJson_add_star on that task's background thread.
     */
    private float score_point;
    private RatingBar ratingBar;
    private String star_num_text;

    /**
     * Gate for the menu fetch. It is set to false when FeedTask starts, and set back to true by
     * failure, close, cancel, the show_star tap, or the end of a rating request.
     */
    private boolean openpop = true;


    private float star_num = 0;
    /**
     * Defaults in effect until a fetch succeeds. A status_Food of "0" makes the star text in the
     * dialog open the rating controls.
     */
    private String id_listFood = "0";
   private String status_Food = "0";
    private String point_star_user = "0";
    /**
     * Shared preference store. This class reads numfood and UserID from it, which
     * SplashScreenActivity writes.
     */
    private MainPreference mainPreference;
     private TextView setnum_food;
    private String nameFood_data;
    private String user_name_data;

    private AdView mAdView;
    private AdView mAdView_popup;


    private Animation mShakeAnimation;
    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last accepted strong reading. It starts at onCreate time, so a
     * reading within 200 ms of start is dropped.
     */
    private long lastUpdate;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        addFood = findViewById(R.id.addFood);

        addFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddFood.class);
                startActivity(intent);

            }
        });
         setnum_food = findViewById(R.id.setnum_food);
        textView = findViewById(R.id.textView);
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lastUpdate = SystemClock.elapsedRealtime();

        mainPreference = MainPreference.getInstance(getApplicationContext());

        // Falls back to "0" when no count was stored. A stored "120", for example, is shown as
        // "120+".
        setnum_food.setText("เมนูอาหารจากสมาชิกมากกว่า "+mainPreference.getPrefs("numfood","0")+"+ รายการ");



        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i(""+android_id,"");

        // The completion callback only logs, and the banner below is requested without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i("bb","a");
            }
        });

        //popup
        AdView mAdView_popup = new AdView(this);

        mAdView_popup.setAdSize(AdSize.LARGE_BANNER);
       mAdView_popup.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The banner comes from the layout and is asked for one ad. Its listener is attached after
        // loadAd and only logs each event.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                Log.i("bb","a");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError){
                Log.i("bb","a");
            }

            @Override
            public void onAdOpened(){
                Log.i("bb","a");
            }

            @Override
            public void onAdClicked(){
                Log.i("bb","a");
            }

            @Override
            public void onAdClosed(){
                Log.i("bb","a");
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are handled. Events from any other sensor type fall through
        // the switch and are ignored.
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                getAccelerometer(event);
                break;
        }
    }

    /**
     * Decides whether a reading is a shake and advances the shake state. Squared values are
     * compared so no square root is needed.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        // Movement
        float x = values[0];
        float y = values[1];
        float gForceSquared;
        float z = values[2];

        // event.timestamp counts nanoseconds since boot; lastUpdate keeps milliseconds.
        long actualTime = event.timestamp / 1000000;
        // The squared magnitude is divided by g squared. A phone at rest reads about 9.81 m/s², a
        // ratio of about 1, and is ignored. The threshold 2 needs about 1.41 g, roughly 13.9 m/s².
        gForceSquared = (x * x + y * y + z * z)
                / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        if (gForceSquared >= 2)
        {

            // Accepted readings closer than 200 ms to the last accepted one are dropped, so a
            // single shake is not counted several times.
            if (actualTime - lastUpdate < 200) {
                return;
            }
            lastUpdate = actualTime;
            // The first five accepted shakes only animate the text. After that, one fetch starts,
            // and later shakes do nothing until openpop and shakeCount are reset.
            if (shakeCount != 5) {
                shakeCount = shakeCount + 1;
                textView.startAnimation(mShakeAnimation);
            } else {
                // openpop keeps a second FeedTask from starting while one is running or its dialog
                // is open.
                if (openpop) {
                    init();
                    openpop = false;
                }

            }


            color = !color;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means shakes are not counted while the screen
        // is hidden.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }


    /**
     * A new FeedTask is made on each call because an AsyncTask instance can run only once. The URL
     * is kept in the shared url field.
     */
    public void init() {
        url = "https://menu-app.example/foods/getFood.php";
        new FeedTask().execute(url);
    }
    public class FeedTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Any exception becomes a null result. onPostExecute then shows nothing and lets the
            // shakes count again.
            try {

                String jsonStr = genPostJson();
                // The reply is whatever postServiceJSON returns. A null reply and an exception
                // lead to the same reset in onPostExecute.
                return new WebServicesHelper(null).postServiceJSON(params[0], jsonStr); //call web
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            Log.i("result", "" + result);
            // A screen destroyed meanwhile, by a rotation or Back, can show no dialog.
            if (result != null && !isDestroyed()) {


                try {
                    // Each key must be present. getString throws JSONException on a missing one,
                    // and control then falls to the reset below.
                    imgUrl=result.getString("img_listFood");
                    nameFood_data = result.getString("name_listFood");
                    detile_data=result.getString("detile_listFood");
                    user_name_data=result.getString("nick_name_display");
                     // point_all must be numeric text. Float.parseFloat throws
                     // NumberFormatException otherwise, and the dialog is not shown either.
                     star_num = Float.parseFloat(result.getString("point_all"));
                    star_num_text = result.getString("number_point");
                    id_listFood = result.getString("id_listFood");
                    status_Food = result.getString("status");
                    point_star_user =  result.getString("point_star");
                    // setPopView runs on the UI thread and reads the fields just set. The return
                    // skips the reset, so the shake gate stays closed while the dialog is up.
                    setPopView();
                    return;
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // No menu to show: the shakes count again from the start.
            openpop = true;
            shakeCount = 0;


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }


    /**
     * Builds the menu request body with UserID from preferences, or an empty string if none is
     * stored. It returns null if building the JSON fails.
     */
    public String genPostJson() {
        String jsonStr = null;
        try {
            // create JSONObject data post
            JSONObject genPostJson = new JSONObject();
            genPostJson.put("UserID", mainPreference.getPrefs("UserID", ""));
            jsonStr = genPostJson.toString();
        } catch (Exception e1) {
        }
        return jsonStr;
    }


    /**
     * Builds and shows the menu dialog from the fields FeedTask filled. Its buttons decide when
     * the shake gate reopens.
     */
    public void setPopView() throws JSONException {
        int width;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is 95 percent of the screen width, so a 1080 px screen gives int 1026 px.
        width = (int) (displayMetrics.widthPixels * 0.95f);

        final Dialog popView = new Dialog(this);
        popView.setContentView(R.layout.popfood);
        popView.setTitle("เมนูสำหรับคุณ");
        // The window layout is set before show, so the dialog opens at that width with height
        // fitted to content.
        popView.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView nameFood = popView.findViewById(R.id.nameFood);
        TextView detileFood = popView.findViewById(R.id.detileFood);
        ImageView preview_img = popView.findViewById(R.id.peviewImg);

        TextView name_user = popView.findViewById(R.id.name_user);
        TextView show_star = popView.findViewById(R.id.show_star);
        final RatingBar getrating_point = popView.findViewById(R.id.getrating_point);
        final EditText notestar = popView.findViewById(R.id.notestar);
        final Button getRating = popView.findViewById(R.id.getRating);

        final Button closepop = popView.findViewById(R.id.closeRating);
        TextView numstar = popView.findViewById(R.id.numstar);


        // The nickname is wrapped in a bold tag and rendered through Html.fromHtml.
        name_user.setText(Html.fromHtml("<b>" + user_name_data + "</b> "));
        popView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        Glide.with(this)
                .load(imgUrl)
                .into(preview_img);


        nameFood.setText(nameFood_data);
        detileFood.setText("    \""+detile_data+"\"");


        ratingBar = popView.findViewById(R.id.rating);

        // The display bar shows point_all. numstar adds number_point in brackets, so 4.5 and 12
        // give "4.5 (12)".
        ratingBar.setRating(star_num);
        numstar.setText(star_num+" ("+star_num_text+")");
        numstar.setTextColor(Color.parseColor("#ffd700"));

        getRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rating bar reads 0 until the user picks stars. A zero gives a toast and
                // leaves the dialog open, so nothing is sent.
                score_point = getrating_point.getRating();

                if(score_point == 0){
                    Toast.makeText(getApplicationContext(), "กรุณาให้คะแนนด้วยค่ะ", Toast.LENGTH_SHORT).show();
                }else {
                    // The dialog closes before the request. openpop and shakeCount are reset only
                    // when FeedTask_add_star finishes.
                    popView.dismiss();
                    init_add_star();

                }
            }
        });
        closepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openpop = true;
                shakeCount = 0;
                popView.dismiss();
            }
        });
        // Back or a tap outside closes the dialog as closeRating does.
        popView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openpop = true;
                shakeCount = 0;
            }
        });

      // With status "0", tapping the star text shows the rating bar and submit button and hides
      // the close button. It also resets the shake gate at once.
      if(status_Food.equals("0")){
          show_star.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  getrating_point.setVisibility(View.VISIBLE);
                  getRating.setVisibility(View.VISIBLE);
                  openpop = true;
                  shakeCount = 0;
                  closepop.setVisibility(View.GONE);
              }
          });
      }else {
          // With any other status, the star text shows the user's earlier score from point_star
          // and no rating controls appear.
          show_star.setText("คุณให้ "+point_star_user+" ดาวกับเมนูนี้");
      }



        popView.show();
    }


    /**
     * Builds the rating body from UserID, the chosen score_point as a number, and id_listFood from
     * the last fetched menu. It returns null if building fails.
     */
    public String genPostJson_add_star() {
        String jsonStr = null;
        try {
            // create JSONObject data post
            JSONObject genPostJson = new JSONObject();
            genPostJson.put("id_member", mainPreference.getPrefs("UserID", ""));
            genPostJson.put("score_point", score_point);
            genPostJson.put("id_listFood", id_listFood);
            jsonStr = genPostJson.toString();
        } catch (Exception e1) {
        }
        return jsonStr;
    }


    /**
     * Same pattern as init. A fresh task is made for each submission, and the URL goes into the
     * shared url field.
     */
    public void init_add_star() {
        url = "https://menu-app.example/foods/add_Star.php";
        new FeedTask_add_star().execute(url);
    }
    public class FeedTask_add_star extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                // Runs on the background thread and reads score_point and id_listFood, which the
                // UI thread set before execute.
                String jsonStr = genPostJson_add_star();
                return new WebServicesHelper(null).postServiceJSON(params[0], jsonStr); //call web
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            Log.i("result", "" + result);

            // The reset happens whether or not the request returned a result; the thanks only
            // when it did.
            openpop = true;
            shakeCount = 0;
            // The toast text depends only on whether the reply is null. A non-null reply gets the
            // thanks message whatever it contains.
            Toast.makeText(getApplicationContext(), result == null ? "ให้คะแนนไม่สำเร็จ กรุณาลองใหม่อีกครั้งค่ะ"
                    : "ขอบคุณค่ะที่ให้คะเเนนเมนูอาหารกับเรา", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }

}
