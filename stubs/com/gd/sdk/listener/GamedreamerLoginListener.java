package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

/** Stand-in for the game SDK's listener (see com.gd.sdk.GDSDK). */
public interface GamedreamerLoginListener {
    void onLogin(User user, Server server);
}
