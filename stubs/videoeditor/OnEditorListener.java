// Stand-in for the video editor library (package videoeditor): the listener of one edit job.
// VideoEditor calls it from its worker thread: onSuccess(), onFailure(), onProgress(0..1).
package videoeditor;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
