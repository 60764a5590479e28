// Stand-in for the Facebook SDK's CallbackManager (not served). The stand-in LoginManager hands
// its result straight to the registered FacebookCallback without opening a sign-in activity, so
// no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false, unlike the SDK, which claims its own request
                    // codes.
                    return false;
                }
            };
        }
    }
}
