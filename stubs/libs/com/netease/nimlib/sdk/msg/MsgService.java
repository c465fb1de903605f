/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {

    private MsgAttachmentParser attachmentParser;

    /** Newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new InvocationFuture<>(NimStore.recentContacts(), 200);
    }

    /** Removes the conversation from the recent contacts; its messages stay. */
    public void deleteRecentContact(RecentContact contact) {
        NimStore.deleteRecentContact(contact.getContactId());
    }

    /** Kept for custom attachments; the stand-in's messages are all text. */
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }
}
