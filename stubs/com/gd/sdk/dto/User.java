package com.gd.sdk.dto;

/** Stand-in for the game SDK's DTO (see com.gd.sdk.GDSDK). */
public class User {
}
