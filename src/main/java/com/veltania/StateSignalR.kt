/*
 * Names five phases a connection can be in, from disconnected to error.
 */
package com.veltania

enum class StateSignalR {
    disconnected,
    connecting,
    connected,
    reconnecting,
    error,
}
