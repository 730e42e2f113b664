/*
 * Wraps a result with its status, optional data and an optional error message.
 */
package com.tordeno.android.util

class Resource<out T>(val status: Status, val data: T?, val message: String? = null) {
    enum class Status { SUCCESS, ERROR }
}
