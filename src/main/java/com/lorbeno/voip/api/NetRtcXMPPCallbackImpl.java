package com.lorbeno.voip.api;

/**
 * Base of the IM callback; nothing is called through it yet.
 */
public class NetRtcXMPPCallbackImpl {
}
