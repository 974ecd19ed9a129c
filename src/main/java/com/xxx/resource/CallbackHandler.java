/*
 * Delivers result messages from the loader threads to the owner's callback on this handler's
 * thread; with no callback set, results are dropped.
 */
package com.xxx.resource;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
    private ResourceManager owner;

    CallbackHandler(final ResourceManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message message) {
        if (owner.callback != null) {
            owner.callback.onResult(message.obj);
        }
    }
}
