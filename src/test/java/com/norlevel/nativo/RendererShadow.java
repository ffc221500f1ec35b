// Stand-in for the WebView renderer, which Robolectric lacks: a page given to
// loadDataWithBaseURL finishes loading on the main looper, and a print adapter is given.
package com.norlevel.nativo;

import android.os.Handler;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Replaces WebView loading and printing so that a page can finish and be printed under
 * Robolectric.
 */
@Implements(WebView.class)
public class RendererShadow extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Keeps the base shadow's record of the loaded data before the finish callback is added.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Posting instead of calling directly means the page finishes only when the main looper is
        // idled, and a WebViewClient must be set by then.
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(view, baseUrl));
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // The adapter's callbacks never report a result, so a print built on it never lays out or
        // writes pages.
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(android.print.PrintAttributes old, android.print.PrintAttributes now,
                    android.os.CancellationSignal signal, LayoutResultCallback callback, android.os.Bundle extras) {
            }

            @Override
            public void onWrite(android.print.PageRange[] pages, android.os.ParcelFileDescriptor out,
                    android.os.CancellationSignal signal, WriteResultCallback callback) {
            }
        };
    }
}
