package com.jieli.jlspeex.utils;

/**
 * State reported by SpeexManager: state 1 start, 2 done, -1 error; length is the size the
 * codec returned; code is 0 or an error code (0xEE01 empty path, 0xEE02 input missing); content
 * is the output path when done.
 */
public class SpeexState {
    private final int state;
    private final int length;
    private final int code;
    private final String content;

    public SpeexState(int state, int length, int code, String content) {
        this.state = state;
        this.length = length;
        this.code = code;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public int getLength() {
        return length;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SpeexState{state=" + state + ", length=" + length + ", code=" + code
                + ", content='" + content + "'}";
    }
}
