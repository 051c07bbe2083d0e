/*
 * Stand-in for the AAC decoder library's player of AAC and MP3 streams; like the AACPlayer
 * stand-in, it reads the stream for real and plays nothing.
 */
package com.spoledge.aacdecoder;

public class MultiPlayer extends AACPlayer {
    public MultiPlayer(PlayerCallback callback) {
        super(callback);
    }
}
