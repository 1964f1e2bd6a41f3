// Stand-in for the video editor library (package d): the listener of one edit job.
// VideoEditor calls it from its worker thread: onSuccess(), onFailure(), onProgress(0..1).
package d;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
