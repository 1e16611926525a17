/*
 * Debounces edits: each afterTextChanged removes the previous pending task and posts a new one, so
 * onTextChanged runs once per pause with the latest Editable. The Handler binds to the creating
 * thread's Looper, so the watcher must be built on such a thread.
 */
package com.rentavik.clinical.ui.watchers;

import android.os.Handler;
import android.text.Editable;

/**
 * Passes text to onTextChanged only after 200 ms without another change.
 */
public abstract class DebouncedTextWatcher extends IntegerTextWatcher {

    final class DebounceTask implements Runnable {

        private DebounceTask(CharSequence text) {
            this.text = text;
        }

        private CharSequence text;

        @Override
        public void run() {
            onTextChanged(text);
        }
    }

    private Handler handler = new Handler();
    private Runnable pendingTask;

    @Override
    public void afterTextChanged(Editable s) {

        if (pendingTask!=null) {
            handler.removeCallbacks(pendingTask);
        }

        pendingTask = new DebounceTask(s);
        handler.postDelayed(pendingTask, 200);


    }
}
