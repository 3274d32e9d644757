/*
 * Drives the quick-question screen from start to finish: the question is started from a
 * doctor-list page's JS call or by direct extras, text, album and camera pictures and voice clips
 * are gathered, and the screen's one-second poller uploads each file before the submit. The tests
 * advance the clock so that poller runs, and they read the private upload list and voice path by
 * reflection. A good submit is checked in three places: the server's question row, the doctor's
 * chat conversation, and the chat that the web page opens from the returned result. Other cases
 * cover the submit guards, the removal of a picture, and a server that is down from the start.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.LocalFile;
import com.garsalia.mental_rehabilitation_user.util.JsFuncData;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A quick question with pictures and a voice clip, asked from a doctor's web page. */
public class QuickQuestionsActivityTest extends JobTestBase {

    /**
     * Every test starts as the seeded patient, with storage, camera and audio permissions granted
     * up front so the screen's permission-gated actions can go ahead.
     */
    @Before
    public void loginAndAllow() {
        loginPatient("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void questionReachesServerAndDoctorAndTheChatOpens() throws Exception {
        // The page's interface registered as "android" is called directly, as a page script would
        // call it; the doctor id in the JSON becomes the chat conversation id and the appointment
        // id becomes a message attribute.
        WebActivity web = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TAG_URL, "http://api-host.example/SpiritRecovery/app/wap/patient/treatment/doctorList.jsp"));
        ((JsFuncData) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("android"))
                .goAsk("1", "{\"doctorId\":\"201\",\"treatmentAppointmentId\":\"301\"}");
        // This is the screen the goAsk call started; its result is handed back to the web activity
        // at the end.
        QuickQuestionsActivity ask = follow(QuickQuestionsActivity.class);
        type(ask, R.id.desc_et, "最近总是心慌");

        click(ask, R.id.add_album_tv);
        // An album pick answers with the picture's file URI in the result's data.
        pick(ask, new Intent().setData(Uri.fromFile(picture("album.png", "album"))));
        click(ask, R.id.add_camera_iv);
        // The camera request carries the output URI the activity chose in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo bytes at that path itself and then returns RESULT_OK with no
        // data, so the activity has to read the file it named, not the result intent.
        Files.write(new File(shot.getPath()).toPath(), "camera".getBytes(StandardCharsets.UTF_8));
        shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // No bytes are written for this clip, which is why the third upload is expected to be
        // empty.
        record(ask, 3);
        // The uploads keep the order they were added in: album, camera, voice.
        List<LocalFile> files = uploadAll(ask, 3);
        assertUploaded(files.get(0), "album");
        assertUploaded(files.get(1), "camera");
        assertUploaded(files.get(2), "");

        click(ask, R.id.toolbar_next);
        waitFor(ask::isFinishing);
        JsonObject stored = question("最近总是心慌");
        // Each picture URL is followed by ";", the last one included, so URLs a and b give "a;b;".
        // The voice field holds one bare URL.
        assertEquals(files.get(0).getUrl() + ";" + files.get(1).getUrl() + ";", stored.get("pics").getAsString());
        assertEquals(files.get(2).getUrl(), stored.get("voice").getAsString());
        List<EMMessage> toDoctor = EMClient.getInstance().chatManager().getConversation("201").getAllMessages();
        // The newest message in the doctor's conversation is the question text, and it carries the
        // appointment id as an attribute.
        EMMessage text = toDoctor.get(toDoctor.size() - 1);
        assertEquals("最近总是心慌", text.getText());
        assertEquals("301", text.getStringAttribute("treatmentAppointmentId", ""));

        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // The ask screen's own intent stands as the request, and its result code and data are fed
        // back to the web activity by hand; the web activity then starts the chat for that doctor
        // and appointment.
        shadowOf(web).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("201", chat.getStringExtra("userId"));
        assertEquals("301", chat.getStringExtra("TreatmentAppointment_ID"));
    }

    @Test
    public void submitNeedsTextAndFinishedUploadsAndSendsTheKeptPicturesAndTheLastVoice() throws Exception {
        // Started directly with doctor and appointment extras, with no web page in front.
        QuickQuestionsActivity ask = start(QuickQuestionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuickQuestionsActivity.class)
                        .putExtra(QuickQuestionsActivity.TAG_DoctorId, "202")
                        .putExtra(QuickQuestionsActivity.TAG_TreatmentAppointmentId, "302"));
        // Submitting with no text is refused with a toast asking for a description.
        click(ask, R.id.toolbar_next);
        waitForToast("请输入文字描述");
        type(ask, R.id.desc_et, "两张图片两段语音");

        click(ask, R.id.add_pic_iv);
        Intent two = new Intent();
        // A multi-select result: two ClipData items. The second one is removed later.
        two.setClipData(ClipData.newRawUri(null, Uri.fromFile(picture("kept.png", "kept"))));
        two.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture("removed.png", "removed"))));
        pick(ask, two);
        record(ask, 2);
        // Each clip's file, found through mVoiceFilePath, is overwritten so the two voice uploads
        // differ; the server must end up with "last", the later recording.
        Files.write(new File((String) field(ask, "mVoiceFilePath")).toPath(), "first".getBytes(StandardCharsets.UTF_8));
        record(ask, 4);
        Files.write(new File((String) field(ask, "mVoiceFilePath")).toPath(), "last".getBytes(StandardCharsets.UTF_8));

        // An upload under way blocks the submit.
        waitFor(() -> {
            // Each check moves the clock one second. anyMatch is false on an empty list, so the
            // wait also needs at least one file queued.
            advance(1000);
            return uploads(ask).stream().anyMatch(f -> f.getState() != LocalFile.STATE_COMPLETE);
        });
        click(ask, R.id.toolbar_next);
        waitForToast("有文件未上传完成，请稍后再提交");

        // All four uploads complete (two pictures, two voices). Then the close button on the
        // second picture row, the "removed" one, opens a dialog, and its positive button takes
        // that row out.
        List<LocalFile> files = uploadAll(ask, 4);
        ((ViewGroup) ask.findViewById(R.id.pic_ll)).getChildAt(1).findViewById(R.id.close).performClick();
        ((AlertDialog) showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click before the submit reads the picture list.
        idle();
        click(ask, R.id.toolbar_next);
        waitFor(ask::isFinishing);
        JsonObject stored = question("两张图片两段语音");
        // Only the kept picture remains in pics, still ending with ";".
        assertEquals(files.get(0).getUrl() + ";", stored.get("pics").getAsString());
        assertUploaded(files.get(0), "kept");
        String voice = stored.get("voice").getAsString();
        // The stored voice URL's name after its last "/" is looked up on the server; the bytes
        // "last" show that only the latest clip was sent.
        assertArrayEquals("last".getBytes(StandardCharsets.UTF_8), server.file(voice.substring(voice.lastIndexOf('/') + 1)));
    }

    @Test
    public void serverDownShowsEachFailureAndFilesWaitForTheirRetry() throws Exception {
        // With the server stopped before start, the doctor lookup the screen makes on start fails
        // at once.
        server.stop();
        QuickQuestionsActivity ask = start(QuickQuestionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuickQuestionsActivity.class)
                        .putExtra(QuickQuestionsActivity.TAG_DoctorId, "202")
                        .putExtra(QuickQuestionsActivity.TAG_TreatmentAppointmentId, "302"));
        waitForToast("查询医生信息失败");
        type(ask, R.id.desc_et, "服务器不在");
        click(ask, R.id.toolbar_next);
        // A submit with text and no files reaches the server call and shows the submit failure.
        waitForToast("提交失败");

        // Files still in the queue hold the submit.
        click(ask, R.id.add_pic_iv);
        // A single picture, so the picture row count below can only be 0 or 1.
        pick(ask, new Intent().setData(Uri.fromFile(picture("queued.png", "queued"))));
        record(ask, 2);
        click(ask, R.id.toolbar_next);
        waitForToast("有文件未上传完成，请稍后再提交");

        // Each failed upload goes back to the queue, and the poller tries it again.
        ViewGroup pics = ask.findViewById(R.id.pic_ll);
        waitFor(() -> {
            advance(1000);
            // Waits until the one picture row is shown.
            return pics.getChildCount() == 1;
        });
        View firstTry = pics.getChildAt(0);
        waitFor(() -> {
            advance(1000);
            // The child count stays at one while the view object changes, so the retry rebuilt
            // that row rather than adding a second one.
            return pics.getChildCount() == 1 && pics.getChildAt(0) != firstTry;
        });
    }

    /** A picture file made for the platform's picker to hand back. */
    private static File picture(String name, String content) throws IOException {
        // Writes the given text as the file's content in the app's cache dir, so an upload can
        // later be matched by its bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Answers the platform's gallery pick that the activity started. */
    private static void pick(Activity activity, Intent result) {
        // Requires a pick started just before; the result goes back with RESULT_OK against that
        // exact request intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Holds the voice button for some seconds of the clock. */
    private static void record(QuickQuestionsActivity ask, int seconds) {
        // Switches to voice input first. The press, the clock advance and the release then set the
        // clip's length from the system clock.
        click(ask, R.id.voice_iv);
        View button = ask.findViewById(R.id.voice_tv);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; only the
        // action matters here.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Lets the one-second upload poller take every file until count of them are uploaded. */
    private List<LocalFile> uploadAll(QuickQuestionsActivity ask, int count) {
        // Moves the clock one second per check, stopping when exactly count entries are queued and
        // every one is STATE_COMPLETE.
        waitFor(() -> {
            advance(1000);
            return uploads(ask).size() == count && uploads(ask).stream().allMatch(f -> f.getState() == LocalFile.STATE_COMPLETE);
        });
        // A copy, so later removals inside the activity leave the returned entries and their order
        // unchanged.
        return new ArrayList<>(uploads(ask));
    }

    private void assertUploaded(LocalFile file, String content) {
        // An uploaded URL is server-relative under the upload area. The message is the URL itself,
        // so a failure shows it.
        assertTrue(file.getUrl(), file.getUrl().startsWith("/SpiritRecovery/upload"));
        // Removing the "/SpiritRecovery/" prefix gives the server's file name, for example
        // "/SpiritRecovery/upload/a.png" becomes "upload/a.png".
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), server.file(file.getUrl().substring("/SpiritRecovery/".length())));
    }

    private JsonObject question(String word) {
        List<JsonObject> rows = server.rows("patientMsgs", "word", word);
        // Exactly one patientMsgs row per question text, so a double submit fails this check.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<LocalFile> uploads(QuickQuestionsActivity ask) {
        // Returns the activity's own list, so the callers see the poller's progress as it happens.
        return (List<LocalFile>) field(ask, "uploadingFileList");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field inherited from a
            // superclass is not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails rather than
            // erroring on a checked exception.
            throw new AssertionError(e);
        }
    }
}
