// Stand-in for the Egret runtime's start options (org.egret.api.c_2); the app passes a new, empty
// one to the engine's start call.
package org.egret.api;

public class c_2 {

    public final java.util.HashMap<String, String> options = new java.util.HashMap<>();
}
