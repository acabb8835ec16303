// Stand-in for Fetch 2's Error (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

/** Why a request or download failed. */
public enum Error {
    NONE, UNKNOWN, REQUEST_ALREADY_EXIST, HTTP_NOT_FOUND, REQUEST_NOT_SUCCESSFUL,
    CONNECTION_FAILED, CONNECTION_TIMED_OUT, UNKNOWN_HOST, WRITE_PERMISSION_DENIED, UNKNOWN_IO_ERROR
}
