/*
 * Exercises ChatActivity with a patient logged in and fake chat and HTTP servers. Helpers read the
 * EaseChatFragment's private views through reflection. state() sums up the screen as the input
 * notice plus the call menu items that remain. The tests cover a full conversation in which the
 * doctor requests payment and proposes drugs while the patient is away, how each appointment state
 * closes the input, how a paid order of each type produces a call message, and how messages map to
 * custom row types.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.emchat.util.EMUserInfoDAO;
import com.garsalia.mental_rehabilitation_user.emchat.widget.EaseChatVoiceCallPresenter;
import com.garsalia.mental_rehabilitation_user.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** The chat with the doctor, its state from the server, pay requests and drug proposals. */
public class ChatActivityTest extends JobTestBase {

    /**
     * Runs before each test; asksForEachMissingPermission denies two of these again afterwards.
     */
    @Before
    public void allow() {
        // Granted, so that the chat asks for no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void chatWithTheDoctor() {
        // Logs in the seeded patient whose id "101" the sender assertions below expect.
        loginPatient("13800000001");
        // As a consultation row saves the doctor before it opens the chat.
        new EMUserInfoDAO(RuntimeEnvironment.getApplication()).save("202", "王芳医生", "http://api-host.example/SpiritRecovery/doctor2.png");
        // Built through a controller so this first chat screen can be paused, stopped and
        // destroyed before the doctor's messages are sent.
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, chat("202", "302")).setup();
        ChatActivity chat = first.get();
        // The video item goes away once the appointment state has loaded, because this appointment
        // is a voice consult.
        waitFor(() -> chat.findViewById(EaseChatFragment.ITEM_VIDEO_CALL) == null);
        assertEquals("王芳医生", this.<TextView>view(chat, "titleView").getText().toString());
        assertEquals("open voice", state(chat));

        EditText input = view(chat, "editText");
        input.setText("医生您好，我想语音咨询");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        EMMessage typed = last(EMClient.getInstance().chatManager().getConversation("202").getAllMessages());
        assertEquals("医生您好，我想语音咨询", typed.getText());
        assertEquals("101", typed.getFrom());
        // Each message the patient sends carries the appointment id from the Intent extra.
        assertEquals("302", typed.getStringAttribute("treatmentAppointmentId", ""));
        first.pause().stop().destroy();

        // While the patient is away the doctor asks for payment and proposes drugs.
        EMClient.getInstance().logout(true, null);
        imLogin("202");
        EMMessage payRequest = EMMessage.createTxtSendMessage("请支付语音咨询费", "101");
        payRequest.setAttribute("consultOrderId", "501");
        EMClient.getInstance().chatManager().sendMessage(payRequest);
        EMMessage proposal = EMMessage.createTxtSendMessage("已为您开出配药建议", "101");
        proposal.setAttribute("drugProposalId", "401");
        EMClient.getInstance().chatManager().sendMessage(proposal);
        EMClient.getInstance().logout(true, null);

        // Reopens the chat after the doctor has logged out, so the two messages arrive only at
        // imLogin("101") below.
        ChatActivity again = start(ChatActivity.class, chat("202", "302"));
        waitFor(() -> again.findViewById(EaseChatFragment.ITEM_VIDEO_CALL) == null);
        // A copy of the appointment marked ended, with a far-future createTime, is inserted so
        // that the screen's next read sees it ended.
        JsonObject ended = server.rows("appointments", "treatmentAppointmentId", "302").get(0);
        ended.addProperty("isEnd", "1");
        ended.addProperty("createTime", "2099-01-01 00:00:00");
        server.insert("appointments", ended);
        imLogin("101");
        // The notice replaces "open" once the poll picks up the ended appointment.
        waitFor(() -> state(again).startsWith("本次咨询已结束"));

        tap(again, payRequest);
        ((AlertDialog) showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("AliPay", pay.getStringExtra(WXPayEntryActivity.Tag_PayMode));
        assertEquals("501", pay.getStringExtra(WXPayEntryActivity.Tag_ObjectId));
        // Feeds the pay screen's result back as if the payment had completed for order 501.
        shadowOf(again).receiveResult(pay, ChatActivity.Tag_PayOKResult, new Intent().putExtra("ObjectId", "501"));
        // The order is asked again until the server reads it paid.
        waitFor(() -> {
            // Moves the clock one second per check so the repeated order queries, logged under the
            // tag "mo--", can run.
            advance(1000);
            return ShadowLog.getLogsForTag("mo--").stream().filter(l -> l.msg.equals("开始查询订单：501")).count() >= 2;
        });
        // While the order is unpaid, no paid message may be sent.
        assertNull(payMessage("202", "501"));
        // Status "2" is the value that, once the order is next queried, makes the patient send the
        // paid message.
        server.update("consultOrders", "consultOrderId", "501", "status", "2");
        waitFor(() -> {
            advance(1000);
            return payMessage("202", "501") != null;
        });
        // Order 501 belongs to a voice consult, so the paid message is flagged as a voice call.
        assertTrue(payMessage("202", "501").getBooleanAttribute("is_voice_call", false));

        // Tapping the proposal adds its drugs to the cart and opens the order page with the new
        // cart ids, joined by commas.
        tap(again, proposal);
        Intent apply = nextWebPage("applyOrder.jsp");
        List<JsonObject> carts = server.rows("shoppingCarts", "patientId", "101");
        assertEquals(2, carts.size());
        assertEquals(carts.stream().map(c -> c.get("shoppingCartId").getAsString()).collect(Collectors.joining(",")),
                apply.getStringExtra("TAG_ShoppingCartIds"));
        assertEquals("101", apply.getStringExtra("TAG_PatientID"));
    }

    @Test
    public void appointmentStateClosesTheInputAndKeepsTheCallItemOfItsType() {
        loginPatient("13800000001");
        // Each row is an appointment id and the state() expected for it; a trailing space with
        // nothing after it means that no call item is left.
        String[][] cases = {
                {"301", "open "},                                  // picture consult: no call item
                {"303", "本次咨询已结束 video"},                    // isTake 0, video consult
                {"309", "本次咨询已结束 voice"},                    // isTake 2, voice consult
                {"306", "本次咨询已结束 video"},                    // isEnd 1
                {"304", "医生已给出用药建议，本次咨询已结束 "},       // isEnd 1 with a drug proposal
        };
        for (String[] c : cases) {
            ChatActivity chat = start(ChatActivity.class, chat("201", c[0]));
            // Both items show until the state is loaded, so the wait ends once either one is gone.
            waitFor(() -> !state(chat).endsWith("voicevideo"));
            assertEquals(c[0], c[1], state(chat));
        }
    }

    @Test
    public void paidOrderSendsTheCallMessageOfItsOrderType() {
        loginPatient("13800000001");
        ChatActivity chat = start(ChatActivity.class, chat("201", "301"));
        // Orders 561 to 565 cover types 1 to 5, and 569 is a type that is not handled.
        for (String type : new String[]{"1", "2", "3", "4", "5", "9"}) {
            JsonObject order = new JsonObject();
            order.addProperty("consultOrderId", "56" + type);
            order.addProperty("treatmentAppointmentId", "301");
            order.addProperty("orderType", type);
            order.addProperty("status", "2");
            server.insert("consultOrders", order);
        }
        // An unknown type only ends the wait.
        chat.onActivityResult(0, ChatActivity.Tag_PayOKResult, new Intent().putExtra("ObjectId", "569"));
        waitFor(() -> {
            advance(1000);
            return showingDialog() == null;
        });
        // Type 9 gets no message.
        assertNull(payMessage("201", "569"));
        // The five results are delivered one after another before any waiting, so the paid checks
        // overlap.
        for (String type : new String[]{"1", "2", "3", "4", "5"}) {
            chat.onActivityResult(0, ChatActivity.Tag_PayOKResult, new Intent().putExtra("ObjectId", "56" + type));
        }
        waitFor(() -> {
            advance(1000);
            return payMessage("201", "565") != null && payMessage("201", "561") != null && payMessage("201", "562") != null
                    && payMessage("201", "563") != null && payMessage("201", "564") != null;
        });
        for (String type : new String[]{"1", "2", "3", "4", "5"}) {
            // Text comparison against "4": types "1", "2" and "3" expect a voice call, while "4"
            // and "5" expect a video call.
            boolean voice = type.compareTo("4") < 0;
            assertEquals(type, voice, payMessage("201", "56" + type).getBooleanAttribute("is_voice_call", false));
            assertEquals(type, !voice, payMessage("201", "56" + type).getBooleanAttribute("is_video_call", false));
        }
    }

    @Test
    public void asksForEachMissingPermission() {
        loginPatient("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = start(ChatActivity.class, chat("201", "301"));
        // The activity requests the missing permissions with code 194.
        assertEquals(194, shadowOf(chat).getLastRequestedPermission().requestCode);
    }

    @Test
    public void serverDownShowsTheFailuresAndKeepsTheChat() {
        loginPatient("13800000001");
        ChatActivity chat = start(ChatActivity.class, chat("201", "301"));
        // Waits until the appointment state has loaded; that leaves the screen at "open " with no
        // call item for this picture consult.
        waitFor(() -> !state(chat).endsWith("voicevideo"));
        server.stop();
        // The 2 s poll of the appointment fails from now on.
        advance(2000);

        EMClient.getInstance().logout(true, null);
        imLogin("201");
        EMMessage proposal = EMMessage.createTxtSendMessage("已为您开出配药建议", "101");
        proposal.setAttribute("drugProposalId", "401");
        // Called directly because the proposal is never sent; adding to the cart fails with the
        // server stopped.
        chat.onMessageBubbleClick(proposal);
        waitForToast("添加失败");

        chat.onActivityResult(0, ChatActivity.Tag_PayOKResult, new Intent().putExtra("ObjectId", "501"));
        advance(2000);
        waitForToast("查询订单失败");
        // A failed query leaves no waiting dialog behind and keeps the input open.
        assertNull(showingDialog());
        assertEquals("open ", state(chat));
    }

    @Test
    public void customRowTypes() {
        loginPatient("13800000001");
        // The provider comes from an activity that has only been built and never created, so no
        // setup is needed to get it.
        EaseCustomChatRowProvider provider = Robolectric.buildActivity(ChatActivity.class).get().onSetCustomChatRowProvider();
        // Row types 1 and 3 are for messages addressed to "202" and 2 and 4 for those to "101",
        // the patient's own id.
        Object[][] cases = {
                // to, attribute, its value, row type, drawn as a call
                {"101", "is_voice_call", true, 2, true},
                {"202", "is_voice_call", true, 1, true},
                {"101", "is_video_call", true, 4, true},
                {"202", "is_video_call", true, 3, true},
                {"101", "message_recall", true, 9, false},
                {"101", "conferenceId", "c1", 5, false},
                {"101", "em_conference_op", "invite", 6, false},
                {"101", "plain", "", 0, false},
        };
        for (Object[] c : cases) {
            EMMessage message = EMMessage.createTxtSendMessage("m", (String) c[0]);
            // Booleans and strings are set through separate setAttribute overloads.
            if (c[2] instanceof Boolean) {
                message.setAttribute((String) c[1], (Boolean) c[2]);
            } else {
                message.setAttribute((String) c[1], (String) c[2]);
            }
            assertEquals((String) c[1], c[3], provider.getCustomChatRowType(message));
            // Every type must be below the count the provider reports, or the list adapter would
            // get an out-of-range view type.
            assertTrue(provider.getCustomChatRowType(message) < provider.getCustomChatRowTypeCount());
            assertEquals((String) c[1], c[4], provider.getCustomChatRow(message, 0, null) instanceof EaseChatVoiceCallPresenter);
        }
        EMMessage both = EMMessage.createTxtSendMessage("m", "101");
        both.setAttribute("is_video_call", true);
        both.setAttribute("is_voice_call", true);
        // With both call attributes set, the voice type wins: 2, not 4.
        assertEquals(2, provider.getCustomChatRowType(both));
        EMMessage voiceClip = EMMessage.createVoiceSendMessage("clip.amr", 3, "101");
        voiceClip.setAttribute("is_voice_call", true);
        // The call attributes count only on text messages; a voice clip falls back to type 0 and
        // gets no custom row.
        assertEquals(0, provider.getCustomChatRowType(voiceClip));
        assertNull(provider.getCustomChatRow(voiceClip, 0, null));
    }

    /**
     * Builds the Intent with the doctor id and appointment id extras that ChatActivity reads.
     */
    private static Intent chat(String doctorId, String appointmentId) {
        // As FunctionUtil.goChatActivity opens it.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", doctorId).putExtra("TreatmentAppointment_ID", appointmentId);
    }

    /** "open" or the notice that closes the input, then the call items left. */
    private String state(ChatActivity chat) {
        // Example: input visible with only the voice item present gives "open voice"; hidden input
        // with no items gives the notice text followed by a single space.
        View input = view(chat, "inputMenu");
        TextView notice = view(chat, "noticeView");
        return (input.getVisibility() == View.VISIBLE ? "open" : notice.getText().toString()) + " "
                + (chat.findViewById(EaseChatFragment.ITEM_VOICE_CALL) != null ? "voice" : "")
                + (chat.findViewById(EaseChatFragment.ITEM_VIDEO_CALL) != null ? "video" : "");
    }

    /** Taps a message's row in the chat list. */
    private void tap(ChatActivity chat, EMMessage message) {
        // Rows are matched by message id; idle() lets the click handler run before the caller
        // checks the result.
        ListView list = view(chat, "listView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EMMessage) list.getAdapter().getItem(i)).getMsgId().equals(message.getMsgId())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when the message never reached this list.
        throw new AssertionError("no row for " + message.getText());
    }

    /** The patient's message telling the doctor that the order is paid, or null. */
    private static EMMessage payMessage(String doctorId, String orderId) {
        // Picks the first text from the patient "101" that mentions the order id; the order id
        // appears nowhere else in those texts.
        return EMClient.getInstance().chatManager().getConversation(doctorId).getAllMessages().stream()
                .filter(m -> "101".equals(m.getFrom()) && m.getText().contains(orderId))
                .findFirst().orElse(null);
    }

    /**
     * Precondition: the list is not empty.
     */
    private static EMMessage last(List<EMMessage> messages) {
        return messages.get(messages.size() - 1);
    }

    private static void imLogin(String user) {
        // The fake server accepts the user id as the password; the callbacks are ignored, and
        // idle() lets the login finish before the method returns.
        EMClient.getInstance().login(user, user, new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        idle();
    }

    /** A view of the chat fragment by its field name. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(ChatActivity chat, String name) {
        try {
            Field field = EaseChatFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(chat.getSupportFragmentManager().findFragmentById(R.id.container));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
