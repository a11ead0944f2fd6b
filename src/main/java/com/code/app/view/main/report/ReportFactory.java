/*
 * Dagger factory, reachable through a shared singleton, that returns a new ErrorReportCallback on
 * every get().
 */
package com.code.app.view.main.report;

import dagger.internal.Factory;

public final class ReportFactory implements Factory<Object> {
    /**
     * The holder class delays creating the singleton until instance is first read.
     */
    public static final class SingletonHolder {
        public static final ReportFactory instance = new ReportFactory();
    }

    @Override
    public final Object get() {
        return new ErrorReportCallback();
    }
}
