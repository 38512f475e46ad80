/*
 * Builds a white, vertically centred dialog in code with a fixed title, a horizontal progress bar
 * whose maximum is 100 and a percentage label. Both update overloads route into one clamping
 * setter that keeps the bar and the label in step.
 */
package app.core.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 固件升级进度框：横向进度条 + 百分比
 */
public class OtaProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView percentText;

    public OtaProgressDialog(Context context, int theme) {
        super(context, theme);
        // Converts 20 density-independent pixels to pixels for the padding; at a density of 2.0
        // this gives 40 pixels on each side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("正在升级");
        layout.addView(title);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        percentText = new TextView(context);
        layout.addView(percentText);
        setContentView(layout);
        // Starts at zero so the label reads "0%" instead of staying blank until the first update
        // arrives.
        setProgress(0);
    }

    /** progress 为百分比 0~100 */
    public void setProgress(int progress) {
        // Out-of-range values are clamped before either view is touched, so -5 shows as 0% and 130
        // shows as 100%.
        progress = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    /** 共 total 包，已发到第 index 包 */
    public void updateProgress(int total, int index) {
        // Integer division turns a packet position into a percentage: packet 10 of 40 gives 10 *
        // 100 / 40 = 25. A total of zero or less shows 0% instead of dividing by zero.
        setProgress(total > 0 ? index * 100 / total : 0);
    }
}
