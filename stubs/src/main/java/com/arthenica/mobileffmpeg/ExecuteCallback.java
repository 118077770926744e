// Stand-in for the unserved library com.arthenica:mobile-ffmpeg (native, not on Maven Central):
// only the members the app calls.
package com.arthenica.mobileffmpeg;

/** Called once when an asynchronous run ends: returnCode 0 is success, 255 a cancelled run. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
