package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Device stand-in for the zbar scanner view (the served one loads native code and needs a camera).
 * Its "camera" sees the picture (PNG, JPEG...) named by the system property
 * "appyvent.scanner.file": startCamera() decodes a QR code in it with zxing and hands the text to
 * the ResultHandler on the main thread. A picture with no QR code, or no picture, delivers
 * nothing; a scan happens once per startCamera().
 */
public class ZBarScannerView extends FrameLayout {
    public static final String SCANNER_FILE = "appyvent.scanner.file";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            String path = System.getProperty(SCANNER_FILE);
            if (path == null || mResultHandler == null) {
                return;
            }
            try {
                // Read with the JDK, so the pixels are real whatever the host's graphics mode.
                BufferedImage image = ImageIO.read(new File(path));
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                mResultHandler.handleResult(new Result(new QRCodeReader().decode(bitmap).getText()));
            } catch (IOException | ReaderException e) {
                // no code in sight
            }
        }
    };

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        post(mScan);
    }

    public void stopCamera() {
        removeCallbacks(mScan);
    }

    /** Takes the handler for the next scan; the picture in sight is not scanned again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }
}
