/*
 * Immutable contact record that keeps its coordinates as strings and holds two phone fields and
 * two link fields.
 */
package com.dravibex.vtcmobileapp.data

class Contact(
    val name: String,
    val  email: String,
    val  address: String,
    val  latitude: String,
    val  longtitude: String,
    val  tel1: String,
    val  tel2: String,
    val  link: String,
    val  link2: String,
    val  id: String
)
