/*
 * Lets a user file a fault report with a phone number, a description and up to three photos.
 * Tapping the add tile checks camera and storage permissions, then opens a multi-image picker. The
 * picker result starts one upload per chosen image; a shared counter drives the loading indicator
 * and a comma-separated string collects the file names the server returns. Meanwhile a background
 * thread compresses the chosen files, and a main-thread handler redraws the thumbnail row. The
 * submit button validates both text fields and posts the report with the names collected so far,
 * so uploads must finish first for their names to be included.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.ImageUtils;
import com.ixlarex.xddiandong.utils.ScreenUtils;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.ixlarex.xddiandong.utils.imageselector.MultiImageSelectorActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.net.http.HttpResponse;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FailureReportingActivity extends BaseActivity {
    @Bind(R.id.image_layout)
    LinearLayout linearLayout;
    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.connect)
    EditText connect;
    /**
     * Shared square size for every thumbnail and the add tile; built in onCreate and rebuilt after
     * a failed upload.
     */
    LinearLayout.LayoutParams imageLayoutParams;

    /**
     * Permanent add-photo tile. It carries id action0 so PickImageClickListener recognises it, and
     * it is re-attached after each grid rebuild.
     */
    private ImageView addImageView;
    /**
     * Local paths of the current selection. The picker result replaces the whole list, and the
     * compression thread updates its entries in place.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Server file names of successful uploads joined by commas, e.g. "a.jpg,b.jpg"; sent as
     * pictureUrl.
     */
    private String uploadedFileNames = "";
    /**
     * Uploads still awaiting a callback. It is set to the selection size before the uploads start
     * and decremented by the upload callbacks; the loading indicator closes when it reaches zero.
     */
    private int pendingUploads;
    Intent pickerIntent;

    @OnClick(R.id.title_left)
    void left(){
        finish();
    }

    @OnClick(R.id.title_right)
    void title_right(){
        Intent intent = new Intent(FailureReportingActivity.this,FaultHistoryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.escalation)
    void escalation(){
        // Three checks run in order, and the first failure shows a toast and stops. The phone must
        // be non-empty and exactly 11 characters long (only the length is checked), and the
        // description must be non-empty.
        if (TextUtils.isEmpty(phone.getText().toString())){
            ToastUtils.showToast(appContext,"");
            return;
        }
        if (phone.getText().toString().length()!=11){
            ToastUtils.showToast(appContext,"");
            return;
        }
        if (TextUtils.isEmpty(connect.getText().toString())){
            ToastUtils.showToast(appContext,"");
            return;
        }
        submitReport();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker launched with request code 3 are handled; a cancelled
        // picker leaves the current selection as it was.
        if (resultCode == RESULT_OK){
            if (requestCode == 3){
                // Replaces the old selection with whatever the picker returns rather than adding
                // to it.
                selectedImagePaths = data.getStringArrayListExtra("select_result");
                if (selectedImagePaths != null){
                    // Starts a fresh batch: old file names are dropped and the counter is set to
                    // the number of uploads about to start.
                    uploadedFileNames = "";
                    pendingUploads = selectedImagePaths.size();
                    for (int i=0;i<selectedImagePaths.size();i++){
                        // The loading indicator is shown once per batch, before the first upload,
                        // and closed by whichever callback brings pendingUploads to zero.
                        if (i==0){
                            AdManager.showLoading("", this);
                        }
                        // An exception while starting one upload is only logged, so the remaining
                        // images are still attempted.
                        try {
                            uploadImage(selectedImagePaths.get(i),i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Compression starts after the uploads, so the uploads are given the original
                // paths while the thumbnails later show the compressed copies.
                compressSelectedImages();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_reporting);
        ButterKnife.bind(this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        pickerIntent = new Intent();
        addImageView = new ImageView(appContext);
        addImageView.setId(R.id.action0);
        // Tile side is a third of the screen width after 100 px of margins, e.g. (1080 - 100) / 3
        // = 326 px on a 1080 px wide screen. It is stored in the inherited titleBarHeight field.
        titleBarHeight = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 3;
        imageLayoutParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        imageLayoutParams.setMargins(20, 10, 0, 0);
        addImageView.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
        addImageView.setLayoutParams(imageLayoutParams);
        addImageView.setOnClickListener(new PickImageClickListener());
        // The row starts with only the add tile.
        linearLayout.addView(addImageView);
    }

    /**
     * Redraws the thumbnail row from selectedImagePaths. removeAllViews also detaches
     * addImageView, which must happen before it is added again because a view can have only one
     * parent. With 0 to 2 images each gets a tile and the add tile follows. With 3 or more no add
     * tile is shown and only the first four tiles are attached.
     */
    private void refreshImageGrid() {
        linearLayout.removeAllViews();
        if (selectedImagePaths.size() < 3) {
            for (int i = 0; i < selectedImagePaths.size(); i++) {
                ImageView gridImage = new ImageView(appContext);
                linearLayout.addView(gridImage, imageLayoutParams);
                File file = new File(selectedImagePaths.get(i));
                // Picasso decodes each file scaled and centre-cropped to the tile size, and shows
                // default_error if the file cannot be loaded.
                RequestCreator requestCreator = Picasso.get().load(file);
                requestCreator.error(R.mipmap.default_error);
                requestCreator.resize(titleBarHeight, titleBarHeight);
                requestCreator.centerCrop();
                requestCreator.into(gridImage);
            }
            if (selectedImagePaths.size() < 4) {
                linearLayout.addView(addImageView, imageLayoutParams);
            }
        } else {
            for (int i = 0; i < selectedImagePaths.size(); i++) {
                ImageView gridImage = new ImageView(appContext);
                // Image views past the fourth are created and loaded but never attached, so they
                // are not displayed.
                if (i < 4) {
                    linearLayout.addView(gridImage, imageLayoutParams);
                }
                File file = new File(selectedImagePaths.get(i));
                RequestCreator requestCreator = Picasso.get().load(file);
                requestCreator.error(R.mipmap.default_error);
                requestCreator.resize(titleBarHeight, titleBarHeight);
                requestCreator.centerCrop();
                requestCreator.into(gridImage);
            }
        }

    }

    /**
     * Click handler for the add tile. It acts only on views with id action0, which onCreate and
     * the upload-failure reset assign to addImageView.
     */
    class PickImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action0:// 显示相册
                    checkPermissionsAndPick();
                    break;
            }
        }

    }

    /**
     * Extra form fields sent with each uploaded image: a single type entry.
     */
    public Map<String, String> buildUploadParams(String path) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "faultPicture");
        return params;
    }


    /**
     * Uploads one image as a multipart field named file and, on success, appends the returned file
     * name to uploadedFileNames.
     */
    public void uploadImage(String path, final int i) {
        File file = new File(path);
        // The authorization header is set through HttpClient before every request, with a value
        // SessionSigner builds fresh each time.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());

        HttpClient.uploadFile(ApiUrls.UPLOAD_IMAGE_URL, file, "file", "image", buildUploadParams(path), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                System.out.println("ur_saveImageAndroid" + ":" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    // The counter is released before the result is checked, so the loading
                    // indicator also closes when the server rejects the last upload.
                    if (--pendingUploads == 0)
                        AdManager.dismissLoading();
                    // Result "0" means the server rejected the image, and its message is shown;
                    // any other value is treated as success and its fileName is appended.
                    if (result.equals("0")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The first name is added bare and later ones with a leading comma, giving
                        // "a.jpg", then "a.jpg,b.jpg".
                        if (uploadedFileNames.equals("")) {
                            uploadedFileNames += jsonObject.getString("fileName");
                            System.out.println("图片是否上传1  " + uploadedFileNames);
                        } else {
                            uploadedFileNames += "," + jsonObject.getString("fileName");
                            System.out.println("图片是否上传2  " + uploadedFileNames);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                if (--pendingUploads == 0)
                    AdManager.dismissLoading();
                // After 2 s the row is reset to a lone add tile and the selection is cleared. This
                // discards every selected image, not just the failed one, while names already in
                // uploadedFileNames are kept.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        linearLayout.removeAllViews();
                        addImageView = new ImageView(appContext);
                        addImageView.setId(R.id.action0);
                        // This reset sizes tiles at a quarter of the width, e.g. (1080 - 100) / 4
                        // = 245 px, and later refreshes reuse that size.
                        titleBarHeight = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 4;
                        imageLayoutParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
                        imageLayoutParams.setMargins(20, 10, 0, 0);
                        addImageView.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
                        addImageView.setLayoutParams(imageLayoutParams);
                        addImageView.setOnClickListener(new PickImageClickListener());
                        linearLayout.addView(addImageView);
                        selectedImagePaths = new ArrayList<>();
                    }
                }, 2000);

            }
        });
    }

    /**
     * Posts the report built by buildReportParams. Result "1" closes the screen and "0" shows the
     * server's message. Any other value, or a body that cannot be parsed, leaves the screen open
     * with output only in the log.
     */
    private void submitReport() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.SUBMIT_REPORT_URL, buildReportParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                System.out.println("" + responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        Toast.makeText(FailureReportingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse response, Exception error) {
                Toast.makeText(FailureReportingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Values are read when the report is sent: member id and frame number from MyApplication
     * statics, the current timestamp, and the two text fields.
     */
    public Map<String, String> buildReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.memberId);
        params.put("frameNumber", MyApplication.frameNumber);
        params.put("recordDate", currentTimestamp());
        params.put("phone", phone.getText().toString());
        params.put("content", connect.getText().toString());
        // Holds only uploads that have already succeeded; empty if none did.
        params.put("pictureUrl", uploadedFileNames);
        return params;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss on a 24-hour clock, using the device's
     * default time zone and locale.
     */
    private static String currentTimestamp() {
        String currenttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis()));
        System.out.println("" + currenttime);
        return currenttime;
    }

    /**
     * Compresses the selected files off the main thread. The thread works on the same list object
     * as selectedImagePaths, so entries are replaced in place. If the field is later reassigned,
     * the thread keeps updating the old list.
     */
    private void compressSelectedImages() {
        final ArrayList<String> paths = selectedImagePaths;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    String compressed = ImageUtils.compressAndSaveImage(paths.get(i));
                    // A null result keeps the original path, so a file that cannot be compressed
                    // still appears in the row.
                    if (compressed != null) paths.set(i, compressed);
                }
                // The row is redrawn through the handler because views may only be touched on the
                // main thread.
                refreshHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there. The
     * message content is ignored, and every message simply redraws the row.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshImageGrid();
        }
    };

    /**
     * Collects whichever of the camera, read-storage and write-storage permissions are missing. On
     * Android 11 and later a dialog appears if all-files access is off or any permission is
     * missing, and its button asks for both. On older versions the dialog appears only for missing
     * permissions. When nothing is missing, the picker opens directly with request code 3, which
     * onActivityResult expects.
     */
    private void checkPermissionsAndPick() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(FailureReportingActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(FailureReportingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(FailureReportingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()  || ! permissionList.isEmpty()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("");
                builder1.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
                builder1.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BaseActivity.requestAllFilesAccess(FailureReportingActivity.this);
                        // Request code 1 routes the answer to onRequestPermissionsResult, which
                        // opens the picker once every requested permission is granted.
                        ActivityCompat.requestPermissions(FailureReportingActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);

                    }
                });
                builder1.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
                builder1.show();
                // Returning here keeps the older-version check from showing a second dialog.
                return;
            }
        }
        if (!permissionList.isEmpty()) {  //请求权限
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("");
            builder1.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
            builder1.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityCompat.requestPermissions(FailureReportingActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);

                }
            });
            builder1.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
            builder1.show();
        } else { //说明权限都已经通过，可以做你想做的事情去
            // Picker options: camera shortcut on, at most three images, and the current selection
            // passed as default_list so it appears pre-selected.
            pickerIntent = new Intent(appContext, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            pickerIntent.putExtra("show_camera", true);
            // 最大图片选择数量
            pickerIntent.putExtra("max_select_count", 3);
            // 设置选择模式
            pickerIntent.putExtra("select_count_mode", 1);
            // 默认选择
            if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                pickerIntent.putExtra("default_list", selectedImagePaths);
            }
            startActivityForResult(pickerIntent, 3);
        }
    }


    /**
     * Handles the answer to request code 1. A single denial shows a toast and stops, and an empty
     * result array does nothing. Once everything is granted it builds the same picker intent as
     * checkPermissionsAndPick, so both copies must be kept in step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(FailureReportingActivity.this, "权限被拒绝了,无法使用该功能", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    pickerIntent = new Intent(appContext, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    pickerIntent.putExtra("show_camera", true);
                    // 最大图片选择数量
                    pickerIntent.putExtra("max_select_count", 3);
                    // 设置选择模式
                    pickerIntent.putExtra("select_count_mode", 1);
                    // 默认选择
                    if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                        pickerIntent.putExtra("default_list", selectedImagePaths);
                    }
                    startActivityForResult(pickerIntent, 3);
                }
            }
        }
    }
}
