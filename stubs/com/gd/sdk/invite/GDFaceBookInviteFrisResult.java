package com.gd.sdk.invite;

/** Stand-in for the game SDK's DTO (see com.gd.sdk.GDSDK). */
public class GDFaceBookInviteFrisResult {
}
