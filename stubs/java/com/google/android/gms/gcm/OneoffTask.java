// Stand-in for Google Play services' GCM OneoffTask (play-services-gcm is not served here): the
// builder keeps the tag, service and extras; network and window settings are accepted as given.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {
    OneoffTask(String tag, Class<?> service, Bundle extras) {
        super(tag, service, extras);
    }

    public static class Builder {
        private String tag;
        private Class<?> service;
        private Bundle extras;

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setService(Class service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setExecutionWindow(long start, long end) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(tag, service, extras);
        }
    }
}
