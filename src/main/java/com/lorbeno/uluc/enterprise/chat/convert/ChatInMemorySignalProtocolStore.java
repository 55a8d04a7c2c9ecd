package com.lorbeno.uluc.enterprise.chat.convert;

import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

/**
 * A session store kept in memory, with a new identity of its own.
 */
public class ChatInMemorySignalProtocolStore extends InMemorySignalProtocolStore {

    public ChatInMemorySignalProtocolStore() {
        super(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));
    }
}
