package com.gd.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;
import com.gd.sdk.invite.GDGetFBFriendsMode;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerFacebookGetInvitableFriListener;
import com.gd.sdk.listener.GamedreamerFacebookInviteFriendsListener;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerServerListListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game SDK, its maker's own: its sign-in, billing, social-share and
 * customer-service services are not rebuilt. Each call is recorded in CALLS (its name, then its
 * arguments but the Activity) and answered at once on the calling thread. Pay always answers
 * unpaid. Facebook share codes: 1 when there was something to share, 0 when there was not.
 */
public class GDSDK {

    public static final int SHARE_NOTHING = 0;
    public static final int SHARE_DONE = 1;

    public static final List<Object[]> CALLS = new ArrayList<>();

    /** What login and the server list answer with; a test may set them. */
    public static User user = new User();
    public static Server server = new Server(null);

    /** What the friend list answers with; none until a test adds some. */
    public static final List<GDFBFriend> FRIENDS = new ArrayList<>();

    private static void record(Object... call) {
        CALLS.add(call);
    }

    public static void gamedreamerStart(Activity act, GamedreamerStartListener listener) {
        record("gamedreamerStart", listener);
        listener.onSuccess();
    }

    public static void onStart(Activity act) {
        record("onStart");
    }

    public static void onResume(Activity act) {
        record("onResume");
    }

    public static void onPause(Activity act) {
        record("onPause");
    }

    public static void onStop(Activity act) {
        record("onStop");
    }

    public static void onDestroy(Activity act) {
        record("onDestroy");
    }

    public static boolean onBackPressed() {
        record("onBackPressed");
        return false;
    }

    public static void gamedreamerLogin(Activity act, GamedreamerLoginListener listener) {
        record("gamedreamerLogin");
        listener.onLogin(user, server);
    }

    public static void gamedreamerServerList(Activity act, GamedreamerServerListListener listener) {
        record("gamedreamerServerList");
        listener.onServerList(server);
    }

    public static void gamedreamerCheckServer(Activity act, Map<String, String> params, GamedreamerCheckServerListener listener) {
        record("gamedreamerCheckServer", params);
        listener.onCheckServer(new Server(params.get("serverCode")));
    }

    public static void gamedreamerNewRoleName(Activity act, String roleId, String roleName) {
        record("gamedreamerNewRoleName", roleId, roleName);
    }

    public static void gamedreamerSaveRoleName(Activity act, String roleId, String roleName, String roleLevel) {
        record("gamedreamerSaveRoleName", roleId, roleName, roleLevel);
    }

    public static void gamedreamerStartGameForEventRecorded(Activity act) {
        record("gamedreamerStartGameForEventRecorded");
    }

    public static void gamedreamerMemberCenter(Activity act, GamedreamerMemberListener listener) {
        record("gamedreamerMemberCenter");
        listener.onLogout();
    }

    public static void gamedreamerPay(Activity act, Map<String, String> params, GamedreamerPayListener listener) {
        record("gamedreamerPay", params);
        listener.onPayResult(false, 0);
    }

    public static void gamedreamerSinglePay(Activity act, Map<String, String> params, GamedreamerPayListener listener) {
        record("gamedreamerSinglePay", params);
        listener.onPayResult(false, 0);
    }

    public static void gamedreamerEvent(Activity act, String eventType, Map<String, Object> params) {
        record("gamedreamerEvent", eventType, params);
    }

    public static CustomerService gamedreamerCs(Activity act) {
        return new CustomerService();
    }

    public static void gamedreamerFacebookShare(Activity act, GDShareFacebookContent content, GamedreamerFacebookShareListener listener) {
        record("gamedreamerFacebookShare", content);
        listener.onFacebookShare(content == null ? SHARE_NOTHING : SHARE_DONE);
    }

    public static void gamedreamerFacebookShareImage(Activity act, Bitmap bitmap, GamedreamerFacebookShareListener listener) {
        record("gamedreamerFacebookShareImage", bitmap);
        listener.onFacebookShare(bitmap == null ? SHARE_NOTHING : SHARE_DONE);
    }

    public static void gamedreamerLogout(Activity act) {
        record("gamedreamerLogout");
    }

    public static void gamedreamerCheckPurchase(Activity act) {
        record("gamedreamerCheckPurchase");
    }

    public static void facebookGetFriList(Activity act, GDGetFBFriendsMode mode, GamedreamerFacebookGetInvitableFriListener listener) {
        record("facebookGetFriList", mode);
        listener.onResult(new ArrayList<>(FRIENDS));
    }

    public static void gamedreamerFacebookInviteWithFriends(Activity act, GDFacebookInviteFrisContent content, GamedreamerFacebookInviteFriendsListener listener) {
        record("gamedreamerFacebookInviteWithFriends", content);
        listener.onFaceBookInviteFriendResult(new GDFaceBookInviteFrisResult());
    }

    public static void gamedreamerLineShare(Activity act, String message) {
        record("gamedreamerLineShare", message);
    }

    /** The customer-service page that gamedreamerCs opens; show records it with its params. */
    public static class CustomerService {

        private Map<String, String> params;

        public CustomerService setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void show() {
            record("gamedreamerCs", params);
        }
    }
}
