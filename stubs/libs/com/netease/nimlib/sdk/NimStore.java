/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here: the cloud and the SDK's local store, in memory. It keeps the logged-in account and
 * the status, the messages and the recent contact of each P2P conversation (those of the last
 * account that logged in), the user infos, and the observers of received messages.
 * deliverIncoming is the cloud's side, a message that another user sends to the logged-in account;
 * only tests call it.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimStore {

    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chattingAccount;
    private static final Map<String, List<IMMessage>> messages = new HashMap<>();
    private static final Map<String, RecentContact> recents = new HashMap<>();
    private static final Map<String, NimUserInfo> users = new HashMap<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();

    private NimStore() {
    }

    public static synchronized boolean login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            status = StatusCode.UNLOGIN;
            return false;
        }
        if (!info.getAccount().equals(account)) {
            // The local store belongs to one account.
            messages.clear();
            recents.clear();
            account = info.getAccount();
        }
        status = StatusCode.LOGINED;
        return true;
    }

    public static synchronized void logout() {
        status = StatusCode.UNLOGIN;
    }

    public static synchronized StatusCode getStatus() {
        return status;
    }

    /** Sends a text to contact; it fails unless logged in. */
    public static synchronized IMMessage sendText(String contact, String text) {
        MsgStatusEnum sent = status == StatusCode.LOGINED ? MsgStatusEnum.success : MsgStatusEnum.fail;
        IMMessage message = new IMMessage(contact, account, displayName(account), text,
                System.currentTimeMillis(), sent);
        RecentContact recent = recents.get(contact);
        add(message, recent == null ? 0 : recent.getUnreadCount());
        return message;
    }

    /** The cloud's side: another user's text to the logged-in account. False when not logged in. */
    public static boolean deliverIncoming(String fromAccount, String fromNick, String text) {
        final List<IMMessage> received = new ArrayList<>();
        final List<Observer<List<IMMessage>>> observers;
        synchronized (NimStore.class) {
            if (status != StatusCode.LOGINED) {
                return false;
            }
            if (!TextUtils.isEmpty(fromNick)) {
                NimUserInfo known = users.get(fromAccount);
                users.put(fromAccount, new NimUserInfo(fromAccount, fromNick, known == null ? "" : known.getAvatar()));
            }
            IMMessage message = new IMMessage(fromAccount, fromAccount, displayName(fromAccount), text,
                    System.currentTimeMillis(), MsgStatusEnum.success);
            RecentContact recent = recents.get(fromAccount);
            int unread = recent == null ? 0 : recent.getUnreadCount();
            add(message, fromAccount.equals(chattingAccount) ? 0 : unread + 1);
            received.add(message);
            observers = new ArrayList<>(receiveObservers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : observers) {
                    observer.onEvent(received);
                }
            }
        });
        return true;
    }

    private static void add(IMMessage message, int unread) {
        List<IMMessage> list = messages.get(message.getSessionId());
        if (list == null) {
            list = new ArrayList<>();
            messages.put(message.getSessionId(), list);
        }
        list.add(message);
        recents.put(message.getSessionId(), new RecentContact(message, unread));
    }

    public static synchronized List<IMMessage> messages(String contact) {
        List<IMMessage> list = messages.get(contact);
        return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
    }

    /** The conversation with contact is on screen (null: none); its unread count stays 0. */
    public static synchronized void setChattingAccount(String contact) {
        chattingAccount = contact;
        RecentContact recent = contact == null ? null : recents.get(contact);
        if (recent != null && recent.getUnreadCount() > 0) {
            List<IMMessage> list = messages.get(contact);
            recents.put(contact, new RecentContact(list.get(list.size() - 1), 0));
        }
    }

    public static synchronized List<RecentContact> recentContacts() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    public static synchronized void deleteRecentContact(String contact) {
        recents.remove(contact);
    }

    public static synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveObservers.remove(observer);
        if (register) {
            receiveObservers.add(observer);
        }
    }

    public static synchronized NimUserInfo localUser(String account) {
        return users.get(account);
    }

    public static synchronized List<NimUserInfo> localUsers(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            if (users.containsKey(a)) {
                list.add(users.get(a));
            }
        }
        return list;
    }

    /** Every account has an info in the cloud: one never set has its account as name, no avatar. */
    public static synchronized List<NimUserInfo> fetchUsers(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            if (!users.containsKey(a)) {
                users.put(a, new NimUserInfo(a, a, ""));
            }
            list.add(users.get(a));
        }
        return list;
    }

    private static String displayName(String account) {
        NimUserInfo info = users.get(account);
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : account;
    }
}
