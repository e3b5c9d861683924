package com.jieli.ai_commonlib.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The recognitions in flight, oldest first: one entry is put when a recognition starts and polled
 * when its result or error arrives.
 */
public class AsrQueue {
    private static final AsrQueue instance = new AsrQueue();
    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    private AsrQueue() {
    }

    public static AsrQueue getInstance() {
        return instance;
    }

    public void put(String item) {
        queue.offer(item);
    }

    /**
     * Null when empty.
     */
    public String poll() {
        return queue.poll();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        queue.clear();
    }
}
