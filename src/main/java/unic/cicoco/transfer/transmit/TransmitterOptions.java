/*
 * Immutable holder of the transfer status callback, copied from a Builder when build is called.
 */
package unic.cicoco.transfer.transmit;

/**
 * 传输参数，由 Builder 建立。
 */
public class TransmitterOptions {
    private final IStatusCallback mStatusCallback;

    private TransmitterOptions(Builder builder) {
        mStatusCallback = builder.mStatusCallback;
    }

    public IStatusCallback getStatusCallback() {
        return mStatusCallback;
    }

    public static class Builder {
        private IStatusCallback mStatusCallback;

        public Builder setStatusCallback(IStatusCallback callback) {
            mStatusCallback = callback;
            return this;
        }

        /**
         * Each build reads the builder's current callback, which stays null if setStatusCallback
         * was never called. One builder can produce several options objects.
         */
        public TransmitterOptions build() {
            return new TransmitterOptions(this);
        }
    }
}
