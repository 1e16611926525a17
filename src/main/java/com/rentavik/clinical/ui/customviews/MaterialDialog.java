/*
 * Builds a custom-layout alert dialog from settings that chained setters store in fields. The
 * first show() creates a DialogController, whose constructor creates and shows an AlertDialog,
 * inflates layout_materialdialog into its window, wires the buttons and applies the stored title,
 * message, content and cancel setting. After that, the title, message, message-content and cancel
 * setters also push their values into the live dialog through the controller. Button texts and the
 * custom view are read only once. Later show() calls re-show the same AlertDialog.
 */
package com.rentavik.clinical.ui.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.pedrounds.R;

public final class MaterialDialog implements Dismissible {

    /**
     * Becomes true on the first show(); afterwards show() re-shows the existing dialog instead of
     * building a new controller.
     */
    private boolean created = false;
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;
    Context context;
    /**
     * The positive button uses the primary color and the negative the secondary; neutral starts
     * out equal to the secondary color.
     */
    int primaryTextColor, secondaryTextColor, neutralTextColor;
    AlertDialog dialog;
    /**
     * Only read by the controller constructor, so it must be set before the first show() to
     * appear.
     */
    public View customView;
    View messageContent;
    /**
     * Zero means unset; the controller only resolves non-zero ids.
     */
    int titleRes, messageRes;
    CharSequence title, message;
    public OnButtonClickListener positiveListener, negativeListener;
    OnButtonClickListener neutralListener;
    /**
     * An empty or null positive text falls back to "OK"; the negative and neutral buttons are made
     * visible and wired only when their text is non-empty.
     */
    public String positiveText, negativeText, neutralText;
    /**
     * Defaults to false, so touches outside the dialog do not close it unless enabled.
     */
    boolean cancelable;
    public DialogController controller;
    DialogInterface.OnDismissListener dismissListener;

    public MaterialDialog(Context context) {
        this.context = context;
        primaryTextColor = ContextCompat.getColor(context, R.color.primary_text_color);
        secondaryTextColor = ContextCompat.getColor(this.context, R.color.secondary_text_color);
        neutralTextColor = secondaryTextColor;
    }

    public final void show() {
        if (!created) {
            controller = new DialogController();
        } else {
            dialog.show();
        }
        created = true;
    }

    /**
     * Holds the views of the live dialog window; created once per MaterialDialog, by the first
     * show().
     */
    public final class DialogController {
        final MaterialDialog owner = MaterialDialog.this;
        private TextView titleView, messageView;
        private RoundsButton positiveButton, negativeButton, neutralButton;
        public Window window;

        private DialogController() {
            dialog = new AlertDialog.Builder(context).create();
            // Showing first lets AlertDialog finish installing its own window content, so the
            // setContentView below replaces that default alert layout.
            dialog.show();
            // Clearing these flags lets views inside the dialog, such as text fields in a custom
            // view, take focus and the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            this.window = dialog.getWindow();
            View promptView = LayoutInflater.from(context).inflate(R.layout.layout_materialdialog, null);
            promptView.setFocusable(true);
            promptView.setFocusableInTouchMode(true);
            window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
            window.setContentView(promptView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
            // These ids must exist in layout_materialdialog with these view types; a missing id
            // leaves a null that fails on first use.
            titleView = (RoundsTextView) window.findViewById(R.id.title);
            messageView = (RoundsTextView) window.findViewById(R.id.message);
            positiveButton = (RoundsButton) window.findViewById(R.id.btnPositive);
            negativeButton = (RoundsButton) window.findViewById(R.id.btnNegative);
            neutralButton = (RoundsButton) window.findViewById(R.id.btnNeutral);
            if (customView != null) {
                // Everything in contentView is removed, so the custom view fills it at full size
                // as the only child.
                LinearLayout linearLayoutCustomView = (LinearLayout) window.findViewById(R.id.contentView);
                linearLayoutCustomView.removeAllViews();
                customView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayoutCustomView.addView(customView);
            }

            // For example, a positiveText of null or "" shows "OK", while "Save" shows "Save".
            positiveButton.setText(TextUtils.isEmpty(positiveText) ? "OK" : positiveText);
            positiveButton.setTextColor(primaryTextColor);
            positiveButton.setVisibility(View.VISIBLE);

            // The listener field is read at click time, so one set after show() still applies;
            // when present it replaces the default dismiss, so it must call dismiss() on the
            // Dismissible to close the dialog.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveListener != null) {
                        positiveListener.onClick(MaterialDialog.this, ButtonType.POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (negativeListener != null) {
                            negativeListener.onClick(MaterialDialog.this, ButtonType.NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                negativeButton.setText(negativeText);
                negativeButton.setTextColor(secondaryTextColor);
            }

            if (!TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (neutralListener != null) {
                            neutralListener.onClick(MaterialDialog.this, ButtonType.NEUTRAL);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                neutralButton.setText(neutralText);
                neutralButton.setTextColor(neutralTextColor);
            }

            // A resource title is applied first and a CharSequence title second, so the text wins
            // when both are set.
            if (titleRes != 0) {
                int titleResId = titleRes;
                setTitle(context.getResources().getString(titleResId));
            }
            if (title != null) {
                setTitle(title);
            }

            // Same order as the title: messageRes first, then message, so message wins.
            if (messageRes != 0) {
                setMessage(messageRes);
            }
            if (message != null) {
                setMessage(message);
            }
            if (messageContent != null) {
                setMessageContent(messageContent);
            }
            // Only outside touches are governed here; the back key keeps the dialog's default
            // behavior.
            dialog.setCanceledOnTouchOutside(cancelable);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        public final void setTitle(CharSequence text) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }

        public final void setMessage(int resId) {
            messageView.setText(resId);
        }

        public final void setMessage(CharSequence text) {
            messageView.setText(text);
        }

        public final void setMessageContent(View view) {
            // Full width and wrapped height; clearing the container first means repeated calls
            // replace the view, and without message_content_view in the layout the view is not
            // added.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.message_content_view);
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                linearLayout.addView(view);
            }
        }

        /**
         * Only changes outside-touch cancelling on the live dialog.
         */
        public final void setCancelable(boolean cancelable) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }

        /**
         * Focus listener that, on gaining or losing focus, logs the flag, resets the window's soft
         * input mode and toggles the keyboard through the InputMethodManager reached via the
         * owner's context.
         */
        public static final class SoftInputFocusListener implements android.view.View.OnFocusChangeListener {
            final MaterialDialog.DialogController dialogController;

            public SoftInputFocusListener(MaterialDialog.DialogController dialogController2) {
                this.dialogController = dialogController2;
            }

            @Override
            public final void onFocusChange(View view, boolean z) {
                System.out.println("-->" + String.valueOf(z));
                this.dialogController.window.setSoftInputMode(5);
                ((InputMethodManager) this.dialogController.owner.context.getSystemService("input_method")).toggleSoftInput(2, 1);
            }
        }
    }

    /**
     * Stores the view for the first show() and, once the controller exists, also swaps it into the
     * live dialog; returns this for chaining, like the other setters.
     */
    public final MaterialDialog setMessageContent(View view) {
        messageContent = view;
        if (controller != null) {
            controller.setMessageContent(view);
        }
        return this;
    }

    public final MaterialDialog setTitle(CharSequence title2) {
        this.title = title2;
        if (controller != null) {
            controller.setTitle(title2);
        }
        return this;
    }

    public final MaterialDialog setMessage(int messageResId) {
        messageRes = messageResId;
        if (controller != null) {
            controller.setMessage(messageResId);
        }
        return this;

    }
    public final MaterialDialog setMessage(CharSequence message2) {
        this.message = message2;
        if (controller != null) {
            controller.setMessage(message2);
        }
        return this;
    }

    public final MaterialDialog setPositiveButtonListener(OnButtonClickListener listener) {
        positiveListener = listener;
        return this;
    }

    /**
     * Button texts are read only in the controller constructor, so they must be set before the
     * first show().
     */
    public final MaterialDialog setPositiveButton(String text) {
        positiveText = text;
        return this;
    }

    public final MaterialDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public final MaterialDialog setCancelable(boolean z) {
        cancelable = z;
        if (controller != null) {
            controller.setCancelable(z);
        }
        return this;
    }

    @Override
    public final void dismiss() {
        // Requires a prior show(), since dialog is assigned only in the controller constructor; a
        // later show() reopens the same AlertDialog.
        dialog.dismiss();
    }

    public enum ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    /**
     * Receives the dialog as a Dismissible plus which button was pressed; it is responsible for
     * closing the dialog.
     */
    public interface OnButtonClickListener {
        void onClick(Dismissible dismissible, ButtonType buttonType);
    }
}
