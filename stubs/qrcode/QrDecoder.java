// Stand-in for the camera and its QR decoder: the scanned text is what is typed into the scanner screen's
// field scan_result (layout activity_mipca_capture).
package qrcode;

import android.app.Activity;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;

public class QrDecoder {
    public static String decode(Activity capture) {
        return ((TextView) capture.findViewById(R.id.scan_result)).getText().toString().trim();
    }
}
