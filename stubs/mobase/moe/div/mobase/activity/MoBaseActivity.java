// Stand-in for the moe.div.mobase library's base activity (not the original library): a small
// working replacement with only the members this app calls.
package moe.div.mobase.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Base activity: onCreate runs initView, initData and initEvent in that order (the last two are
 * skipped when initView already finished the activity). Toasts and the progress dialog may be
 * used from any thread.
 */
public abstract class MoBaseActivity extends AppCompatActivity {

    /** Main-looper handler; its messages reach handleSafeMessage while this activity lives. */
    protected Handler mHandler = new SafeHandler(this);

    private ProgressDialog mProgressDialog;

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        initData();
        initEvent();
    }

    /**
     * Messages sent through mHandler; subclasses override it and call super.
     */
    protected void handleSafeMessage(Message msg) {
    }

    public void showMoErrorToast(String message) {
        showToast(message);
    }

    public void showMoSucceedToast(String message) {
        showToast(message);
    }

    public void showSucceedToast() {
        showToast("操作成功");
    }

    public void showSucceedToast(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showProgressDialog() {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("加载中...");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }

    public void showTwiceConfirmDialog(String title, String message,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        showTwiceConfirmDialog(title, message, "确定", "取消", okListener, cancelListener);
    }

    /**
     * Two-button dialog; a null listener just closes it.
     */
    public void showTwiceConfirmDialog(String title, String message, String okText, String cancelText,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }

    /**
     * One-button dialog that has to be answered (back does not close it).
     */
    public void showErrorDialog(String title, String message, String buttonText,
                                DialogInterface.OnClickListener listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private static class SafeHandler extends Handler {
        private final WeakReference<MoBaseActivity> mActivity;

        SafeHandler(MoBaseActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MoBaseActivity activity = mActivity.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.handleSafeMessage(msg);
            }
        }
    }
}
