package com.gd.sdk.listener;

/** Stand-in for the game SDK's listener (see com.gd.sdk.GDSDK). */
public interface GamedreamerMemberListener {
    void onLogout();
}
