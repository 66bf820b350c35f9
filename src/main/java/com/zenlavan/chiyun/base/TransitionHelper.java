/*
 * Builds the shared-element pairs for a scene transition, putting the window's status-bar and
 * navigation-bar background views ahead of the caller's pairs, and turns them into an
 * activity-options Bundle.
 */
package com.zenlavan.chiyun.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {

    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
            @Nullable Pair... otherParticipants) {
        // Include the status and navigation bar backgrounds so the system bars take part in the transition
        View decor = activity.getWindow()
                .getDecorView();
        View statusBar = decor.findViewById(android.R.id.statusBarBackground);
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Capacity 3 is only a starting size; the list grows to fit the caller's pairs.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // A call with one null argument arrives as a one-element array holding null and is
        // skipped; null elements among several pairs are passed through.
        if (otherParticipants != null && !(otherParticipants.length == 1 && otherParticipants[0]
                == null)) {
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        // findViewById gives null when the window has no such background view, and that bar is
        // then left out.
        if (view == null) {
            return;
        }
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

    public static Bundle createSafeTransitionBundle(Activity activity, Pair<View, String>... pairs) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                createSafeTransitionParticipants(activity, pairs))
                .toBundle();
    }
}
