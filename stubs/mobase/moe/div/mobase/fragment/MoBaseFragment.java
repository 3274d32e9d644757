// Stand-in for the moe.div.mobase library's base fragment (not the original library): a small
// working replacement with only the members this app calls.
package moe.div.mobase.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import moe.div.mobase.activity.MoBaseActivity;

/**
 * Base fragment: its view comes from initView; initData then initEvent run once that view
 * exists. The toast and dialog helpers go through the hosting MoBaseActivity.
 */
public abstract class MoBaseFragment extends Fragment {

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initEvent();
    }

    private MoBaseActivity host() {
        return getActivity() instanceof MoBaseActivity ? (MoBaseActivity) getActivity() : null;
    }

    public void showMoErrorToast(String message) {
        MoBaseActivity host = host();
        if (host != null) {
            host.showMoErrorToast(message);
        }
    }

    public void showSucceedToast(String message) {
        MoBaseActivity host = host();
        if (host != null) {
            host.showSucceedToast(message);
        }
    }

    public void hideProgressDialog() {
        MoBaseActivity host = host();
        if (host != null) {
            host.hideProgressDialog();
        }
    }

    public void showTwiceConfirmDialog(String title, String message,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        MoBaseActivity host = host();
        if (host != null) {
            host.showTwiceConfirmDialog(title, message, okListener, cancelListener);
        }
    }
}
