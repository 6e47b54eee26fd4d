/*
 * Holds the root address of the HTTP API, which ends in a slash.
 */
package com.dravibex.vtcmobileapp.utils

object NetworkConstant {
    val BASE_URL = "https://api.example/v1/"
}
