/*
 * Checks three rules on their own, outside any flow: how CodeAsyncTask routes a request's outcome
 * to its callbacks, how CardItem.buildItems orders cards around a saved one, and how
 * LocationHelper.isBetterLocation judges a new fix against the current one. dispatch runs a task
 * whose request returns or throws as told, records which callback fired and pumps the main looper
 * until one has.
 */
package com.dravalor.liblite.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.payments.core.messages.Responses;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;

/** The rules under the flows: the request task's dispatch, the card order, the location fix. */
@RunWith(RobolectricTestRunner.class)
public class InternalRulesTest {

    /**
     * Returns the callbacks called, in order; an empty list means none fired within five seconds.
     */
    private static List<String> dispatch(Exception failure) {
        List<String> calls = new ArrayList<>();
        new CodeAsyncTask(new CodeAsyncTask.TaskCallback<Object>() {
            @Override
            public Object request() throws NetworkException, NixApiException {
                // Any non-null failure that is not a NetworkException is cast to NixApiException,
                // so only those two types may be passed.
                if (failure instanceof NetworkException) {
                    throw (NetworkException) failure;
                } else if (failure != null) {
                    throw (NixApiException) failure;
                }
                return "answer";
            }

            @Override
            public void onSuccess(Object response) {
                calls.add("success " + response);
            }

            @Override
            public void onError(Object response) {
                calls.add("error");
            }

            @Override
            public void onNetworkError(Object response) {
                calls.add("network");
            }
        }).execute();
        // Idles the main looper until a callback records a call, giving up after five seconds of
        // wall-clock time.
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void requestOutcomesReachTheirCallbacks() {
        assertEquals(List.of("success answer"), dispatch(null));
        assertEquals(List.of("network"), dispatch(new NetworkException()));
        assertEquals(List.of("error"), dispatch(new NixApiException(1, "refused")));
    }

    @Test
    public void savedCardComesFirst() {
        List<Responses.CardOption> options = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            options.add(Responses.CardOption.newBuilder().setCardId(id).build());
        }
        // With saved id 2 that card moves to the front and the others keep their order, giving 2,
        // 1, 3; with -1 nothing matches and the order stays 1, 2, 3.
        List<CardItem> items = CardItem.buildItems(options, 2);
        assertEquals(2, items.get(0).getOption().getCardId());
        assertEquals(1, items.get(1).getOption().getCardId());
        assertEquals(3, items.get(2).getOption().getCardId());
        assertEquals(1, CardItem.buildItems(options, -1).get(0).getOption().getCardId());
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void betterLocationRules() {
        LocationHelper helper = new LocationHelper();
        // The current fix is GPS at 1,000,000 ms with accuracy 50.
        Location current = fix("gps", 1_000_000, 50);
        // A null new fix counts as better only when there is no current fix either.
        assertTrue(helper.isBetterLocation(null, null));
        assertFalse(helper.isBetterLocation(null, current));
        // A fix 150,000 ms newer wins despite accuracy 5000, and one 150,000 ms older loses
        // despite accuracy 1, so a large time gap decides on its own.
        assertTrue(helper.isBetterLocation(fix("network", 1_150_000, 5000), current));
        assertFalse(helper.isBetterLocation(fix("gps", 850_000, 1), current));
        // Within that gap, a more accurate fix wins even when 10,000 ms older, and a newer fix of
        // equal accuracy wins.
        assertTrue(helper.isBetterLocation(fix("network", 990_000, 10), current));
        assertTrue(helper.isBetterLocation(fix("network", 1_010_000, 50), current));
        // A newer fix that is 150 less accurate wins only from the current fix's provider, and one
        // 250 less accurate loses even from the same provider.
        assertTrue(helper.isBetterLocation(fix("gps", 1_010_000, 200), current));
        assertFalse(helper.isBetterLocation(fix("network", 1_010_000, 200), current));
        assertFalse(helper.isBetterLocation(fix("gps", 1_010_000, 300), current));
    }
}
