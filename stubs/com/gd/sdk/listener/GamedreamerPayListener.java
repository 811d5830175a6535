package com.gd.sdk.listener;

/** Stand-in for the game SDK's listener (see com.gd.sdk.GDSDK). */
public interface GamedreamerPayListener {
    void onPayResult(boolean isSuccess, int point);
}
