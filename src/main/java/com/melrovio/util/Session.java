/*
 * Process-wide static state: the current Personnel and the Panier list.
 */
package com.melrovio.util;

import com.melrovio.model.Panier;
import com.melrovio.model.Personnel;

import java.util.List;

public class Session {
    public static Personnel user;

    public static List<Panier> cart;

}
