/*
 * Groups unrelated callbacks behind one class; its int id chooses the branch in a, apply,
 * createExtractors, fromBundle_2 and fromBundle. apply either reads a database path or drains a
 * Cursor into a list of queue items. fromBundle rebuilds clipping properties, a timeline period or
 * a format group from a Bundle, checking numeric ranges as it reads. The other methods cast their
 * argument and forward it to a single library routine without keeping state, so calls may arrive
 * in any order.
 */
package androidx.room;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;

import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.an;
import com.google.android.exoplayer2.e1_2;
import com.google.android.exoplayer2.q1_2;

import java.util.ArrayList;
import java.util.Map;

import ads.AdSchedule;
import db.Database;
import json.JsonValues;
import player.BundleLists;
import player.Checks;
import player.ResultStore;
import priority.Priorities;
import queue.QueueItem;
import queue.QueueItemData;
import source.FormatGroup;
import store.EventStore;
import transport.PayloadFormat;
import util.Function;

public final class b_2 implements Function, com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.l.h_2,
        com.applovin.exoplayer2.e.l_2, com.applovin.exoplayer2.g.e.g_2.a_2, EventStore.Transform,
        com.google.android.exoplayer2.g_2.a_2, ResultStore.ResultListener, JsonValues.Reader {
    /**
     * Branch selector; values not named in a case take the default branch of each switch.
     */
    public final int id;

    public b_2(int i) {
        id = i;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        switch (id) {
            case 4:
                // Both branches make the same call; id only changes behaviour in createExtractors.
                return com.applovin.exoplayer2.e.b0_2.a(this, uri, map);
            default:
                return com.applovin.exoplayer2.e.b0_2.a(this, uri, map);
        }
    }

    @Override
    public final void accept(Object o) {
        ((com.applovin.exoplayer2.d.g_2.a_2) o).b();
    }

    @Override
    public final Object apply(Object o) {
        // id 0 returns the database path; any other id treats the argument as a Cursor of queue
        // rows.
        switch (id) {
            case 0:
                return ((Database) o).getPath();
            default:
                {
                    // Reads columns 1, 2 and 3 as name, priority value and Base64 extras, never
                    // column 0. The loop starts before the first row, so an empty cursor yields an
                    // empty list, and the cursor is left at its end without being closed here.
                    Cursor cursor = (Cursor) o;
                    PayloadFormat defaultFormat = EventStore.DEFAULT_FORMAT;
                    ArrayList list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        QueueItemData.Builder builder = QueueItem.builder();
                        builder.setName(cursor.getString(1));
                        builder.setPriority(Priorities.fromValue(cursor.getInt(2)));
                        String string = cursor.getString(3);
                        // A null column keeps extras null instead of decoding; flag 0 is
                        // Base64.DEFAULT, which throws IllegalArgumentException on malformed text.
                        builder.extras = string == null ? null : Base64.decode(string, 0);
                        list.add(builder.build());
                    }
                    return list;
                }
        }
    }

    @Override
    public final Object readJson(JsonReader reader) {
        return JsonValues.read(reader);
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        switch (id) {
            case 4:
                // id 4 picks one extractor set; every other id picks the other.
                return com.applovin.exoplayer2.e.b.b_2.d();
            default:
                return com.applovin.exoplayer2.e.i.a_2.b();
        }
    }

    @Override
    public final boolean evaluate(int i, int i1, int i2, int i3, int i4) {
        return com.applovin.exoplayer2.g.e.g_2.c(i, i1, i2, i3, i4);
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
        // ids 1 and 2 route to their own parsers; all other ids use the i_2 parser.
        switch (id) {
            case 1:
                return ab_2.b(bundle);
            case 2:
                return an.e_2.b(bundle);
            default:
                return com.applovin.exoplayer2.j.i_2.b(bundle);
        }
    }

    @Override
    public final void invoke(Object o) {
        ((e1_2.c_2) o).d();
    }

    @Override
    public final com.google.android.exoplayer2.g_2 fromBundle(Bundle bundle) {
        int id = this.id;
        boolean allowed = true;
        switch (id) {
            case 9:
                {
                    // id 9 restores clipping properties: start, end and three boolean flags, each
                    // with a default when its key is absent.
                    com.google.android.exoplayer2.r0_2.b_2.a_2 builder = new com.google.android.exoplayer2.r0_2.b_2.a_2();
                    long start = bundle.getLong(com.google.android.exoplayer2.r0_2.b_2.a(0), 0L);
                    // start defaults to 0, and any negative value fails this check.
                    Checks.checkArgument(start >= 0L);
                    builder.a = start;
                    long end = bundle.getLong(com.google.android.exoplayer2.r0_2.b_2.a(1), Long.MIN_VALUE);
                    // end defaults to Long.MIN_VALUE when absent and that sentinel passes, but any
                    // other negative end fails. Example: end -5 gives false; end Long.MIN_VALUE or
                    // 1000 gives true.
                    Checks.checkArgument(end != Long.MIN_VALUE && end < 0L ? false : allowed);
                    builder.b = end;
                    builder.c = bundle.getBoolean(com.google.android.exoplayer2.r0_2.b_2.a(2), false);
                    builder.d = bundle.getBoolean(com.google.android.exoplayer2.r0_2.b_2.a(3), false);
                    builder.e = bundle.getBoolean(com.google.android.exoplayer2.r0_2.b_2.a(4), false);
                    return new com.google.android.exoplayer2.r0_2.c_2(builder);
                }
            case 11:
                {
                    // id 11 restores a timeline period; the long default -9223372036854775807L
                    // equals Long.MIN_VALUE + 1.
                    int windowIndex = bundle.getInt(q1_2.b_2.h(0), 0);
                    long durationUs = bundle.getLong(q1_2.b_2.h(1), -9223372036854775807L);
                    long positionInWindowUs = bundle.getLong(q1_2.b_2.h(2), 0L);
                    boolean isPlaceholder = bundle.getBoolean(q1_2.b_2.h(3));
                    Bundle bundle1 = bundle.getBundle(q1_2.b_2.h(4));
                    // A missing ad bundle yields AdSchedule.NONE rather than null.
                    AdSchedule adSchedule = bundle1 != null ? (AdSchedule) AdSchedule.CREATOR.fromBundle(bundle1)
                            : AdSchedule.NONE;
                    q1_2.b_2 period = new q1_2.b_2();
                    // The first two arguments are passed as null, so the restored period carries
                    // no values for them.
                    period.j(null, null, windowIndex, durationUs, positionInWindowUs, adSchedule, isPlaceholder);
                    return period;
                }
            default:
                {
                    g_2 creator = com.google.android.exoplayer2.l0_2.J;
                    // Keys are integer indexes in base 36, so 0 and 1 become "0" and "1"; a
                    // missing list yields an empty format array and a missing string yields "".
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                    com.google.common.collect.v_2.b_2 listBuilder = com.google.common.collect.v_2.d;
                    com.google.common.collect.t_2 emptyList = com.google.common.collect.o0_2.g;
                    com.google.common.collect.t_2 formats = parcelableArrayList != null
                            ? BundleLists.fromBundleList(creator, parcelableArrayList)
                            : emptyList;
                    String string = bundle.getString(Integer.toString(1, 36), "");
                    return new FormatGroup(string,
                            (com.google.android.exoplayer2.l0_2[]) formats.toArray(new com.google.android.exoplayer2.l0_2[0]));
                }
        }
    }
}
