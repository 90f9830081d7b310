package ei;

import dagger.hilt.internal.GeneratedComponentManager;

/** A Hilt entry point's holder: its generated component (c0), as Hilt's managers ask for it. */
public interface c_2 extends GeneratedComponentManager<Object> {
    Object c0();

    @Override
    default Object generatedComponent() {
        return c0();
    }
}
