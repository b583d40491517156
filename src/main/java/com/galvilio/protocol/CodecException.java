package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

/**
 * Raised when a message can't be encoded or decoded; the message text is the ErrorCode's name.
 */
public class CodecException extends Exception {

    public CodecException(ErrorCode code) {
        super(String.valueOf(code));
    }
}
