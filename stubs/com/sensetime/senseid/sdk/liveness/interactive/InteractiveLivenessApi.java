/*
 * Stand-in for the SenseID interactive liveness SDK's settings (a device SDK, not served): takes
 * the detection settings the app gives. No check runs without the SDK's licence (see
 * com.sensetime.liveness.motion.MotionLivenessActivity), so none of them is used.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Settings of the liveness detection.
 */
public class InteractiveLivenessApi {

    /**
     * Time allowed for each action, in seconds.
     */
    public static void setDetectTimeout(long seconds) {
    }

    /**
     * Whether covered eyebrows count as a covered face.
     */
    public static void setBrowOcclusion(boolean occlusion) {
    }
}
