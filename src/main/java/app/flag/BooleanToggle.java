package app.flag;

import java.util.concurrent.atomic.AtomicBoolean;

/** An on/off state shared between threads (a running task, a started discovery). */
public class BooleanToggle {

    private final AtomicBoolean active;

    public BooleanToggle() {
        this(false);
    }

    public BooleanToggle(boolean initial) {
        active = new AtomicBoolean(initial);
    }

    public void activate() {
        active.set(true);
    }

    public void deactivate() {
        active.set(false);
    }

    public boolean isActive() {
        return active.get();
    }
}
