/*
 * Stand-in for the GeTui push SDK's com.igexin.sdk.PushManager (not served by any registry; its
 * push cloud can't be reached). It keeps a client id and the bound aliases in memory and delivers
 * pushes as the SDK's broadcasts: an Intent with action ACTION, restricted to the app's package,
 * whose extras hold the int "action" (10001 pass-through data with byte[] "payload", "taskid" and
 * "messageid"; 10002 the client id in "clientid"). The app's receiver must be declared in the
 * manifest with an intent filter for ACTION. pushToAlias is what the push cloud does when the
 * app's server pushes to an alias; only tests call it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.PUSH";

    private static final PushManager instance = new PushManager();
    private final Set<String> aliases = new HashSet<>();
    private final Set<String> delivered = new HashSet<>();
    private String clientId;
    private int sequence;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** Null until initialize has run. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        aliases.add(alias);
        return true;
    }

    /** False when the alias was not bound to this client. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return aliases.remove(alias);
    }

    /** Accepts the receipt of a push this client received. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return taskid != null && messageid != null && delivered.contains(taskid + "/" + messageid);
    }

    /**
     * The push cloud's side: sends the pass-through payload (UTF-8) to this client if the alias is
     * bound to it. Returns whether it was delivered.
     */
    public synchronized boolean pushToAlias(Context context, String alias, String payload) {
        if (!aliases.contains(alias)) {
            return false;
        }
        sequence++;
        String taskid = "task" + sequence;
        String messageid = "msg" + sequence;
        delivered.add(taskid + "/" + messageid);
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes(Charset.forName("UTF-8")));
        intent.putExtra("taskid", taskid);
        intent.putExtra("messageid", messageid);
        context.sendBroadcast(intent);
        return true;
    }
}
