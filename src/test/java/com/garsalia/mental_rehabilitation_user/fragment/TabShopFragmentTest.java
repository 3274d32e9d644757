/*
 * Opens the shop tab and checks that its WebView loads the shop URL with patient id 101. A JS
 * alert must be shown as a native dialog whose OK button confirms the JsResult. An HTTP error must
 * hide the WebView behind the error layout, and the retry button must show the WebView and
 * progress again and reload the same URL.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.MainActivity;

import org.junit.Test;

import java.lang.reflect.Proxy;

/** The shop tab's web page, its JS dialogs and its error page. */
public class TabShopFragmentTest extends JobTestBase {

    @Test
    public void loadsTheShopForTheUserWithDialogsAndAnErrorPage() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_shop_ll);
        WebView webView = main.findViewById(R.id.webView);
        // The patient id is sent in the query string, so the URL must match exactly.
        String shop = "http://shop.example/app/wap/patient/shop/shop.jsp?patientId=101";
        assertEquals(shop, shadowOf(webView).getLastLoadedUrl());

        boolean[] confirmed = new boolean[1];
        // The receiver runs when the dialog confirms the result, which sets confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // Returning true tells the WebView that the client shows the dialog itself and will
        // confirm or cancel the result.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, shop, "已加入购物车", result));
        // Runs the main looper so the dialog is actually shown before it is looked up.
        idle();
        AlertDialog dialog = (AlertDialog) showingDialog();
        assertEquals("已加入购物车", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Fails if the OK button only closes the dialog without confirming, which would leave the
        // page waiting.
        assertTrue(confirmed[0]);

        // An interface proxy that answers null to every call. A call returning a primitive, such
        // as isForMainFrame, would throw when unboxed, so this passes only if the error handler
        // doesn't call one.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> null);
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_cl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_ll).getVisibility());
        click(main, R.id.no_data_button_tv);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.error_cl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_ll).getVisibility());
        // The retry reloads the same shop URL rather than a new one.
        assertEquals(shop, shadowOf(webView).getLastLoadedUrl());
    }
}
