/*
 * Lists the stages of the camera2 capture flow, from IDLE through preview and the focus and
 * exposure waits to taking the picture; CLOSING lets callbacks ignore events that arrive during
 * shutdown.
 */
package com.zenvetec.jetscan;

enum CameraState {
    IDLE,
    PREVIEW,
    WAIT_AF,
    WAIT_AE,
    TAKE_PICTURE,
    CLOSING;
}
