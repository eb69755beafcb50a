// Stand-in for com.facebook.CallbackManager (Facebook sign-in), with only what the project calls.
// Sign-in here needs no activity result, so the manager only names where the callback belongs.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
