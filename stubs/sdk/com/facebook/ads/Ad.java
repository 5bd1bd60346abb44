package com.facebook.ads;

/** STAND-IN for Facebook Audience Network (not served whole): an ad the listeners are told about. */
public interface Ad {
}
