// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
