/*
 * Turns a list of media objects into a short pipeline of prepared MediaPlayerControllers.
 * createQue fills uriQueue and uriCache, and prepareQue moves objects from uriQueue into
 * controllerQueue until it holds MAX_CACHE. next hands out the head controller and refills behind
 * it, while reset destroys the waiting controllers and replays uriCache. The state goes from IDLE
 * to IN_SEQUENCE on the first preparation and to COMPLETE when both queues are empty, and each
 * change is reported to stateListener.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.VASTMediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Keeps up to MAX_CACHE prepared controllers waiting behind the current one. uriCache holds the
 * full list so that reset() can start again.
 */
public class MediaQueueController {

    public final static int MAX_CACHE = 2;

    MediaPlayerController currentMediaController;
    QueueState queueState = QueueState.IDLE;

    /**
     * Polls VASTMediaObject in its natural ordering, not in insertion order.
     */
    PriorityQueue<VASTMediaObject> uriQueue = new PriorityQueue<>();
    ArrayList<VASTMediaObject> uriCache = new ArrayList<>();
    /**
     * Polled in the natural ordering of MediaPlayerController, like uriQueue, so next hands out
     * the smallest controller rather than the first one prepared.
     */
    PriorityQueue<MediaPlayerController> controllerQueue = new PriorityQueue<>();
    /**
     * May be null, and setQueueState then changes the state without reporting it.
     */
    StateListener stateListener;

    public void createQue(List<VASTMediaObject> array) {
        if (array == null)
            return;

        if (array.size() == 0)
            return;

        // Appends rather than replaces, so calling this twice queues every object twice.
        uriCache.addAll(array);
        uriQueue.addAll(array);
    }

    public void prepareQue() {
        if (uriQueue.peek() == null) {
            return;
        }

        if (controllerQueue.size() >= MAX_CACHE) {
            return;
        }

        // Set only once something is actually prepared; later calls here report nothing because
        // the state is already IN_SEQUENCE.
        setQueueState(QueueState.IN_SEQUENCE);

        MediaPlayerController mc = new MediaPlayerController();
        mc.prepare(uriQueue.poll());
        controllerQueue.offer(mc);
        // Recurses until MAX_CACHE controllers wait or the URIs run out. For example, 3 URIs give
        // 2 prepared controllers and 1 URI left.
        prepareQue();
    }

    /**
     * Returns null without a state change when URIs remain but none has been prepared yet.
     */
    public MediaPlayerController next() {
        // Both queues being empty means the whole list has been handed out, so the state becomes
        // COMPLETE; later calls return null again without a new report.
        if (controllerQueue.peek() == null && uriQueue.peek() == null) {
            setQueueState(QueueState.COMPLETE);
            return null;
        }

        if (controllerQueue.peek() == null) {
            return null;
        }

        currentMediaController = controllerQueue.poll();
        // Polling freed a slot, so the next URI gets prepared.
        prepareQue();

        return currentMediaController;
    }

    public void reset() {
        // currentMediaController is left alone; only queued controllers are destroyed before the
        // full list is queued again.
        uriQueue.clear();
        while (controllerQueue.peek() != null) {
            controllerQueue.poll().destroy();
        }
        uriQueue.addAll(uriCache);
        prepareQue();
    }

    /**
     * Reports only real changes, so repeated calls with the same state reach the listener once.
     */
    void setQueueState(QueueState stateNew){
        if (queueState!=stateNew){
            queueState = stateNew;
            if (stateListener != null){
                stateListener.onQueueStateChange(stateNew);
            }
        }
    }

    public enum QueueState {
        IDLE,
        IN_SEQUENCE,
        COMPLETE
    }

    public interface StateListener{
        void onQueueStateChange(QueueState stateNew);
    }
}
