/*
 * Lets a user send a food suggestion made of a name, a detail text and one photo, taken with the
 * camera or picked from content. The photo comes back in onActivityResult, is shown in the
 * preview, and is stored in imgData as a JPEG compressed at quality 50 and Base64-encoded; at the
 * same time the picker controls hide and the delete control shows. The submit button checks that
 * all three values are present, or else shows an alert. Otherwise FeedTasksetjobImg posts the JSON
 * from genPostJson on a background thread while a progress dialog is up. type_select is set before
 * each launch because camera and picker both use request code 1.
 */
package com.example.what;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.what.helper.WebServicesHelper;
import com.example.what.utility.MainPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class AddFood extends AppCompatActivity {
    private EditText nameEditText ;
    private EditText nameFood ;
    private EditText detileFood ;
    private TextView delete_img;
    private TextView add_img;
    private TextView get_img ;
    private TextView blackData;
    private Button addImageButton;

    //For AddPhotoBtn
    private Uri imageUri;
    //For PickUpBtn
    private int PICK_IMAGE_REQUEST = 1;

    /**
     * Created in uploadButtonClicked and dismissed in onPostExecute of the upload task.
     */
    private ProgressDialog dialog;

    private ImageView peviewImg;
    private ImageView img_bg;
    private ImageView img_camera;
    private ImageView img_pickup;

    private MainPreference mainPreference;
    private String url;
    /**
     * Base64 JPEG of the current photo; null means no photo, which makes uploadButtonClicked
     * refuse to send.
     */
    private String imgData ;
    /**
     * 1 means the camera was launched and 2 means the picker was; onActivityResult branches on
     * this rather than on the request code, since both launches use 1.
     */
    private int type_select = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);
        nameEditText = findViewById(R.id.nameFood);
        add_img = findViewById(R.id.add_img);
        get_img = findViewById(R.id.get_img);
        delete_img = findViewById(R.id.delete_img);

        detileFood = findViewById(R.id.detileFood);
        blackData = findViewById(R.id.blackData);
        // nameFood is the field read by uploadButtonClicked and genPostJson.
        nameFood = findViewById(R.id.nameFood);
        detileFood = findViewById(R.id.detileFood);

        addImageButton = findViewById(R.id.addImageButton);
        img_bg = findViewById(R.id.img_bg);
        img_camera = findViewById(R.id.img_camera);
        img_pickup = findViewById(R.id.img_pickup);
        //initialize MainPreference
        mainPreference = MainPreference.getInstance(getApplicationContext());
        //Hide ActionBar
        getSupportActionBar().hide();

        delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the image-selected state: the pickers come back, the preview hides and
                // the photo is no longer sent.
                imgData = null;
                add_img.setVisibility(View.VISIBLE);
                get_img.setVisibility(View.VISIBLE);
                delete_img.setVisibility(View.GONE);
                peviewImg.setVisibility(View.GONE);


                img_camera.setVisibility(View.VISIBLE);
                img_pickup.setVisibility(View.VISIBLE);
                img_bg.setVisibility(View.VISIBLE);

            }
        });

        // Setting 1 before addPhoto makes the coming result take the capture branch, which reads
        // imageUri.
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    type_select =1 ;
                    addPhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    type_select =1 ;
                    addPhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Setting 2 makes the coming result take the picker branch, which reads the Uri from the
        // returned intent.
        img_pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type_select =2 ;
                chooseImage();
            }
        });

        get_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type_select =2 ;
                chooseImage();
            }
        });


        // Leaves the screen without sending anything.
        blackData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // peviewImg is only used from click and result callbacks, which run after onCreate
        // returns, so finding it here is early enough.
        peviewImg = findViewById(R.id.peviewImg);

        // Prompts for storage and camera permissions only when write permission is not yet
        // granted.
        verifyStoragePermissions(this);

        addImageButton = findViewById(R.id.addImageButton);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadButtonClicked();
            }
        });

    }
    /**
     * Inserts an empty MediaStore row to get a target Uri, and the camera app writes the full-size
     * image there through EXTRA_OUTPUT. The returned intent is never read for this case; the Uri
     * kept in imageUri is what onActivityResult loads. The title and description carry a 14-digit
     * timestamp from getDateTime.
     */
    public void addPhoto() throws IOException {
        // Define new picture file name
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "foodImg" + getDateTime());
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera" + getDateTime());
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Create camera intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Start camera intent
        startActivityForResult(intent, 1);
    }

    public void chooseImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"กรุณาเลือกรูปภาพที่ต้องการ"),PICK_IMAGE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Both launches use request code 1, so only type_select tells the two results apart.
        if(type_select == 2) {
            if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null){
                Uri filePath = data.getData();
                Bitmap bitmap = null;
                try {
                    // Loads the full image; the same bitmap feeds both the preview and toBase64.
                    bitmap  = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    peviewImg.setImageBitmap(bitmap);

                    peviewImg.setVisibility(View.VISIBLE);
                    delete_img.setVisibility(View.VISIBLE);
                    img_bg.setVisibility(View.GONE);
                    add_img.setVisibility(View.GONE);
                    get_img.setVisibility(View.GONE);
                    img_camera.setVisibility(View.GONE);
                    img_pickup.setVisibility(View.GONE);
                    imgData = toBase64(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A cancelled capture returns a result code other than RESULT_OK, so the screen stays
            // unchanged. imageUri comes from the latest addPhoto call.
            if (resultCode == RESULT_OK && imageUri != null) {
                // Display captured photo
                try {
                    Bitmap thumbnail = MediaStore.Images.Media
                            .getBitmap(this.getContentResolver(), imageUri);
                    peviewImg.setImageBitmap(thumbnail);
                    peviewImg.setVisibility(View.VISIBLE);
                    imgData = toBase64(thumbnail);
                    delete_img.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    get_img.setVisibility(View.GONE);
                    img_bg.setVisibility(View.GONE);
                    img_camera.setVisibility(View.GONE);
                    img_pickup.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }



    /**
     * Needs a photo and a non-empty name and detail; only the length is checked, so text made only
     * of spaces passes.
     */
    public void uploadButtonClicked() {
        // Call upload photo
        if(imgData ==null || detileFood.getText() == null || detileFood.getText().length() == 0
                || nameFood.getText() ==null || nameFood.getText().length() == 0) {
            setAlertConfirm();
        } else {
            // The task starts before the dialog is assigned. This works because onPostExecute runs
            // later on the UI thread, after this method has returned.
            initsetjobImg();
            dialog = ProgressDialog.show(AddFood.this, "ข้อความจากระบบ", "กำลังโหลดข้อมูล กรุณารอสักครู่...", true);
        }
    }

    /**
     * JPEG at quality 50 keeps the upload smaller. Base64.DEFAULT wraps the output with line
     * breaks, so the string sent contains newlines.
     */
    public String toBase64(Bitmap img){
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 50, bao);
        byte [] ba = bao.toByteArray();
        return Base64.encodeToString(ba, Base64.DEFAULT);
    }

    /**
     * Yields 14 digits, year through second, used only in the MediaStore title and description.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }


    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The permissions are requested with code 1, and the request is asynchronous, so onCreate
        // continues before the user answers.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1
            );
        }
    }



    /**
     * Inner, not static, so it reads the activity's fields and dialog and calls its isDestroyed
     * and finish.
     */
    public class FeedTasksetjobImg extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... uri) {
            try {
                String data = genPostJson();
                // Posts the JSON text to the URL passed to execute; the JSONObject returned is
                // handed to onPostExecute.
                return new WebServicesHelper(null).postServiceJSON(uri[0] ,data);
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the request. After a rotation this screen and its dialog
            // are gone already.
            if (!isDestroyed()) {
                dialog.dismiss();
            }
            if (result == null) {
                // Nothing was sent: the screen stays, with what was filled in, to try again.
                Toast.makeText(getApplicationContext(), "ส่งข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้งค่ะ", Toast.LENGTH_SHORT).show();
                return;
            }
            // The toast uses the application context, so it still shows after this activity
            // finishes.
            finish();
            Toast.makeText(getApplicationContext(), "ขอบคุณค่ะที่แนะนำเมนูอาหารกับเรา", Toast.LENGTH_SHORT).show();


        }
    }


    /**
     * Collects the photo, detail, name and member id into one JSON object. The Editable values are
     * written as their text. UserID falls back to "1" when the preference is unset. Any exception
     * leaves rs null.
     */
    public String genPostJson()
    {
        String rs = null;
        try {
             String id_member_data  = mainPreference.getPrefs("UserID", "1");
            JSONObject postData = new JSONObject();
            postData.put("imgData", imgData);
            postData.put("detileFood", detileFood.getText());
            postData.put("nameFood", nameFood.getText());
            postData.put("id_member_data",id_member_data);
            rs = postData.toString();
        } catch (Exception ex) { }
        return rs;
    }



    /**
     * Stores the endpoint in url and hands it to the task as its only parameter, uri[0].
     */
    public void initsetjobImg() {
        url = "https://food.example/foods//webadmin/upload2.php";
        // call AsynchTask to perform network operation on separate thread
        new FeedTasksetjobImg().execute(url);
    }

    /**
     * Not cancelable, so only the positive button closes the alert; the form keeps what was
     * entered.
     */
    private void setAlertConfirm()
    {
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("กรุณาระบุข้อมูลให้ครบด้วยค่ะ");
        builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert =  builder.create();
        alert.show();
    }



}
