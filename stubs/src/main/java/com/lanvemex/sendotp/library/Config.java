// Stand-in for the SMS one-time-code service's client settings (com.lanvemex.sendotp.library.Config).
package com.lanvemex.sendotp.library;

import android.content.Context;

public final class Config {
    final Context context;

    private Config(Builder builder) {
        context = builder.context;
    }

    public static final class Builder {
        private Context context;

        Builder() {
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
