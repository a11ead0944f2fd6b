package com.code.data.utils;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link DataUtils} (AppComponent.dataUtilsProvider); each get() builds a new one.
 */
public final class DataUtilsFactory implements Factory<DataUtils> {

    @Override
    public DataUtils get() {
        return new DataUtils();
    }

    public static final class InstanceHolder {
        public static final DataUtilsFactory INSTANCE = new DataUtilsFactory();
    }
}
