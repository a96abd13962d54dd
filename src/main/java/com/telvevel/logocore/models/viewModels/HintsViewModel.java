package com.telvevel.logocore.models.viewModels;

import com.telvevel.logocore.models.types.Hint;

import g.g.a.o.c_2;

import java.util.ArrayList;

public class HintsViewModel {

    /**
     * Fetches all hints for the given user.
     * @return ArrayList of hints
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static ArrayList<Hint> dbFetchAll(long userId) {
        // Passes the user id straight to c_2.a and returns its list unchanged.
        return c_2.a(userId);
    }
}
