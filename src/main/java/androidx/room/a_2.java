/*
 * Packs several unrelated single-method callbacks into one class; the int id given at construction
 * picks the behaviour in invoke and fromBundle, and every other method acts the same for all
 * instances. Each interface method casts its argument to the type its caller supplies and then
 * hands off to one library routine. These routines release a held source, read a
 * write-ahead-logging flag, read JSON, build extractor arrays, filter tag frames, notify player
 * listeners, or restore a media item or track-selection parameters from a Bundle. No state besides
 * id is kept, so one instance can serve several of these interfaces at once and in any order.
 */
package androidx.room;

import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;

import com.google.android.exoplayer2.e1_2;
import com.google.android.exoplayer2.s0_2;

import java.util.Map;

import db.Database;
import json.JsonValues;
import metadata.TagDecoder;
import player.Observable;
import player.ResultStore;
import source.SourceList;
import tracks.SelectionParameters;
import util.Function;

public final class a_2 implements Function, com.applovin.exoplayer2.e.l_2, com.applovin.exoplayer2.g_2.a_2,
        ResultStore.ResultListener, com.google.android.exoplayer2.g_2.a_2, Observable, TagDecoder.FrameFilter,
        JsonValues.Reader {
    /**
     * Branch selector for invoke and fromBundle; any value not named in a case falls to that
     * switch's default branch.
     */
    public final int id;

    public a_2(int i) {
        id = i;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        // Passes this instance, which also implements createExtractors, to the shared helper along
        // with the uri and header map.
        return com.applovin.exoplayer2.e.b0_2.a(this, uri, map);
    }

    @Override
    public final void accept(Object o) {
        ((SourceList.Holder) o).source.release();
    }

    /**
     * Returns the flag boxed as a Boolean; a non-Database argument fails the cast with
     * ClassCastException.
     */
    @Override
    public final Object apply(Object o) {
        return ((Database) o).isWriteAheadLoggingEnabled();
    }

    @Override
    public final Object readJson(JsonReader reader) {
        return JsonValues.read(reader);
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        return com.applovin.exoplayer2.e.h.c_2.b();
    }

    // matches the frame ids "COMM" and "MLLT" (or their three-letter forms in major version 2)
    @Override
    public final boolean evaluate(int i, int i1, int i2, int i3, int i4) {
        // Each alternative needs i1 to i3 to match exactly, while the i4 test is bypassed whenever
        // i equals 2, whatever i4 holds.
        return i1 == 67 && i2 == 79 && i3 == 77 && (i4 == 77 || i == 2)
                || i1 == 77 && i2 == 76 && i3 == 76 && (i4 == 84 || i == 2);
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
        return com.applovin.exoplayer2.j.c_2.e_2.b(bundle);
    }

    @Override
    public final void invoke(Object o) {
        // id 3 only calls d(); every other id reports an n_2 wrapping a k_2 through I().
        switch (id) {
            case 3:
                ((e1_2.c_2) o).d();
                return;
            default:
                {
                    e1_2.c_2 listener = (e1_2.c_2) o;
                    // The value is never used; reading the static field only triggers
                    // initialisation of that class if it has not yet run.
                    int ignored = com.google.android.exoplayer2.e0_2.n0;
                    com.google.android.exoplayer2.k0_2 cause = new com.google.android.exoplayer2.k0_2(1);
                    listener.I(new com.google.android.exoplayer2.n_2(2, cause, 1003));
                    return;
                }
        }
    }

    @Override
    public final com.google.android.exoplayer2.g_2 fromBundle(Bundle bundle) {
        switch (id) {
            case 5:
                {
                    // id 5 rebuilds a media item: a missing id becomes the empty string, and each
                    // missing nested Bundle falls back to that type's default constant rather than
                    // null.
                    String mediaId = bundle.getString(com.google.android.exoplayer2.r0_2.a(0), "");
                    Bundle bundle1 = bundle.getBundle(com.google.android.exoplayer2.r0_2.a(1));
                    com.google.android.exoplayer2.r0_2.e_2 liveConfiguration = bundle1 == null
                            ? com.google.android.exoplayer2.r0_2.e_2.h
                            : (com.google.android.exoplayer2.r0_2.e_2) com.google.android.exoplayer2.r0_2.e_2.i.fromBundle(bundle1);
                    Bundle bundle2 = bundle.getBundle(com.google.android.exoplayer2.r0_2.a(2));
                    s0_2 mediaMetadata = bundle2 == null ? s0_2.J : (s0_2) s0_2.K.fromBundle(bundle2);
                    Bundle bundle3 = bundle.getBundle(com.google.android.exoplayer2.r0_2.a(3));
                    com.google.android.exoplayer2.r0_2.c_2 clipping = bundle3 == null
                            ? com.google.android.exoplayer2.r0_2.c_2.i
                            : (com.google.android.exoplayer2.r0_2.c_2) com.google.android.exoplayer2.r0_2.b_2.h.fromBundle(bundle3);
                    return new com.google.android.exoplayer2.r0_2(mediaId, clipping, null, liveConfiguration, mediaMetadata);
                }
            default:
                {
                    // Read and discarded; touching the field makes sure SelectionParameters is
                    // initialised before the builder parses the bundle.
                    SelectionParameters defaults = SelectionParameters.DEFAULT;
                    SelectionParameters.Builder builder = new SelectionParameters.Builder(bundle);
                    return new SelectionParameters(builder);
                }
        }
    }
}
