/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgServiceObserve {

    /** register true adds the observer of received messages, false removes it. */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimStore.observeReceiveMessage(observer, register);
    }
}
