/*
 * Covers the version check that MainActivity runs at start. A newer row inserted on the server
 * leads to a dialog with the version name and description, and its button opens the download link.
 * With the seeded data, the check completes and no AlertDialog appears.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The version check: a newer version on the server offers the download. */
public class MainActivityVersionTest extends JobTestBase {

    @Test
    public void aNewerVersionOffersTheDownload() {
        // appKind and appType select which app's version row this is; versionCode 2 is what the
        // test expects to count as newer than the running app.
        JsonObject version = new JsonObject();
        version.addProperty("appKind", "1");
        version.addProperty("appType", "1");
        version.addProperty("versionCode", "2");
        version.addProperty("versionName", "1.1");
        version.addProperty("description", "修复已知问题");
        version.addProperty("isForceUpdate", "0");
        server.insert("appVersions", version);
        loginPatient("13800000001");
        start(MainActivity.class);

        waitFor(() -> showingDialog() instanceof AlertDialog);
        Dialog dialog = showingDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is built from versionName and description, each on its own labelled line.
        assertEquals("版本名：1.1\n版本信息：修复已知问题", message);
        // The confirm button is the negative button of this dialog.
        TextView ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link comes from the server's answer to the version request.
        assertEquals("http://update.example/files/latest.apk", download.getDataString());
    }

    @Test
    public void theSameVersionShowsNoDialog() {
        loginPatient("13800000001");
        MainActivity main = start(MainActivity.class);
        // Waits until the version info has arrived so that the absence of a dialog is not checked
        // too early.
        waitFor(() -> ReflectionHelpers.getField(main, "mVersionInfo") != null);
        assertFalse(showingDialog() instanceof AlertDialog);
    }
}
