package com.google.firebase.messaging;

import java.io.Serializable;

/**
 * Stand-in for Firebase's push message, which no registry here serves: a class that can travel as
 * an Intent extra.
 */
public class RemoteMessage implements Serializable {
}
