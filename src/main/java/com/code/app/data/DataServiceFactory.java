/*
 * Builds a new object on every get() call, picked by index. Cases 0 and 1 pull a dependency from
 * delegate as a Provider and wrap it in an AppConfigRepository or a ClipResolver. Any other index
 * returns a lenient Gson instance.
 */
package com.code.app.data;

import app.clips.ClipResolver;

import com.code.data.datastore.TwitchDataStore;
import com.code.data.utils.DataUtils;

import di.AppModule;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataServiceFactory implements Factory<Object> {
  public final int index;

  /**
   * Holds a Provider for index 0 or 1 and an AppModule for any other index; each branch casts it
   * to the type it expects.
   */
  public final Object delegate;

  public DataServiceFactory(Object delegate, int index) {
    this.index = index;
    this.delegate = delegate;
  }

  // index selects which instance this factory builds
  @Override
  public Object get() {
    switch(index) {
      case 0: {
        DataUtils dataUtils = (DataUtils) ((Provider<?>) delegate).get();
        return new AppConfigRepository(dataUtils);
      }

      case 1: {
        TwitchDataStore dataStore = (TwitchDataStore) ((Provider<?>) delegate).get();
        return new ClipResolver(dataStore);
      }

      default: {
        ((AppModule) delegate).getClass();
        final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // Lenient mode lets the Gson instance accept malformed JSON that strict parsing would
        // reject.
        builder.setLenient();
        return builder.create();
      }
    }
  }
}
