package com.cmcm.cmgame;

/**
 * Account callback: the account's restore payload, to keep for a later restore.
 */
public interface e_2 {
    void a(String loginInfo);
}
