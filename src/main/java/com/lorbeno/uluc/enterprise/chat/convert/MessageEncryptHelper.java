/*
 * Encrypts and decrypts chat text with libsignal by building a fresh pair of linked ratcheting
 * sessions on every encrypt call and sending the receiving side's serialized session along with
 * the ciphertext. encrypt calls initializeSessionsV3 to seed two session states, encrypts with the
 * sending one, and joins the Base64 ciphertext and the Base64 receiving session record as
 * ciphertext, dot, one padding character, record. decrypt splits that string at the first dot,
 * restores the receiving session from the record into an in-memory store and decrypts the
 * ciphertext with it. No session is kept in the instance between calls, so each string carries
 * everything needed to read it.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import android.util.Base64;

import com.lorbeno.voip.api.Log;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;
import org.whispersystems.libsignal.ratchet.AliceSignalProtocolParameters;
import org.whispersystems.libsignal.ratchet.BobSignalProtocolParameters;
import org.whispersystems.libsignal.ratchet.RatchetingSession;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SessionState;
import org.whispersystems.libsignal.state.SignalProtocolStore;
import org.whispersystems.libsignal.util.guava.Optional;

public class MessageEncryptHelper {
    private static String TAG = MessageEncryptHelper.class.getSimpleName();
    private static MessageEncryptHelper messageEncryptHelper;
    /**
     * Returns the shared instance, creating it on the first call and handing back the same object
     * afterwards.
     */
    public static MessageEncryptHelper getInstance() {
        if (messageEncryptHelper == null) {
            messageEncryptHelper = new MessageEncryptHelper();
        }
        return messageEncryptHelper;
    }
    /**
     * Expects the exact string encrypt produces. Standard Base64 never contains a dot, so the
     * first dot is the separator. The text from index+2 skips the dot and the single padding
     * character to reach the session record, and the text before the dot is the ciphertext. For
     * example, with "aaaa.xbbbb" the index is 4, the record is "bbbb" and the ciphertext is
     * "aaaa". A string with no dot gives index -1, and substring(0,-1) then throws.
     */
    public String decrypt(String accountId,String secretTarget) throws Exception{
        SessionRecord aliceSessionRecord    = new SessionRecord();
        int  index=secretTarget.indexOf(".");
        String secretMessageBody=secretTarget.substring(index+2,secretTarget.length());
        SessionRecord bobSessionRecord      = new SessionRecord();
        initializeSessionsV3(aliceSessionRecord.getSessionState(), bobSessionRecord.getSessionState());
        SignalProtocolStore bobSignalProtocolStore= new ChatInMemorySignalProtocolStore();
        // The record restores the receiving session exactly as encrypt serialized it, so its keys
        // match the sending session that produced the ciphertext.
        SessionRecord bobrestoredSessionRecord =new SessionRecord(Base64.decode(secretMessageBody,Base64.DEFAULT));
        // The session is stored under the same address (accountId, device 1) that the cipher below
        // uses, and SessionCipher finds the session by that address, so the two must match.
        bobSignalProtocolStore.storeSession(new SignalProtocolAddress(accountId, 1), bobrestoredSessionRecord);
        SessionCipher bobSessionCipher          = new SessionCipher(bobSignalProtocolStore, new SignalProtocolAddress(accountId, 1));
        // The variable now holds the ciphertext part, which is the text before the separator.
        secretMessageBody=secretTarget.substring(0,index);

       Log.i(TAG,"decrypt the message start.");


        // Decrypting advances the restored session. That session lives only in this method's local
        // store and is dropped on return.
        byte[] alicePlaintext                   = bobSessionCipher.decrypt(new SignalMessage(Base64.decode(secretMessageBody,Base64.DEFAULT)));
        Log.i(TAG,"decrypt the message end.");

        // The bytes are turned into text with the platform default charset, the same one
        // body.getBytes() uses in encrypt.
        return new String(alicePlaintext);
    }


    /**
     * Each call creates new keys, so encrypting the same body twice gives unrelated output.
     * accountId and target only name store addresses; no key material comes from them.
     */
    public String encrypt(String accountId ,String target, String body) throws Exception {
        SessionRecord aliceSessionRecord    = new SessionRecord();
        SessionRecord bobSessionRecord      = new SessionRecord();
        initializeSessionsV3(aliceSessionRecord.getSessionState(), bobSessionRecord.getSessionState());
        SignalProtocolStore aliceSignalProtocolStore= new ChatInMemorySignalProtocolStore();
        SignalProtocolStore bobSignalProtocolStore  = new ChatInMemorySignalProtocolStore();
        // The sending session is stored under accountId, the address the cipher below uses to look
        // it up.
        aliceSignalProtocolStore.storeSession(new SignalProtocolAddress(accountId, 1), aliceSessionRecord);
        bobSignalProtocolStore.storeSession(new SignalProtocolAddress(target, 1), bobSessionRecord);
        SessionCipher aliceSessionCipher          = new SessionCipher(aliceSignalProtocolStore, new SignalProtocolAddress(accountId, 1));

        Log.i(TAG,"encrypt the message start.");

        // encrypt the message body.
        CiphertextMessage message   = aliceSessionCipher.encrypt(body.getBytes());
        // The ciphertext is written as Base64 without line breaks, so the joined result stays on
        // one line.
        byte[]  aliceMessageBody    = message.serialize();
        String  aliceMessageBodyStr=new String(Base64.encode(aliceMessageBody,Base64.NO_WRAP));
        // The receiving session record is serialized straight after initializeSessionsV3 with no
        // decrypt run on it, so it is in the state a fresh receiver needs for this first message.
        byte[] bobsaliceSessionRecord=bobSessionRecord.serialize();
        String bobsaliceSessionRecordStr=new String(Base64.encode(bobsaliceSessionRecord,Base64.NO_WRAP));

        // one random padding character between the message and the session record
        double  t1 =62*java.lang.Math.random();
        // Math.random() lies in [0,1), so t1 lies in [0,62) and i1 is one of 0..61, which is
        // always a valid index into A. For example, t1 = 10.7 gives i1 = 10 and B = "K".
        int i1=(int)(t1%62);
        String A="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        String B=A.substring(i1,i1+1);


        Log.i(TAG,"encrypt the message end.");



        // The layout is ciphertext, dot, padding character, record. decrypt relies on exactly one
        // character sitting between the dot and the record.
        return aliceMessageBodyStr+"."+B+bobsaliceSessionRecordStr;
    }


    /**
     * Seeds the two given states as the two ends of one conversation. Both sides get fresh
     * identity keys, the sender gets a base key and the receiver a signed pre-key, and there is no
     * one-time pre-key. The receiver's ratchet key is its signed pre-key, and the sender is given
     * that same public key as both signed pre-key and ratchet key, so both states derive matching
     * keys and the receiver can decrypt what the sender encrypts.
     */
    private void initializeSessionsV3(SessionState aliceSessionState, SessionState bobSessionState) throws InvalidKeyException
    {
        ECKeyPair       aliceIdentityKeyPair    = Curve.generateKeyPair();
        IdentityKeyPair aliceIdentityKey        = new IdentityKeyPair(new IdentityKey(aliceIdentityKeyPair.getPublicKey()),
                aliceIdentityKeyPair.getPrivateKey());
        ECKeyPair       aliceBaseKey            = Curve.generateKeyPair();

        ECKeyPair       bobIdentityKeyPair      = Curve.generateKeyPair();
        IdentityKeyPair bobIdentityKey          = new IdentityKeyPair(new IdentityKey(bobIdentityKeyPair.getPublicKey()),
                bobIdentityKeyPair.getPrivateKey());
        ECKeyPair       bobBaseKey              = Curve.generateKeyPair();


        ECKeyPair aliceSignedPreKey = Curve.generateKeyPair();

        ECKeyPair bobSignedPreKey = Curve.generateKeyPair();
        // Both parameter sets must agree that the one-time pre-key is absent, or the two sides
        // would derive different secrets.
        Optional<ECKeyPair> bobOneTimePreKey = Optional.absent();
        ECKeyPair       bobRatchetKey           = bobSignedPreKey;



        AliceSignalProtocolParameters aliceParameters = AliceSignalProtocolParameters.newBuilder()
                .setOurIdentityKey(aliceIdentityKey)
                .setOurBaseKey(aliceBaseKey)
                .setTheirIdentityKey(bobIdentityKey.getPublicKey())
                .setTheirSignedPreKey(bobSignedPreKey.getPublicKey())
                .setTheirRatchetKey(bobRatchetKey.getPublicKey())

                .setTheirOneTimePreKey(Optional.<org.whispersystems.libsignal.ecc.ECPublicKey>absent())
                .create();

        BobSignalProtocolParameters bobParameters = BobSignalProtocolParameters.newBuilder()
                .setOurIdentityKey(bobIdentityKey)
                .setOurSignedPreKey(bobSignedPreKey)
                .setOurRatchetKey(bobRatchetKey)

                .setOurOneTimePreKey(bobOneTimePreKey)
                .setTheirIdentityKey(aliceIdentityKey.getPublicKey())
                .setTheirBaseKey(aliceBaseKey.getPublicKey())
                .create();

        // Each state is filled in place, so the callers' SessionRecord objects now hold the linked
        // sessions.
        RatchetingSession.initializeSession(aliceSessionState, aliceParameters);
        RatchetingSession.initializeSession(bobSessionState, bobParameters);
    }
    public static void main(String[] args) throws Exception {

    }
}
