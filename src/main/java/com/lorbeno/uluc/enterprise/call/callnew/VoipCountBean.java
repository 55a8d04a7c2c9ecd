package com.lorbeno.uluc.enterprise.call.callnew;

/**
 * A VoIP account the user may call with (one per organisation), parsed by fastjson from the
 * account list. status marks the default account.
 */
public class VoipCountBean {

    public String id;
    /** True for the default account. */
    public boolean status;
    public String organizationName;
    public String voipBalance;
}
