/*
 * Base fragment that borrows its host BaseActivity's TypefaceProvider and Handler on attach,
 * creating its own only when the host cannot supply them. It routes hardware back presses on its
 * view to handleBackPressed, which subclasses override to consume back, and it dismisses its
 * dialog on destroy. Helpers cover toasts, keyboard toggling and applying the default alternate
 * typeface.
 */
package com.rentavik.clinical.ui.activities.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.ui.callback.OnBackPressedHandler;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.clinical.util.UiHelper;

public class BaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener,
        SessionRefreshable, OnBackPressedHandler {
    public final String logTag = getClass().getSimpleName();
    public Dialog dialog;
    protected Handler handler;
    private TypefaceProvider appState;
    private Toast toast;

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreate, so the fallbacks there apply only when the host is not a
        // BaseActivity.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            appState = activity.session;
            handler = activity.handler;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appState == null) {
            appState = TypefaceProvider.getInstance(getContext());
        }
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be focusable and focused to receive key events; without this the back
        // listener below never fires, and subclasses overriding onViewCreated must call super.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the up event of one press. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return handleBackPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy; subclasses must assign the public dialog
        // field for this to apply.
        dismissDialog();
        super.onDestroy();
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Null entries are skipped, so optional views can be passed in; every other view gets
     * TypefaceProvider's default alternate typeface.
     */
    public static void applyTypeface(TextView... textViews) {
        int length = textViews.length;
        for (int i = 0; i < length; i++) {
            TextView textView = textViews[i];
            if (textView != null) {
                textView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
            }
        }
    }

    public final DailyRoundApplication getApp() {
        // Requires the fragment to be attached, since getActivity is null otherwise.
        return (DailyRoundApplication) getActivity().getApplicationContext();
    }

    public void showToast(String msg) {
        // Follows the same single-toast rule as BaseActivity: the previous toast is cancelled
        // first.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public final void refreshSession() {
        // Hides the keyboard for the host activity; ensureSession below shows it.
        UiHelper.getInstance().hideKeyboard(getActivity());
    }

    public final void ensureSession() {
        UiHelper.getInstance().showKeyboard(getActivity());
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
