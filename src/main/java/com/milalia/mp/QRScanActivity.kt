/*
 * Scans QR codes with the camera and opens a web search for each decoded text. onCreate makes the
 * scanner view the whole content and requests camera permission when it is denied. onResume
 * registers this activity as the result handler and starts the camera, and onPause stops it, so
 * the camera runs only while the screen is in front.
 */
package com.milalia.mp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import java.net.URLEncoder
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScanActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var mScannerView: ZXingScannerView? = null
    /**
     * Request code passed with the camera permission prompt.
     */
    private val RC_CAMERA = 177

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)

        checkAndAskCameraPermission()
    }

    private fun checkAndAskCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this@QRScanActivity,
                arrayOf(Manifest.permission.CAMERA), RC_CAMERA
            )
        }
    }

    override fun handleResult(rawResult: Result) {
        // Encoding keeps spaces and symbols inside the query: "a b&c" becomes "a+b%26c".
        val encodedQR = URLEncoder.encode(rawResult.text, "UTF-8")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://www.google.com/#q=$encodedQR")
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        mScannerView?.setResultHandler(this)
        mScannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }
}
