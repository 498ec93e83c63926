// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate.chat;

/** Start options; the app passes the defaults. */
public class EMOptions {
}
