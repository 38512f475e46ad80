/*
 * Provides a six-cell verification code input in which typing goes into one EditText and the cells
 * only mirror its characters. Each text change redraws the cells and moves the highlight to the
 * next cell to fill. It then passes the whole text to the listener registered through
 * setTextWatcher. Tapping a cell or attaching the view brings up the soft keyboard.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixlarex.xddiandong.R;

import java.util.ArrayList;
import java.util.List;

public class MobileVerifyView extends RelativeLayout implements View.OnClickListener {

  /**
   * List order is character order: index i shows the i-th typed character, and refreshItems
   * expects exactly six entries here.
   */
  private List<MobileVerifyItemView> items = new ArrayList<>();
  private EditText inputEdit;
  private OnCodeChangedListener codeListener;

  public MobileVerifyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MobileVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.view_mobile_verify, this);
    inputEdit = (EditText) findViewById(R.id.et_input);
    items.add((MobileVerifyItemView) findViewById(R.id.item_view1));
    items.add((MobileVerifyItemView) findViewById(R.id.item_view2));
    items.add((MobileVerifyItemView) findViewById(R.id.item_view3));
    items.add((MobileVerifyItemView) findViewById(R.id.item_view4));
    items.add((MobileVerifyItemView) findViewById(R.id.item_view5));
    items.add((MobileVerifyItemView) findViewById(R.id.item_view6));

    inputEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The cells are refreshed before the listener runs, so the display already matches the
        // code the listener receives.
        refreshItems();

        if (codeListener != null){
          codeListener.onCodeChanged(inputEdit.getText().toString());
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    for (MobileVerifyItemView itemView : items) {
      itemView.setOnClickListener(this);
    }
  }

  private void refreshItems() {
    String str = inputEdit.getText().toString();
    int length = inputEdit.length();
    for (int i = 0; i < items.size(); i++) {
      // Characters past the sixth are not shown; with 3 typed, cells 0 to 2 show them and cells 3
      // to 5 are cleared.
      items.get(i).setText((i < length) ? str.substring(i, i + 1) : "");
      items.get(i).setFocus(false);
    }
    // The highlight goes to the first empty cell, capped at the last one: 3 typed highlights cell
    // 3, and 6 or more highlight cell 5.
    items.get((length < 6) ? length : 5).setFocus(true);
  }

  private void showSoftKeyboard(){
    final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is requested 300 ms later through the view's message queue, aimed at the
    // EditText that receives all input.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        imm.showSoftInput(inputEdit, 0);
      }
    }, 300);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    refreshItems();
    showSoftKeyboard();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.item_view1 ||
        view.getId() == R.id.item_view2 ||
        view.getId() == R.id.item_view3 ||
        view.getId() == R.id.item_view4 ||
        view.getId() == R.id.item_view5 ||
        view.getId() == R.id.item_view6) {
      showSoftKeyboard();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Clears every highlight on detach; onAttachedToWindow recomputes it from the current text
    // when the view comes back.
    for (MobileVerifyItemView itemView : items) {
      itemView.setFocus(false);
    }
  }

  public interface OnCodeChangedListener{
    void onCodeChanged(String code);
  }

  public void setTextWatcher(OnCodeChangedListener listener){
    this.codeListener = listener;
  }
}
