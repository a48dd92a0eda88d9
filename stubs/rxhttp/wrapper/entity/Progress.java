// Stand-in for the RxHttp library, which no registry serves: how far an upload or download is; getProgress() is the
// percentage (0..100, -1 while the size is unknown).
package rxhttp.wrapper.entity;

public class Progress {
    private final long current, total;

    public Progress(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public long getCurrentSize() {
        return current;
    }

    public long getTotalSize() {
        return total;
    }

    public int getProgress() {
        return total <= 0 ? -1 : (int) (current * 100 / total);
    }
}
