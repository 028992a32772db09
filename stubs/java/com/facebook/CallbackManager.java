package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.content.Intent;
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    class Factory {
        public static CallbackManager create() { return new Made(); }

        /** The only managers that the SDK's dialogs take. */
        public static class Made implements CallbackManager {
            /**
             * Always false here; the SDK's manager returns true for a request it handles.
             */
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
        }
    }
}
