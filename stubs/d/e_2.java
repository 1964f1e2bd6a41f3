// Stand-in for the video editor library (package d): the listener of one edit job.
// d.c calls it from its worker thread: onSuccess(), a() on failure, b(progress 0..1).
package d;

public interface e_2 {
    void onSuccess();

    void a();

    void b(float progress);
}
