package com.gd.sdk.listener;

import com.gd.sdk.dto.GDFBFriend;

import java.util.List;

/** Stand-in for the game SDK's listener (see com.gd.sdk.GDSDK). */
public interface GamedreamerFacebookGetInvitableFriListener {
    void onResult(List<GDFBFriend> list);
}
