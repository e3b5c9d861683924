package com.jieli.jlspeex.utils;

/**
 * Constants of the Speex module. SpeexManager implements it but reads none of its members (it
 * writes its error codes 0xEE01 and 0xEE02 as literals), so it stays empty.
 */
public interface Constants {
}
