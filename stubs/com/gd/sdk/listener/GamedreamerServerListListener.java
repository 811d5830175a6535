package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

/** Stand-in for the game SDK's listener (see com.gd.sdk.GDSDK). */
public interface GamedreamerServerListListener {
    void onServerList(Server server);
}
