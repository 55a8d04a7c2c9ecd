/*
 * A subclass of NetRtcXMPPCallbackImpl with no members of its own, so it behaves exactly like its
 * parent.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import com.lorbeno.voip.api.NetRtcXMPPCallbackImpl;

public class TencentIMCallback extends NetRtcXMPPCallbackImpl {
}
