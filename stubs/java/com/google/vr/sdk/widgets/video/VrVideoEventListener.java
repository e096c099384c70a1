// Stand-in for the Google VR SDK video widget: its event listener. Each event is a no-op here, as in
// the SDK; the app overrides what it needs.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {
    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onCompletion() {
    }

    public void onNewFrame() {
    }
}
