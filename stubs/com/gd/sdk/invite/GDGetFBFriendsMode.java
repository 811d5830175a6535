package com.gd.sdk.invite;

/**
 * Stand-in for the game SDK's friend list modes (see com.gd.sdk.GDSDK): the names the page may
 * pass to facebookGetFriList.
 */
public enum GDGetFBFriendsMode {
    INVITABLE_FRIENDS, GAME_FRIENDS
}
