/* Replacement for the Kalle library's Canceller (com.yanzhenjie.kalle, not served here): stops a transfer. */
package com.yanzhenjie.kalle;

public interface Canceller {

    void cancel();
}
