// Stand-in for the Dropbox SDK v1: the Android sign-in session. Sign-in is a plain stand-in:
// startAuthentication opens no browser and links the session at once with a new token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private AccessTokenPair accessTokenPair;
    private boolean authStarted = false;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
    }

    public void startAuthentication(Context context) {
        authStarted = true;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(),
                UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return authStarted;
    }

    /** Returns the id of the signed-in user. */
    public String finishAuthentication() throws IllegalStateException {
        if (!authStarted) {
            throw new IllegalStateException("Authentication was not started");
        }
        return accessTokenPair.key;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }
}
