/*
 * Collects unrelated callbacks in one class; its int id picks the branch in a, apply,
 * createExtractors, fromBundle_2, invoke and fromBundle. fromBundle does most of the work,
 * restoring a live-playback configuration, a rating, a timeline window, a format-group array or a
 * text caption from a Bundle. Each missing key there gets a default, so a partial bundle still
 * produces an object, except that an unknown rating type throws. The remaining methods return a
 * fixed value, log, do nothing, or forward to one library routine, and none keeps state beyond id.
 */
package androidx.room;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;

import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.aq;
import com.applovin.exoplayer2.e.i.ac_2;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.exoplayer2.a1_2;
import com.google.android.exoplayer2.e1_2;
import com.google.android.exoplayer2.h1_2;
import com.google.android.exoplayer2.n1_2;
import com.google.android.exoplayer2.p1_2;
import com.google.android.exoplayer2.q1_2;
import com.inmobi.commons.utils.json.Constructor;

import java.util.ArrayList;
import java.util.Map;

import db.Database;
import loading.ErrorCallback;
import timber.log.Timber;
import player.BundleLists;
import player.Checks;
import player.ResultStore;
import source.FormatGroup;
import source.FormatGroupArray;
import store.EventStore;
import text.Caption;
import transport.Converter;
import transport.PayloadFormat;
import util.Function;

public final class c_2 implements Function, AppLovinSdk.SdkInitializationListener, com.applovin.exoplayer2.g_2.a_2,
        com.applovin.exoplayer2.l.h_2, com.applovin.exoplayer2.e.l_2, Converter, EventStore.Transform,
        ResultStore.ResultListener, com.google.android.exoplayer2.g_2.a_2, ErrorCallback, Constructor {
    /**
     * Branch selector; values not named in a case take the default branch of each switch.
     */
    public final int id;

    public c_2(int i) {
        id = i;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        switch (id) {
            case 5:
                // Both branches make the same call; id only changes behaviour in createExtractors.
                return com.applovin.exoplayer2.e.b0_2.a(this, uri, map);
            default:
                return com.applovin.exoplayer2.e.b0_2.a(this, uri, map);
        }
    }

    @Override
    public final void accept(Object o) {
        ((com.applovin.exoplayer2.d.g_2.a_2) o).c();
    }

    @Override
    public final Object apply(Object o) {
        // id 0 returns the attached databases; any other id reports, as a Boolean, whether the
        // cursor has at least one row, without moving it.
        switch (id) {
            case 0:
                return ((Database) o).getAttachedDbs();
            default:
                {
                    Cursor cursor = (Cursor) o;
                    PayloadFormat defaultFormat = EventStore.DEFAULT_FORMAT;
                    return cursor.getCount() > 0;
                }
        }
    }

    /**
     * Each call returns a new empty list, so no two callers share one instance.
     */
    @Override
    public final Object construct() {
        return new ArrayList<>();
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        switch (id) {
            case 5:
                // id 5 picks the c.b_2 extractor set; every other id picks ac_2.
                return com.applovin.exoplayer2.e.c.b_2.e();
            default:
                return ac_2.e();
        }
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
        switch (id) {
            // id 2 uses the ab_2.c_2 parser; all other ids use aq.
            case 2:
                return ab_2.c_2.b(bundle);
            default:
                return aq.b(bundle);
        }
    }

    @Override
    public final void invoke(Object o) {
        // id 9 calls a() on the listener; every other id calls d().
        switch (id) {
            case 9:
                ((e1_2.c_2) o).a();
                return;
            default:
                ((e1_2.c_2) o).d();
                return;
        }
    }

    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Timber.d("Applovin initialized");
    }

    @Override
    public final void onError(Exception error) {}

    @Override
    public final com.google.android.exoplayer2.g_2 fromBundle(Bundle bundle) {
        int id = this.id;
        // Used as the failing outcome of the rating-type check below.
        boolean fallback = false;
        switch (id) {
            case 10:
                // id 10: each value defaults when absent, the three longs to Long.MIN_VALUE + 1
                // and the two floats to -Float.MAX_VALUE.
                return new com.google.android.exoplayer2.r0_2.e_2(bundle.getLong(com.google.android.exoplayer2.r0_2.e_2.a(0),
                        -9223372036854775807L),
                        bundle.getLong(com.google.android.exoplayer2.r0_2.e_2.a(1), -9223372036854775807L),
                        bundle.getLong(com.google.android.exoplayer2.r0_2.e_2.a(2), -9223372036854775807L),
                        bundle.getFloat(com.google.android.exoplayer2.r0_2.e_2.a(3), -3.4028235E38F),
                        bundle.getFloat(com.google.android.exoplayer2.r0_2.e_2.a(4), -3.4028235E38F));
            case 11:
                {
                    // The type stored under key "0" chooses the rating parser: 0, 1, 2 and 3 each
                    // go to a different one, while -1 from a missing key, or any other value,
                    // throws IllegalArgumentException.
                    int type = bundle.getInt(Integer.toString(0, 36), -1);
                    h1_2 rating;
                    if (type != 0) {
                        if (type != 1) {
                            if (type != 2) {
                                if (type != 3) {
                                    throw new IllegalArgumentException(android.support.v4.media.session.c_2.c(31,
                                            "Unknown RatingType: ", type));
                                }
                                rating = (h1_2) p1_2.f.fromBundle(bundle);
                            } else {
                                // For type 2 the bundle's own type field must also be 2, or the
                                // check fails. maxStars defaults to 5, and a rating of -1, the
                                // default when absent, selects the one-argument constructor.
                                Checks.checkArgument(bundle.getInt(n1_2.a(0), -1) == 2 ? true : fallback);
                                int maxStars = bundle.getInt(n1_2.a(1), 5);
                                float f = bundle.getFloat(n1_2.a(2), -1.0F);
                                rating = f == -1.0F ? new n1_2(maxStars) : new n1_2(maxStars, f);
                            }
                        } else {
                            rating = (h1_2) a1_2.e.fromBundle(bundle);
                        }
                    } else {
                        rating = (h1_2) com.google.android.exoplayer2.n0_2.f.fromBundle(bundle);
                    }
                    return rating;
                }
            case 12:
                {
                    // id 12 restores a timeline window; a missing media item or live configuration
                    // stays null, and unset times default to Long.MIN_VALUE + 1.
                    Bundle bundle1 = bundle.getBundle(q1_2.c_2.c(1));
                    com.google.android.exoplayer2.r0_2 mediaItem = bundle1 != null
                            ? (com.google.android.exoplayer2.r0_2) com.google.android.exoplayer2.r0_2.h.fromBundle(bundle1)
                            : null;
                    long presentationStartTimeMs = bundle.getLong(q1_2.c_2.c(2), -9223372036854775807L);
                    long windowStartTimeMs = bundle.getLong(q1_2.c_2.c(3), -9223372036854775807L);
                    long elapsedRealtimeEpochOffsetMs = bundle.getLong(q1_2.c_2.c(4), -9223372036854775807L);
                    boolean isSeekable = bundle.getBoolean(q1_2.c_2.c(5), false);
                    boolean isDynamic = bundle.getBoolean(q1_2.c_2.c(6), false);
                    Bundle bundle2 = bundle.getBundle(q1_2.c_2.c(7));
                    com.google.android.exoplayer2.r0_2.e_2 liveConfiguration = bundle2 != null
                            ? (com.google.android.exoplayer2.r0_2.e_2) com.google.android.exoplayer2.r0_2.e_2.i.fromBundle(bundle2)
                            : null;
                    boolean isPlaceholder = bundle.getBoolean(q1_2.c_2.c(8), false);
                    long defaultPositionUs = bundle.getLong(q1_2.c_2.c(9), 0L);
                    long durationUs = bundle.getLong(q1_2.c_2.c(10), -9223372036854775807L);
                    int firstPeriodIndex = bundle.getInt(q1_2.c_2.c(11), 0);
                    int lastPeriodIndex = bundle.getInt(q1_2.c_2.c(12), 0);
                    long positionInFirstPeriodUs = bundle.getLong(q1_2.c_2.c(13), 0L);
                    q1_2.c_2 entry = new q1_2.c_2();
                    entry.d(q1_2.c_2.u, mediaItem, null, presentationStartTimeMs, windowStartTimeMs,
                            elapsedRealtimeEpochOffsetMs, isSeekable, isDynamic, liveConfiguration, defaultPositionUs,
                            durationUs, firstPeriodIndex, lastPeriodIndex, positionInFirstPeriodUs);
                    // The placeholder flag is not an argument of d(), so it is assigned separately
                    // after d() runs.
                    entry.n = isPlaceholder;
                    return entry;
                }
            case 15:
                {
                    b_2 creator = FormatGroup.CREATOR;
                    FormatGroupArray empty = FormatGroupArray.EMPTY;
                    // id 15: a missing list under key "0" yields an empty FormatGroupArray instead
                    // of null.
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                    com.google.common.collect.t_2 emptyList = com.google.common.collect.o0_2.g;
                    com.google.common.collect.t_2 groups = parcelableArrayList != null
                            ? BundleLists.fromBundleList(creator, parcelableArrayList)
                            : emptyList;
                    return new FormatGroupArray((FormatGroup[]) groups.toArray(new FormatGroup[0]));
                }
            default:
                {
                    Caption empty = Caption.EMPTY;
                    Caption.Builder builder = new Caption.Builder();
                    // Each optional field is copied only when its key is present, so the builder
                    // keeps its own default otherwise.
                    CharSequence charSequence = bundle.getCharSequence(Caption.keyForField(0));
                    if (charSequence != null) {
                        builder.text = charSequence;
                    }
                    Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(Caption.keyForField(1));
                    if (alignment != null) {
                        builder.textAlignment = alignment;
                    }
                    Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(Caption.keyForField(2));
                    if (multiRowAlignment != null) {
                        builder.multiRowAlignment = multiRowAlignment;
                    }
                    Bitmap bitmap = (Bitmap) bundle.getParcelable(Caption.keyForField(3));
                    if (bitmap != null) {
                        builder.bitmap = bitmap;
                    }
                    // line and lineType are set as a pair: if either key is absent, neither is
                    // changed.
                    if (bundle.containsKey(Caption.keyForField(4)) && bundle.containsKey(Caption.keyForField(5))) {
                        float f = bundle.getFloat(Caption.keyForField(4));
                        int i = bundle.getInt(Caption.keyForField(5));
                        builder.line = f;
                        builder.lineType = i;
                    }
                    if (bundle.containsKey(Caption.keyForField(6))) {
                        builder.lineAnchor = bundle.getInt(Caption.keyForField(6));
                    }
                    if (bundle.containsKey(Caption.keyForField(7))) {
                        builder.position = bundle.getFloat(Caption.keyForField(7));
                    }
                    if (bundle.containsKey(Caption.keyForField(8))) {
                        builder.positionAnchor = bundle.getInt(Caption.keyForField(8));
                    }
                    // Also set as a pair, but the size comes from key 10 and its type from key 9.
                    if (bundle.containsKey(Caption.keyForField(10)) && bundle.containsKey(Caption.keyForField(9))) {
                        float f = bundle.getFloat(Caption.keyForField(10));
                        int i = bundle.getInt(Caption.keyForField(9));
                        builder.textSize = f;
                        builder.textSizeType = i;
                    }
                    if (bundle.containsKey(Caption.keyForField(11))) {
                        builder.size = bundle.getFloat(Caption.keyForField(11));
                    }
                    if (bundle.containsKey(Caption.keyForField(12))) {
                        builder.bitmapHeight = bundle.getFloat(Caption.keyForField(12));
                    }
                    // Key 13 stores the colour and marks it set, but the next step clears that
                    // mark unless key 14 holds true. Example: key 13 present and key 14 absent
                    // leaves the colour stored but windowColorSet false.
                    if (bundle.containsKey(Caption.keyForField(13))) {
                        builder.windowColor = bundle.getInt(Caption.keyForField(13));
                        builder.windowColorSet = true;
                    }
                    if (!bundle.getBoolean(Caption.keyForField(14), false)) {
                        builder.windowColorSet = false;
                    }
                    if (bundle.containsKey(Caption.keyForField(15))) {
                        builder.verticalType = bundle.getInt(Caption.keyForField(15));
                    }
                    if (bundle.containsKey(Caption.keyForField(16))) {
                        builder.shearDegrees = bundle.getFloat(Caption.keyForField(16));
                    }
                    return builder.build();
                }
        }
    }
}
