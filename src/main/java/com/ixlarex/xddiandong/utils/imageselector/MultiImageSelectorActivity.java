/*
 * Screen that lists gallery images in a three-column grid, optionally led by a camera cell, lets
 * the user check up to a limit and returns the checked paths. onCreate reads the extras, loads the
 * paths into images and builds the button and grid in code. ImageAdapter renders the images plus
 * the optional camera slot. onImageClick and onActivityResult change selected, which both the
 * check boxes and the button label read. Pressing the button, or returning from a successful
 * capture, ends the screen with the list under select_result.
 */
package com.ixlarex.xddiandong.utils.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 图片选择器：列出相册图片（可选拍照），勾选后点"完成"返回 select_result（图片路径列表）
 * 入参：show_camera、max_select_count、default_list（已选图片）
 */
public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 100;
    private boolean showCamera;
    private int maxCount;
    /**
     * Gallery paths in query order. With the camera cell on, grid position p maps to index p-1.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Checked paths in the order they were picked. Preset defaults are kept even when they are not
     * in the gallery list, and they count toward the limit.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private Button confirm;
    private ImageAdapter adapter = new ImageAdapter();
    /**
     * A third of the screen width, so three square cells fill one row.
     */
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        // The limit defaults to 9.
        maxCount = intent.getIntExtra("max_select_count", 9);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            selected.addAll(defaults);
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        // Images are loaded synchronously before the grid is built, so the adapter has the full
        // list when it is attached.
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(position);
            }
        });
        root.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        // The label is set here and after every change, so the count already includes any
        // defaults.
        updateConfirm();
    }

    /** 查询相册中的全部图片，最新的在前 */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose file is missing on disk are skipped.
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void onImageClick(int position) {
        // With the camera on, position 0 opens the capture screen instead of toggling a selection.
        if (showCamera && position == 0) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            return;
        }
        String path = (String) adapter.getItem(position);
        // Tapping a checked image unchecks it. An unchecked image is added only while below the
        // limit; otherwise a toast is shown and nothing changes.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        // Refreshes the check marks, then the count label.
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /** 拍照返回缩略图，存成 jpg 文件后加入已选并返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with extras goes on; a cancelled capture leaves the screen
        // open.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        // A timestamped name in app storage keeps one capture from overwriting another.
        File file = new File(getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The capture is added only when room remains, but the screen finishes either way and
        // returns the current selection.
        if (selected.size() < maxCount) {
            selected.add(file.getAbsolutePath());
        }
        finishWithResult();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra slot for the camera cell.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                // The check box ignores touches so taps reach the grid's item click.
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            CheckBox check = (CheckBox) cell.getChildAt(1);
            if (showCamera && position == 0) {
                // A recycled cell may still have an image load pending; cancelling it stops that
                // load from replacing the camera icon.
                Picasso.get().cancelRequest(image);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = (String) getItem(position);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.get().load(new File(path)).resize(cellSize, cellSize).centerCrop().into(image);
                check.setVisibility(View.VISIBLE);
                check.setText(new File(path).getName());
                // The check state is read from selected on every bind, so recycled cells show the
                // right state.
                check.setChecked(selected.contains(path));
            }
            return cell;
        }
    }
}
