/*
 * Collects a written suggestion plus up to three pictures and submits them as feedback. Pictures
 * go from the add button through a permission check to the image selector. onActivityResult
 * uploads each picked path, and the answers are joined into uploadedFileNames. A worker thread
 * then compresses the paths and signals the handler to redraw the previews. escalation requires
 * text, then submitFeedback sends the member id, a timestamp, the text and whatever file names
 * have arrived so far. A success result opens a popup whose cancel button closes the screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

public class FeedbackActivity extends BaseActivity {

    @Bind(R.id.image_layout)
    LinearLayout linearLayout;
    @Bind(R.id.connect)
    EditText connect;

    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout popupContainer;
    Intent pickerIntent;
    /**
     * Paths of the latest selection. Compression swaps its entries for compressed copies in place,
     * and a failed upload replaces it with an empty list.
     */
    private ArrayList<String> selectedImagePaths;
    private ImageView addImageButton;
    LinearLayout.LayoutParams imageLayoutParams;
    /**
     * File names returned by the server for the current selection, joined with commas. It is reset
     * on each new selection and sent as pictureUrl.
     */
    private String uploadedFileNames = "";
    /**
     * Uploads of the latest selection that have not answered yet. The last answer closes the
     * progress indicator.
     */
    private int pendingUploads;

    /**
     * Built during construction on the main thread, so the worker's empty message is handled there
     * and the previews are rebuilt on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshImagePreviews();
        }
    };

    @OnClick(R.id.title_left)
    void left(){finish();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        pickerIntent = new Intent();
        addImageButton = new ImageView(appContext);
        // action0 is the id that ImageAddClickListener checks before it opens the picker.
        addImageButton.setId(R.id.action0);
        // Side of each square thumbnail: the screen width less 100px, split in three. For example,
        // a 1080px screen gives (1080-100)/3 = 326px after integer division.
        titleBarHeight = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 3;
        imageLayoutParams = new LinearLayout.LayoutParams(titleBarHeight, titleBarHeight);
        imageLayoutParams.setMargins(20, 10, 0, 0);
        addImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
        addImageButton.setLayoutParams(imageLayoutParams);
        addImageButton.setOnClickListener(new ImageAddClickListener());
        linearLayout.addView(addImageButton);
        // Anchor view that showPopupWindow passes to showAtLocation.
        popupContainer = (LinearLayout) this.findViewById(R.id.popwindows);

    }

    @OnClick(R.id.escalation)
    void escalation(){
        // Only empty text blocks submission; pictures are optional.
        if (TextUtils.isEmpty(connect.getText().toString())){
            ToastUtils.showToast(appContext, "请输入要反馈的建议");
            return;
        }
        submitFeedback();
    }



    private void submitFeedback() {

        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request( ApiUrls.FEEDBACK_SUBMIT, buildFeedbackParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception exception) {
                Toast.makeText(FeedbackActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                System.out.println("意见反馈:" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("result");
                    // "0" shows the server's message, "1" opens the confirmation popup, and any
                    // other value does nothing. A body that is not JSON only prints a stack trace.
                    if (result.equals("0")) {
                        Toast.makeText(FeedbackActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        // The popup is inflated anew on each success, so initPopupWindow must run
                        // before showPopupWindow, which reads popupView and popupWindow.
                        initPopupWindow();
                        showPopupWindow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String getCurrentTimestamp() {
        // Local time as year-month-day hours:minutes:seconds on a 24-hour clock, sent as
        // recordDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String currentTime = sdf.format(date);
        System.out.println("时间:"+currentTime);
        return currentTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code used to start the image selector.
        if (resultCode == RESULT_OK && requestCode == 3) {
            // select_result is the extra holding the selector's chosen paths.
            selectedImagePaths = data.getStringArrayListExtra("select_result");
            if (selectedImagePaths != null) {
                uploadedFileNames = "";
                // For example, three picked paths set the count to 3. Each answer decrements it,
                // and the one that reaches 0 dismisses the loading indicator.
                pendingUploads = selectedImagePaths.size();
                for(int i=0;i<selectedImagePaths.size();i++){
                    try {
                        if(i==0){
                            // The progress indicator opens with the first upload and is closed by
                            // whichever answer, success or failure, comes last.
                            AdManager.showLoading("正在上传", this);
                        }
                       // Uploads send the paths exactly as picked. Compression starts only after
                       // every upload request has been issued.
                       uploadImage(selectedImagePaths.get(i),i);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The compressed copies feed the previews and the picker's default_list, not the
            // uploads already started above.
            compressSelectedImages();
        }
    }


    /**
     * Replaces each path in place with its compressed copy on a background thread, then signals
     * the handler to redraw the previews. A path whose copy could not be saved stays as picked.
     * The worker keeps to this selection's list; a failed upload's reset starts a new one.
     */
    private void compressSelectedImages() {
        final ArrayList<String> paths = selectedImagePaths;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<paths.size();i++){
                    String compressed = ImageUtils.compressAndSaveImage(paths.get(i));
                    if (compressed != null) paths.set(i, compressed);
                }
                // The handler ignores the message's content, so this empty message only triggers a
                // redraw from whatever selectedImagePaths holds at that moment.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initPopupWindow() {
        popupView = getLayoutInflater().inflate(R.layout.pow_feedback, null);
        // The width is overridden below to 80% of the screen, while the height stays at 1200px.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 1200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                // Restores full window opacity, undoing the 0.4 dim from showPopupWindow, whether
                // the popup closes by an outside tap, back or dismiss.
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // 80% of the display width; for example, 1080px gives 864px.
        popupWindow.setWidth(width*8/10);
        popupWindow.setFocusable(true);
        // Focus plus outside touch let a tap outside the popup or the back key dismiss it, which
        // runs the listener above.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void refreshImagePreviews() {
        ImageView imageView;
        linearLayout.removeAllViews();
        // With fewer than three paths, each gets a thumbnail and the add button follows; for
        // example, two paths give two thumbnails and the button. With three or more paths, at most
        // four thumbnails are placed and the add button is left out.
        if (selectedImagePaths.size() < 3) {
            for (int i = 0; i < selectedImagePaths.size(); i++) {
                imageView = new ImageView(appContext);
                linearLayout.addView(imageView, imageLayoutParams);
                File file = new File(selectedImagePaths.get(i));
                RequestCreator requestCreator = Picasso.get().load(file);
                requestCreator = requestCreator.error(R.mipmap.default_error);
                // Uses the current thumbnail side: the width from onCreate, or the smaller one set
                // after a failed upload.
                requestCreator = requestCreator.resize(titleBarHeight, titleBarHeight);
                requestCreator = requestCreator.centerCrop();
                requestCreator.into(imageView);
            }
            if (selectedImagePaths.size() < 4) {
                linearLayout.addView(addImageButton, imageLayoutParams);
            }
        } else {
            for (int i = 0; i < selectedImagePaths.size(); i++) {
                imageView = new ImageView(appContext);
                if (i < 4) {
                    linearLayout.addView(imageView, imageLayoutParams);
                }
                File file = new File(selectedImagePaths.get(i));
                RequestCreator requestCreator = Picasso.get().load(file);
                requestCreator = requestCreator.error(R.mipmap.default_error);
                requestCreator = requestCreator.resize(titleBarHeight, titleBarHeight);
                requestCreator = requestCreator.centerCrop();
                requestCreator.into(imageView);
            }
        }
    }

    /**
     * 展示PopupWindow
     */
    private void showPopupWindow() {

        // 0x000000 has a zero alpha byte, so the popup background is fully transparent. The
        // dimming comes from the window alpha set next.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        TextView cancelButton = (TextView) popupView.findViewById(R.id.cannel);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // Cancel restores the opacity and also closes the screen, so after a successful
                // submit the user leaves this page.
                finish();
            }
        });

        //设置pop动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);

        // 设置好参数之后再show
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            // Before API 24 (N) the popup is shown at the bottom of the window; from N on, the
            // else branch centers it.
            popupWindow.showAtLocation(popupContainer, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(popupContainer, Gravity.CENTER, 0, 0);
        }



    }

    /**
     * pictureUrl carries only the names returned so far. For example, two successful uploads give
     * two names joined by one comma, and none gives an empty value.
     */
    public Map<String, String> buildFeedbackParams() {
        Map<String, String> sParams = new HashMap<String, String>();
        sParams.put("memberId", MyApplication.memberId);
        sParams.put("recordDate", getCurrentTimestamp());
        sParams.put("content", connect.getText().toString() );
        sParams.put("pictureUrl", uploadedFileNames);
        return sParams;
    }

    /**
     * index is the position in selectedImagePaths. Whichever answer comes last, success or
     * failure, closes the progress indicator.
     */
    public void uploadImage(String filePath,final int index) {

        // The session header is refreshed before each upload, just as before the feedback request.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        File file=new File(filePath);
        // buildUploadParams supplies the extra form values; here that is only the feedbackPicture
        // type.
        HttpClient.uploadFile( ApiUrls.UPLOAD_IMAGE, file,
                "file", "image", buildUploadParams(filePath), new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onError(HttpResponse httpResponse, Exception exception) {
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        if (--pendingUploads == 0) {
                            AdManager.dismissLoading();
                        }
                        // Two seconds after a failure, the picture row is rebuilt. It gets a new
                        // add button with a side of (width-100)/4 instead of /3, for example 245px
                        // on a 1080px screen, and the selection becomes an empty list.
                        // uploadedFileNames is not cleared, so names from uploads that did succeed
                        // still go out with the feedback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                linearLayout.removeAllViews();
                                addImageButton=new ImageView(appContext);
                                addImageButton.setId(R.id.action0);
                                titleBarHeight = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 4;
                                imageLayoutParams = new LinearLayout.LayoutParams(titleBarHeight,titleBarHeight);
                                imageLayoutParams.setMargins(20, 10, 0, 0);
                                addImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.addpicture2x));
                                addImageButton.setLayoutParams(imageLayoutParams);
                                addImageButton.setOnClickListener(new ImageAddClickListener());
                                linearLayout.addView(addImageButton);

                                selectedImagePaths = new ArrayList<>();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onResponse(String s) {
                        System.out.println("ur_saveImageAndroid:" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            // The count drops before result is examined, so a result of "0" still
                            // counts as an answer toward closing the indicator.
                            if(--pendingUploads == 0){
                                AdManager.dismissLoading();
                            }
                            if (result.equals("0")) {
                                Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The first name is appended bare and each later one after a
                                // comma. Names join in the order the answers arrive, which need
                                // not match the picked order.
                                if (uploadedFileNames.equals("")) {
                                    uploadedFileNames = uploadedFileNames + object.getString("fileName");
                                    System.out.println("图片是否上传1  "+uploadedFileNames);
                                } else {
                                    uploadedFileNames = uploadedFileNames + "," + object.getString("fileName");
                                    System.out.println("图片是否上传2  "+uploadedFileNames);

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Every upload sends the same single entry, type=feedbackPicture.
     */
    public Map<String, String> buildUploadParams(String filePath) {
        Map<String, String> sParams = new HashMap<String, String>();
        sParams.put("type", "feedbackPicture");
        return sParams;
    }

    class ImageAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the add button carries action0, so only that view opens the picker.
            if (v.getId() == R.id.action0) {
                requestPermissionsAndPickImages();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code passed to requestPermissions below. A single denied permission
        // ends the handling with a toast.
        if (requestCode == 1) {
            // An empty result array, which Android delivers when the request is interrupted, leads
            // to no action.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // 权限被拒绝，无法拍摄和存储
                        Toast.makeText(this, "权限被拒绝了,无法使用该功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 权限全部授予后，打开图片选择器
                pickerIntent = new Intent(appContext, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                pickerIntent.putExtra("show_camera", true);
                // 最大图片选择数量
                pickerIntent.putExtra("max_select_count", 3);
                // 设置选择模式
                pickerIntent.putExtra("select_count_mode", 1);
                if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                    // 已选择的图片
                    pickerIntent.putExtra("default_list", selectedImagePaths);
                }
                // Request code 3 is the one onActivityResult matches before it reads
                // select_result.
                startActivityForResult(pickerIntent, 3);
            }
        }
    }

    /**
     * Collects whichever of the camera, read-storage and write-storage permissions are still
     * missing. From Android 11 (R), the notice dialog also appears when all-files access is not
     * granted, and its button asks for that access and the missing permissions together. Below R,
     * the dialog appears only when a permission is missing. With nothing missing, the picker opens
     * at once.
     */
    private void requestPermissionsAndPickImages() {
        // 检查相机、文件读取和外部存储的权限
        List<String> permissionsNeeded = new ArrayList<>();
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // On R and later, return right after showing the dialog so the checks below do not show a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager() || !permissionsNeeded.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAllFilesAccess(FeedbackActivity.this);
                        // 如果未授予权限，则请求权限
                        androidx.core.app.ActivityCompat.requestPermissions(FeedbackActivity.this, permissionsNeeded.toArray(new String[0]), 1);
                    }
                });
                builder.show();
                return;
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("APP被禁止访问相机和存储，将不能正常使用相机和存储，引起扫码绑定/上传图片/设备更新升级等功能异常，如果需要使用，请授权相机和存储权限");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 如果未授予权限，则请求权限
                    androidx.core.app.ActivityCompat.requestPermissions(FeedbackActivity.this, permissionsNeeded.toArray(new String[0]), 1);
                }
            });
            builder.show();
        } else {
            // 如果权限已经被授予，直接打开图片选择器
            pickerIntent = new Intent(appContext, MultiImageSelectorActivity.class);
            // 是否显示拍摄图片
            pickerIntent.putExtra("show_camera", true);
            // 最大图片选择数量
            pickerIntent.putExtra("max_select_count", 3);
            // 设置选择模式
            pickerIntent.putExtra("select_count_mode", 1);
            if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                // 已选择的图片
                pickerIntent.putExtra("default_list", selectedImagePaths);
            }
            // Same picker setup as after a granted request in onRequestPermissionsResult. Both
            // copies must stay alike, including max_select_count 3, which the layout rules in
            // refreshImagePreviews are built around.
            startActivityForResult(pickerIntent, 3);
        }
    }
}
